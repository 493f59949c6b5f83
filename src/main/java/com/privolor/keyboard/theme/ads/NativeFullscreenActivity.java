/*
 * Shows a cached native ad full-screen in portrait, inside a layout with a skip button, and
 * reports its lifetime to the rest of the app through local broadcasts. onCreate takes the ad from
 * the launching intent, inflates it through the presenter and starts an endless bounce on its
 * call-to-action view. Skip and back send "action_close", and onDestroy sends "action_destroy" and
 * stops the bounce. A skip or back press therefore produces a close event followed by a destroy
 * event.
 */
package com.privolor.keyboard.theme.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;

import com.privolor.keyboard.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ads.nativead.NativeAdPresenter2;
import ads.nativead.NativeAdWrapper;
import ads.nativead.NativeFullscreenAd;

import app.logging.CrashLogger;
import app.util.StringUtils;

public class NativeFullscreenActivity extends Activity {

    /**
     * While this is true the top skip button is shown and the footer one is hidden; nothing in
     * this class changes it.
     */
    private boolean skipAtTop = true;

    /**
     * Kept so onDestroy can stop the looping animation.
     */
    private AnimatorSet bounceAnim;

    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendInterstitialAction("action_close");
            finish();
        }
    };

    private void bounceView(View v) {
        if (v != null) {
            // Moves the view up 15 pixels and back with a bounce, after a one-second delay, over
            // one second.
            ObjectAnimator scaleDown1 = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, 0, -15, 0);
            scaleDown1.setInterpolator(new BounceInterpolator());
            scaleDown1.setStartDelay(1000);
            scaleDown1.setDuration(1000);
            scaleDown1.setRepeatMode(ObjectAnimator.RESTART);

            // Holds the view at 0 for one second, which is the rest between bounces.
            ObjectAnimator scaleDown2 = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, 0, 0);
            scaleDown2.setDuration(1000);
            scaleDown2.setRepeatMode(ObjectAnimator.RESTART);


            AnimatorSet animSet = new AnimatorSet();
            animSet.play(scaleDown1).before(scaleDown2);
            // Restarting on end makes the set loop forever: a 1 s delay, a 1 s bounce and a 1 s
            // rest, so one cycle takes 3 seconds.
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animSet.start();
                }
            });
            bounceAnim = animSet;
            animSet.start();
        }
    }

    private void sendInterstitialAction(String action) {
		Intent intent = new Intent("event_interstitial");
		// An empty action still sends the broadcast, just without the action extra.
		if (StringUtils.isNotEmpty(action)) {
			intent.putExtra("extra_interstitial_action", action);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
    
    @Override
    public void onBackPressed() {
        // The default handling finishes the activity, and the close broadcast follows it;
        // onDestroy later adds the destroy broadcast.
        super.onBackPressed();

        sendInterstitialAction("action_close");
    }

    private View createAdView() {
		Intent intent = getIntent();
		final Parcelable interstitial = intent.getParcelableExtra("arg_interstitial");
		// With no ad there is nothing to show, so the activity finishes and the null return makes
		// onCreate stop before setting any content.
		if (interstitial == null) {
            Log.w("WaveInterstitialAct", "onCreate - missing interstitial. Skipping.");
            finish();
            return null;
        }

		
		// The extra must be a NativeFullscreenAd; any other Parcelable throws ClassCastException
		// here, which onCreate catches by finishing.
		NativeFullscreenAd fullscreenInterstitial = (NativeFullscreenAd) interstitial;
        NativeAdWrapper nativeAdWrapper = fullscreenInterstitial.getCachedAd();

        NativeAdPresenter2 presenter = new NativeAdPresenter2(this);
        View adView = presenter.inflate(nativeAdWrapper.adMobAd, R.layout.admob_native_fullscreen_v1);

        // If the layout has no call_to_action view, bounceView gets null and starts nothing.
        bounceView(adView.findViewById(R.id.call_to_action));

        return adView;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Any failure while building the screen is logged, reported to CrashLogger and ends the
        // activity.
        try {
            View adView = createAdView();
            if (adView == null) {
                return;
            }
            LayoutInflater inflater = getLayoutInflater();

            View layoutView = inflater.inflate(R.layout.native_fullscreen_with_footer, null);

            ViewGroup placer = layoutView.findViewById(R.id.native_fullscreen_ad_frame);
            placer.addView(adView);
            setContentView(layoutView);

            View skipButton = layoutView.findViewById(R.id.native_fullscreen_btn_skip);
            if (skipButton != null) {
                skipButton.setOnClickListener(closeListener);
                skipButton.setVisibility(skipAtTop ? View.VISIBLE : View.GONE);
            }

            View footerSkipButton = layoutView.findViewById(R.id.native_footer_skip);
            if (footerSkipButton != null) {
                footerSkipButton.setOnClickListener(closeListener);
                footerSkipButton.setVisibility(skipAtTop ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("WaveInterstitialAct", "onCreate", e);
            CrashLogger.recordException(e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

		sendInterstitialAction("action_destroy");

		// Listeners are removed before cancel because cancelling fires onAnimationEnd, which would
		// otherwise start the set again.
		if (bounceAnim != null) {
			bounceAnim.removeAllListeners();
			bounceAnim.cancel();
		}
	}
}
