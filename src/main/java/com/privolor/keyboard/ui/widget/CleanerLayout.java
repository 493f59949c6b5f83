/*
 * Drives a timed "cleaning" screen inside the keyboard. initLayout inflates the layout, sizes its
 * regions from the height and width given to the first constructor, wires the close button and
 * starts the animation chain. The chain runs an analyzing fade, then plays a progress video while
 * a cleaning label pulses; the video's Runnable then sets the static cleaningDone flag and plays a
 * zoom on the boosted label. The same flag, also set by the close button, stops the pulsing.
 * setupAds builds an ad waterfall, and it is reloaded when the event bus delivers a Loaded banner
 * event while the view is attached.
 */
package com.privolor.keyboard.ui.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.AdProvider;
import app.ads.AdsWaterfall;
import app.events.Produce;
import app.logging.CrashLogger;
import app.util.GlobalEventBus;

import com.privolor.ad.AdManager;
import com.privolor.ad.AdmobNativeId;
import com.privolor.ad.BannerAdEvent;
import com.privolor.feature.Config;
import com.privolor.keyboard.R;
import com.privolor.ui.cards.LandscapeBannerAdData;
import com.privolor.ui.view.CurtainVideoView;

import java.util.ArrayList;
import java.util.List;

public class CleanerLayout extends LinearLayout {
    /**
     * Resource URI for the raw progress video, built from the android.resource scheme, the package
     * authority and the numeric raw resource id as the path.
     */
    public static final Uri PROGRESS_ANIMATION_URI = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority("com.privolor.keyboard")
            .path(Integer.toString(R.raw.progress_animation))
            .build();

    TextView analyzingText;
    TextView boostedText;
    CurtainVideoView boostVideo;
    int height;
    int width;
    int xButtonSize;
    TextView cleaningText;
    Context context;
    /**
     * Static, so every instance shares it. initLayout resets it to false; the video's Runnable or
     * the close button sets it to true, which ends the fade loop in startFadeAnimations.
     */
    public static boolean cleaningDone;
    FrameLayout adContainer;

    /**
     * Stays null when ads are off or blocked or setupAds throws first, and refreshAds then does
     * nothing.
     */
    private AdsWaterfall nativeAdLoader;

    private LandscapeBannerAdData.FacebookCompactLayoutFactory nativeAdConfig = new LandscapeBannerAdData.FacebookCompactLayoutFactory(R.layout.cleaner_native_layout);
    private LandscapeBannerAdData.AdmobAppInstallSetup admobAdConfig = new LandscapeBannerAdData.AdmobAppInstallSetup(R.layout.admob_app_install_cleaner, R.layout.admob_content_cleaner);


