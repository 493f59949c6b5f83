/*
 * Shows one native ad inside the inflated browser_native_layout. Construction inflates the views
 * and starts a remote config fetch. Only a successful fetch builds the MediatorLiveData pipeline.
 * In that pipeline adObserver filters loader results and switches to an AdMob loader when the
 * Facebook result is empty, and fallbackObserver either renders the ad through displayNative or
 * posts the close event. Rendering picks a Facebook or AdMob view, swaps it into adContainer and
 * makes rootView visible. layoutRes is chosen from the config value and is later used to inflate
 * the Facebook view.
 */
package com.privolor.keyboard.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.gdpr.GDPRHelper;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.ui.overrides.ButtonRobotoLight;

import ads.nativead.AdmobNativePresenter;
import ads.nativead.FacebookNativeLoader;
import ads.nativead.NativeAdLoader;
import ads.nativead.NativeAdPresenter;
import ads.nativead.NativeAdWrapper;

import app.util.GlobalEventBus;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Ad strip. Inflating starts a remote config fetch. The fetched "native_above_keyboard" value
 * picks the Facebook layout and placement. An empty Facebook result brings in AdMob, and an ad
 * that is still empty posts TypeEvent(4).
 */
public class BrowserAdLayout extends RelativeLayout {

    /**
     * Holds the single ad view; each show method empties it before adding the new one.
     */
    FrameLayout adContainer;

    RelativeLayout rootView;

    /**
     * Stays 0 until setupFacebookLayout matches one of the three known layout names;
     * showFacebookNative inflates with it.
     */
    public int layoutRes = 0;

    FacebookNativeLoader facebookLoader;

    /**
     * Null until the first empty result arrives; once it is set, no second AdMob loader is
     * created.
     */
    NativeAdLoader admobLoader;

    /**
     * Created on each successful config fetch and null before that, so no ad arrives when the
     * fetch fails.
     */
    private MediatorLiveData<NativeAdWrapper> adData;

    private final Observer<NativeAdWrapper> adObserver = new Observer<NativeAdWrapper>() {

        @Override
        public void onChanged(NativeAdWrapper nativeAd) {
            // Only non-null, non-empty wrappers are forwarded in this branch.
            if (nativeAd != null && !nativeAd.isEmpty) {
                adData.setValue(nativeAd);
            }
            else{
                // The AdMob loader is created at most once and reports to this same observer. An
                // empty result after that goes to adData so the fallback observer can report it.
                if(admobLoader == null) {

                    admobLoader = new NativeAdLoader(getContext(),"YOUR_ADMOB_AD_UNIT_ID",GDPRHelper.isConsentGiven(getContext()), GDPRHelper.isCcpaUser(getContext()));
                    adData.addSource(admobLoader, adObserver);
                }
                else if (nativeAd != null) {
                    adData.setValue(nativeAd);
                }
            }
        }
    };

