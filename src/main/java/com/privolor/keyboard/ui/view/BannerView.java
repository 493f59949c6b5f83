/*
 * A banner that appears while the keyboard window is shown. When a local Facebook native ad
 * exists, it resizes itself to the space above the keyboard. Every constructor registers it on the
 * global event bus through initView, and detaching unregisters it and marks it detached. A
 * window.visible event clears and focuses the demo text field, makes the view visible and posts a
 * KeyboardResultEvent whose listener later receives the keyboard height. The window.hiding and
 * window.hidden events hide it again. Tapping the root view posts an overlay Hide request and
 * dismisses the ActivityTracker when it is showing.
 */
package com.privolor.keyboard.ui.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.b.a.h;
import com.facebook.ads.NativeAd;
import com.privolor.keyboard.AdManager;
import com.privolor.keyboard.R;
import com.privolor.keyboard.ads.AdPlacement;
import com.privolor.keyboard.config.FeatureFlag;
import com.privolor.keyboard.layout.HeightListener;
import com.privolor.keyboard.layout.KeyboardResultEvent;
import com.privolor.keyboard.inputmethod.latin.InputView;
import events.KeyboardEvent;
import com.privolor.keyboard.logging.Logger;
import com.privolor.keyboard.ui.ActivityTracker;
import app.util.GlobalEventBus;

public class BannerView extends FrameLayout {

    private View rootView;
    /**
     * Last height given to the HeightListener. It is reset to 0 on each window.visible before the
     * new value arrives.
     */
    private int keyboardHeight = 0;
    private View placeholderView;
    private EditText demoEditText;
    /**
     * Set once on detach and never cleared, so height callbacks arriving afterwards return without
     * touching the layout params.
     */
    private boolean isDetached;
    private FrameLayout adContainer;

    public BannerView(Context context) {
        super(context);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {

        try {
            // Bus registration errors are ignored, so the view still builds if registration
            // throws.
            GlobalEventBus.getBus().register(this);
        } catch (Exception e){}

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added explicitly, so the layout's root gets
        // layout params generated by this FrameLayout.
        View contentView = li.inflate(R.layout.banner_view_holder, this, false);
        addView(contentView);

        adContainer = (FrameLayout) contentView.findViewById(R.id.ad_unit_container);

        rootView = contentView.findViewById(R.id.rootView);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("BannerView", "onClick rootView");
                hideOverlay();
            }
        });

        // Starts hidden; only a window.visible event makes it visible.
        setVisibility(View.GONE);
        if(placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }

        demoEditText = (EditText) contentView.findViewById(R.id.editTextDemo);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e){}

        isDetached = true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        Log.d("BannerView", "onWindowVisibilityChanged " + visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        Log.d("BannerView", "onVisibilityChanged " + visibility);
    }

    @h
    public void onKeyboardEvent(KeyboardEvent event) {
        // Event names other than the three handled below are ignored.
        switch(event.name) {

            case "window.visible":
            {

                if (demoEditText != null) {
                    demoEditText.setText("");
                    demoEditText.requestFocus();

                }

                setVisibility(View.VISIBLE);

                // With the flag off, or with no local ad, the view becomes visible but its height
                // is left as it was.
                if (FeatureFlag.ADS_FACEBOOK_LOCAL_BANNER.isEnabled()) {
                    NativeAd localNativeAd = AdManager.getInstance().getAdPlacement().getNativeAd(AdPlacement.Slot.LOCAL);

                    if(FeatureFlag.ADS_FACEBOOK_MEDIA_VIEW_TEST.isEnabled()){
                        localNativeAd = AdManager.getInstance().getAdPlacement().getNativeAd(AdPlacement.Slot.LOCAL);
                    }

                    keyboardHeight = 0;

                    if (localNativeAd != null) {

                        // Read once when the event is posted and used only in the log line below.
                        final boolean adLoaded = localNativeAd.isAdLoaded();

                        // The height arrives asynchronously through onHeightChanged, so the view
                        // may have been detached by then.
                        GlobalEventBus.getBus().post(new KeyboardResultEvent(new HeightListener(){
                            @Override
                            public void onHeightChanged(int visibility, int height) {
                                Log.d("BannerView", "onResult " + visibility + " height " + height);

                                keyboardHeight = height;

                                if (isDetached) {
                                    return;
                                }

                                // This is the height left above the keyboard, measured against the
                                // grandparent: a 1920 pixel grandparent and a 700 pixel keyboard
                                // give 1220. The grandparent must be a View and the layout params
                                // must be DrawerLayout params, or this callback throws.
                                int availableHeight = ((View) BannerView.this.getParent().getParent()).getHeight() - keyboardHeight;

                                Log.d("BannerView", "onKeyboardEvent ad Loaded " + adLoaded + " keyboardHeight " + keyboardHeight + " availableHeight " + availableHeight + " isDetatched " + isDetached);


                                if(!isDetached) {
                                    DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) BannerView.this.getLayoutParams();
                                    // The params are changed and set again, so a layout pass is
                                    // requested with the new height.
                                    params.height = availableHeight;
                                    BannerView.this.setLayoutParams(params);
                                }
                            }}, InputView.class));
                    } else {
                        Log.d("BannerView", "no local native ad ");
                    }
                } else {
                    Log.d("BannerView", "local ads not enabled");
                }

                break;
            }
            case "window.hiding":
            // Both hiding and hidden collapse the view to GONE, so it takes no space in layout.
            case "window.hidden": {

                setVisibility(View.GONE);
                if(placeholderView != null) {
                    placeholderView.setVisibility(View.GONE);
                }

                break;
            }
        }

    }

    /**
     * Posts the Hide request with this banner as sender, then dismisses the ActivityTracker only
     * when it reports showing.
     */
    public void hideOverlay() {

        GlobalEventBus.getBus().post(new OverlayView.OverlayRequest(OverlayView.OverlayAction.Hide).withSender(this));

        if(ActivityTracker.getInstance().isShowing()) {
            ActivityTracker.getInstance().dismiss();
        }

    }
}
