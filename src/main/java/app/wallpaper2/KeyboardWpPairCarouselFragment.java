/*
 * Shows keyboard themes, each paired with an optional wallpaper, in a horizontal carousel, and
 * drives an apply or unlock button for whichever item is centered. The theme list comes either
 * from the JSON-backed sources or from an Rx config load, and setThemeList rebuilds the pairs and
 * a parallel array of unlock flags. The adapter reports a load state for each position; these
 * states decide when the button and a native ad appear. The ad is zipped with a palette taken from
 * the item's preview image to color its call-to-action. Locked themes go through a rewarded video:
 * the dialog result loads the ad, READY shows it, and a reward sets a flag that onResume consumes.
 * onCreate sets up view models and observers, onViewCreated builds the carousel, onResume
 * subscribes to the bus and Rx, and onPause drops them.
 */
package app.wallpaper2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.ad.AdManager;
import com.privolor.data.AppAttrib;
import com.privolor.data.AppCategoryDecorator;
import com.privolor.feature.Config;
import com.privolor.helper.ThemeDownloadHelper;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.ads.AdStatus;
import com.privolor.livewallpaper.preview.UnlockVideoUnavailableDialog;
import com.privolor.livewallpaper.preview.UnlockWithVideoDialog;
import com.privolor.livewallpaper.preview.UnlockWithVideoViewModel;
import com.privolor.navigation.FragmentStackManager;
import com.privolor.receiver.ApkStatusListener;
import com.privolor.ui.activity.MainActivityViewModel;
import com.privolor.ui.fragment.BaseDetailFragment;
import com.privolor.ui.fragment.ChangeTab;
import com.privolor.ui.fragment.Tab;
import com.privolor.utils.ResourceLoadedState;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kohii.v1.core.Manager;
import kohii.v1.core.Scope;
import kohii.v1.exoplayer.Kohii;
import kohii.v1.media.VolumeInfo;

import ui.detail.DetailFragment2;

import ads.nativead.AdConfigHelper;
import ads.nativead.AdmobNativePresenter;
import ads.nativead.NativeAdItem;
import ads.nativead.AdItem;
import ads.nativead.RewardedAdManager;
import ads.nativead.RewardedAdViewModel;

import imaging.PaletteUtils;
import imaging.PicassoBitmapLoader;

import dialogs.DownloadProgressDialog;

import app.events.Subscribe;

import app.util.GlobalEventBus;
import app.util.DisplayUtils;
import app.util.ResourceLoadListener;
import app.util.StringUtils;

import app.settings.ThemeManager2;

import app.zalnovex.ThemeConfigViewModel;

import config.AppConfig;

import gate.AdGate;
import config.ServerUrl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * getTheme(), getSourceSection() and getSourceDetail(), used below, are not declared here and come
 * from the superclass.
 */
public class KeyboardWpPairCarouselFragment extends DetailFragment2 {


    /**
     * Holds the unlock-dialog observers and the native ad subscription, which onPause clears and
     * onResume rebuilds. The config load and the download are held in their own fields so a pause
     * does not cut them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private FirebaseAnalytics analytics;

    /**
     * Pair at selectedPosition; set only in onItemSelected, and the click listener reads its
     * wallpaper half.
     */
    private WallpaperPair selectedItem;

    private DiscreteScrollView carousel;

    private PairedKeyboardAdapter adapter;


    private TextView downloadButton;

    private MainActivityViewModel mainViewModel;

    private Kohii kohii;

    private String dataSource;
    private AppAttrib allSourcesAttrib;
    private AppAttrib selectedApp;

    private DownloadProgressDialog downloadDialog;
    private ThemeDownloadHelper downloadHelper;
    private Disposable downloadSubscription;
    private Disposable adLoadSubscription;
    private Disposable configLoad;
    private android.os.CountDownTimer countdownTimer;
    private ViewGroup nativeAdContainer;

    private String deviceId;


    private RewardedAdViewModel rewardViewModel;
    private UnlockWithVideoViewModel startDownload;


    private ThemeConfigViewModel themeViewModel;
    /**
     * Parallel to themes by index and found through themes.indexOf. setThemeList reallocates it,
     * so every theme starts locked again after a reload.
     */
    private boolean[] isThemeUnlocked;
    private RewardedAdManager adManager;
    /**
     * Ensures the initial scroll to the opened theme happens once. It is also set early when
     * allSourcesAttrib is null, which skips the shortname lookup that would need it.
     */
    private boolean listLoaded;

