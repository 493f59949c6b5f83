/*
 * Shows a horizontal carousel of keyboard themes with video previews and lets the user download or
 * apply the centred theme, with downloads gated behind a rewarded video unless ads are blocked.
 * Theme config arrives from a view model stream on each resume and fills the adapter. Selection
 * changes and the per-item load states reported by the adapter drive the download button and the
 * native ad under the carousel. Unlocking runs from the button to the watch-video dialog, then to
 * a rewarded ad load whose READY status shows the ad and whose reward sets a flag that the next
 * onResume consumes. Resume-time subscriptions share one CompositeDisposable that onPause clears.
 */
package app.zalnovex;

import android.content.Context;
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
import com.privolor.helper.ThemeDownloadHelper;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.ads.AdStatus;
import com.privolor.livewallpaper.preview.UnlockVideoUnavailableDialog;
import com.privolor.livewallpaper.preview.UnlockWithVideoDialog;
import com.privolor.livewallpaper.preview.UnlockWithVideoViewModel;
import com.privolor.ui.activity.MainActivityViewModel;
import com.privolor.utils.ResourceLoadedState;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import events.PackageEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kohii.v1.core.Manager;
import kohii.v1.media.VolumeInfo;
import kohii.v1.core.Scope;
import kohii.v1.exoplayer.Kohii;

import ui.detail.DetailFragment2;

import ads.nativead.AdConfigHelper;
import ads.nativead.AdItem;
import ads.nativead.AdmobNativePresenter;
import ads.nativead.NativeAdItem;
import ads.nativead.RewardedAdManager;
import ads.nativead.RewardedAdViewModel;

import imaging.PicassoBitmapLoader;
import imaging.PaletteUtils;

import gate.AdGate;
import config.ServerUrl;

import app.logging.CrashLogger;

import storage.ThemePaths;

import app.util.DisplayUtils;
import app.util.GlobalEventBus;
import app.util.ResourceLoadListener;

import dialogs.DownloadProgressDialog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * selectedPosition, loadStates and unlockedFlags all rely on the adapter positions matching the
 * order of the themes list.
 */
public class VideoCarouselFragment extends DetailFragment2 {

    private static final String TAG = "KeyboardCarousel";
    private static final String FB_UnlockVideoUnavailableDialog = "UnlockVideoUnavailableDialog";
    private static final String FB_UnlockWithVideoDialog = "UnlockWithVideoDialog";

    /**
     * Holds the theme config, dialog result and native ad subscriptions. onPause clears it, so
     * onResume can add fresh subscriptions without doubling them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Source of selectedTheme and the index used by the unlock flags. onThemesLoaded replaces its
     * contents in place, and only when a longer list arrives.
     */
    private List<AppAttrib> themes = new ArrayList<>();

    private DiscreteScrollView carousel;
    private VideoCarouselAdapter adapter;

    private MainActivityViewModel mainViewModel;
    private ThemeConfigViewModel themeViewModel;

    /**
     * Starts at NO_POSITION so the first onItemChanged call, even for position 0, is not dropped
     * as a repeat.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Set by onRewardEarned and consumed by the next onResume rather than acted on at once.
     */
    private boolean pendingUnlock = false;
    /**
     * Last state the adapter reported for each position. A missing entry is treated like Error
     * when deciding whether to show the button and the ad.
     */
    private final HashMap<Integer, ResourceLoadedState> loadStates = new HashMap<>();

    private final DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> onItemChangedListener = (viewHolder, pos) ->
            onItemChanged(viewHolder, pos);

    private ViewGroup nativeAdContainer;
    private View adLabel;
    private TextView downloadButton;
    private View freeTag;
    private View unlockIcon;
    private RewardedAdViewModel adViewModel;
    private UnlockWithVideoViewModel unlockViewModel;
    /**
     * One flag per theme in themes order, reallocated all false whenever themes is replaced, so
     * unlocks last only as long as the current list.
     */
    private boolean[] unlockedFlags;