    /**
     * The only constructor that stores height and width. initLayout sizes the container, video and
     * ad slot from them, so the other constructors leave those sizes at zero.
     */
    public CleanerLayout(Context context, int height, int width) {
        super(context);
        this.context = context;
        this.height = height;
        this.width = width;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new RelativeLayout.LayoutParams(
                width, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public CleanerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CleanerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Static forwarder so the listener inside playAnalyzingAnimation can start the private fade
     * loop on the given instance.
     */
    static void triggerFadeAnimations(CleanerLayout cleanerLayout) {
        cleanerLayout.startFadeAnimations();
    }

    /**
     * Resets the waterfall before asking it to load its next provider, and does nothing when no
     * waterfall was built.
     */
    private void refreshAds() {
        if (nativeAdLoader != null) {
            nativeAdLoader.reset();
            nativeAdLoader.loadNextProvider();
        }
    }

    /**
     * Runs an endless fade-out/fade-in pulse on the cleaning label, 1200 ms per half. Each
     * animation's end starts the other, so a full cycle takes 2400 ms. The loop stops when an end
     * sees cleaningDone true, and the label is then hidden instead.
     */
    private void startFadeAnimations() {
        final Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(1200);

        final Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(1200);

        // The listeners can be attached after this call because the animation only begins on a
        // later draw pass, and its callbacks come after that.
        cleaningText.startAnimation(out);

        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The flag is checked only when a half-cycle ends, so the label can stay visible
                // for up to 1200 ms after cleaningDone turns true.
                if (!cleaningDone) {
                    cleaningText.startAnimation(in);
                } else {
                    cleaningText.setVisibility(GONE);
                }
            }
        });
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (!cleaningDone) {
                    cleaningText.startAnimation(out);
                } else {
                    cleaningText.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Sizes the close button as a square of the cleanerlayout_x dimension, pinned to the right of
     * its RelativeLayout parent, and records that size in xButtonSize.
     */
    private void setupButtons() {
        //  add X button top right
        View v = (ImageView) findViewById(R.id.x_button);
        xButtonSize = getResources().getDimensionPixelSize(R.dimen.cleanerlayout_x);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                xButtonSize,
                xButtonSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        v.setLayoutParams(params);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Between the two bus events it sets cleaningDone, so a running pulse hides the
                // cleaning label at its next half-cycle end.
                GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(4));
                cleaningDone = true;
                GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(5));
            }
        });

        // Consume clicks on the layout so they do not reach the keyboard
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * One try covers the whole setup, so a failure while finding the slot or building the loader
     * is only logged.
     */
    private void setupAds() {
        try {
            adContainer = findViewById(R.id.ad_view);
            // When ads are off or blocked, the slot is hidden and no waterfall is built, so later
            // Loaded events cause no reload.
            if (!Config.ADS.isEnabled() || AdManager.getInstance(context).isAdBlocked(getContext())) {
                Log.d("CleanerLayout", "setupAds - ADS disabled");
                adContainer.setVisibility(GONE);
                return;
            }

            // The ad slot takes the full width and half the height, matching the cleaner container
            // in initLayout; for example, a height of 800 gives a 400 px slot.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height / 2);
            adContainer.setLayoutParams(layoutParams);

            List<AdProvider> adProviders = new ArrayList<>();

            adContainer.setVisibility(GONE);
            nativeAdLoader = new AdsWaterfall();
            nativeAdLoader.setProviders(adProviders);
            nativeAdLoader.loadNextProvider();
        } catch (Exception e) {
            Log.e("CleanerLayout", "setupAds", e);
        }
    }

    /**
     * Zooms the boosted label in and then out using the zoom_in1 and zoom_out1 animation
     * resources. bringToFront raises the label above its siblings in the same parent.
     */
    protected void playZoomAnimation() {
        Animation zoomIn = AnimationUtils.loadAnimation(context, R.anim.zoom_in1);
        Animation zoomOut = AnimationUtils.loadAnimation(context, R.anim.zoom_out1);

        boostedText.bringToFront();
        boostedText.setVisibility(VISIBLE);
        boostedText.startAnimation(zoomIn);

        zoomIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The zoom-out starts only when the zoom-in ends, and the zoom-out's own end does
                // nothing, so the chain plays once.
                boostedText.startAnimation(zoomOut);
            }
        });
        zoomOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
    }

    /**
     * Plays once: a 1200 ms fade-out, then a 1200 ms fade-in of the analyzing label. The video
     * therefore starts about 2400 ms after the call.
     */
    public void playAnalyzingAnimation() {
        analyzingText.bringToFront();
        analyzingText.setVisibility(VISIBLE);

        final Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(1200);

        final Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(1200);

        analyzingText.startAnimation(out);

        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                analyzingText.startAnimation(in);
            }
        });
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // initLayout has assigned boostVideo by now, because this listener runs only after
                // the 2400 ms chain that initLayout started has finished.
                analyzingText.setVisibility(GONE);
                boostVideo.setSurfaceOnTop(true);
                // The Runnable passed to setVideo sets cleaningDone, which stops the
                // cleaning-label pulse, and then plays the boosted zoom.
                boostVideo.setVideo(PROGRESS_ANIMATION_URI, R.drawable.cleanerfirstframe, R.drawable.last_frame, new Runnable() {
                    @Override
                    public void run() {
                        cleaningDone = true;
                        playZoomAnimation();
                    }
                });
                // From here the pulse and the video run together. The pulse keeps going until the
                // Runnable above or the close button sets cleaningDone.
                cleaningText.setVisibility(VISIBLE);
                triggerFadeAnimations(CleanerLayout.this);
            }
        });
    }

    /**
     * Must run on a view built with the height-and-width constructor. Any exception is logged and
     * skips the remaining steps, including setupAds and setVisibility.
     */
    protected void initLayout() {
        try {
            // Reset before the animations start, because an earlier instance may have left the
            // shared flag true, which would stop the pulse after its first fade.
            cleaningDone = false;
            inflate(context, R.layout.cleanerlayout, this);

            analyzingText = (TextView) findViewById(R.id.analizing);
            cleaningText = (TextView) findViewById(R.id.cleaning_tv);
            boostedText = (TextView) findViewById(R.id.phone_boosted);
            // Called before boostVideo is looked up. The code that uses boostVideo runs only when
            // the analyzing fade ends, after this method has returned.
            playAnalyzingAnimation();
            boostVideo = (CurtainVideoView) findViewById(R.id.phone_boosted_video);

            int buttonHeight = height - xButtonSize;
            int videoMargins = buttonHeight / 10;

            RelativeLayout cleaner_container = (RelativeLayout) findViewById(R.id.cleaner_container);
            // The cleaner container is full width and half the height; for example, a height of
            // 805 gives 402 px through integer division.
            cleaner_container.setLayoutParams(new LinearLayout.LayoutParams(width, height / 2));

            setupButtons();

            // The video is a square whose side is seven tenths of the container height, with the
            // division done first. A container of 402 gives 402/10 = 40, and 40 * 7 = 280 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    cleaner_container.getLayoutParams().height / 10 * 7,
                    cleaner_container.getLayoutParams().height / 10 * 7);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            boostVideo.setLayoutParams(params);

            int padding_cleaning = getResources().getDimensionPixelSize(R.dimen.padding_cleaning_layout);
            boostVideo.setPadding(padding_cleaning, padding_cleaning, padding_cleaning, padding_cleaning);

            RelativeLayout first = (RelativeLayout) findViewById(R.id.video_and_x);
            RelativeLayout second = (RelativeLayout) findViewById(R.id.textviewslayout);

            // The top region (video and close button) gets 7/10 of the container height and the
            // text region below it gets 3/10. For 402 px these are 280 and 120, which total 400
            // and leave 2 px.
            RelativeLayout.LayoutParams firstparams = new RelativeLayout.LayoutParams(
                    cleaner_container.getLayoutParams().width, cleaner_container.getLayoutParams().height / 10 * 7);
            RelativeLayout.LayoutParams secondparams = new RelativeLayout.LayoutParams(
                    cleaner_container.getLayoutParams().width, cleaner_container.getLayoutParams().height / 10 * 3);
            secondparams.addRule(RelativeLayout.BELOW, R.id.video_and_x);

            first.setLayoutParams(firstparams);
            second.setLayoutParams(secondparams);

            // Posts type event 5 once the layout is sized, before the ads are set up.
            GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(5));

            setupAds();

            setVisibility(VISIBLE);
        } catch (Exception e) {
            Log.e("CleanerLayout", "init", e);
        }
    }

    /**
     * Registers with the global bus only while attached, so onReceiveBannerAdEvent is delivered
     * only during that time. A failure is logged and passed to CrashLogger.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            GlobalEventBus.getBus().register(this);
        } catch (Exception e) {
            Log.e("CleanerLayout", "onAttachedToWindow", e);
            CrashLogger.recordException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            // Releases the native ad held for the QM_CLEANER slot before unregistering. Both calls
            // share one try, so an exception in the release skips the unregister.
            AdManager.getInstance(context.getApplicationContext()).getNativeAds().releaseAd(AdmobNativeId.QM_CLEANER);
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e) {
            Log.e("CleanerLayout", "onDetachedFromWindow", e);
            CrashLogger.recordException(e);
        }
    }

    /**
     * Ignores events that carry a native ad, have no type, or are not Loaded. Only a Loaded event
     * without a native ad triggers refreshAds.
     */
    @Produce
    public void onReceiveBannerAdEvent(BannerAdEvent event) {
        Log.d("CleanerLayout", "onReceiveBannerAdEvent");

        try {
            if (event.nativeAd != null) { return; }
            if (event.type == null) { return; }
            if (!BannerAdEvent.Type.Loaded.equals(event.type)) { return; }

            Log.d("CleanerLayout", "onReceiveBannerAdEvent - refresh ad");
            refreshAds();
        } catch (Exception e) {
            Log.e("CleanerLayout", "onReceiveBannerAdEvent", e);
        }
    }

}
