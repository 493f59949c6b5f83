/*
 * Shows a horizontal carousel of keyboard themes with preview media, an Unlock/Apply button and a
 * native ad below it. The list comes either from the theme view model over the network or from
 * in-memory lists chosen by source section, and prefetchPreviews hands the preview assets to the
 * adapter while resetting the per-item unlock flags. A change of selection (onItemSelected) or a
 * preview load state reported by the adapter (onLoadStateChanged) refreshes the button and the
 * native ad, and both stay hidden until loadStateMap holds a non-error state for the selected
 * position. Pressing the button either jumps to the local tab when the keyboard is installed,
 * downloads it when it is unlocked or ads are removed, or starts a rewarded-video unlock flow
 * whose outcome sets the item's flag and presses the button again. Ad and dialog-result
 * subscriptions live in one CompositeDisposable that onResume fills and onPause clears.
 */
package app.zalnovex;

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

import ads.nativead.AdConfigHelper;
import ads.nativead.AdItem;
import ads.nativead.AdmobNativePresenter;
import ads.nativead.NativeAdItem;
import ads.nativead.RewardedAdManager;
import ads.nativead.RewardedAdViewModel;

import app.settings.ThemeManager2;
import app.util.DisplayUtils;
import app.util.GlobalEventBus;
import app.util.ResourceLoadListener;
import app.util.StringUtils;

import gate.AdGate;
import config.ServerUrl;

import dialogs.DownloadProgressDialog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import androidx.palette.graphics.Palette;

import kohii.v1.exoplayer.Kohii;

import config.AppConfig;

import imaging.PaletteUtils;
import imaging.PicassoBitmapLoader;

import app.events.Subscribe;