    /**
     * Installed themes post an installed PackageEvent. Others download when ads are blocked or the
     * theme is unlocked, and otherwise open the watch-video dialog. unlockSelectedTheme reuses
     * this listener through callOnClick after marking the theme, so that second pass reaches the
     * download branch.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (selectedTheme == null) {
                return;
            }

            if (isInstalled(selectedTheme.packageName)) {
                GlobalEventBus.getBus().post(
                        PackageEvent.builder()
                                .packageName(selectedTheme.packageName)
                                .installed(true)
                                .build()
                );
            } else {
                if (adFree || isThemeUnlocked(selectedTheme)) {
                    startThemeDownload(selectedTheme);
                } else {
                    showUnlockDialog();
                }
            }
        }
    };

    private AppAttrib selectedTheme;
    private ThemeDownloadHelper downloadHelper;

    private DownloadProgressDialog downloadDialog;
    private Disposable downloadSubscription;
    private AppAttrib themeSource;

    private final ResourceLoadListener onItemStateListener =
            (pos, state) -> onLoadStateChanged(pos, state);
    private RewardedAdManager rewardedAds;

    /**
     * The button choice is not read from the dialog object; it arrives through unlockViewModel in
     * observeUnlockResult.
     */
    private void showUnlockDialog() {
        UnlockWithVideoDialog.newInstance(
                R.string.carousel_lw_watch_video_to_unlock_title,
                R.string.carousel_watch_video_to_unlock,
                false, false, false
        ).show(getChildFragmentManager(), FB_UnlockWithVideoDialog);
    }

