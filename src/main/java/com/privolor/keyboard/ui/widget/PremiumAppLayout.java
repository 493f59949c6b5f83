/*
 * Shows a premium promotion slot in the quick menu: either a native ad or a fallback video layout,
 * with a loading animation and a close button. init must run first, because it inflates the
 * layout, finds the views and stores the event's text as type, which loadContent reads to choose
 * between the ad path and the video path. The ad path observes a loader and shows the ad when a
 * value arrives, while a background thread switches to the video if no ad arrives within five
 * seconds. The observer is removed on detach and on fallback.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.google.android.gms.ads.nativead.NativeAd;
import com.privolor.ad.AdManager;
import com.privolor.gdpr.GDPRHelper;
import com.privolor.keyboard.R;

import ads.nativead.AdmobNativePresenter;
import ads.nativead.NativeAdLoader;
import ads.nativead.NativeAdWrapper;

import app.logging.CrashLogger;
import app.util.GlobalEventBus;

import ui.qob.QobRecyclerAdapter;

public class PremiumAppLayout extends RelativeLayout {

	String type;
	ImageView loadingView;
	NativeAdLoader adLoader;
	ImageView closeButton;
	/**
	 * Fires each time the loader delivers a value; it shows the ad and sends a promo event.
	 */
	private final Observer<NativeAdWrapper> adObserver = new Observer<NativeAdWrapper>() {
		@Override
		public void onChanged(NativeAdWrapper nativeAdWrapper) {
			showNativeAd(nativeAdWrapper.adMobAd);
			logPromoClick();
		}
	};
	Context context;
	RelativeLayout contentContainer;

	public PremiumAppLayout(Context context) {
		super(context);
		this.context = context;
	}

	public PremiumAppLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void loadAd(final QuickAppsLayout.TypeEvent event) {

		// The loader is created and observed even when ads are off; in that case no load starts,
		// and the timeout below leads to the video.
		adLoader = new NativeAdLoader(getContext(), "ca-app-pub-0000000000000000/0000000000", GDPRHelper.isConsentGiven(getContext()), GDPRHelper.isCcpaUser(getContext()));
		if (AdManager.shouldShowAds(getContext())) {
			adLoader.loadAd();
		}

		adLoader.observeForever(adObserver);

		// show the fallback video if the ad hasn't loaded within 5 seconds
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				long totalMs = 5000;

				// poll every 200 ms for the ad to load
				long intervalMs = 200;
				long elapsedTime = 0;

				boolean adExists = false;
				// Example: 25 sleeps of 200 ms reach 5000 ms. A loaded ad sets elapsedTime past
				// totalMs so the loop ends early.
				while (elapsedTime < totalMs) {
					elapsedTime += intervalMs;
					try {
						Thread.sleep(intervalMs);
						adExists = adLoader.getValue() != null;
						if (adExists) {
							elapsedTime = totalMs + 1;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (!adExists) {
					// post moves the fallback onto the UI thread, where views may be changed.
					// Removing the observer first keeps a late ad from replacing the video, and
					// event.text is changed on the caller's event object before showVideo binds
					// it.
					post(new Runnable() {
						@Override
						public void run() {
							adLoader.removeObserver(adObserver);
							event.text = "wallpaper_theme";
							// show fallback theme
							showVideo(event);
						}
					});
				}
			}
		});

		t.start();

	}

	private void showVideo(QuickAppsLayout.TypeEvent event) {
		AppVideoLayout promoPlayVideoLayout = new AppVideoLayout(getContext());
		promoPlayVideoLayout.bind(event);
		closeButton.setVisibility(VISIBLE);
		// Clears whatever the container held, so the video takes the place of any earlier content.
		contentContainer.removeAllViews();
		contentContainer.addView(promoPlayVideoLayout);

		contentContainer.setVisibility(VISIBLE);
	}

	private void logPromoClick() {
		Bundle bundle = new Bundle();
		bundle.putString("icon", "promo");
		bundle.putString("action", "click_icon");
		bundle.putString("promo_type", "native");
		QobRecyclerAdapter.sendEvent(bundle);
	}

	private void showNativeAd(NativeAd nativeAd) {

		// Builds the ad view through the presenter with the given layout; the headline views get
		// the font only if that layout contains them.
		View adView = new AdmobNativePresenter(getContext()).createAdView(nativeAd, R.layout.admob_qob_premium_layout_content);
		TextView contentAdHeadline = (TextView) adView.findViewById(R.id.contentad_headline);
		closeButton.setVisibility(VISIBLE);
		if (contentAdHeadline != null) {
			Typeface contentAdHeadlineFont = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/Roboto-Medium.ttf");
			contentAdHeadline.setTypeface(contentAdHeadlineFont);
		}
		TextView appInstallAdHeadline = (TextView) adView.findViewById(R.id.appinstall_headline);
		if (appInstallAdHeadline != null) {
			Typeface appInstallAdHeadlineFont = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/Roboto-Medium.ttf");
			appInstallAdHeadline.setTypeface(appInstallAdHeadlineFont);
		}
		contentContainer.removeAllViews();
		contentContainer.addView(adView);
		contentContainer.setVisibility(VISIBLE);

	}


	private void startLoadingAnimation() {
		try {
			loadingView.setBackgroundResource(R.drawable.loading_qob_animation);
			AnimationDrawable animationDrawable = (AnimationDrawable) loadingView
					.getBackground();
			animationDrawable.start();
		} catch (OutOfMemoryError e) {
			CrashLogger.recordException(e);
			System.gc();
			try {
				loadingView.setBackgroundResource(R.drawable.loading_qob_animation);
				AnimationDrawable animationDrawable = (AnimationDrawable) loadingView
						.getBackground();
				animationDrawable.start();
			} catch (OutOfMemoryError ex) {
				CrashLogger.recordException(ex);
				System.gc();
			}
		}
	}


	protected void init(final QuickAppsLayout.TypeEvent event) {
		View.inflate(getContext(), R.layout.premium_app_layout, this);
		contentContainer = (RelativeLayout) findViewById(R.id.contentLayout);

		setBackgroundColor(Color.parseColor("#00000000")); // transparent
		loadingView = (ImageView) findViewById(R.id.loadingAnimation);
		closeButton = (ImageView) findViewById(R.id.close);

		// A close is reported on the global bus as TypeEvent(4); this view does not remove itself
		// here.
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(4));
			}
		});

		startLoadingAnimation();

		// type must be set before loadContent runs, because loadContent compares it to "native".
		type = event.text;
		loadContent(event);
	}

	public void loadContent(QuickAppsLayout.TypeEvent event) {
		if (type.equals("native")) {
			loadAd(event);
		} else {
			showVideo(event);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the unregister in onDetachedFromWindow.
		GlobalEventBus.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		GlobalEventBus.unregister(this);
		// adLoader is set only on the ad path, so it can be null here.
		if (adLoader != null) {
			adLoader.removeObserver(adObserver);
		}
	}
}
