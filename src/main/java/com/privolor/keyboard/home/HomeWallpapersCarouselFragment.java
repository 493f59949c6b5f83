/*
 * Shows a horizontal carousel of live wallpaper apps taken from the more_lw list of the shared
 * config, with a native ad below and a download button. onResume subscribes to HomeViewModel's
 * config, which fills the adapter through onConfigLoaded and bindApps, and then calls
 * loadSelectedAd. Changing the carousel item sets selectedApp and reloads the ad. The ad from
 * CarouselViewModel is combined with a palette taken from the selected app's preview image, so the
 * ad's call-to-action button gets a matching color. The download button opens a store listing
 * whose referrer carries the selected app's shortname, and analytics events are logged for screen
 * show, selection and button click.
 */
package com.privolor.keyboard.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.ad.AdConfig;
import com.privolor.ad.FacebookInterstitialId;
import com.privolor.data.AppAttrib;
import com.privolor.feature.common.AssetPaths;
import com.privolor.feature.common.SubscriptionChecker;
import com.privolor.keyboard.R;
import com.privolor.keyboard.detail.DetailApprenticeFragment;
import com.privolor.keyboard.helper.LiveWallpaperInfo;
import com.privolor.keyboard.helper.palette.PaletteHelper;
import com.privolor.keyboard.helper.palette.PaletteRequestBuilder;
import com.privolor.keyboard.theme.ConfigResponse;
import com.privolor.keyboard.theme.ads.AdLoader;
import com.privolor.keyboard.theme.ads.AdState;
import com.privolor.keyboard.theme.ads.UnifiedAdResult;
import com.privolor.ui.AppUtils;
import com.privolor.utils.DensityUtils;
import app.util.GlobalEventBus;
import com.privolor.utils.StringUtils;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;

import io.reactivex.disposables.a;
import io.reactivex.h_2;

import java.util.ArrayList;
import java.util.List;

import kohii.v1.exoplayer.Kohii;

public class HomeWallpapersCarouselFragment extends DetailApprenticeFragment {
    private CarouselViewModel carouselViewModel;
    private HomeViewModel homeViewModel;
    private a disposables = new a();
    private a adDisposables = new a();
    private CarouselAdapter carouselAdapter;
    private ViewGroup nativeAdContainer;
    private TextView downloadButton;

    private DiscreteScrollView carousel;
    private String baseUrl;
    private List<AppAttrib> apps = new ArrayList<>();
    /**
     * -1 means nothing is selected yet, so the first item-changed callback, even at position 0,
     * differs from it and is handled.
     */
    private   int selectedIndex = -1;
    /**
     * Stays null until an item is selected; getPreviewUrl and the download button fall back to
     * defaults while it is null.
     */
    private AppAttrib selectedApp;
    /**
     * Written by the combiner in loadSelectedAd just before the ad is shown, and read by
     * applyButtonColor.
     */
    private d.p.a.b palette;
    private Kohii kohiiManager;
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    private final DiscreteScrollView.b<RecyclerView.c0> onItemChangedListener = (viewHolder, adapterPosition) -> {
        if (selectedIndex == adapterPosition) return;
        selectedIndex = adapterPosition;
        // A position beyond the list updates only selectedIndex and keeps the previous selectedApp
        // and ad. For example, position 5 with 3 apps changes nothing but the index.
        if (adapterPosition < apps.size()) {
            selectedApp = apps.get(adapterPosition);
            // Each new selection reloads the ad so that its button color follows the new preview
            // image.
            loadSelectedAd();
            Bundle bundle = new Bundle();
            bundle.putString("kb", selectedApp.shortname);
            mFirebaseAnalytics.logEvent("Carousel_Item_Selected", bundle);
        }
    };

    private void applyButtonColor(View parent) {
        if (parent == null) return;
        final Context context = getContext();
        if (context == null)
            return;

        // The swatch is the first non-null result of palette.o(), palette.h() and palette.i(),
        // tried in that order. It stays null when there is no palette or all three are null.
        d.p.a.b.e_2 profSwatch = null;
        if (palette != null) {
            profSwatch = palette.o();
            if (profSwatch == null) {
                profSwatch = palette.h();
            }
            if (profSwatch == null) {
                profSwatch = palette.i();
            }
        }

        // Without a swatch the button uses the detail_native_cta color resource.
        int ctaColor = profSwatch != null ? profSwatch.e() : ContextCompat.getColor(context, R.color.detail_native_cta);

        StateListDrawable btnBackDrawable = new StateListDrawable();
        PaintDrawable ctaDrawable = new PaintDrawable(ctaColor);
        ctaDrawable.setCornerRadius(DensityUtils.dpToPx(30.0F, context));
        // An empty state set matches every state, so the rounded 30dp background is used whether
        // the button is pressed or not.
        btnBackDrawable.addState(new int[]{}, ctaDrawable);
        parent.setBackground(btnBackDrawable);
    }

