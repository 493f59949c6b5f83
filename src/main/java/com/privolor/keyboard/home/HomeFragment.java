/*
 * Shows the home screen: a header icon chosen from remote config, a native ad, and buttons that
 * close home or open the theme detail, wallpapers and premium app screens. onCreate gets the
 * activity-scoped view models and asks HomeViewModel to load an ad, and onStart subscribes to its
 * ad results, which reach showNativeAd through handleAdResult. onViewCreated binds the views,
 * clears the icon and calls fetchConfig. Its success callback hands the config to loadDefaultIcon,
 * which either downloads the configured icon into newIconView or falls back to the launcher icon
 * in iconView.
 */
package com.privolor.keyboard.home;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.data.ConfigManager;
import com.privolor.data.ConfigResponse;
import com.privolor.feature.common.AssetPaths;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.ads.AdLoader;
import com.privolor.keyboard.theme.ads.AdLoadResult;
import com.privolor.navigation.Screen;
import com.privolor.ui.AppUtils;
import com.privolor.ui.ScreenRequest;
import com.privolor.ui.activity.MainActivityViewModel;
import com.privolor.ui.fragment.BaseFragment;
import com.privolor.ui.fragment.MainPageFragment;
import com.privolor.utils.StringUtils;

import io.reactivex.disposables.a;

public class HomeFragment extends BaseFragment implements MainPageFragment.IVisible {
    private MainActivityViewModel mainViewModel;
    private HomeViewModel homeViewModel;
    private a disposables = new a();
    private a pauseDisposables = new a();

    private ImageView iconView;
    private ImageView newIconView;
    private ViewGroup nativeAdContainer;
    private ConstraintLayout parentLayout;

    /**
     * Failed results are dropped, and a result that is neither failed nor loaded also leaves the
     * ad container as it is.
     */
    private void handleAdResult(AdLoadResult result) {
        if (result.failed) return;
        if (result.isLoaded()) showNativeAd(result.nativeAd);
    }

    private void showNativeAd(NativeAd facebookAd) {
        // The ad view is inflated from admob_native_home and replaces whatever the container held,
        // so a later result swaps the ad rather than adding a second one.
        final View adView = new AdLoader(getContext()).inflateNativeAd(facebookAd, R.layout.admob_native_home);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        nativeAdContainer.setVisibility(View.VISIBLE);
    }

    /**
     * True when the view holds any drawable except a BitmapDrawable whose bitmap is null. No
     * drawable gives false, a BitmapDrawable without a bitmap gives false, and any other drawable,
     * such as a color drawable, gives true.
     */
    private boolean hasBitmapDrawable(ImageView imgView) {
        Drawable drawable = imgView.getDrawable();
        boolean hasDrawable = drawable != null;
        if (hasDrawable && (drawable instanceof BitmapDrawable)) {
            return ((BitmapDrawable)drawable).getBitmap() != null;
        }
        return hasDrawable;
    }

    private void loadDefaultIcon(ConfigResponse config) {
        if (iconView == null) return;
        // An icon that is already shown stops a reload; onViewCreated clears iconView first, so
        // this check passes on each new view.
        if (hasBitmapDrawable(iconView)) return;
        // Both views stay hidden until the download or the fallback decides which one to show.
        iconView.setVisibility(View.GONE);
        newIconView.setVisibility(View.GONE);
        if (config != null && !StringUtils.isEmpty(config.defaultIconHome)) {
            final Context context = getContext();
            if (context == null) return;
            // The image URL joins the icon base URL, "images/" and the configured file name. On
            // success newIconView takes the place of iconView, and on error the launcher icon is
            // shown instead.
            Picasso.with(context).load(AssetPaths.getIconBaseUrl(context) + "images/" + config.defaultIconHome)
                  .into(newIconView, new Callback() {
                      @Override
                      public void onSuccess() {
                          iconView.setVisibility(View.GONE);
                          newIconView.setVisibility(View.VISIBLE);
                      }

                      @Override
                      public void onError() {
                          showFallbackIcon();
                      }
                  });
        } else {
            // With no config or an empty defaultIconHome, the launcher icon is used straight away.
            showFallbackIcon();
        }
    }