    private View adLabel;
    private View unlockVideoIcon;
    private View freeLabel;

    /**
     * Holds the result of AdManager.isAdBlocked; when true, the native ad is hidden and the lock
     * check in the click listener is skipped.
     */
    private boolean adsEnabled;
    /**
     * Written by storePaletteAndPass inside the zip and read by applyCtaBackground when the ad
     * view is built.
     */
    private Palette palette;

    private List<AppAttrib> themes = new ArrayList<>();
    private final List<WallpaperPair> items = new ArrayList<>();

    /**
     * Starts at -1 so that the first selection of position 0 is not dropped as a repeat by
     * onItemSelected.
     */
    private int selectedPosition = -1;
    /**
     * Identity hash of the last native ad put on screen; used only in keep-ad-view mode to avoid
     * rebuilding the view for the same ad object.
     */
    private int lastAdIdentity = -1;
    /**
     * Set by the reward observer while the rewarded ad covers the fragment; onResume consumes it
     * and applies the theme.
     */
    private boolean rewardEarned = false;

    /**
     * Maps an adapter position to the latest load state it reported. A missing key means nothing
     * has been reported yet, and both the button and the native ad treat that like Error.
     */
    private final HashMap<Integer, ResourceLoadedState> applyNativeCtaStyle = new HashMap<>();

    /**
     * Kept in a field so onDetach can remove the same listener instance that onViewCreated added.
     */
    private final DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> buildNativeAdLoader = (holder, position) -> onItemSelected(holder, position);