import ui.detail.DetailFragment2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class KeyboardCarouselFragment extends DetailFragment2 {
    private static final String TAG = "KeyboardCarousel";
    private String dataSource;
    /**
     * Holds the native-ad and dialog-result subscriptions; cleared in onPause and refilled in
     * onResume, so they only run while the fragment is resumed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private RewardedAdViewModel adViewModel;

    /**
     * Base server URL plus "images/", passed to ThemePreview.create for every list entry.
     */
    private String cacheDir;
    private AppAttrib sourceAppAttrib;
    private FirebaseAnalytics analytics;

    private DiscreteScrollView carousel;
    private VideoCarouselAdapter carouselAdapter;
    /**
     * Carousel order; an index here is also the adapter position, the key in loadStateMap and the
     * index into unlockedFlags.
     */
    private List<AppAttrib> attribList = new ArrayList<>();
    private Kohii kohii;
    private MainActivityViewModel mainViewModel;
    private ThemeConfigViewModel themeViewModel;
    /**
     * Non-null and not yet disposed while a download is running; downloadTheme uses this to ignore
     * repeat requests.
     */
    private Disposable downloadDisposable;
    private Disposable configLoad;
    private AppAttrib selectedAttrib;
    /**
     * Starts at -1 so the first item-changed event, for position 0, passes the equality guard in
     * onItemSelected.
     */
    private int selectedPosition = -1;
    private ThemeDownloadHelper themeDownloadHelper;
    private DownloadProgressDialog downloadDialog;
    private ViewGroup nativeAdContainer;
    private View adLabel;
    private View unlockView;
    private TextView downloadButton;
    private boolean adsRemoved;
    private View freeLabel;
    /**
     * One flag per list entry, recreated by prefetchPreviews whenever a new non-empty list
     * arrives, so earlier unlocks are lost on reload.
     */
    private boolean[] unlockedFlags;
    /**
     * Set once the initial scroll to the source keyboard has happened or is not needed, so
     * loadThemeList scrolls at most once.
     */
    private boolean listLoaded;
    private RewardedAdManager unlockAdController;
    private UnlockWithVideoViewModel unlockVideoViewModel;
    private CountDownTimer countdownTimer;
    private Disposable adLoadSubscription;
    /**
     * Set by the reward observer and consumed in onResume, which then runs unlockAndApply.
     */
    private boolean rewardEarned = false;
    /**
     * Preview load state per adapter position, as reported by the adapter; a missing entry or
     * Error means the preview is not ready.
     */
    private final HashMap<Integer, ResourceLoadedState> loadStateMap = new HashMap<>();
    /**
     * Held in a field so onDetach can remove the same listener instance that onViewCreated added.
     */
    private final DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> scrollListener = (viewHolder, adapterPosition) -> {
        onItemSelected(viewHolder, adapterPosition);
    };
    private final View.OnClickListener clickListener = this::onApplyClicked;
    private final ResourceLoadListener loadStateListener = this::onLoadStateChanged;
    /**
     * Palette of the current preview image, written by attachNativeAdPalette before
     * displayNativeAd runs and read by styleCallToAction.
     */
    private Palette nativeAdPalette;

    /**
     * Observers kept as fields and registered in onCreate with this fragment as lifecycle owner.
     */
    private final Observer<RewardItem> rewardListener = this::onRewardEarned;
    private final Observer<AdStatus> adStatusListener = this::onAdStatusChanged;

    public KeyboardCarouselFragment() {
    }

    private void displayNativeAd(AdItem adItem) {
        Log.d(TAG, "displayNative");
        // Empty items carry no ad, so the current ad view is left as it is.
        if (adItem.isEmpty()) {
            Log.d(TAG, "displayNative - error. Skipping.");
            return;
        }

        // Checked again because the zipped result can arrive after the selection moved to an item
        // whose preview is not ready yet; non-native items fall through and are ignored.
        ResourceLoadedState previewLoadState = loadStateMap.get(selectedPosition);
        if (previewLoadState == null || previewLoadState == ResourceLoadedState.Error) return;

        if (adItem.isNative()) {
            NativeAd nativeAd = ((NativeAdItem) adItem).nativeAd;
            showNativeAd(nativeAd);
        }
    }

    /**
     * Identity hash of the native ad currently shown in keep-until-new mode; -1 means none shown
     * yet.
     */
    private int pendingNativeAdIdentity = -1;

    private void showNativeAd(NativeAd nativeAd) {
        // Both branches below fall through to restart the impression countdown with the carousel
        // ad's next sequence number, so a re-emitted ad that keeps its view still restarts the
        // timer.
        AdmobNativePresenter presenter = new AdmobNativePresenter(getContext());

        if (AdConfigHelper.isKeepAdViewUntilNewAd()) {
            // keep ad on screen until a new one is received.
            int nativeAdIdentity = System.identityHashCode(nativeAd);
            // Compared by identity, not equals, so only the very same NativeAd object re-emitted
            // leaves the existing view in place.
            if (nativeAdIdentity != pendingNativeAdIdentity) {
                // create ad wrapper
                View nativeView = presenter.createAdView(nativeAd, R.layout.admob_native_carousel);

                // show ad
                nativeAdContainer.removeAllViews();
                // Emptying first keeps exactly one ad view in the container.
                nativeAdContainer.addView(nativeView);
                nativeAdContainer.setVisibility(View.VISIBLE);

                // theme call-to-action
                View callToActionView = nativeView.findViewById(R.id.call_to_action);
                styleCallToAction(callToActionView);
                // Recorded only after the view is attached, so the next call with the same object
                // skips the rebuild.
                pendingNativeAdIdentity = nativeAdIdentity;
            }
        } else {
            // replace the ad every time
            View nativeView = presenter.createAdView(nativeAd, R.layout.admob_native_carousel);

            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(nativeView);
            nativeAdContainer.setVisibility(View.VISIBLE);

            // theme call-to-action
            View callToActionView = nativeView.findViewById(R.id.call_to_action);
            styleCallToAction(callToActionView);
        }

        // start ad countdown
        // consider it viewed after a few seconds
        startCountdown(mainViewModel.getCarouselAd().nextSequence());
    }

    private void downloadTheme(String packageName) {
        // Each status event drives onDownloadEvent on the main thread; a second tap while
        // subscribed does nothing.
        if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
            // download ongoing
            return;
        }

        downloadDialog = new DownloadProgressDialog();
        downloadDialog.show(getChildFragmentManager(), "DownloadKeyboardDialog");
        // The dialog button calls downloadTheme again; after an error the subscription is
        // disposed, so this restarts the download, while a running download only has its dialog
        // dismissed.
        downloadDialog.setOnButtonClickListener(confirm -> onDownloadConfirmed(packageName, confirm));

        themeDownloadHelper.downloadInternalTheme(packageName, false);
        downloadDisposable = themeDownloadHelper.getStatusStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onDownloadEvent,
                        this::onDownloadError
                );
    }

    private Single<Palette> loadPreviewImage() {
        // Builds a Picasso bitmap single for the preview URL and turns the bitmap into a Palette;
        // any failure yields a palette from the same fixed colour, so the zip in updateNativeAd
        // still gets one value to pair with an ad.
        Picasso picasso = Picasso.get();
        PicassoBitmapLoader.Builder requestBuilder = PicassoBitmapLoader.builder();
        requestBuilder = requestBuilder.picasso(picasso);
        requestBuilder.url(getPreviewUrl());

        return Single.create(requestBuilder.build())
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(KeyboardCarouselFragment::buildPaletteBitmap)
                .onErrorReturn(KeyboardCarouselFragment::buildPaletteFallback);
    }

    /**
     * find shortname position in dataset
     *
     * @return shortname position in dataset
     */
    private int indexOfShortName(String shortname) {
        // Linear scan counting entries until a shortname matches; with no match foundIndex ends
        // equal to the size and is reset to 0, e.g. 5 entries and no match gives 5, then 0. An
        // empty list also returns 0, and any exception during the scan returns 0.
        int listSize = 0;
        int foundIndex = 0;

        try {
            for (AppAttrib previewItem : attribList) {
                if (previewItem.shortname.equals(shortname))// => my app?
                    break;
                foundIndex++;
            }
            listSize = attribList.size();
        } catch (Exception e) {
            Log.e(TAG, "findPositionOfAppShortName", e);
            return 0;
        }

        if (foundIndex >= listSize)// => this app is not present
            foundIndex = 0;// => set to top

        return foundIndex;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_videocarousel_keyboards;
    }

    private String getPreviewUrl() {
        // Uses the selected item's preview when it has one; otherwise returns the resource name of
        // the bundled preview drawable.
        if (selectedAttrib != null && !TextUtils.isEmpty(selectedAttrib.preview)) {
            return selectedAttrib.preview;
        }

        // fallback
        return getResources().getResourceName(R.drawable.theme1_preview_img);
    }

    private boolean isAppInstalled(AppAttrib keyboard) {
        if (keyboard == null) return false;

        // Package name is the explicit one if set, else the configured prefix, a dot and the
        // shortname, e.g. shortname "blue" gives prefix + ".blue"; onApplyClicked builds the same
        // name for downloads.
        String keyboardPkgName = StringUtils.isNotEmpty(keyboard.packageName) ?
                keyboard.packageName :
                AppConfig.packagePrefix + "." + keyboard.shortname;

        // A local-disk install counts as installed without asking the PackageManager.
        if (ThemeManager2.isInstalledFromLocalDisk(keyboardPkgName)) {
            // app is enabled and installed from local disk
            return true;
        }

        // default
        try {
            // Lookup only; NameNotFoundException is the sole signal for not installed.
            requireContext().getPackageManager().getPackageInfo(keyboardPkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // package not installed
            return false;
        }

        return true;
    }

    private boolean isUnlocked(AppAttrib keyboard) {
        // Requires that unlockedFlags was sized by prefetchPreviews and that keyboard is an entry
        // of attribList.
        return unlockedFlags[attribList.indexOf(keyboard)];
    }

    /**
     * Install, removal and status events re-evaluate the button; they arrive only between the
     * register in onResume and the unregister in onPause.
     */
    @Subscribe
    public void on(ApkStatusListener.PackageAddedEvent event) {
        updateButtons();
    }

    @Subscribe
    public void on(ApkStatusListener.ApkStatusEvent event) {
        updateButtons();
    }

    @Subscribe
    public void on(ApkStatusListener.PackageRemovedEvent event) {
        updateButtons();
    }

    private void onDownloadEvent(ThemeDownloadHelper.DownloadResult downloadResult) throws Exception {
        switch (downloadResult.status) {
            case SUCCESS:
                Toast.makeText(getContext(), "Download complete", Toast.LENGTH_LONG).show();
                // Disposed first so downloadTheme accepts a new request; updateButtons then sees
                // the install and shows Apply.
                downloadDisposable.dispose();
                updateButtons();
                // Dismissing is skipped once state is saved, since the fragment manager rejects
                // that transaction then.
                if (downloadDialog != null && !isStateSaved()) {
                    downloadDialog.setProgress(100);
                    downloadDialog.dismiss();
                }
                break;

            case ERROR:
                // The dialog stays open in error mode, so its button can retry through
                // onDownloadConfirmed.
                downloadDisposable.dispose();
                if (downloadDialog != null) {
                    downloadDialog.showError();
                }
                break;

            case IN_PROGRESS:
                if (downloadDialog != null) {
                    downloadDialog.setProgress(downloadResult.progress);
                }
                break;
        }
    }

    private void onDownloadError(Throwable error) throws Exception {
        // A failed status stream is handled like an ERROR status.
        Log.e(TAG, "downloadThemeZip", error);
        if (downloadDialog != null) {
            downloadDialog.showError();
        }
        downloadDisposable.dispose();
    }

    private void onDownloadConfirmed(String packageName, String buttonClicked) throws Exception {
        downloadDialog.dismiss();

        // Download theme
        downloadTheme(packageName);
    }

    private static SingleSource<Palette> buildPaletteBitmap(Bitmap loadedBitmap) throws Exception {
        // Extracts a palette from the loaded bitmap, with a fixed colour as default.
        return PaletteUtils.fromBitmap(loadedBitmap, Color.parseColor("#42a847"));
    }

    private static Palette buildPaletteFallback(Throwable palError) throws Exception {
        return PaletteUtils.fromColor(Color.parseColor("#42a847"));
    }

    private NativeAdItem attachNativeAdPalette(NativeAdItem adItem, Palette paletteResult) throws Exception {
        // Zip combiner: stores the palette as a side effect for styleCallToAction and passes the
        // ad through unchanged.
        nativeAdPalette = paletteResult;
        return adItem;
    }

    private static void onNativeAdError(Throwable error) throws Exception {
        Log.e(TAG, "loadAndDisplayAd", error);
    }

    private void onItemSelected(RecyclerView.ViewHolder itemViewHolder, int position) {
        // avoid spurious item selected events
        if (selectedPosition == position) return;
        selectedPosition = position;
        // A position beyond the list only updates selectedPosition, leaving the previous
        // selection, button and ad untouched.
        if (position < attribList.size()) {
            selectedAttrib = attribList.get(position);
            updateButtons();
            updateNativeAd();

            // analytics
            Bundle bundle = new Bundle();
            bundle.putString("kb", selectedAttrib.shortname);
            analytics.logEvent("Carousel_Item_Selected", bundle);
        }
    }

    private void onApplyClicked(final View view) {
        // analytics
        Bundle bundle = new Bundle();
        // Logged before the null check, so every tap is counted even with nothing selected.
        bundle.putString("label", "apply_kb");
        analytics.logEvent("buttonClick", bundle);

        if (selectedAttrib == null) return;

        //Navigate to local pack if this app has been installed
        boolean appInstalled = isAppInstalled(selectedAttrib);
        if (appInstalled) {
            //navigate to tab 2, pick theme.
            GlobalEventBus.getBus().post(new FragmentStackManager.EmptyMarker());
            GlobalEventBus.getBus().post(new ChangeTab(Tab.LOCAL_TAB));
        } else { // not installed
            // Removing ads bypasses the video unlock for every item.
            if (adsRemoved || isUnlocked(selectedAttrib)) {
                // unlocked. download and install.
                String packageName = StringUtils.isNotEmpty(selectedAttrib.packageName) ?
                        selectedAttrib.packageName :
                        AppConfig.packagePrefix + "." + selectedAttrib.shortname;
                // The local-disk flag picks the in-app download with a progress dialog; otherwise
                // the free download path of the detail screen is used.
                if (Config.THEMES_FROM_LOCAL_DISK.isEnabled()) {
                    downloadTheme(packageName);
                } else {
                    BaseDetailFragment.doDownloadFree(
                            getContext(),
                            packageName,
                            getSourceSection(),
                            0, "", "", false, false);
                }

            } else {
                // video not watched.
                showUnlockWithVideoDialog();
            }
        }
    }

    /**
     * Only records the reward; onResume consumes the flag and applies.
     */
    private void onRewardEarned(RewardItem event) {
        // mark content unlocked
        rewardEarned = true;
    }

    private void onAdStatusChanged(AdStatus adStatus) {
        switch (adStatus) {
            // READY replaces the unlock dialog with the rewarded video.
            case READY:
                // show video if ready
                dismissUnlockDialog();
                unlockAdController.show(getActivity());
                break;

            case ERROR:
                // if error -> unlocked
                dismissUnlockDialog();
                unlockAndApply();
                break;
        }
    }

    private void onLoadStateChanged(int index, ResourceLoadedState loadedState) {
        // After state is saved the state is dropped, not stored, so a later selection of that item
        // waits for a new report.
        if (!isAdded() || isStateSaved()) return;

        // skip if state already assigned
        if (loadStateMap.get(index) == loadedState) {
            return;
        }
        loadStateMap.put(index, loadedState);

        // toggle button visibility
        if (selectedPosition == index) {
            updateButtons();
            updateNativeAd();
        }
    }

    private void onUnavailableResult(UnlockVideoUnavailableDialog.Result result) throws Exception {
        // Positive button reopens the unlock-with-video dialog; other results do nothing.
        if (UnlockVideoUnavailableDialog.Result.BUTTON_POSITIVE.equals(result)) {
            showUnlockWithVideoDialog();
        }
    }

    private static void onUnavailableDialogError(Throwable error) throws Exception {
        Log.e(TAG, "registerUnlockVfxWithGemsObserver", error);
    }

    private void onUnlockResult(UnlockWithVideoViewModel.Result result) throws Exception {
        // Positive loads the rewarded ad; readiness or failure then arrives through
        // onAdStatusChanged.
        if (UnlockWithVideoViewModel.Result.BUTTON_POSITIVE.equals(result)) {
            // load and show ad
            unlockAdController.load();

        } else if (UnlockWithVideoViewModel.Result.BUTTON_SKIP_AD.equals(result)) {
            // mark current item as watched
            markUnlocked(selectedAttrib);

            // call apply/download again after unlocking
            clickListener.onClick(downloadButton);
        }
    }

    private static void onUnlockError(Throwable error) throws Exception {
        Log.e(TAG, "registerUnlockWithVideoObserver", error);
    }

    private void onConfigLoaded(List<AppAttrib> keyboards) throws Exception {
        Log.d(TAG, "readWaveConfig");
        // This path copies and prefetches the list but neither scrolls to the source keyboard nor
        // sets listLoaded.
        attribList = new ArrayList<>(keyboards);
        prefetchPreviews(attribList);
    }

    private static void onConfigError(Throwable error) throws Exception {
        Log.e(TAG, "readWaveConfig", error);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ads
        adsRemoved = AdManager.getInstance().isAdBlocked(requireContext());

        // view models
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        themeViewModel = new ViewModelProvider(requireActivity()).get(ThemeConfigViewModel.class);
        adViewModel = new ViewModelProvider(getActivity()).get(RewardedAdViewModel.class);
        // Scoped to this fragment, unlike the other view models which are shared with the
        // activity.
        unlockVideoViewModel = new ViewModelProvider(this).get(UnlockWithVideoViewModel.class);

        // kohii
        kohii = Kohii.get(this);

        // args
        dataSource = getArguments() != null ?
                getArguments().getString("arg_data_source", "data_source_read_json") :
                "data_source_read_json";

        loadSourceApp();
        final Context context = requireContext();
        analytics = FirebaseAnalytics.getInstance(context);
        cacheDir = ServerUrl.getBaseUrl(context) + "images/";

        // Download Helper
        themeDownloadHelper = new ThemeDownloadHelper(context);

        // Rewarded ad
        unlockAdController = adViewModel.getCarouselKbAd();
        // Observed with the fragment as owner, so these live until onDestroy rather than stopping
        // with the disposables in onPause.
        unlockAdController.getRewardItem().observe(this, rewardListener);
        unlockAdController.getStatusLiveData().observe(this, adStatusListener);
    }

    @Override
    public void onDestroy() {
        // The network list load is disposed here, not in onPause, so its result is still delivered
        // after a pause.
        if (configLoad != null) {
            configLoad.dispose();
        }
        themeDownloadHelper.release();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The pending countdown is cancelled so onFinish cannot consume an ad after detach.
        carousel.removeItemChangedListener(scrollListener);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the register in onResume. onResume also re-creates the dialog-result
        // and native ad subscriptions after this pause.
        GlobalEventBus.unregister(this);

        // clear, not dispose, keeps the container usable for the subscriptions onResume adds
        // again.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Order matters: results are re-subscribed before the ad refresh, and a pending reward is
        // applied before the final button update.
        GlobalEventBus.register(this);

        observeUnlockVideo();
        observeUnavailableDialog();
        updateNativeAd();

        if (rewardEarned) {
            rewardEarned = false;
            unlockAndApply();
        }

        updateButtons();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        carousel = view.findViewById(R.id.carousel);
        final Context context = getContext();

        carouselAdapter = new VideoCarouselAdapter(
                context,
                R.layout.item_videocarousel_keyboard,
                kohii,
                loadStateListener);

        // carousel config
        carousel.setOrientation(DSVOrientation.HORIZONTAL);
        // Two items rendered offscreen on each side; items scale between 0.9 and 1.0 around their
        // centre.
        carousel.setOffscreenItems(2);
        carousel.setOverScrollEnabled(true);
        carousel.setItemTransformer(new com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder()
                .setMaxScale(1.0f)
                .setMinScale(0.9f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());
        carousel.setAdapter(carouselAdapter);
        carousel.addOnItemChangedListener(scrollListener);

        nativeAdContainer = view.findViewById(R.id.wallpaper_native_ad_container);

        // hide the ad label
        adLabel = view.findViewById(R.id.ad_label);
        adLabel.setVisibility(View.GONE);

        freeLabel = view.findViewById(R.id.freeTv);
        unlockView = view.findViewById(R.id.img_video_unlock);
        // Free label and unlock icon are hidden from the start when ads are removed.
        freeLabel.setVisibility(adsRemoved ? View.GONE : View.VISIBLE);
        unlockView.setVisibility(adsRemoved ? View.GONE : View.VISIBLE);

        downloadButton = view.findViewById(R.id.wallpaper_download);
        downloadButton.setOnClickListener(clickListener);

        // At this point selectedAttrib is normally still null, so this returns early until the
        // first selection.
        updateButtons();

        // Load carousel content
        switch (dataSource) {
            case "data_source_config_resp":
                loadConfigFromNetwork();
                break;
            default:
                loadThemeList();
                break;
        }
        // The carousel is added as a kohii bucket after its adapter is set.
        kohii.register(this).addBucket(carousel);

        Bundle bundle = new Bundle();
        bundle.putString("Screen", "Customization");
        analytics.logEvent("Show_Screen", bundle);
    }

    /**
     * When ads are removed or the app is ad-free, the container is emptied. While the preview is
     * not ready it is only hidden. Each call disposes the previous ad subscription, and
     * attachNativeAdPalette pairs each ad with the current preview's palette.
     */
    private void updateNativeAd() {
        Context context = getContext();
        // The blocked case empties the container, while the not-ready case below only hides it and
        // keeps the view.
        if (adsRemoved || AdGate.isAdLoadingBlocked(context)) {
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.INVISIBLE);
            }
            return;
        }

        ResourceLoadedState previewLoadState = loadStateMap.get(selectedPosition);
        if (previewLoadState == null || previewLoadState == ResourceLoadedState.Error) {
            // hide native-ad while preview video is not ready
            nativeAdContainer.setVisibility(View.INVISIBLE);
            return;
        }

        // CompositeDisposable.remove also disposes, so the previous ad subscription stops before
        // the new one starts.
        if (adLoadSubscription != null) {
            disposables.remove(adLoadSubscription);
        }
        // The preview single emits once, so zip emits at most one ad/palette pair per call even if
        // the ad stream keeps emitting.
        adLoadSubscription = Observable.zip(
                        nativeAdStream(),
                        loadPreviewImage().toObservable(),
                        this::attachNativeAdPalette)
                .subscribe(this::displayNativeAd, KeyboardCarouselFragment::onNativeAdError);
        disposables.add(adLoadSubscription);
    }

    private Observable<NativeAdItem> nativeAdStream() {
        return mainViewModel.observeNativeCarousel(true);
    }

    /**
     * Load the keyboard list for the current source section.
     */
    private void loadThemeList() {
        //get the full list of this category
        attribList = new ArrayList<>();

        // Without a source keyboard the top-new list is used and listLoaded is set, so no scroll
        // happens.
        if (sourceAppAttrib == null) {
            listLoaded = true;

            attribList = ReadTopNewJson.GetInstance().newTheme;

        } else if (getSourceSection().equalsIgnoreCase(BaseDetailFragment.DetailSource.CATEG_MORE.name()) ||
                getSourceSection().equalsIgnoreCase(BaseDetailFragment.DetailSource.CATEG_NEW.name())) {
            String categoryName = getSourceDetail();
            if (StringUtils.isNotEmpty(categoryName)) {
                attribList = AppCategoryDecorator.getThemeListByCategory(categoryName).getList();
            } else {
                attribList = ReadTopNewJson.GetInstance().getContainingListForPackageName(sourceAppAttrib.packageName);
            }

        } else if (getSourceSection().equalsIgnoreCase(BaseDetailFragment.DetailSource.ARGS.name())) {
            Bundle bundle = getArguments();
            // The ARGS section reads a serializable list from the arguments and copies it into a
            // fresh list.
            List<AppAttrib> themes = (List<AppAttrib>) bundle.getSerializable("arg_keyboards_list");
            attribList.addAll(themes);

        } else {
            // Any other section uses the list that contains the source package.
            attribList = ReadTopNewJson.GetInstance().getContainingListForPackageName(sourceAppAttrib.packageName);
        }

        // pre-fetch covers and videos
        prefetchPreviews(attribList);

        // Scrolls once to the source keyboard; indexOfShortName gives 0 when it is absent.
        if (!listLoaded) {
            int position = indexOfShortName(sourceAppAttrib.shortname);

            // scroll to the source keyboard
            carousel.scrollToPosition(position);
            listLoaded = true;
        }
    }

    private void unlockAndApply() {
        // mark current keyboard as unlocked
        if (selectedAttrib != null) {
            // The flag is set before the button click so onApplyClicked sees the item as unlocked
            // and downloads it.
            unlockedFlags[attribList.indexOf(selectedAttrib)] = true;

            // update UI
            downloadButton.callOnClick();
        }
    }

    private void loadSourceApp() {
        // Resolves the source keyboard from the current theme; null leads loadThemeList to the
        // top-new list.
        sourceAppAttrib = ReadTopNewJson.getThemeAllSources(getTheme());
    }

    private void updateButtons() {
        if (selectedAttrib == null) return;
        if (downloadButton == null) return;

        ResourceLoadedState previewLoadState = loadStateMap.get(selectedPosition);
        // Position 0 is exempt from the preview wait, so the first item shows its button at once;
        // other items hide it until a non-error state is recorded.
        if (selectedPosition != 0) {
            if (previewLoadState == null ||
                    previewLoadState == ResourceLoadedState.Error) {
                // hide buttons until the preview is loaded
                downloadButton.setVisibility(View.GONE);
                freeLabel.setVisibility(View.GONE);
                unlockView.setVisibility(View.INVISIBLE);
                return;
            }
        }
        downloadButton.setVisibility(View.VISIBLE);

        boolean appInstalled = isAppInstalled(selectedAttrib);

        // An installed keyboard counts as unlocked, so the locked markers stay hidden for it.
        if (appInstalled) {
            markUnlocked(selectedAttrib);
        }
        // Everything is reset to hidden first, then the free label and unlock icon are shown only
        // for a locked item while ads are not removed.
        adLabel.setVisibility(View.GONE);
        freeLabel.setVisibility(View.GONE);
        unlockView.setVisibility(View.GONE);

        downloadButton.setText(getString(appInstalled ? R.string.apply : R.string.unlock));
        if (!adsRemoved && selectedAttrib != null && !isUnlocked(selectedAttrib)) {
                    freeLabel.setVisibility(View.VISIBLE);
            unlockView.setVisibility(View.VISIBLE);
        }
    }

    private void prefetchPreviews(List<AppAttrib> themes) {
        // Null or empty input leaves the previous flags and adapter items in place.
        if (themes == null || themes.isEmpty()) return;

        unlockedFlags = new boolean[themes.size()];
        List<ThemePreview> assets = new ArrayList<>(themes.size());
        for (AppAttrib theme : themes) {
            assets.add(ThemePreview.create(cacheDir, theme));
        }

        //First item (selected): HIGH priority
        Picasso.Priority priority = Picasso.Priority.HIGH;
        if (assets.size() > 0) {
            Picasso.get().load(assets.get(0).getImageUrl())
                    .priority(priority)
                    .fetch();
        }

        //Second and third items: NORMAL priority
        if (assets.size() > 1) {
            priority = Picasso.Priority.NORMAL;

            Picasso.get().load(assets.get(1).getImageUrl())
                    .priority(priority)
                    .fetch();
        }
        if (assets.size() > 2) {
            priority = Picasso.Priority.NORMAL;

            Picasso.get().load(assets.get(2).getImageUrl())
                    .priority(priority)
                    .fetch();
        }

        // Adapter positions follow the order of assets, which matches attribList.
        carouselAdapter.setItems(assets);
    }


    private void observeUnavailableDialog() {
        // Subscribes only when the dialog already exists under its tag, e.g. after it was
        // restored; otherwise nothing is observed.
        Fragment dialogFragment = getChildFragmentManager()
                .findFragmentByTag("UnlockVideoUnavailableDialog");
        if (dialogFragment instanceof UnlockVideoUnavailableDialog) {
            Disposable subscription = ((UnlockVideoUnavailableDialog) dialogFragment).getResultSubject()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onUnavailableResult, KeyboardCarouselFragment::onUnavailableDialogError);
            disposables.add(subscription);
        }
    }

    private void observeUnlockVideo() {
        // Re-subscribed on every resume and cleared on pause with the other disposables.
        Disposable disposable = unlockVideoViewModel.observeResult()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUnlockResult, KeyboardCarouselFragment::onUnlockError);
        disposables.add(disposable);
    }

    private void startCountdown(int screenChanges) {
        // Cancels any earlier timer so only the most recent ad's countdown can finish.
        long duration = AdConfigHelper.getImpressionTimeOnScreenMillis();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // mark the ad as shown/viewed after preset time
        countdownTimer = new CountDownTimer(duration, 100L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // do nothing
            }

            @Override
            public void onFinish() {
                // count the ad as viewed once enough screen changes happened
                if (screenChanges >= AdConfigHelper.getMinNumberOfScreenChanges()) {
                    mainViewModel
                            .getCarouselAd()
                            .onAdConsumed();
                }
            }
        };

        countdownTimer.start();
    }

    /**
     * The result arrives in onConfigLoaded, even after a pause; errors are only logged.
     */
    private void loadConfigFromNetwork() {
        // Kept in configLoad so onDestroy can dispose it.
        configLoad = themeViewModel.loadKeyboards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onConfigLoaded, KeyboardCarouselFragment::onConfigError);
    }

    private void markUnlocked(AppAttrib keyboard) {
        // Same index rule as isUnlocked: keyboard must be an entry of attribList and the flags
        // must be sized.
        unlockedFlags[attribList.indexOf(keyboard)] = true;
    }

    private void showUnlockWithVideoDialog() {
        UnlockWithVideoDialog
                .newInstance(
                        R.string.carousel_watch_video_to_unlock_title,
                        R.string.carousel_watch_video_to_unlock,
                        false,
                        false,
                        false)
                .show(getChildFragmentManager(), "UnlockWithVideoDialog");
    }

    private void dismissUnlockDialog() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("UnlockWithVideoDialog");
        // Nothing happens when the dialog is not showing.
        if (fragment instanceof UnlockWithVideoDialog) {
            ((UnlockWithVideoDialog) fragment).dismiss();
        }
    }

    private void styleCallToAction(View view) {
        if (view == null) return;

        final Context context = getContext();
        if (context == null) return;

        // fetch palette swatch
        Palette.Swatch swatch = null;
        // Swatch fallback order is vibrant, dark vibrant, dominant, then the fixed resource colour
        // when there is no palette or swatch.
        if (nativeAdPalette != null) {
            swatch = nativeAdPalette.getVibrantSwatch();
            if (swatch == null) {
                swatch = nativeAdPalette.getDarkVibrantSwatch();
            }
            if (swatch == null) {
                swatch = nativeAdPalette.getDominantSwatch();
            }
        }
        int color = (swatch == null) ?
                ContextCompat.getColor(context, R.color.detail_native_cta) :
                swatch.getRgb();
        StateListDrawable drawable = new StateListDrawable();
        PaintDrawable shape = new PaintDrawable(color);
        shape.setCornerRadius(DisplayUtils.dpToPx(30f, context));
        // The empty state set applies the rounded 30dp shape in every state.
        drawable.addState(new int[]{}, shape);

        view.setBackground(drawable);
    }
}