    private h_2<UnifiedAdResult> createAdSource() {
        return carouselViewModel.loadNativeAd(true);
    }

    private void handleAdState(AdState result) {
        // Failed states and states that are not loaded leave the container as it is; a loaded
        // state is cast to UnifiedAdResult to reach its ad.
        if (result.isFailed()) {
            return;
        }
        if (result.isLoaded()) {
            showUnifiedNativeAd(((UnifiedAdResult)result).unifiedNativeAd);
        }
    }

    private void showUnifiedNativeAd(UnifiedNativeAd admobAd) {
        final View adView = new AdLoader(getContext()).inflateUnifiedNativeAd(admobAd, R.layout.admob_native_carousel);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        nativeAdContainer.setVisibility(View.VISIBLE);
        // The call_to_action view of the inflated ad gets the palette color; if the layout lacks
        // that view, applyButtonColor returns on the null.
        View btn = adView.findViewById(R.id.call_to_action);
        applyButtonColor(btn);
    }

    private io.reactivex.n<d.p.a.b> createPaletteSource() {
        final Picasso picasso = Picasso.with(getContext());
        PaletteRequestBuilder.Builder builder = PaletteRequestBuilder.newBuilder();
        builder.setPicasso(picasso);
        builder.setUrl(getPreviewUrl());
        // Fixed fallback color, used both as the default when taking a palette from the bitmap and
        // for the palette built when loading fails.
        final int defProfessionColor = Color.parseColor("#42a847");
        // The throwable branch turns a failed image load into a palette from the fallback color,
        // so the combination in loadSelectedAd still receives a palette.
        return io.reactivex.n.f(builder.build())
              .w(io.reactivex.s.c.a.a())
              .l(bitmap -> PaletteHelper.fromBitmap(bitmap, defProfessionColor))
              .t(throwable -> PaletteHelper.fromColor(defProfessionColor));
    }

    private String getPreviewUrl() {
        // Uses the selected app's portrait preview when preview_por is non-empty, giving the
        // preview base URL plus "images/" plus that name. Otherwise the resource name of
        // theme1_preview_img is returned.
        if (selectedApp != null && selectedApp.preview_por != null && !selectedApp.preview_por.isEmpty()) {
            return AssetPaths.getPreviewBaseUrl(getContext()) + "images/" + selectedApp.preview_por;
        }
        return getResources().getResourceName(R.drawable.theme1_preview_img);
    }

    /**
     * Called on every selection change and on every resume, and each call replaces the previous
     * ad subscription in adDisposables. Subscribers only get the ad container cleared and made
     * INVISIBLE, which keeps its space in the layout.
     */
    private void loadSelectedAd() {
        if (SubscriptionChecker.isSubscribed(getContext())) {
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            HomeWallpapersCarouselFragment self = this;
            // The ad is shown once the palette for its button color is ready too
            adDisposables.e();
            adDisposables.c(
                  h_2.r0(createAdSource(),
                        createPaletteSource().x(),
                        (adState, b1) -> {
                            // Stored before the ad state is passed on, so showUnifiedNativeAd
                            // finds it when it calls applyButtonColor.
                            palette = b1;
                            return adState;
                        })
                        .a0(adState -> self.handleAdState(adState),
                              throwable -> {}));
        }
    }

    private void onConfigLoaded(ConfigResponse config) {
        List<AppAttrib> allApps = config.more_lw;
        if (allApps == null) return;
        // The list is replaced only when the new config has more apps. With 3 shown, a config of 5
        // rebinds, while a later config of 5 or 4 leaves the carousel untouched even if its
        // entries differ.
        boolean needUpdate = allApps.size() > apps.size();
        if (needUpdate) {
            apps.clear();
            apps.addAll(config.more_lw);
            // bindApps gets the field itself, so the carousel items are built from the refreshed
            // list.
            bindApps(apps);
        }
    }