    /**
     * Registered on adData in setupFacebookLayout. It decides between showing the ad and posting
     * TypeEvent(4).
     */
    private final Observer<NativeAdWrapper> fallbackObserver = new Observer<NativeAdWrapper>() {
        @Override
        public void onChanged(NativeAdWrapper adWrapper) {
            // adObserver forwards only non-null values, so adWrapper can be dereferenced without a
            // check.
            if (adWrapper.isEmpty) {
                GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(4));
            } else {
                displayNative(adWrapper);
            }
        }
    };

    public BrowserAdLayout(Context context) {
        super(context);
        inflateLayout();
    }

    private void setupFacebookLayout(String layoutName){

        // A name other than layout_1, layout_2 or layout_3 skips every case, leaving placementId
        // at this initial value and layoutRes unchanged (0 on first use).
        String placementId = "";

        switch (layoutName) {
            case "layout_1":
                layoutRes = R.layout.facebook_browser_layout_v1;
                placementId = "YOUR_FACEBOOK_PLACEMENT_ID_1";
                break;

            case "layout_2":
                layoutRes = R.layout.facebook_browser_layout_v2;
                placementId = "YOUR_FACEBOOK_PLACEMENT_ID_2";
                break;

            case "layout_3":
                layoutRes = R.layout.facebook_browser_layout_v3;
                placementId = "YOUR_FACEBOOK_PLACEMENT_ID_3";
                break;
        }

        // Facebook is the first source. observeForever keeps fallbackObserver active without a
        // lifecycle owner, so it runs as soon as adData gets a value.
        adData = new MediatorLiveData<>();
        facebookLoader = new FacebookNativeLoader(getContext(), placementId);
        adData.addSource(facebookLoader, adObserver);
        adData.observeForever(fallbackObserver);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void showAdmobNative(NativeAd nativeAd) {

        AdmobNativePresenter adPresenter = new AdmobNativePresenter(getContext());
        View view = adPresenter.createAdView(nativeAd, R.layout.admob_browser_layout_content);

        // The call-to-action may carry either id; the content-ad id is tried first and the
        // app-install id only when that lookup returns null.
        ButtonRobotoLight cta = (ButtonRobotoLight) view.findViewById(R.id.contentad_call_to_action);

        if(cta == null){
            cta = (ButtonRobotoLight) view.findViewById(R.id.appinstall_call_to_action);
        }

        cta.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial touch schedules the hide; move and up events pass straight
                // through.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Hides the keyboard window 3000 ms (3 seconds) after the press, running
                        // on the main looper.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LatinIME.instance.hideWindow();
                            }

                        },3000);

                    } catch (Exception ignored) {
                    }
                }
                // Returning false leaves the event unconsumed, so the button's own click handling
                // still runs.
                return false;
            }
        });


        adContainer.removeAllViews();
        adContainer.addView(view);

    }

    private void showFacebookNative(com.facebook.ads.NativeAd nativeAd) {

        NativeAdPresenter adPresenter = new NativeAdPresenter(getContext());
        // layoutRes must already be set. It is, because this path runs only after
        // setupFacebookLayout has attached the observers.
        View view = adPresenter.inflateAdView(nativeAd, layoutRes);

        TextView nativeAdTitle = (TextView)view.findViewById(R.id.native_ad_title);
        nativeAdTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf"));

        TextView nativeAdSocialContext = (TextView)view.findViewById(R.id.native_ad_social_context);
        nativeAdSocialContext.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf"));

        adContainer.removeAllViews();
        adContainer.addView(view);

    }

    private void fetchRemoteConfig(){

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The listener runs when the fetch-and-activate task completes, whether it succeeded or
        // not; the XML defaults supply values the server does not.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> onConfigFetched(remoteConfig, task));


    }

    private void onConfigFetched(FirebaseRemoteConfig remoteConfig, Task task ){

        // On failure nothing is set up: adData stays null and no loader is created.
        if (task.isSuccessful()) {
            Log.d("BrowserAd", "Fetch Succeeded");
            String layoutName = remoteConfig.getString("native_above_keyboard");

            setupFacebookLayout(layoutName);

        } else {
            Log.d("BrowserAd", "Fetch Failed");

        }
    }

    public void displayNative(NativeAdWrapper adWrapper) {
        Log.d("BrowserAd", "displayNative");
        if (adWrapper.isEmpty) {
            Log.d("BrowserAd", "displayNative - error. Skipping.");
            return;
        }

        // Facebook wins when a wrapper has both ads, and rootView is made visible even when it has
        // neither.
        if (adWrapper.hasFacebook()) {
            showFacebookNative(adWrapper.facebookAd);
        } else if (adWrapper.hasAdMob()) {
            showAdmobNative(adWrapper.adMobAd);
        }
        rootView.setVisibility(VISIBLE);

    }

    public void inflateLayout() {
        inflate(getContext(), R.layout.browser_native_layout, this);

        // Views are looked up before the fetch starts, so any later callback can reach adContainer
        // and rootView.
        adContainer = (FrameLayout) findViewById(R.id.adContainer);
        rootView = (RelativeLayout) findViewById(R.id.rootView);

        fetchRemoteConfig();

    }
}
