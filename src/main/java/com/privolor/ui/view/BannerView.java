/*
 * A full-screen banner holder that shows itself when the keyboard window becomes visible and hides
 * when it goes away, driven by KeyboardEvent messages from the global event bus. On showing, it
 * clears and focuses a demo text field and, when local Facebook banners are enabled and a native
 * ad exists, posts a LoadResultEvent. The event's listener later reports the keyboard height, and
 * the view shrinks its own height to the grandparent's height minus that value. Tapping the root
 * area posts an overlay Hide event and hides the soft keyboard. It registers on the bus when
 * inflated and unregisters when detached; the detached flag stops late callbacks from touching the
 * layout.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import layout.LoadResultEvent;
import layout.ResultListener;

import com.facebook.ads.NativeAd;
import com.privolor.ad.AdManager;
import com.privolor.ad.FacebookBannerId;
import com.privolor.app.AppState;
import com.privolor.feature.Config;
import com.privolor.keyboard.R;
import com.privolor.ui.SoftKeyboardManager;

import events.KeyboardEvent;

import app.events.Subscribe;

import app.util.GlobalEventBus;

public class BannerView extends FrameLayout {
    private FrameLayout adContainer;
    private View dismissArea;
    private View placeholder;
    private EditText demoEditText;
    private boolean detached;
    /**
     * Height last reported through the LoadResultEvent listener; reset to 0 each time the banner
     * is shown.
     */
    private int keyboardHeight = 0;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void dismiss() {
        // The overlay Hide event carries this view as sender; the keyboard is hidden only if it is
        // showing.
        GlobalEventBus.getBus().post(new OverlayView.OverlayEvent(OverlayView.VisibilityType.Hide).withSender(this));
        if (SoftKeyboardManager.getInstance().isKeyboardVisible()) {
            SoftKeyboardManager.getInstance().hideKeyboard();
        }
    }

    public void initView() {
        try {
            // Errors from registration are ignored, so inflation goes ahead even if the bus
            // rejects this instance.
            GlobalEventBus.getBus().register(this);
        } catch (Exception e) {
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.banner_view_holder, this, false);
        this.addView(layout);

        adContainer = (FrameLayout) layout.findViewById(R.id.ad_unit_container);
        dismissArea = layout.findViewById(R.id.rootView);
        dismissArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Hidden until a "window.visible" keyboard event arrives.
        setVisibility(View.GONE);
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }
        demoEditText = (EditText) layout.findViewById(R.id.editTextDemo);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e) {
        }
        // Set after unregistering so a LoadResultEvent callback arriving later leaves the layout
        // alone.
        detached = true;
    }

    @Subscribe
    public void onKeyboardEvent(KeyboardEvent event) {
        switch (event.type) {
            case "window.visible":
                // Only shows while the activity is resumed.
                if (AppState.getInstance().activityState != AppState.ActivityState.Resumed) {
                    Log.d("BannerView", "we are not resumed ");
                    return;
                }
                if (demoEditText != null) {
                    demoEditText.setText("");
                    demoEditText.requestFocus();
                }
                setVisibility(View.VISIBLE);
                if (Config.ADS_FACEBOOK_LOCAL_BANNER.isEnabled()) {
                    NativeAd nativeAd = AdManager.getInstance().getFacebookAds().getNativeAd(FacebookBannerId.LOCAL);
                    if(Config.ADS_FACEBOOK_MEDIA_VIEW_TEST.isEnabled()) {
                        nativeAd = AdManager.getInstance().getFacebookAds().getNativeAd(FacebookBannerId.LOCAL);
                    }

                    // Cleared before the request so a stale height from an earlier show is not
                    // kept.
                    keyboardHeight = 0;
                     if (nativeAd != null) {
                        final boolean adLoaded = nativeAd.isAdLoaded();
                      // The ad-loaded state is captured now only for the log line in the callback;
                      // the height arrives later through onSizeChanged.
                      GlobalEventBus.getBus().post(new LoadResultEvent(new ResultListener() {
                            @Override
                            public void onSizeChanged(int width, int height) {
                                Log.d("BannerView", "onResult " + width + " height " + height);
                                keyboardHeight = height;
                                if (detached) {
                                    return;
                                }
                                // Example: a grandparent 1920 px tall and a reported height of 800
                                // px give the banner 1120 px. This needs a parent and grandparent
                                // to be attached.
                                int availableHeight = ((View)getParent().getParent()).getHeight() - keyboardHeight;
                                Log.d("BannerView", "onKeyboardEvent ad Loaded " + adLoaded + " keyboardHeight " + keyboardHeight
                                        + " availableHeight " + availableHeight + " isDetatched " + detached);
                                if (!detached) {
                                    ViewGroup.LayoutParams params = getLayoutParams();
                                    ((DrawerLayout.LayoutParams) params).height = availableHeight;
                                    setLayoutParams(params);
                                }
                            }
                        }, BannerView.class));
                    } else {
                        Log.d("BannerView", "no local native ad ");
                    }
                } else {
                    Log.d("BannerView", "local ads not enabled");
                }

                break;
            case "window.hiding":
            case "window.hidden":
                // Both the hiding and the hidden state collapse the banner at once.
                setVisibility(View.GONE);
                if (placeholder != null) {
                    placeholder.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.d("BannerView", "onVisibilityChanged " + visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.d("BannerView", "onWindowVisibilityChanged " + visibility);
    }
}