    private void loadThemeSources() {
        // The package passed here comes from the inherited getThemePackage.
        ReadTopNewJson.getThemeAllSources(getThemePackage());
    }

    private void bindApps(List<AppAttrib> appsArray) {
        // A null or empty list returns early and keeps the adapter's current items.
        if (appsArray == null || appsArray.isEmpty()) return;

        List<CarouselItem> list = new ArrayList<>(appsArray.size());
        for (AppAttrib app : appsArray) {
            // Each item combines baseUrl, which is set in onCreate, with the app's data, so
            // onCreate must have run before any binding.
            list.add(CarouselItem.create(baseUrl, app));
        }
        carouselAdapter.setItems(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = requireContext();
        carouselViewModel = new ViewModelProvider(requireActivity()).get(CarouselViewModel.class);
        homeViewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
        kohiiManager = Kohii.j(this);

        loadThemeSources();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Read once here and reused by every bindApps call.
        baseUrl = AssetPaths.getItemsBaseUrl(context);
    }

    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle item = new Bundle();
            item.putString("label", "apply_kb");
            mFirebaseAnalytics.logEvent("buttonClick", item);

            // Without a selected app, or with an empty shortname, an empty string goes into the
            // referrer and to openStoreWithAd.
            String shortName = "";
            if (selectedApp != null && StringUtils.isNotEmpty(selectedApp.shortname)) {
                shortName = selectedApp.shortname;
            }
            final Context context = getContext();
            // The shortname is appended last, after the fixed referrer values.
            final Uri uri = Uri.parse("market://details?id=" + LiveWallpaperInfo.packageName + "&referrer=utm_source%3Dcom.wave.keyboard%26utm_medium%3DHome%26utm_term%3Ddownload%252Bfree%26shortName%3D" + shortName);
            String s = "doDownloadFree adEnabled " + false + " isAdLoadedInterstitial " + AdConfig.getInstance().isInterstitialLoaded(context, FacebookInterstitialId.getId());
            AppUtils.openStoreWithAd(context, FacebookInterstitialId.getId(), "HomeWallpapers", shortName, "cover", uri, false);

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_videocarousel_wallpapers;
    }

    @Override
    public void onDetach() {
        carousel.s(onItemChangedListener);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: the event bus registration is removed, and e() is called on the
        // config and ad holders filled there.
        GlobalEventBus.unregister(this);
        disposables.e();
        adDisposables.e();
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalEventBus.register(this);

        HomeWallpapersCarouselFragment self = this;
        // Config updates go to onConfigLoaded, and the throwable lambda does nothing, so a config
        // error leaves the current list in place.
        disposables.c(homeViewModel.getConfigResponse()
              .Q(io.reactivex.s.c.a.a())
              .a0(config -> self.onConfigLoaded(config),
                    throwable -> {}));

        // Reloads the ad on each resume, including for the item that stayed selected while the
        // fragment was paused.
        loadSelectedAd();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        carousel = view.findViewById(R.id.carousel);

        // kohiiManager, created in onCreate, is passed into the adapter and is bound to the
        // carousel further down.
        carouselAdapter = new CarouselAdapter(getContext(), R.layout.item_videocarousel_wallpaper, kohiiManager);
        carousel.v(DSVOrientation.HORIZONTAL);
        carousel.u(2);
        carousel.w(true);
        carousel.t(new com.yarolegovich.discretescrollview.transform.b.a()
              .c(1f)
              .d(0.9f)
              .e(Pivot.X.CENTER)
              .g(Pivot.Y.CENTER)
              .b());
        carousel.setAdapter(carouselAdapter);
        // The item-changed listener registered here drives selection, ad reloads and the selection
        // event.
        carousel.j(onItemChangedListener);

        nativeAdContainer = view.findViewById(R.id.wallpaper_native_ad_container);
        downloadButton = view.findViewById(R.id.wallpaper_download);
        downloadButton.setOnClickListener(downloadClickListener);

        kohiiManager.f(this).m(carousel);

        // Logs Show_Screen with Screen set to Customization each time the view is created.
        Bundle bundle = new Bundle();
        bundle.putString("Screen", "Customization"); //Screen-name
        mFirebaseAnalytics.logEvent("Show_Screen", bundle);
    }
}
