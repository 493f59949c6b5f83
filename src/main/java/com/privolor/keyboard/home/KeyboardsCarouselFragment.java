/*
 * Shows a horizontally scrolling carousel of keyboard themes, with a native ad for non-subscribers
 * and a button that starts a free download of the centred theme. onCreate resolves the initial
 * theme and the activity's view models. onViewCreated builds the carousel and fills it either from
 * the config view model or from theme lists, depending on the "arg_data_source" argument. Whenever
 * the centred item changes, the selected theme is stored and loadAds requests the ad again. The ad
 * is paired with a palette taken from the theme's preview image, so the ad's call-to-action button
 * takes that colour. Ad loading restarts in onResume and its subscriptions are dropped in onPause.
 */
package com.privolor.keyboard.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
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
import com.privolor.data.AppAttrib;
import com.privolor.data.AppCategoryDecorator;
import com.privolor.feature.config.AssetPaths;
import com.privolor.feature.config.SubscriptionChecker;
import com.privolor.keyboard.R;
import com.privolor.keyboard.detail.DetailApprenticeFragment;
import com.privolor.keyboard.helper.LiveWallpaperInfo;
import com.privolor.keyboard.helper.palette.PaletteFactory;
import com.privolor.keyboard.helper.palette.PicassoBitmapLoader;
import com.privolor.keyboard.theme.ads.AdLoader;
import com.privolor.keyboard.theme.ads.AdState;
import com.privolor.keyboard.theme.ads.UnifiedAdResult;
import com.privolor.ui.fragment.BaseDetailFragment;
import com.privolor.utils.DisplayUtils;
import com.privolor.utils.EventBusHelper;
import com.privolor.utils.StringUtils;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;

import d.p.a.b;

import io.reactivex.disposables.a;
import io.reactivex.h_2;

import java.util.ArrayList;
import java.util.List;

import kohii.v1.exoplayer.Kohii;

public class KeyboardsCarouselFragment extends DetailApprenticeFragment {

    /**
     * Holds "data_source_config_resp" to take the list from the config response; any other value,
     * including the default "data_source_read_json", uses the JSON-backed theme lists.
     */
    private String dataSource;

    private DiscreteScrollView carousel;
    private ViewGroup adContainer;
    private TextView downloadButton;
    private KeyboardCarouselAdapter carouselAdapter;
    private AppAttrib selectedApp;
    /**
     * Starts at -1 so that the first item-change callback, even for position 0, is never taken as
     * a repeat.
     */
    private int selectedPosition = -1;
    /**
     * Palette from the selected theme's preview, stored when the ad and the preview have both
     * arrived; while it is null the button gets the default call-to-action colour.
     */
    private b previewAdData;

    private CarouselAdsViewModel carouselViewModel;
    private ConfigViewModel themeViewModel;

    private FirebaseAnalytics analytics;
    private a disposables = new a();
    /**
     * Ad subscriptions are held apart from the config-list subscription so loadAds can call e() on
     * this set alone.
     */
    private a adDisposables = new a();

    /**
     * Positions reported by the carousel index into this list, so it must line up with what
     * submitList last handed to the adapter.
     */
    private List<AppAttrib> apps = new ArrayList<>();

    /**
     * Becomes true once the scroll to the initial theme has been done, or at once when there is no
     * initial theme, so the scroll happens at most once.
     */
    private boolean usingTopNewList;
    private AppAttrib initialApp;
    private String previewBaseUrl;

    private Kohii kohii;

    /**
     * Skips a repeated position, records the new one, then stores the theme, requests an ad whose
     * palette matches the new preview, and logs the theme's shortname.
     */
    private final DiscreteScrollView.b<RecyclerView.c0> onItemChangedListener = (viewHolder, position) -> {
        if(selectedPosition == position)
            return;
        selectedPosition = position;
        // selectedPosition is already updated here, so a position past the end of apps still
        // counts as seen and is skipped if reported again.
        if(position >= apps.size())
            return;

        selectedApp = apps.get(position);
        loadAds();

        Bundle bundle = new Bundle();
        bundle.putString("kb", selectedApp.shortname);
        analytics.logEvent("Carousel_Item_Selected", bundle);
    };

    private final View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The click is logged even when no theme is selected yet.
            Bundle bundle = new Bundle();
            bundle.putString("label", "apply_kb");
            analytics.logEvent("buttonClick", bundle);

            if(selectedApp == null)
                return;

            String pkgName;
            if(StringUtils.isNotEmpty(selectedApp.packageName)) {
                pkgName = selectedApp.packageName;
            }
            else {
                // A theme with no package name gets one built from the prefix and its shortname,
                // e.g. prefix P and shortname neon give "P.neon".
                pkgName = LiveWallpaperInfo.PACKAGE_PREFIX + "." + selectedApp.shortname;
            }