    /**
     * Click handler for downloadButton; the analytics event is logged before the null check, so
     * every click is counted.
     */
    private final View.OnClickListener displayNativeAd = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("label", "apply_kb");
            analytics.logEvent("buttonClick", bundle);
            if (selectedApp == null)
                return;
            // A locked theme is only reachable through the rewarded-video dialog when adsEnabled
            // is false.
            if (!adsEnabled && !isThemeUnlockedForAttrib(selectedApp))
                showUnlockWithVideoDialog();
            else {
                // With no wallpaper, the theme is handled on its own: an installed one sends the
                // user to the local tab, otherwise its package is downloaded when local-disk
                // themes are enabled.
                if (selectedItem.second == null) {
                    if (isThemeInstalled(selectedApp)) {
                        GlobalEventBus.getBus().post(new FragmentStackManager.EmptyMarker());
                        GlobalEventBus.getBus().post(new ChangeTab(Tab.LOCAL_TAB));
                    } else {
                        // Without an explicit package name, the name is built from the prefix and
                        // shortname; prefix "p" and shortname "blue" give "p.blue", the same rule
                        // isThemeInstalled uses.
                        String packageName = StringUtils.isNotEmpty(selectedApp.packageName) ? selectedApp.packageName : AppConfig.packagePrefix + "." + selectedApp.shortname;
                        if (Config.THEMES_FROM_LOCAL_DISK.isEnabled())
                            downloadThemeFromPackage(packageName);
                    }
                } else {
                    // With a wallpaper present, the pair sheet receives both halves and does the
                    // applying.
                    ApplyPairSheet.newInstance(selectedItem.first, selectedItem.second).show(getChildFragmentManager(), "ApplyWallpaperSheet");
                }
            }
        }
    };

    private void showUnlockWithVideoDialog() {
        // The tag must match the lookup in dismissUnlockWithVideoDialog, or the dialog cannot be
        // closed when the ad becomes ready or fails.
        UnlockWithVideoDialog
                .newInstance(
                        R.string.carousel_watch_video_to_unlock_title,
                        R.string.carousel_watch_video_to_unlock,
                        false,
                        false,
                        false)
                .show(getChildFragmentManager(), "UnlockWithVideoDialog");
    }

    /**
     * Given to the adapter so each item can report its load state; forwarded to
     * onLoadStateChanged.
     */
    private final ResourceLoadListener startThemeDownload = (id, state) -> onLoadStateChanged(id, state);

    /**
     * Both observers are fields so onCreate binds these exact instances to the fragment's
     * lifecycle.
     */
    private final Observer<RewardItem> rewardObserver = item -> onRewardEarned(item);
    private final Observer<AdStatus> adStatusObserver = status -> onAdStatusChanged(status);


    /**
     * Used in flatMap to turn the loaded preview bitmap into a palette, with a fixed green as the
     * fallback color.
     */
    private static SingleSource<Palette> buildNativeAdPaletteSingle(Bitmap image) throws Exception {
        return PaletteUtils.fromBitmap(image, Color.parseColor("#42a847"));
    }
    /**
     * Used by onErrorReturn so a failed image load still yields a palette and the zip can still
     * emit.
     */
    private static Palette defaultPalette(Throwable err) throws Exception {
        return PaletteUtils.fromColor(Color.parseColor("#42a847"));
    }
    private static void logAdLoadError(Throwable err) throws Exception {
        Log.e("KeyboardWpPairCarousel", "loadAndDisplayAd", err);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_videocarousel_keyboards;
    }

    private Observable<NativeAdItem> observeNativeCarousel() {
        return mainViewModel.observeNativeCarousel(true);
    }


    /**
     * Picks the swatch in the order vibrant, dark vibrant, dominant, and falls back to the
     * resource color when no palette or swatch exists. The result is painted as a 30dp-rounded
     * background on the call-to-action view.
     */
    private void applyCtaBackground(View nativeAdView) {
        if (nativeAdView == null)
            return;

        Context context = getContext();
        if (context == null) {
            return;
        }
        Palette result = palette;
        Palette.Swatch swatch = null;
        if (result != null) {
            swatch = result.getVibrantSwatch();
            if (swatch == null)
                swatch = result.getDarkVibrantSwatch();
            if (swatch == null)
                swatch = result.getDominantSwatch();
        }
        int ctaColor;
        if (swatch == null) {
            ctaColor = ContextCompat.getColor(context, R.color.detail_native_cta);
        } else {

            ctaColor = swatch.getRgb();
        }

        StateListDrawable back = new StateListDrawable();
        PaintDrawable drawable = new PaintDrawable(ctaColor);
        drawable.setCornerRadius(DisplayUtils.dpToPx(30.0F, context));
        // An empty state array matches every view state, so this one drawable is used whether
        // pressed or not.
        back.addState(new int[0], drawable);
        nativeAdView.setBackground(back);
    }

    /**
     * Zip combiner; it stores the palette as a side effect before handleNativeAdItem runs, so
     * applyCtaBackground sees this item's colors.
     */
    private NativeAdItem storePaletteAndPass(NativeAdItem item, Palette result) throws Exception {
        palette = result;
        return item;
    }

    /**
     * Shows an ad only when it is not empty, is native, and the selected item has reported a load
     * state other than Error; anything else is dropped silently.
     */
    private void handleNativeAdItem(AdItem ad) {
        Log.d("KeyboardWpPairCarousel", "displayNative");
        if (ad.isEmpty()) {
            Log.d("KeyboardWpPairCarousel", "displayNative - error. Skipping.");
            return;
        }
        ResourceLoadedState state = applyNativeCtaStyle.get(selectedPosition);
        if (state != null && state != ResourceLoadedState.Error) {
            if (ad.isNative()) {
                showNativeAd(((NativeAdItem) ad).nativeAd);
            }
        }
    }

    private void showNativeAd(NativeAd nativeAd) {

        AdmobNativePresenter presenter = new AdmobNativePresenter(getContext());
        // In keep-ad-view mode the same NativeAd object emitted again keeps its existing view,
        // since the identity hash matches lastAdIdentity.
        if (AdConfigHelper.isKeepAdViewUntilNewAd()) {
            int adIdentity = System.identityHashCode(nativeAd);
            // No need to redisplay same ad
            if (adIdentity != lastAdIdentity) {
                View view = presenter.createAdView(nativeAd, R.layout.admob_native_carousel);
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(view);
                nativeAdContainer.setVisibility(View.VISIBLE);
                View cta = view.findViewById(R.id.call_to_action);
                applyCtaBackground(cta);
                lastAdIdentity = adIdentity;
            }
        } else {
            View view = presenter.createAdView(nativeAd, R.layout.admob_native_carousel);
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(view);
            nativeAdContainer.setVisibility(View.VISIBLE);
            View cta = view.findViewById(R.id.call_to_action);
            applyCtaBackground(cta);

        }
        // The countdown restarts on every call, including when the same ad was skipped above,
        // using the next sequence number as its impression count.
        startCountdown(mainViewModel.getCarouselAd().nextSequence());
    }

    /**
     * Wraps the Picasso loader in a Single that is subscribed on the main thread, loading the
     * selected theme's preview or the default drawable's resource name.
     */
    private Single<Palette> buildNativeAdPalette() {
        Picasso picasso = Picasso.get();

        PicassoBitmapLoader.Builder builder = PicassoBitmapLoader.builder()
                .picasso(picasso);
        builder.url(getPreviewImageName());
        return Single.create(builder.build())
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(image -> buildNativeAdPaletteSingle(image))
                .onErrorReturn(err -> defaultPalette(err));
    }

    /**
     * Cancels any running timer so only one countdown exists. When it finishes, the ad is marked
     * consumed only if enough screen changes have passed; with a minimum of 3, an impression count
     * of 2 leaves the ad in place.
     */
    private void startCountdown(int impressions) {
        long countdownMs = AdConfigHelper.getImpressionTimeOnScreenMillis();

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new android.os.CountDownTimer(countdownMs, 100L) {
            @Override
            public void onTick(long millisRemaining) {
            }

            @Override
            public void onFinish() {
                if (impressions >= AdConfigHelper.getMinNumberOfScreenChanges()) {
                    mainViewModel.getCarouselAd().onAdConsumed();
                }
            }
        }.start();
    }

    /**
     * Counts the items before the first one whose shortname matches. For items a, b, c and "b", a
     * bumps the count to 1 and b stops the loop, giving 1. With no match the count reaches the
     * list size and 0 is returned; an exception during the scan also returns 0.
     */
    private int indexOfShortName(String shortName) {
        int total;
        int found;
        try {
            total = 0;
            Iterator<WallpaperPair> iter = items.iterator();
            while (iter.hasNext() && !iter.next().first.shortname.equals(shortName)) {
                ++total;
            }
            found = total;
            total = items.size();
            if (found >= total) {
                return 0;
            }
        } catch (Exception e) {
            Log.e("KeyboardWpPairCarousel", "findPositionOfAppShortName", e);
            return 0;
        }
        return found;
    }

    /**
     * Falls back to the resource name of the bundled preview drawable when the selected theme has
     * no preview string.
     */
    private String getPreviewImageName() {
        if (selectedApp != null && !TextUtils.isEmpty(selectedApp.preview))
            return selectedApp.preview;

        return getResources().getResourceName(R.drawable.theme1_preview_img);

    }

    /**
     * Checks ThemeManager2 first, then asks PackageManager; NameNotFoundException means the
     * package is not installed.
     */
    private boolean isThemeInstalled(AppAttrib app) {
        if (app == null)
            return false;

        String packageName;
        if (StringUtils.isNotEmpty(app.packageName))
            packageName = app.packageName;
        else
            packageName = AppConfig.packagePrefix + "." + app.shortname;

        if (ThemeManager2.isInstalled(packageName))
            return true;

        try {
            requireContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;

        } catch (PackageManager.NameNotFoundException ignored) {

        }

        return false;
    }

    /**
     * Looks up the flag by the theme's index in themes, found with equals, so the two lists must
     * stay aligned.
     */
    private boolean isThemeUnlockedForAttrib(AppAttrib attrib) {

        int index = themes.indexOf(attrib);
        return isThemeUnlocked[index];
    }

    /**
     * Disposing here lets the next click or retry start a new download, since
     * downloadThemeFromPackage refuses while a subscription is live.
     */
    private void onDownloadError(Throwable err) throws Exception {
        Log.e("KeyboardWpPairCarousel", "downloadThemeZip", err);
        if (downloadDialog != null) {
            downloadDialog.showError();
        }
        downloadSubscription.dispose();
    }

    /**
     * Retry path: closes the old dialog and starts a fresh download, which works because the
     * failed subscription was already disposed.
     */
    private void onDownloadDialogDismissed(String packageName, String value) throws Exception {
        downloadDialog.dismiss();
        downloadThemeFromPackage(packageName);
    }

    /**
     * On SUCCESS, updateApplyButton runs so the text can change to Apply. The dialog is closed
     * only while the state is not saved, because DialogFragment.dismiss after onSaveInstanceState
     * throws.
     */
    private void onDownloadResult(ThemeDownloadHelper.DownloadResult result) throws Exception {
        switch (result.status) {
            case IN_PROGRESS:
                if (downloadDialog != null) {
                    downloadDialog.setProgress(result.progress);
                }
                break;

            case SUCCESS:
                Toast.makeText(getContext(), "Download complete", Toast.LENGTH_LONG)
                        .show();
                downloadSubscription.dispose();

                updateApplyButton();

                if (downloadDialog != null && !isStateSaved()) {
                    downloadDialog.setProgress(100);
                    downloadDialog.dismiss();
                }
                break;

            case ERROR:
                downloadSubscription.dispose();
                if (downloadDialog != null) {
                    downloadDialog.showError();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The guard allows one download at a time. The dialog and its retry listener are set up before
     * the download starts, and status updates are delivered on the main thread so the dialog can
     * be touched.
     */
    private void downloadThemeFromPackage(String packageName) {
        if (downloadSubscription != null && !downloadSubscription.isDisposed())
            return;

        downloadDialog = new DownloadProgressDialog();
        downloadDialog.show(getChildFragmentManager(), "DownloadKeyboardDialog");

        downloadDialog.setOnRetryListener(resultCode -> onDownloadDialogDismissed(packageName, resultCode));

        downloadHelper.downloadInternalTheme(packageName, false);

        downloadSubscription = downloadHelper.getStatusStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> onDownloadResult(result),
                        err -> onDownloadError(err));
    }

    /**
     * A repeated position is ignored. selectedPosition is updated even when the index is past the
     * theme list, but nothing else changes in that case.
     */
    private void onItemSelected(RecyclerView.ViewHolder viewHolder, int id) {
        if (selectedPosition == id)
            return; // selection same item

        selectedPosition = id; // update current selection

        if (id < themes.size()) {
            selectedApp = themes.get(id);
            selectedItem = items.get(id);
            updateApplyButton();
            refreshPreview();

            Bundle bundle = new Bundle();
            bundle.putString("kb", selectedApp.shortname);
            analytics.logEvent("Carousel_Item_Selected", bundle);
        }
    }

    private void onRewardEarned(RewardItem item) {
        rewardEarned = true;
    }

    /**
     * READY closes the unlock dialog and shows the ad. ERROR unlocks and applies the theme anyway,
     * so a failed ad does not block the user.
     */
    private void onAdStatusChanged(AdStatus status) {
        switch (status) {
            case READY: {
                dismissUnlockWithVideoDialog();
                adManager.show(getActivity());
                break;
            }

            case ERROR:
                dismissUnlockWithVideoDialog();
                unlockAndApplySelected();

                break;
            default:
                break;
        }
    }

    /**
     * Events are ignored while detached or after state is saved, and so are repeats of the same
     * state. The state is always recorded, but the UI refreshes only for the centered item.
     */
    private void onLoadStateChanged(int id, ResourceLoadedState state) {
        if (!isAdded() || isStateSaved())
            return;

        // If the state is the same as previous state, do nothing
        if (applyNativeCtaStyle.get(id) == state)
            return;

        applyNativeCtaStyle.put(id, state);

        if (selectedPosition != id)
            return;

        updateApplyButton();
        refreshPreview();
    }

    /**
     * A positive answer in the unavailable dialog reopens the unlock-with-video dialog for another
     * attempt.
     */
    private void onUnlockDialogResult(UnlockVideoUnavailableDialog.Result result) throws Exception {
        if (UnlockVideoUnavailableDialog.Result.BUTTON_POSITIVE
                .equals(result)) {
            showUnlockWithVideoDialog();
        }
    }

    private static void logUnlockVfxError(Throwable err) throws Exception {
        Log.e("KeyboardWpPairCarousel", "registerUnlockVfxWithGemsObserver", err);
    }

    /**
     * Positive starts loading the rewarded ad, and adStatusObserver shows it once READY. Skip
     * unlocks the theme directly.
     */
    private void onUnlockViewModelResult(UnlockWithVideoViewModel.Result result) throws Exception {
        if (UnlockWithVideoViewModel.Result.BUTTON_POSITIVE
                .equals(result)) {
            adManager.load();
        } else if (UnlockWithVideoViewModel.Result.BUTTON_SKIP_AD
                .equals(result)) {
            unlockAndApplySelected();
        }
    }

    private static void logUnlockObserverError(Throwable err) throws Exception {
        Log.e("KeyboardWpPairCarousel", "registerUnlockWithVideoObserver", err);
    }

    /**
     * Unlike loadThemeList, this path does no initial scroll to the opened theme.
     */
    private void onConfigLoaded(List config) throws Exception {
        Log.d("KeyboardWpPairCarousel", "readWaveConfig");
        themes = new ArrayList<>(config);
        setThemeList(themes);
    }

    private static void logConfigError(Throwable err) throws Exception {
        Log.e("KeyboardWpPairCarousel", "readWaveConfig", err);
    }

    /**
     * With ads blocked, either by adsEnabled or by AdGate, the container is emptied and hidden.
     * Otherwise the ad waits until the selected item has loaded, and then a new ad subscription
     * replaces the previous item's one.
     */
    private void refreshPreview() {
        Context context = getContext();
        if (adsEnabled || AdGate.isAdLoadingBlocked(context)) {
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.INVISIBLE);


            }
        } else {

            ResourceLoadedState state = applyNativeCtaStyle.get(selectedPosition);
            if (state == null || state == ResourceLoadedState.Error) {
                // Don't show the current ad yet until the resource is loaded.
                nativeAdContainer.setVisibility(View.INVISIBLE);
                return;
            }

            // Pairs each native ad emission with this item's palette. The previous item's
            // subscription is dropped first; the subscription is cleared in onPause and made again
            // in onResume.
            if (adLoadSubscription != null) {
                disposables.remove(adLoadSubscription);
            }
            // The palette Single emits once and completes, so each subscription pairs at most one
            // native ad with this item's palette.
            adLoadSubscription = Observable.zip(
                    observeNativeCarousel(),
                    buildNativeAdPalette().toObservable(),
                    (item, pal) -> storePaletteAndPass(item, pal))
                    .subscribe(
                            item -> handleNativeAdItem(item),
                            err -> logAdLoadError(err));
            disposables.add(adLoadSubscription);




        }
    }

    /**
     * Source selection: with no source attribute, the new-theme list is used. The MORE and NEW
     * sections use the category taxonomy when present, otherwise the list containing the opened
     * package. The ARGS section reads a serialized list from the arguments, and any other section
     * uses the containing list.
     */
    private void loadThemeList() {
        themes = new ArrayList<>();
        if (allSourcesAttrib == null) {
            listLoaded = true;
            themes = ReadTopNewJson.GetInstance().newTheme;
        } else {
            String CATEG_MORE = BaseDetailFragment.DetailSource.CATEG_MORE.name();
            String CATEG_NEW = BaseDetailFragment.DetailSource.CATEG_NEW.name();
            boolean isFromMore = getSourceSection().equalsIgnoreCase(CATEG_MORE);
            boolean isFromNew = getSourceSection().equalsIgnoreCase(CATEG_NEW);
            if (isFromMore || isFromNew) {
                String catTaxonomy = getSourceDetail();

                if (StringUtils.isNotEmpty(catTaxonomy)) {
                    themes = AppCategoryDecorator.getThemeListByCategory(catTaxonomy).getList();
                } else {
                    themes = ReadTopNewJson.GetInstance().getContainingListForPackageName(allSourcesAttrib.packageName);
                }
            } else {
                if (getSourceSection().equalsIgnoreCase(BaseDetailFragment.DetailSource.ARGS.name())) {
                    List tempList = (List) getArguments().getSerializable("arg_keyboards_list");
                    themes.addAll(tempList);
                } else {
                    themes = ReadTopNewJson.GetInstance().getContainingListForPackageName(allSourcesAttrib.packageName);
                }
            }
        }
        setThemeList(themes);

        // The first load scrolls to the opened theme; listLoaded keeps later loads from moving the
        // carousel again.
        if (!listLoaded) {
            int startIndex = indexOfShortName(allSourcesAttrib.shortname);
            carousel.scrollToPosition(startIndex);
            listLoaded = true;
        }
    }

    /**
     * Marks the theme unlocked first, so the simulated click passes the lock check and continues
     * to apply or download.
     */
    private void unlockAndApplySelected() {
        if (selectedApp != null) {
            markThemeUnlocked(selectedApp);
            downloadButton.callOnClick();
        }
    }

    private void loadThemeSources() {
        allSourcesAttrib = ReadTopNewJson.getThemeAllSources(getTheme());
    }

    /**
     * Exits when there is no selection or no view. The button is hidden until the item loads,
     * except at position 0, and shows Apply for installed themes and Unlock otherwise. The free
     * label and video icon appear only for locked themes when adsEnabled is false.
     */
    private void updateApplyButton() {
        if (selectedApp == null)
            return;
        if (downloadButton == null)
            return;

        // Hidden until the item's resource has loaded
        ResourceLoadedState state = applyNativeCtaStyle.get(selectedPosition);
        // Position 0 is exempt, so the first item's button shows even before its load state
        // arrives.
        if (selectedPosition != 0 && (state == null || state == ResourceLoadedState.Error)) {
            downloadButton.setVisibility(View.INVISIBLE);
            unlockVideoIcon.setVisibility(View.INVISIBLE);
            freeLabel.setVisibility(View.GONE);
            return;
        }

        downloadButton.setVisibility(View.VISIBLE);

        boolean isInstalled = isThemeInstalled(selectedApp);
        if (isInstalled) {
            // Theme is already installed. Mark it unlocked in case it is somehow not.
            markThemeUnlocked(selectedApp);
        }

        adLabel.setVisibility(View.GONE);
        freeLabel.setVisibility(View.GONE);
        unlockVideoIcon.setVisibility(View.GONE);
        downloadButton.setText(getString(isInstalled ? R.string.apply : R.string.unlock));

        if (!adsEnabled && selectedApp != null && !isThemeUnlockedForAttrib(selectedApp)) {
            freeLabel.setVisibility(View.VISIBLE);
            unlockVideoIcon.setVisibility(View.VISIBLE);
        }


    }

    /**
     * A null or empty list is ignored, keeping the current items and flags. items is final, so it
     * is refilled in place and the adapter gets the same list object.
     */
    private void setThemeList(List<AppAttrib> themeList) {
        if (themeList == null || themeList.isEmpty())
            return;

        isThemeUnlocked = new boolean[themeList.size()]; // initialized as false

        items.clear();
        for (AppAttrib attrib : themeList) {
            WallpaperPair item = new WallpaperPair();
            item.first = attrib;
            item.second = attrib.wallpaper; // may be null so not checking here

            items.add(item);
        }

        adapter.setItems(items);
    }

    /**
     * Subscribes only if the dialog already exists in the child fragment manager, for example
     * after recreation; it runs on every resume because onPause clears the subscription.
     */
    private void registerUnlockDialogObserver() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("UnlockVideoUnavailableDialog");

        if (fragment instanceof UnlockVideoUnavailableDialog) {
            disposables.add(((UnlockVideoUnavailableDialog) fragment).getResultSubject()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> onUnlockDialogResult(result),
                            err -> logUnlockVfxError(err)));
        }
    }

    private void registerUnlockViewModelObserver() {
        // The view model is scoped to this fragment, so results reach here from the unlock dialog
        // shown by showUnlockWithVideoDialog.
        disposables.add(startDownload.observeResult()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> onUnlockViewModelResult(result),
                        err -> logUnlockObserverError(err)));
    }

    /**
     * Loads on the io scheduler and delivers on the main thread. It is stored outside disposables
     * so a pause does not cancel it; onDestroy disposes it.
     */
    private void loadWaveConfig() {
        configLoad = themeViewModel.loadKeyboards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        config -> onConfigLoaded(config),
                        err -> logConfigError(err));
    }

    /**
     * Uses the same indexOf lookup as isThemeUnlockedForAttrib.
     */
    private void markThemeUnlocked(AppAttrib attrib) {
        int index = themes.indexOf(attrib);
        isThemeUnlocked[index] = true;
    }


    private void dismissUnlockWithVideoDialog() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("UnlockWithVideoDialog");
        if (fragment instanceof UnlockWithVideoDialog)
            ((UnlockWithVideoDialog) fragment).dismiss();
    }

    /**
     * Install, removal and status events all refresh the button so its text follows the package
     * state; the bus delivers them only between onResume and onPause.
     */
    @Subscribe
    public void on(ApkStatusListener.PackageAddedEvent event) {
        updateApplyButton();
    }

    @Subscribe
    public void on(ApkStatusListener.ApkStatusEvent event) {
        updateApplyButton();
    }

    @Subscribe
    public void on(ApkStatusListener.PackageRemovedEvent event) {
        updateApplyButton();
    }


    /**
     * View models, theme sources, the download helper and kohii are set up here because
     * onViewCreated uses them. Both ad observers are bound to the fragment's lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adsEnabled = AdManager.getInstance().isAdBlocked(requireContext());
        mainViewModel = new ViewModelProvider(requireActivity())
                .get(MainActivityViewModel.class);
        themeViewModel = new ViewModelProvider(requireActivity())
                .get(ThemeConfigViewModel.class);


        rewardViewModel = new ViewModelProvider(getActivity()).get(RewardedAdViewModel.class);
        startDownload = new ViewModelProvider(this).get(UnlockWithVideoViewModel.class);


        kohii = Kohii.get(this);
        // Without arguments, or without the key, the JSON data source is used.
        dataSource = getArguments() != null
                ? getArguments().getString("arg_data_source", "data_source_read_json")
                : "data_source_read_json";

        loadThemeSources();

        Context context = requireContext();
        analytics = FirebaseAnalytics.getInstance(context);
        deviceId = ServerUrl.getDeviceId(context);
        downloadHelper = new ThemeDownloadHelper(context);


        adManager = rewardViewModel.getCarouselKbAd();

        adManager.getRewardItem().observe(this, rewardObserver);
        adManager.getStatusLiveData().observe(this, adStatusObserver);

    }

    @Override
    public void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (configLoad != null) {
            configLoad.dispose();
        }
        downloadHelper.release();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Removes the same listener instance that onViewCreated added to the carousel.
        carousel.removeItemChangedListener(buildNativeAdLoader);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the register call in onResume.
        GlobalEventBus.unregister(this);
        // Clears every Rx subscription but the config load. onResume registers the dialog
        // observers and the native ad again.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalEventBus.register(this);
        registerUnlockViewModelObserver();
        registerUnlockDialogObserver();
        refreshPreview();

        if (rewardEarned) {
            rewardEarned = false;
            unlockAndApplySelected();
        }
        updateApplyButton();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


        // The adapter uses kohii from onCreate, and the load-state listener it receives fills
        // applyNativeCtaStyle.
        carousel = view.findViewById(R.id.carousel);

        adapter = new PairedKeyboardAdapter(getContext(), kohii, startThemeDownload);

        carousel.setOrientation(DSVOrientation.HORIZONTAL);
        // Keeps two items on each side laid out, so neighbors can load and report states before
        // they are centered.
        carousel.setOffscreenItems(2);
        carousel.setOverScrollEnabled(true);
        carousel.setItemTransformer(
                new ScaleTransformer.Builder()
                        .setMaxScale(1.0f)
                        .setMinScale(0.9f)
                        .setPivotX(Pivot.X.CENTER)
                        .setPivotY(Pivot.Y.CENTER)
                        .build()
        );

        carousel.setAdapter(adapter);
        carousel.addOnItemChangedListener(buildNativeAdLoader);

        nativeAdContainer = view.findViewById(R.id.wallpaper_native_ad_container);

        adLabel = view.findViewById(R.id.ad_label);
        adLabel.setVisibility(View.GONE);

        freeLabel = view.findViewById(R.id.freeTv);


        unlockVideoIcon = view.findViewById(R.id.img_video_unlock);

        freeLabel.setVisibility(adsEnabled ? View.GONE : View.VISIBLE);
        unlockVideoIcon.setVisibility(!adsEnabled ? View.VISIBLE : View.GONE);

        downloadButton = view.findViewById(R.id.wallpaper_download);
        downloadButton.setOnClickListener(displayNativeAd);

        // Returns early on first creation, since nothing is selected yet; onResume and the item
        // listener refresh it later.
        updateApplyButton();

        // Unknown data-source values fall through to the JSON list path.
        switch (dataSource) {

            case "data_source_read_json":
            default:
                loadThemeList();
                break;

            case "data_source_config_resp":
                loadWaveConfig();
                break;

        }

        // Registers the carousel as a playback bucket and applies the default inactive volume in
        // global scope.
        Manager manager = kohii.register(this).addBucket(carousel);
        kohii.applyVolumeInfo(
                VolumeInfo.Companion.getDEFAULT_INACTIVE(),
                manager,
                Scope.GLOBAL);
        Bundle bundle = new Bundle();
        bundle.putString("Screen", "Customization");
        analytics.logEvent("Show_Screen", bundle);
    }

}