    private void showFallbackIcon() {
        // Returns without touching the views when the fragment has no context, since this also
        // runs from the asynchronous Picasso error callback.
        if (getContext() == null) return;
        iconView.setImageResource(R.drawable.ic_launcher);
        // Lifts any width limit so the launcher icon is not capped in size.
        iconView.setMaxWidth(Integer.MAX_VALUE);
        iconView.setVisibility(View.VISIBLE);
        newIconView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(getContext());

        // Both view models are scoped to the activity, so within one activity HomeViewModel is the
        // same instance the carousel fragment gets. Calling loadAd here starts the ad before
        // onStart subscribes to the results.
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        homeViewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
        homeViewModel.loadAd();
    }

    private void fetchConfig() {
        final Context context = getContext();
        // Only onSuccess acts; on data or HTTP errors the icon keeps the state onViewCreated left
        // it in, with iconView's drawable cleared.
        ConfigManager.getResponse(context, new ConfigManager.Callback() {
            @Override
            public void onSuccess(ConfigResponse config) {
                String s = "onSuccess " + config;
                loadDefaultIcon(config);
            }

            @Override
            public void onDataError() {

            }

            @Override
            public void onHttpError() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Screen.Home.setData(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        iconView = view.findViewById(R.id.home_icon);
        newIconView = view.findViewById(R.id.home_icon_new);
        nativeAdContainer = view.findViewById(R.id.home_native_ad);
        parentLayout = view.findViewById(R.id.home_parent);

        View closeBtn = view.findViewById(R.id.home_btn_close);
        View applyBtnKb = view.findViewById(R.id.home_apply_kb_btn);
        TextView applyBtnLw = view.findViewById(R.id.home_apply_lw_btn);
        View callscreenBtn = view.findViewById(R.id.home_callscreen_btn);
        View premiumappBtn = view.findViewById(R.id.home_premiumapp_btn);

        // Close goes through the activity-scoped MainActivityViewModel rather than through this
        // fragment.
        closeBtn.setOnClickListener(v -> mainViewModel.closeHome());
        applyBtnKb.setOnClickListener(detailThemeClickListener);
        applyBtnLw.setOnClickListener(wallpapersClickListener);
        callscreenBtn.setOnClickListener(callScreenClickListener);
        premiumappBtn.setOnClickListener(premiumAppClickListener);

        callscreenBtn.setVisibility(View.GONE);
        // A new view holds only the layout's drawable, so it is cleared and loadDefaultIcon goes on
        // to load, with or without saved state.
        iconView.setImageDrawable(null);

        // Must run after the views are bound and iconView is cleared, since its result feeds
        // loadDefaultIcon.
        fetchConfig();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onPause() {
        pauseDisposables.e();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        HomeFragment self = this;

        // Ad results are subscribed here and paired with onStop, and each result goes to
        // handleAdResult. The throwable lambda does nothing, so an error leaves the ad container
        // as it was.
        disposables.c(homeViewModel.getAdResults().a0(result -> self.handleAdResult(result),
              throwable -> {}));
    }

    @Override
    public void onStop() {
        disposables.e();
        super.onStop();
    }

    private View.OnClickListener detailThemeClickListener = v -> AppUtils.navigate(
          new ScreenRequest(Screen.DetailTheme, new DetailThemeSource(this)));

    private View.OnClickListener wallpapersClickListener = v ->
          AppUtils.navigateTo(Screen.HomeWallpapers);

    private View.OnClickListener callScreenClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };

    private View.OnClickListener premiumAppClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            PremiumAppDetailFragment screenView = new PremiumAppDetailFragment();
            // Shown with the child fragment manager, so the dialog is tied to this fragment rather
            // than to the activity's fragment manager.
            screenView.show(getChildFragmentManager(), "WallpaperDetailFragV2");
        }
    };

    @Override
    public void onVisible() {
    }
}