            BaseDetailFragment.doDownloadFree(getContext(), pkgName, getSourceSection(), 0, "", "", false, false);
        }
    };

    public KeyboardsCarouselFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_videocarousel_keyboards;
    }

    /**
     * Fills the button with the first swatch found among o(), h() and i() of the preview palette,
     * falling back to R.color.detail_native_cta when there is no palette or none of them returns a
     * swatch.
     */
    private void applyButtonBackground(View buttonView) {

        if(buttonView == null)
            return;

        Context context = getContext();

        if(context == null)
            return;

        b.e_2 swatch = null;

        if(previewAdData != null) {
            swatch = previewAdData.o();
            if(swatch == null)
                swatch = previewAdData.h();
            if(swatch == null)
                swatch = previewAdData.i();
        }

        int fillColor;
        if(swatch == null)
            fillColor = ContextCompat.getColor(context, R.color.detail_native_cta);
        else
            fillColor = swatch.e();

        StateListDrawable states = new StateListDrawable();
        PaintDrawable paint = new PaintDrawable(fillColor);

        //get px from dp
        paint.setCornerRadius(DisplayUtils.dpToPx(30.0F, context));
        //Default state.
        states.addState(new int[] {}, paint);

        buttonView.setBackground(states);
    }

    private h_2<UnifiedAdResult> getAdsSource() {
        return carouselViewModel.getNativeAd(true);
    }

    /**
     * Loading states are dropped; only a loaded state is cast and shown, and any other state
     * leaves the container as it was.
     */
    private void handleAdResult(AdState adState) {
        if (adState.isLoading()) {
            return;
        }
        if(adState.isLoaded()) {
            UnifiedAdResult ad = (UnifiedAdResult) adState;
            showNativeAd(ad.nativeAd);
        }
    }

    /**
     * Replaces any ad already in the container. By the time this runs, previewAdData already holds
     * the palette, so the button colour matches the current preview.
     */
    private void showNativeAd(UnifiedNativeAd unifiedAd) {

        final AdLoader adLoader = new AdLoader(getContext());
        View nativeAdView = adLoader.inflateNativeAdView(unifiedAd, R.layout.admob_native_carousel);

        adContainer.removeAllViews();
        adContainer.addView(nativeAdView);
        adContainer.setVisibility(View.VISIBLE);

        View buttonView = nativeAdView.findViewById(R.id.call_to_action);
        applyButtonBackground(buttonView);
    }

    /**
     * Loads the preview through Picasso and passes the bitmap to PaletteFactory. The throwable
     * lambda builds a palette from the same fixed colour, so a failed image load still yields a
     * palette.
     */
    private io.reactivex.n<b> buildPreviewObservable() {

        Context context = getContext();
        Picasso picasso = Picasso.with(context);
        PicassoBitmapLoader.Builder builder = PicassoBitmapLoader.builder();
        builder.picasso(picasso);
        builder.url(getPreviewUrl());

        return io.reactivex.n.f(builder.build())
                .w(io.reactivex.s.c.a.a())
                .l(bitmap -> PaletteFactory.fromBitmap(bitmap, Color.parseColor("#42a847")))
                .t(throwable -> PaletteFactory.fromColor(Color.parseColor("#42a847")));
    }

    /**
     * Searches by shortname and returns the first match, or 0 when nothing matches or any
     * exception is thrown. For example, with shortnames [a, b, c], "b" gives 1, while "z" leaves i
     * at 3, which is not below the size, so 0 is returned.
     */
    private int indexOfShortName(String shortName) {

        try {
            int i = 0;
            for(AppAttrib app : apps) {
                if(app.shortname.equals(shortName)) {
                    break;
                }
                i++;
            }

            if(i >= apps.size())
                return 0;

            return i;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * For example, a preview named "neon.jpg" gives the base URL followed by "images/neon.jpg".
     * With no selection or an empty preview name, the resource name of theme1_preview_img is
     * returned instead.
     */
    private String getPreviewUrl() {
        String url = null;
        if (selectedApp != null && selectedApp.preview != null && !selectedApp.preview.isEmpty()) {
            url = AssetPaths.getBaseUrl(getContext()) + "images/" + selectedApp.preview;
        }
        else {
            url = getResources().getResourceName(R.drawable.theme1_preview_img);
        }
        return url;
    }

    private void loadAds() {

        // Subscribers get an empty container set INVISIBLE, so it keeps its space in the layout.
        if(SubscriptionChecker.isSubscribed(getContext())) {
            if(adContainer != null) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.INVISIBLE);
            }
        }
        else {

            KeyboardsCarouselFragment f = KeyboardsCarouselFragment.this;

            // Waits for both the ad and the preview palette before showing the ad
            adDisposables.e();
            // The combiner stores the palette before passing the ad state on, which is what lets
            // applyButtonBackground see it. The throwable lambda is empty, so a failure leaves the
            // container unchanged.
            adDisposables.c(h_2.r0(f.getAdsSource(), f.buildPreviewObservable().x(), (adState, palette) -> {
                f.previewAdData = palette;
                return adState;
            }).a0(adState -> f.handleAdResult(adState), throwable -> {
            }));
        }
    }

    /**
     * With no initial theme, the top-new list is used. When the theme was opened from CATEG_MORE
     * or CATEG_NEW with a category, that category's list is used. Otherwise the list containing
     * the initial theme's package is used.
     */
    private void loadThemeList() {

        apps = new ArrayList<>();
        if(initialApp == null) {
            usingTopNewList = true;
            apps = ReadTopNewJson.GetInstance().newTheme;
        }
        else {
            if(getSourceSection().equalsIgnoreCase(BaseDetailFragment.DetailSource.CATEG_MORE.name()) ||
                    getSourceSection().equalsIgnoreCase(BaseDetailFragment.DetailSource.CATEG_NEW.name())) {
                String category = getSourceDetail();
                if (StringUtils.isNotEmpty(category))
                    apps = AppCategoryDecorator.getThemeListByCategory(category).getList();
                else
                    apps = ReadTopNewJson.GetInstance().getContainingListForPackageName(initialApp.packageName);
            }
            else {
                apps = ReadTopNewJson.GetInstance().getContainingListForPackageName(initialApp.packageName);
            }
        }

        submitList(apps);

        // Scrolls to the initial theme only once, e.g. a theme third in the list scrolls to 2, and
        // one not found scrolls to 0.
        if(!usingTopNewList) {
            int i = indexOfShortName(initialApp.shortname);
            carousel.scrollToPosition(i);
            usingTopNewList = true;
        }
    }

    private void loadInitialApp() {
        String themePackage = getThemePackage();
        // A null result makes loadThemeList fall back to the top-new list.
        initialApp = ReadTopNewJson.getThemeAllSources(themePackage);
    }

    /**
     * A null or empty list is skipped, so the adapter keeps its previous items; previewBaseUrl
     * must already be set from onCreate.
     */
    private void submitList(List<AppAttrib> apps) {

        if(apps != null && !apps.isEmpty()) {
            List<CarouselItem> list = new ArrayList<>(apps.size());
            for (AppAttrib app : apps) {
                list.add(CarouselItem.from(previewBaseUrl, app));
            }
            carouselAdapter.setItems(list);
        }
    }

    private void loadConfigList() {
        // Replaces apps with a copy of response.kb_carousel. The throwable lambda is empty, so on
        // failure the carousel keeps what it had.
        disposables.c(themeViewModel.getConfig()
                .Q(io.reactivex.s.c.a.a()).a0(response -> {
            apps = new ArrayList<>(response.kb_carousel);
            submitList(apps);
        }, throwable -> {
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so other fragments of the same activity get the same view model
        // instances.
        carouselViewModel = new ViewModelProvider(requireActivity()).get(CarouselAdsViewModel.class);
        themeViewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);
        kohii = Kohii.j(this);
        dataSource = (getArguments() != null) ? getArguments().getString("arg_data_source", "data_source_read_json") : "data_source_read_json";
        // Has to run here, because loadThemeList in onViewCreated reads initialApp.
        loadInitialApp();

        Context context = requireContext();
        analytics = FirebaseAnalytics.getInstance(context);
        previewBaseUrl = AssetPaths.getBaseUrl(context);
    }

    @Override
    public void onDetach() {
        // Receives the same listener instance that onViewCreated passed to carousel.j.
        carousel.s(onItemChangedListener);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);
        if (this.disposables != null)
            this.disposables.e();
        adDisposables.e();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.register(this);
        // Runs again on every return to the screen, which also re-checks the subscription, so a
        // user who has just subscribed loses the ad.
        loadAds();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        carousel = view.findViewById(R.id.carousel);
        // Uses the kohii instance created in onCreate; the same instance is bound to the carousel
        // at the end of this method.
        carouselAdapter = new KeyboardCarouselAdapter(getContext(), R.layout.item_videocarousel_keyboard, kohii);
        carousel.v(DSVOrientation.HORIZONTAL);
        carousel.u(2);
        carousel.w(true);
        com.yarolegovich.discretescrollview.transform.b.a transformerBuilder = new com.yarolegovich.discretescrollview.transform.b.a();
        transformerBuilder.c(1.0f);
        transformerBuilder.d(0.9f);
        transformerBuilder.e(Pivot.X.CENTER);
        transformerBuilder.g(Pivot.Y.CENTER);
        carousel.t(transformerBuilder.b());
        carousel.setAdapter(carouselAdapter);
        carousel.j(onItemChangedListener);

        adContainer = view.findViewById(R.id.wallpaper_native_ad_container);
        downloadButton = view.findViewById(R.id.wallpaper_download);
        downloadButton.setOnClickListener(onDownloadClickListener);

        // An exact, case-sensitive match is needed to pick the config list.
        String dataSource = this.dataSource;
        if (dataSource.equals("data_source_config_resp")) {
            loadConfigList();
        }
        else {
            loadThemeList();
        }

        kohii.f(this).m(carousel);

        Bundle bundle = new Bundle();
        bundle.putString("Screen", "Customization");
        analytics.logEvent("Show_Screen", bundle);
    }
}