    /**
     * Looks the dialog up by tag, so it works without a stored reference and does nothing when no
     * such dialog is showing.
     */
    private void dismissUnlockDialog() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FB_UnlockWithVideoDialog);
        if (fragment instanceof UnlockWithVideoDialog) {
            UnlockWithVideoDialog dialog = (UnlockWithVideoDialog) fragment;
            dialog.dismiss();
        }
    }

    private FirebaseAnalytics analytics;
    private Kohii kohii;
    private boolean adFree;
    private CountDownTimer countdownTimer;
    private String resourceBase;

    /**
     * Identity hash of the last inflated native ad, with -1 meaning none yet. It is only consulted
     * when keep-ad-view mode is on.
     */
    private int lastAdIdentity = -1;
    private Disposable adLoadSubscription;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_videocarousel_wallpapers;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        adFree = AdManager.getInstance().isAdBlocked(requireContext());

        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        mainViewModel = provider.get(MainActivityViewModel.class);
        themeViewModel = provider.get(ThemeConfigViewModel.class);
        adViewModel = new ViewModelProvider(getActivity()).get(RewardedAdViewModel.class);
        unlockViewModel = new ViewModelProvider(this)
                .get(UnlockWithVideoViewModel.class);

        kohii = Kohii.get(this);

        loadThemeSources();

        Context context = requireContext();
        analytics = FirebaseAnalytics.getInstance(context);
        resourceBase = ServerUrl.getResourceBase(context);
        downloadHelper = new ThemeDownloadHelper(context);

        rewardedAds = adViewModel.getCarouselLwAd();
        rewardedAds.getRewardItem().observe(this, rewardListener);
        rewardedAds.getStatusLiveData().observe(this, adStatusListener);
    }

    @Override
    public void onDetach() {
        carousel.removeItemChangedListener(onItemChangedListener);
        if (downloadSubscription != null) {
            downloadSubscription.dispose();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        // clear() disposes the current subscriptions but leaves the container usable, which
        // onResume depends on when it adds new ones.
        super.onPause();

        GlobalEventBus.unregister(this);
        disposables.clear();
    }

    @Override
    public void onResume() {
        // Subscriptions are rebuilt first, then any pending unlock is consumed, and the button
        // state is refreshed last.
        super.onResume();

        GlobalEventBus.register(this);
        disposables.add(
                themeViewModel.themeConfigStream()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                themes -> onThemesLoaded(themes),
                                error -> logConfigError(error)
                        )
        );

        // Result streams and the native ad are subscribed again on every resume.
        observeUnlockResult();
        observeUnavailableDialog();
        updateNativeAd();

        // Runs after the observers are back in place. unlockSelectedTheme marks the theme and
        // re-clicks the button, which now starts the download.
        if (pendingUnlock) {
            pendingUnlock = false;
            unlockSelectedTheme();
        }

        refreshDownloadButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        carousel = view.findViewById(R.id.carousel);
        adapter = new VideoCarouselAdapter(
                getContext(),
                R.layout.item_videocarousel_wallpaper,
                kohii,
                onItemStateListener
        );

        carousel.setOrientation(DSVOrientation.HORIZONTAL);
        carousel.setOffscreenItems(2);
        carousel.setOverScrollEnabled(true);
        carousel.setItemTransformer(
                new ScaleTransformer.Builder()
                        .setMaxScale(1f)
                        .setMinScale(0.9f)
                        .setPivotX(Pivot.X.CENTER)
                        .setPivotY(Pivot.Y.CENTER)
                        .build()
        );

        ((SimpleItemAnimator) carousel.getItemAnimator()).setSupportsChangeAnimations(false);
        carousel.setAdapter(adapter);
        carousel.addOnItemChangedListener(onItemChangedListener);

        // prepare ads display views
        nativeAdContainer = view.findViewById(R.id.wallpaper_native_ad_container);

        adLabel = view.findViewById(R.id.ad_label);
        adLabel.setVisibility(View.GONE);

        freeTag = view.findViewById(R.id.freeTv);
        unlockIcon = view.findViewById(R.id.img_video_unlock);

        // These are initial values only; refreshDownloadButton later sets them for each theme.
        freeTag.setVisibility(adFree ? View.GONE : View.VISIBLE);
        unlockIcon.setVisibility(adFree ? View.GONE : View.VISIBLE);

        downloadButton = view.findViewById(R.id.wallpaper_download);
        downloadButton.setOnClickListener(downloadClickListener);

        // Registers the fragment with Kohii and the carousel as a bucket so its players are
        // managed by visibility. Kohii's default inactive volume is then applied across the global
        // scope.
        final Manager manager = kohii.register(this).addBucket(carousel);
        kohii.applyVolumeInfo(VolumeInfo.Companion.getDEFAULT_INACTIVE(), manager, Scope.GLOBAL);

        // analytics
        Bundle bundle = new Bundle();
        bundle.putString("Screen", "Customization");
        analytics.logEvent("Show_Screen", bundle);
    }

    /**
     * Stream of carousel native ad items from the activity view model, paired with a preview
     * palette in updateNativeAd.
     */
    private Observable<NativeAdItem> createAdSource() {
        return mainViewModel.observeNativeCarousel(true);
    }

    /**
     * Loads the preview through Picasso on the main thread and turns the bitmap into a palette
     * with a green background colour. Any failure returns a palette built from that same colour,
     * so this side of the zip in updateNativeAd never errors.
     */
    private Single<Palette> buildPreviewSource() {
        Picasso picasso = Picasso.get();
        PicassoBitmapLoader.Builder builder = PicassoBitmapLoader.builder().picasso(picasso);
        builder.url(getPreviewResourceName());
        return Single.create(builder.build())
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(VideoCarouselFragment::buildBitmapOverlay)
                .onErrorReturn(VideoCarouselFragment::fallbackOverlay);
    }

    /**
     * Falls back to the resource name of a bundled preview drawable when no theme is selected or
     * its preview is empty. Otherwise the preview string is passed through unchanged.
     */
    private String getPreviewResourceName() {
        if (selectedTheme == null || TextUtils.isEmpty(selectedTheme.preview)) {
            return getResources().getResourceName(R.drawable.theme1_preview_img);
        }

        return selectedTheme.preview;
    }

    private static SingleSource<Palette> buildBitmapOverlay(Bitmap bitmap) throws Exception {
        int backgroundColor = Color.parseColor("#42a847");
        return PaletteUtils.fromBitmap(bitmap, backgroundColor);
    }

    /**
     * Combiner for the ad zip. It stores the palette in a field for applyCtaBackground to read
     * later and passes the ad item on unchanged.
     */
    private NativeAdItem retainPalette(NativeAdItem item, Palette result) throws Exception {
        nativeAdPalette = result;
        return item;
    }

    private Palette nativeAdPalette;

    private static Palette fallbackOverlay(Throwable error) throws Exception {
        int backgroundColor = Color.parseColor("#42a847");
        return PaletteUtils.fromColor(backgroundColor);
    }

    private static void logAdLoadError(Throwable error) throws Exception {
        Log.e(TAG, "loadAndDisplayAd", error);
    }

    private final Observer<RewardItem> rewardListener = item -> onRewardEarned(item);

    /**
     * Repeat callbacks for the same position are ignored. A position not backed by themes still
     * updates selectedPosition but leaves selectedTheme as it was.
     */
    private void onItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        CrashLogger.logBreadcrumb(TAG, "onItemChangedListener > pos " + adapterPosition + " items.size() " + themes.size());

        if (selectedPosition == adapterPosition) {
            return;
        }

        selectedPosition = adapterPosition;

        if (adapterPosition < themes.size()) {
            selectedTheme = themes.get(adapterPosition);
            refreshDownloadButton();
            updateNativeAd();

            // analytics
            Bundle bundle = new Bundle();
            bundle.putString("kb", selectedTheme.shortname);
            analytics.logEvent("Carousel_Item_Selected", bundle);
        }
    }

    /**
     * Only records the reward; the unlock itself waits for onResume.
     */
    private void onRewardEarned(RewardItem item) {
        pendingUnlock = true;
    }

    private final Observer<AdStatus> adStatusListener =
            status -> onAdStatusChanged(status);

    /**
     * READY closes the watch-video dialog and shows the ad. ERROR closes the dialog and unlocks
     * anyway, so a failed ad load does not stop the download. All other statuses are ignored.
     */
    private void onAdStatusChanged(AdStatus status) {
        switch (status) {
            case READY:
                dismissUnlockDialog();
                rewardedAds.show(getActivity());
                break;
            case ERROR:
                dismissUnlockDialog();
                unlockSelectedTheme();
                break;
        }
    }

    /**
     * Calls made while a download subscription is still live are ignored. For lw_type "image",
     * resource_img is used as given; otherwise the server base URL is prefixed to source.resource.
     */
    private void startThemeDownload(AppAttrib source) {
        if (downloadSubscription != null && !downloadSubscription.isDisposed()) {
            return;
        }

        downloadDialog = new DownloadProgressDialog();
        downloadDialog.show(getChildFragmentManager(), "DownloadKeyboardDialog");
        downloadDialog.setOnRetryListener(resultCode -> onDownloadDismissed(source, resultCode));

        boolean dynamicImage = "image".equals(source.lw_type);
        String resourcePath = dynamicImage
                ? source.resource_img
                : ServerUrl.getBaseUrl(requireContext()) + source.resource;

        downloadHelper.downloadArchive(source.packageName, resourcePath, dynamicImage);
        this.downloadSubscription = downloadHelper.getStatusStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> onDownloadProgress(result),
                        error -> onDownloadError(error)
                );
    }

    /**
     * Retry from the dialog. The ERROR paths have already disposed the subscription, so the guard
     * in startThemeDownload lets the new download start.
     */
    private void onDownloadDismissed(AppAttrib source, String resultCode) throws Exception {
        downloadDialog.dismiss();
        startThemeDownload(source);
    }

    /**
     * On SUCCESS the theme directory should now exist, so refreshDownloadButton switches the label
     * to apply. The dismiss is skipped after state is saved, because committing a dialog dismissal
     * then throws; in that case the dialog stays open at 100. ERROR disposes the subscription and
     * switches the dialog to its error view, from which a retry is possible.
     */
    private void onDownloadProgress(ThemeDownloadHelper.DownloadResult result) throws Exception {
        switch (result.status) {
            case SUCCESS:
                Toast.makeText(getContext(), "Download complete", Toast.LENGTH_LONG).show();
                downloadSubscription.dispose();
                refreshDownloadButton();

                if (downloadDialog != null) {
                    downloadDialog.setProgress(100);
                    if (!isStateSaved()) {
                        downloadDialog.dismiss();
                    }
                }
                break;

            case IN_PROGRESS:
                if (downloadDialog != null) {
                    downloadDialog.setProgress(result.progress);
                }
                break;

            case ERROR:
                downloadSubscription.dispose();

                if (downloadDialog != null) {
                    downloadDialog.showError();
                }
                break;
        }
    }

    /**
     * A stream error is handled like an ERROR status, so the dialog still offers retry.
     */
    private void onDownloadError(Throwable error) throws Exception {
        Log.e(TAG, "downloadThemeZip", error);

        if (downloadDialog != null) {
            downloadDialog.showError();
        }

        downloadSubscription.dispose();
    }

    /**
     * In keep-ad-view mode, the same NativeAd object (matched by identity hash) is not inflated
     * again, so repeated updateNativeAd calls keep the view already shown. In the other mode the
     * ad is inflated on every call. Both paths restart the impression countdown with the next
     * sequence number of the carousel ad.
     */
    private void displayNativeAd(NativeAd nativeAd) {
        AdmobNativePresenter adPresenter = new AdmobNativePresenter(getContext());

        if (AdConfigHelper.isKeepAdViewUntilNewAd()) {
            final int identity = System.identityHashCode(nativeAd);
            if (identity != lastAdIdentity) {
                View adView = adPresenter.createAdView(nativeAd, R.layout.admob_native_carousel);

                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(adView);
                nativeAdContainer.setVisibility(View.VISIBLE);

                View callToAction = adView.findViewById(R.id.call_to_action);
                applyCtaBackground(callToAction);

                lastAdIdentity = identity;
            }
        } else {
            View adView = adPresenter.createAdView(nativeAd, R.layout.admob_native_carousel);

            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(adView);
            nativeAdContainer.setVisibility(View.VISIBLE);

            View callToAction = adView.findViewById(R.id.call_to_action);
            applyCtaBackground(callToAction);
        }

        startCountdown(mainViewModel.getCarouselAd().nextSequence());
    }

    /**
     * Returns early when the layout has no call_to_action view or the fragment is detached.
     */
    private void applyCtaBackground(View callToAction) {
        if (callToAction == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // This takes the first non-null of three palette lookups, in this order. If there is no
        // palette or swatch, it falls back to detail_native_cta.
        Palette.Swatch swatch = null;
        if (nativeAdPalette != null) {
            swatch = nativeAdPalette.getVibrantSwatch();
            if (swatch == null) {
                swatch = nativeAdPalette.getDarkVibrantSwatch();
            }
            if (swatch == null) {
                swatch = nativeAdPalette.getDominantSwatch();
            }
        }

        int primaryColor = swatch == null
                ? ContextCompat.getColor(context, R.color.detail_native_cta)
                : swatch.getRgb();
        // The single state entry with an empty state set matches every state, so the button keeps
        // the same rounded 30dp colour whether pressed or not.
        StateListDrawable bg = new StateListDrawable();
        PaintDrawable flatBg = new PaintDrawable(primaryColor);
        flatBg.setCornerRadius(DisplayUtils.dpToPx(30f, context));
        bg.addState(new int[]{}, flatBg);
        callToAction.setBackground(bg);
    }

    /**
     * Reports are ignored once the fragment is detached or its state is saved. A state equal to
     * the stored one is also ignored, so only real changes at the selected position refresh the
     * button and the ad.
     */
    private void onLoadStateChanged(int position, ResourceLoadedState state) {
        if (!isAdded() || isStateSaved()) {
            return;
        }

        if (loadStates.get(position) == state) {
            return;
        }

        loadStates.put(position, state);

        if (selectedPosition == position) {
            refreshDownloadButton();
            updateNativeAd();
        }
    }

    /**
     * Blocked ads empty the container and hide it with INVISIBLE, which keeps its space in the
     * layout. Otherwise an ad is only requested when the selected item has loaded without error.
     */
    private void updateNativeAd() {
        Context context = getContext();
        if (adFree || AdGate.isAdLoadingBlocked(context)) {
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.INVISIBLE);
            }
            return;
        }

        final ResourceLoadedState loadState = loadStates.get(selectedPosition);
        if (loadState == null || loadState == ResourceLoadedState.Error) {
            nativeAdContainer.setVisibility(View.INVISIBLE);
            return;
        }

        // remove() on a CompositeDisposable also disposes the removed item, so at most one ad load
        // is in flight.
        if (adLoadSubscription != null) {
            disposables.remove(adLoadSubscription);
        }
        // The palette side is a Single, so the zip emits at most one pair, and each call shows at
        // most one ad.
        adLoadSubscription = Observable.zip(
                        createAdSource(),
                        buildPreviewSource().toObservable(),
                        (item, palette) -> retainPalette(item, palette)
                ).subscribe(
                        result -> onNativeAdLoaded(result),
                        error -> logAdLoadError(error)
                );
        disposables.add(adLoadSubscription);
    }

    private static void logConfigError(Throwable error) throws Exception {
        Log.e(TAG, "getConfigResponseStream", error);
    }

    /**
     * The load state is checked again because the selection may have moved while the ad and
     * palette were loading. Only native ad items are displayed.
     */
    private void onNativeAdLoaded(AdItem result) {
        Log.d(TAG, "displayNative");

        if (result.isEmpty()) {
            Log.d(TAG, "displayNative - error. Skipping.");
            return;
        }

        ResourceLoadedState loadState = loadStates.get(selectedPosition);

        if (loadState != null && loadState != ResourceLoadedState.Error) {
            if (result.isNative()) {
                NativeAd nativeAd = ((NativeAdItem) result).nativeAd;
                displayNativeAd(nativeAd);
            }
        }
    }

    /**
     * A positive answer reopens the watch-video dialog.
     */
    private void onUnavailableResult(UnlockVideoUnavailableDialog.Result result) throws Exception {
        if (UnlockVideoUnavailableDialog.Result.BUTTON_POSITIVE.equals(result)) {
            showUnlockDialog();
        }
    }

    private static void logUnavailableError(Throwable error) throws Exception {
        Log.e(TAG, "registerUnlockVfxWithGemsObserver", error);
    }

    /**
     * Reattaches only to a dialog already present in the child fragment manager, such as one
     * restored after recreation.
     */
    private void observeUnavailableDialog() {
        Fragment dialog = getChildFragmentManager()
                .findFragmentByTag(FB_UnlockVideoUnavailableDialog);

        if (dialog instanceof UnlockVideoUnavailableDialog) {
            Disposable d = ((UnlockVideoUnavailableDialog) dialog).getResultSubject()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> onUnavailableResult(result),
                            error -> logUnavailableError(error)
                    );
            disposables.add(d);
        }
    }

    /**
     * A positive answer starts a rewarded ad load, and the READY status later shows the ad.
     * Skipping the ad unlocks the theme at once. Any other result is ignored.
     */
    private void onUnlockResult(UnlockWithVideoViewModel.Result result) throws Exception {
        if (UnlockWithVideoViewModel.Result.BUTTON_POSITIVE.equals(result)) {
            rewardedAds.load();
        }
        else if (UnlockWithVideoViewModel.Result.BUTTON_SKIP_AD.equals(result)) {
            unlockSelectedTheme();
        }
    }

    private static void logUnlockError(Throwable error) throws Exception {
        Log.e(TAG, "registerUnlockWithVideoObserver", error);
    }

    private void observeUnlockResult() {
        disposables.add(unlockViewModel.observeResult()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> onUnlockResult(result),
                        error -> logUnlockError(error)
                ));
    }

    /**
     * Only one timer runs, since any earlier one is cancelled first. When the configured on-screen
     * time passes, the ad counts as consumed only if screenChanges has reached the configured
     * minimum. For example, with a minimum of 2 and a sequence of 1, nothing is consumed. The 100
     * ms ticks do nothing.
     */
    private void startCountdown(int screenChanges) {
        long durationMillis = AdConfigHelper.getImpressionTimeOnScreenMillis();

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        countdownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (screenChanges >= AdConfigHelper.getMinNumberOfScreenChanges()) {
                    mainViewModel.getCarouselAd().onAdConsumed();
                }
            }
        }.start();
    }

    /**
     * Marks the theme first, so the click below takes the download branch rather than showing the
     * dialog again.
     */
    private void unlockSelectedTheme() {
        AppAttrib theme = selectedTheme;
        if (theme != null) {
            markUnlocked(theme);
            downloadButton.callOnClick();
        }
    }

    private void loadThemeSources() {
        themeSource = ReadTopNewJson.getThemeAllSources(getTheme());
    }

    /**
     * Does nothing until both a theme is selected and the view exists. Position 0 always gets the
     * button; other positions need a loaded, non-error state. Installed themes are marked
     * unlocked, so they never show the free tag. The label reads apply when installed and unlock
     * otherwise. The free tag and unlock icon appear only when ads are not blocked and the theme
     * is still locked.
     */
    private void refreshDownloadButton() {
        if (selectedTheme == null) {
            return;
        }

        if (downloadButton == null) {
            return;
        }

        final ResourceLoadedState loadState = loadStates.get(selectedPosition);
        if (selectedPosition != 0 && (loadState == null || loadState == ResourceLoadedState.Error)) {
            downloadButton.setVisibility(View.GONE);
            freeTag.setVisibility(View.GONE);
            unlockIcon.setVisibility(View.INVISIBLE);
            return;
        }

        downloadButton.setVisibility(View.VISIBLE);

        boolean installed = isInstalled(selectedTheme.packageName);
        if (installed) {
            markUnlocked(selectedTheme);
        }

        adLabel.setVisibility(View.GONE);
        freeTag.setVisibility(View.GONE);
        unlockIcon.setVisibility(View.GONE);

        downloadButton.setText(getString(installed ? R.string.apply : R.string.unlock));

        if (!adFree && selectedTheme != null && !isThemeUnlocked(selectedTheme)) {
            freeTag.setVisibility(View.VISIBLE);
            unlockIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a strictly longer list is accepted, so the repeat emissions that come with each resume
     * keep the current flags. For example, with 5 themes a new list of 5 is ignored, while a list
     * of 8 replaces them with 8 flags all false. The first three previews are prefetched, the
     * first at high priority.
     */
    private void onThemesLoaded(List<AppAttrib> themes) {
        final boolean updated = themes.size() > this.themes.size();

        if (!updated) {
            return;
        }

        this.themes.clear();
        this.themes.addAll(themes);
        this.unlockedFlags = new boolean[themes.size()];

        List<ThemePreview> previews = new ArrayList<>(themes.size());
        for (AppAttrib theme : themes) {
            ThemePreview preview = ThemePreview.create(resourceBase, theme);
            previews.add(preview);
        }

        // prefetch
        if (previews.size() > 0) {
            Picasso.get()
                    .load(previews.get(0).getImageUrl())
                    .priority(Picasso.Priority.HIGH)
                    .fetch();
        }

        if (previews.size() > 1) {
            Picasso.get()
                    .load(previews.get(1).getImageUrl())
                    .priority(Picasso.Priority.NORMAL)
                    .fetch();
        }

        if (previews.size() > 2) {
            Picasso.get()
                    .load(previews.get(2).getImageUrl())
                    .priority(Picasso.Priority.NORMAL)
                    .fetch();
        }

        adapter.setItems(previews);
    }

    /**
     * A theme counts as installed when a directory named by THEMES_DIR plus the package name
     * exists under the app's files dir. An empty or null name returns false.
     */
    private boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        File f = new File(requireContext().getFilesDir(), ThemePaths.THEMES_DIR + packageName);
        return f.exists() && f.isDirectory();
    }

    /**
     * Uses indexOf, which matches by equals, to map the theme onto its flag in themes order.
     */
    private boolean isThemeUnlocked(AppAttrib source) {
        return unlockedFlags[themes.indexOf(source)];
    }

    private void markUnlocked(AppAttrib source) {
        unlockedFlags[themes.indexOf(source)] = true;
    }
}
