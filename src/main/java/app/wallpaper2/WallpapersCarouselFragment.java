/*
 * Shows a horizontal carousel of wallpaper previews handed in through the fragment arguments, with
 * one action button, an unlock-by-rewarded-video path and a native ad tinted by the selected
 * preview's colours. The adapter reports per-position load states into resourceStates, and page
 * changes set selectedPosition and selectedApp; both paths then call updateButtons and
 * updateNativeAd, which read that shared state. The button applies an installed theme, opens the
 * unlock dialog for a locked one while ads are on, or downloads it. Unlock results, ad status and
 * reward callbacks end in unlockSelected, which marks the item in unlockedFlags and clicks the
 * button again so the same decision runs with the item unlocked.
 */
package app.wallpaper2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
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
import androidx.recyclerview.widget.SimpleItemAnimator;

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

import titles.TitleProvider;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import kohii.v1.media.VolumeInfo;

import androidx.palette.graphics.Palette;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kohii.v1.core.Manager;
import kohii.v1.core.Scope;
import kohii.v1.exoplayer.Kohii;

import ui.detail.DetailFragment2;

import ads.nativead.AdItem;
import ads.nativead.AdmobNativePresenter;
import ads.nativead.NativeAdItem;
import ads.nativead.RewardedAdManager;
import ads.nativead.RewardedAdViewModel;

import app.zalnovex.ThemePreview;
import app.zalnovex.VideoCarouselAdapter;

import app.util.DisplayUtils;
import app.util.GlobalEventBus;
import app.util.ResourceLoadListener;

import gate.AdGate;
import config.ServerUrl;

import dialogs.DownloadProgressDialog;

import imaging.PaletteUtils;
import imaging.PicassoBitmapLoader;

import storage.ThemePaths;

import app.theme.ApplyThemeEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class WallpapersCarouselFragment extends DetailFragment2 implements TitleProvider {

    private static final String LOG_TAG = "WallpapersCarousel";

    /**
     * Fragment tags for the two unlock dialogs, used to find them again in the child fragment
     * manager.
     */
    private static final String UNLOCK_WITH_VIDEO_DIALOG = "UnlockWithVideoDialog";
    private final static String UNLOCK_VIDEO_UNAVAILABLE_DIALOG = "UnlockVideoUnavailableDialog";

    /**
     * Collects the ad and unlock subscriptions so onPause can drop them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Non-null and not disposed while a download runs; startDownload checks this to allow only one
     * download at a time.
     */
    private Disposable downloadSubscription;
    private Disposable adLoadSubscription;

    private MainActivityViewModel mainViewModel;
    private RewardedAdViewModel adsViewModel;
    private UnlockWithVideoViewModel unlockViewModel;

    private Kohii kohii;

    private TextView downloadButton;
    private ViewGroup adContainer;
    private View freeLabel;
    private View unlockIcon;
    private View adLabel;

    private FirebaseAnalytics analytics;

    private DownloadProgressDialog progressDialog;
    private ThemeDownloadHelper downloadHelper;

    private List<AppAttrib> wallpapers = new ArrayList<>();

    /**
     * One flag per entry of wallpapers, in the same order; isUnlocked and markUnlocked find
     * entries with indexOf, so equal duplicates share the flag of the first one.
     */
    private boolean[] unlockedFlags;
    /**
     * -1 means nothing is selected yet, so the first page event, even for position 0, is not
     * mistaken for a repeat.
     */
    private int selectedPosition = -1;
    private AppAttrib selectedApp;

    /**
     * Colours of the selected preview, set by storePalette and read by applyCtaBackground; the
     * previous value stays until a newer ad request completes.
     */
    private Palette palette;

    private boolean adsRemoved;

    private DiscreteScrollView carousel;
    private VideoCarouselAdapter adapter;

    private AppAttrib themeSources;
    private String region;

    /**
     * Set when a reward arrives; onResume consumes it and runs the unlock.
     */
    private boolean pendingUnlock = false;

    /**
     * Load state per adapter position as reported by the adapter; a missing key means that preview
     * has not reported yet.
     */
    private final HashMap<Integer, ResourceLoadedState> resourceStates = new HashMap<>();

    /**
     * Uses the first non-null of three swatches from palette. If palette is null or all three
     * are null, it falls back to R.color.detail_native_cta.
     */
    private void applyCtaBackground(View nativeAdView) {
        if (nativeAdView == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        Palette.Swatch swatch = null;
        if (null != palette) {
            swatch = palette.getVibrantSwatch();
            if (swatch == null) {
                swatch = palette.getDarkVibrantSwatch();
            }
            if (swatch == null) {
                swatch = palette.getDominantSwatch();
            }
        }
        int ctaColor = (swatch != null) ? swatch.getRgb() : ContextCompat.getColor(context, R.color.detail_native_cta);
        android.graphics.drawable.StateListDrawable ctaBg = new android.graphics.drawable.StateListDrawable();
        android.graphics.drawable.PaintDrawable normalState = new android.graphics.drawable.PaintDrawable(ctaColor);
        normalState.setCornerRadius(DisplayUtils.dpToPx(30f, context));
        // An empty state set matches every view state, so the same rounded fill shows whether the
        // button is pressed or not.
        ctaBg.addState(new int[]{}, normalState);
        nativeAdView.setBackground(ctaBg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_videocarousel_wallpapers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and not refreshed while the fragment lives; views and checks below use
        // this flag instead of asking AdManager again.
        adsRemoved = AdManager.getInstance().isAdBlocked(requireContext());
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        adsViewModel = new ViewModelProvider(getActivity()).get(RewardedAdViewModel.class);
        // The rewarded-ad model is shared at activity scope, while the unlock model belongs to
        // this fragment alone.
        unlockViewModel = new ViewModelProvider(this).get(UnlockWithVideoViewModel.class);
        kohii = Kohii.get(this);
        loadThemeSources();
        Context context = requireContext();
        analytics = FirebaseAnalytics.getInstance(context);
        region = ServerUrl.getRegion(context);
        // Arguments must carry this list; its order defines carousel positions for the whole
        // fragment.
        @SuppressWarnings("unchecked") List<AppAttrib> apps = (List<AppAttrib>) getArguments().getSerializable("arg_wallpapers_list");
        wallpapers.addAll(apps);
        downloadHelper = new ThemeDownloadHelper(context);
        // These observers are tied to this fragment's lifecycle, so reward and status updates
        // arrive only while it is at least started.
        rewardViewModel = adsViewModel.getCarouselLwAd();
        rewardViewModel.getRewardItem().observe(this, rewardListener);
        rewardViewModel.getStatusLiveData().observe(this, adStatusListener);
    }

    @Override
    public void onDetach() {
        // Detaching stops page events and any running download stream; carousel was set in
        // onViewCreated.
        carousel.removeItemChangedListener(pageListener);
        if (downloadSubscription != null) {
            downloadSubscription.dispose();
        }
        super.onDetach();

    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalEventBus.unregister(this);
        // clear rather than dispose, because the container is reused when onResume subscribes
        // again.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalEventBus.register(this);
        // Result streams are subscribed before the pending unlock runs, and updateButtons comes
        // last so the labels reflect any unlock done here.
        observeUnlockRewards();
        reattachUnlockDialog();
        if (pendingUnlock) {
            pendingUnlock = false;
            unlockSelected();
        }
        updateButtons(); // ensure correct state on screen return
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        carousel = view.findViewById(R.id.carousel);

        // The adapter reports each preview's load result through resourceListener into
        // onResourceLoaded.
        adapter = new VideoCarouselAdapter(getContext(),
                R.layout.item_videocarousel_wallpaper,
                kohii,
                resourceListener);

        carousel.setOrientation(DSVOrientation.HORIZONTAL);
        // Lays out two extra items beyond the visible ones.
        carousel.setOffscreenItems(2);
        carousel.setOverScrollEnabled(true);
        // The centred item is drawn at full size and its neighbours shrink toward 90 percent,
        // scaling about their centres.
        carousel.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1f)
                .setMinScale(0.9f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build()
        );
        // disables change animations to prevent blinking when scrolling
        ((SimpleItemAnimator) carousel.getItemAnimator()).setSupportsChangeAnimations(false);
        carousel.setAdapter(adapter);
        carousel.addOnItemChangedListener(pageListener);

        adContainer = view.findViewById(R.id.wallpaper_native_ad_container);
        adLabel = view.findViewById(R.id.ad_label);
        adLabel.setVisibility(View.GONE);
        freeLabel = view.findViewById(R.id.freeTv);
        unlockIcon = view.findViewById(R.id.img_video_unlock);

        // Free label and unlock icon start visible only while ads are on; updateButtons refines
        // them per item.
        freeLabel.setVisibility(adsRemoved ? View.GONE : View.VISIBLE);
        unlockIcon.setVisibility(adsRemoved ? View.GONE : View.VISIBLE);

        downloadButton = view.findViewById(R.id.wallpaper_download);
        downloadButton.setOnClickListener(downloadClickListener);

        // Registers the carousel with kohii so it manages the items' video playback, then applies
        // the library's default inactive volume to the global scope.
        Manager kohiiManager = kohii.register(this)
                .addBucket(carousel);
        kohii.applyVolumeInfo(VolumeInfo.Companion.getDEFAULT_INACTIVE(),
                kohiiManager,
                Scope.GLOBAL
        );

        // we've got the list already
        prefetchPreviews(wallpapers);

        carousel.scrollToPosition(getStartPosition());

        final Bundle eventBundle = new Bundle();
        eventBundle.putString("Screen", "Customization");
        analytics.logEvent("Show_Screen", eventBundle);
    }

    private Observable<NativeAdItem> nativeAdSource() {
        return mainViewModel.observeNativeCarousel(true);
    }

    private void onNativeAdLoaded(AdItem item) {
        Log.d(LOG_TAG, "displayNative");
        // Empty items are dropped without touching the current ad view.
        if (item.isEmpty()) {
            Log.d(LOG_TAG, "displayNative - error. Skipping.");
            return;
        }
        // The selected preview can change or fail between request and reply, so its load state is
        // checked again before inflating.
        ResourceLoadedState state = resourceStates.get(selectedPosition);
        if (null != state && state != ResourceLoadedState.Error && item.isNative()) {
            inflateNativeAd(((NativeAdItem) item).nativeAd);
        }
    }

    private void inflateNativeAd(NativeAd nativeAd) {
        AdmobNativePresenter presenter = new AdmobNativePresenter(getContext());
        View nativeAdView = presenter.createAdView(nativeAd, R.layout.admob_native_carousel);
        adContainer.removeAllViews(); // remove old
        adContainer.addView(nativeAdView); // add new
        adContainer.setVisibility(View.VISIBLE);
        // The CTA tint uses the palette that storePalette set just before this ad was delivered.
        applyCtaBackground(nativeAdView.findViewById(R.id.call_to_action));

    }

    private int getStartPosition() {
        final Bundle arguments = getArguments();
        // Missing arguments or a missing key both give position 0.
        return arguments != null ? arguments.getInt("arg_start_pos", 0) : 0;
    }

    private void loadThemeSources() {
        themeSources = ReadTopNewJson.getThemeAllSources(getTheme());
    }

    private void updateButtons() {
        if (null == selectedApp) {
            return;
        }
        if (null == downloadButton) {
            return;
        }
        ResourceLoadedState state = resourceStates.get(selectedPosition);
        // Position 0 counts as ready even before its preview reports; other positions need a
        // reported state other than Error. Example: at position 3 with no entry yet the button
        // hides, and a later non-Error report for 3 through onResourceLoaded shows it.
        if (selectedPosition == 0 || state != null && state != ResourceLoadedState.Error) {
            downloadButton.setVisibility(View.VISIBLE);
            boolean installed = isThemeInstalled(selectedApp.packageName);
            // An installed theme is treated as unlocked, and its flag stays set even if the theme
            // directory is removed later.
            if (installed) {
                markUnlocked(selectedApp);
            }
            // All three hints are hidden first; only the free label and unlock icon come back, and
            // only for a locked item while ads are on.
            adLabel.setVisibility(View.GONE);
            freeLabel.setVisibility(View.GONE);
            unlockIcon.setVisibility(View.GONE);
            // The label reads apply for an installed theme and unlock for everything else,
            // including unlocked items that still need downloading.
            downloadButton.setText(getString(installed ? R.string.apply : R.string.unlock));
            if (!adsRemoved && null != selectedApp && !isUnlocked(selectedApp)) {
                freeLabel.setVisibility(View.VISIBLE);
                unlockIcon.setVisibility(View.VISIBLE);
            }
        } else {
            downloadButton.setVisibility(View.GONE);
            freeLabel.setVisibility(View.GONE);
            // The unlock icon keeps its space while hidden, unlike the button and the label.
            unlockIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void prefetchPreviews(List<AppAttrib> list) {
        if (null != list && !list.isEmpty()) {
            // Allocated here with every flag false, one per list entry; called with wallpapers, so
            // indexes match that list.
            unlockedFlags = new boolean[list.size()];
            List<ThemePreview> sources = new ArrayList<>(list.size());
            for (AppAttrib attrib : list) {
                sources.add(ThemePreview.create(region, attrib));
            }
            // prefetch the first previews
            if (sources.size() > 0) {
                // Warms Picasso's cache for up to the first three preview images, the first at
                // high priority, without binding them to any view.
                Picasso.get()
                        .load(sources.get(0).getImageUrl())
                        .priority(Picasso.Priority.HIGH)
                        .fetch();
            }
            if (sources.size() > 1) {
                Picasso.get()
                        .load(sources.get(1).getImageUrl())
                        .priority(Picasso.Priority.NORMAL)
                        .fetch();
            }
            if (sources.size() > 2) {
                Picasso.get()
                        .load(sources.get(2).getImageUrl())
                        .priority(Picasso.Priority.NORMAL)
                        .fetch();
            }
            // The adapter gets the previews in list order, so adapter positions equal indexes into
            // wallpapers.
            adapter.setItems(sources);
        }
    }

    private void startDownload(AppAttrib app) {
        if (null != downloadSubscription && !downloadSubscription.isDisposed()) {
            // already in progress
            return;
        }
        // Image items download from their own resource_img address; other items join the server
        // resources base with their resource path.
        boolean isImage = "image".equals(app.lw_type);
        progressDialog = new DownloadProgressDialog();
        progressDialog.show(getChildFragmentManager(), "DownloadKeyboardDialog");
        // When the dialog reports its action it is dismissed and startDownload runs again for the
        // same app, which proceeds only if no download subscription is still live.
        progressDialog.setOnActionListener(downloadPath -> onDownloadFinished(app, downloadPath));
        String source = isImage ? app.resource_img : ServerUrl.getResourcesUrl(requireContext()) + app.resource;
        // The subscription is made before downloadArchive starts the transfer, and its handlers
        // run on the main thread where they touch the dialog and views.
        downloadSubscription = downloadHelper
                .getStatusStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDownloadProgress, this::onDownloadError);
        downloadHelper.downloadArchive(app.packageName, source, isImage);
    }

    private Single<Palette> loadPreviewBitmap() {
        Picasso picasso = Picasso.get();
        PicassoBitmapLoader.Builder builder = PicassoBitmapLoader
                .builder()
                .picasso(picasso);

        builder.url(getPreviewUrl());
        // The loader is subscribed on the main thread, its bitmap is turned into a palette, and
        // any failure is replaced by a palette built from the fixed fallback colour.
        return Single
                .create(builder.build())
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(WallpapersCarouselFragment::toThemeColors)
                .onErrorReturn(WallpapersCarouselFragment::fallbackColors);
    }

    private String getPreviewUrl() {
        // Without a selected app or a preview address, the resource name string of the bundled
        // preview drawable is used as the URL.
        String url = null != selectedApp && !TextUtils.isEmpty(selectedApp.preview) ? selectedApp.preview : getResources().getResourceName(R.drawable.theme1_preview_img);
        return url;
    }

    @Override
    public String provideTitle(Context context) {
        return context.getString(R.string.wallpapers);
    }

    private boolean isUnlocked(AppAttrib attrib) {
        final int index = wallpapers.indexOf(attrib);
        return unlockedFlags[index];
    }

    private boolean isThemeInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // A theme counts as installed when a directory named THEMES_DIR plus the package name
        // exists under the app's files directory; an empty name is never installed.
        File themeRoot = new File(requireContext().getFilesDir(), ThemePaths.THEMES_DIR + packageName);
        return themeRoot.exists() && themeRoot.isDirectory();
    }

    // download handlers -- start >>>
    private void onDownloadFinished(AppAttrib app, String downloadPath) throws Exception {
        progressDialog.dismiss();
        startDownload(app);
    }

    private void onDownloadProgress(ThemeDownloadHelper.DownloadResult result) throws Exception {
        final int current = result.progress;
        // Any status other than these three is ignored.
        switch (result.status) {
            case IN_PROGRESS:
                if (null != progressDialog) {
                    progressDialog.setProgress(current);
                }
                break;
            case ERROR:
                // Disposing frees the guard in startDownload, so a later click can start again.
                downloadSubscription.dispose();
                if (null != progressDialog) {
                    progressDialog.showError();
                }
                break;
            case SUCCESS:
                Toast.makeText(getContext(), "Download complete", Toast.LENGTH_LONG).show();
                downloadSubscription.dispose();
                // updateButtons re-checks the theme directory, letting the label switch to apply
                // once the files are in place.
                updateButtons();
                // Dismissing a dialog after the state is saved would throw, so the dialog is left
                // alone then.
                if (null != progressDialog && !isStateSaved()) {
                    // if dialog is visible, dismiss it here
                    progressDialog.setProgress(100);
                    progressDialog.dismiss();
                }
                break;
        }
    }

    private void onDownloadError(Throwable error) throws Exception {
        Log.e(LOG_TAG, "downloadThemeZip", error);
        if (null != progressDialog) {
            progressDialog.showError();
        }
        downloadSubscription.dispose();
    }
    // download handlers -- end <<<

    private static SingleSource<Palette> toThemeColors(Bitmap bitmap) throws Exception {
        // The same fixed colour is used by fallbackColors, so the success and failure paths share
        // one default.
        final int fallbackColor = Color.parseColor("#42a847");
        return PaletteUtils.fromBitmap(bitmap, fallbackColor);
    }

    private static Palette fallbackColors(Throwable error) throws Exception {
        return PaletteUtils.fromColor(Color.parseColor("#42a847"));
    }

    private NativeAdItem storePalette(NativeAdItem item, Palette palette) throws Exception {
        this.palette = palette;
        return item;
    }

    private static void logAdError(Throwable error) throws Exception {
        Log.e(LOG_TAG, "loadAndDisplayAd", error);
    }

    private final DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> pageListener = this::onItemSelected;

    private void onItemSelected(RecyclerView.ViewHolder holder, int pos) {
        // Repeat events for the current page are ignored.
        if (selectedPosition == pos) {
            return;
        }
        selectedPosition = pos;
        // A position past the wallpapers list updates selectedPosition but leaves selectedApp, the
        // buttons and the ad as they were.
        if (pos < wallpapers.size()) {
            selectedApp = wallpapers.get(pos);
            updateButtons();
            updateNativeAd();
            final Bundle bundle = new Bundle();
            bundle.putString("kb", selectedApp.shortname);
            analytics.logEvent("Carousel_Item_Selected", bundle);
        }
    }

    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null == selectedApp) {
                return;
            }
            // Installed themes are applied through an ApplyThemeEvent on the global bus with
            // autoApply on, skipping any unlock check.
            if (isThemeInstalled(selectedApp.packageName)) {
                GlobalEventBus.getBus().post(ApplyThemeEvent.builder()
                        .packageName(selectedApp.packageName)
                        .autoApply(true)
                        .build());
            } else {
                // Locked items need an unlock only while ads are on; with ads removed every item
                // downloads directly.
                if (!adsRemoved && !isUnlocked(selectedApp)) {
                    // show unlock dialog
                    showUnlockDialog();
                } else {
                    // download then apply
                    startDownload(selectedApp);
                }
            }
        }
    };

    /**
     * Clears and hides the ad when ads are off or the gate skips them. The container stays
     * invisible, keeping its space, until the selected preview has loaded. Every call disposes the
     * previous ad subscription before adding its own to disposables.
     */
    private void updateNativeAd() {
        Context context = getContext();
        if (adsRemoved || AdGate.isAdLoadingBlocked(context)) {
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.INVISIBLE);
            }
            return;
        }
        ResourceLoadedState state = resourceStates.get(selectedPosition);
        if (null == state || state == ResourceLoadedState.Error) {
            adContainer.setVisibility(View.INVISIBLE);
            return;
        }
        // storePalette receives the native ad item together with the preview colours. It keeps
        // the colours for applyCtaBackground and passes the item on to onNativeAdLoaded.
        if (adLoadSubscription != null) {
            disposables.remove(adLoadSubscription);
        }
        // zip pairs emissions one to one and the palette Single emits once, so each call delivers
        // at most one ad to onNativeAdLoaded.
        adLoadSubscription = Observable
                .zip(
                        nativeAdSource(),
                        loadPreviewBitmap().toObservable(),
                        this::storePalette
                )
                .subscribe(this::onNativeAdLoaded, WallpapersCarouselFragment::logAdError);
        disposables.add(adLoadSubscription);
    }

    private final ResourceLoadListener resourceListener = this::onResourceLoaded;

    private void onResourceLoaded(int position, ResourceLoadedState state) {

        // Reports that arrive while detached or after the state is saved are dropped, not stored,
        // so they count only if the adapter reports again.
        if (isAdded() && !isStateSaved()) {
            // A repeat of the stored state does nothing.
            if (resourceStates.get(position) == state) {
                return;
            }
            Log.d(LOG_TAG, "resourceLoadedListener > pos " + position);
            resourceStates.put(position, state);
            // Only the selected position refreshes the button and ad; other positions just record
            // their state for when they are selected.
            if (selectedPosition == position) {
                updateButtons();
                updateNativeAd();
            }
        }
    }

    /**
     * Carousel rewarded-ad manager taken from the shared ads model in onCreate; load is called
     * from the unlock dialog result and show once its status is READY.
     */
    private RewardedAdManager rewardViewModel;
    private final Observer<RewardItem> rewardListener = this::onRewardEarned;
    private final Observer<AdStatus> adStatusListener = this::onAdStatusChanged;

    private void onAdStatusChanged(AdStatus adStatus) {
        // Statuses other than READY and ERROR change nothing here.
        switch (adStatus) {
            case READY:
                // The unlock dialog is closed before the video is shown over the activity.
                dismissUnlockDialog();
                rewardViewModel.show(getActivity());
                break;
            case ERROR:
                // proceed with download
                dismissUnlockDialog();
                unlockSelected();
                break;
        }
    }

    private void onRewardEarned(RewardItem item) {
        // the unlock is handled in onResume, once the fragment is shown again
        pendingUnlock = true;
    }

    private void onUnlockDialogResult(UnlockVideoUnavailableDialog.Result result) throws Exception {
        // Only the positive button reopens the unlock dialog; other results are ignored.
        if (UnlockVideoUnavailableDialog.Result.BUTTON_POSITIVE.equals(result)) {
            // retry
            showUnlockDialog();
        }
    }

    private static void logUnlockVfxError(Throwable error) throws Exception {
        Log.e(LOG_TAG, "registerUnlockVfxWithGemsObserver", error);
    }

    private void onUnlockResult(UnlockWithVideoViewModel.Result result) throws Exception {
        // Positive starts loading the rewarded ad and adStatusListener shows it once READY;
        // results other than the two handled leave the item locked.
        if (UnlockWithVideoViewModel.Result.BUTTON_POSITIVE.equals(result)) {
            rewardViewModel.load();
        } else if (UnlockWithVideoViewModel.Result.BUTTON_SKIP_AD.equals(result)) {
            // yes, unlock it without ad
            unlockSelected();
        }
    }

    private static void logUnlockError(Throwable error) throws Exception {
        Log.e(LOG_TAG, "registerUnlockWithVideoObserver", error);
    }


    private void unlockSelected() {
        // Does nothing without a selection.
        if (null != selectedApp) {
            // The flag is set before the click, so the click listener sees the item unlocked and
            // downloads it unless it is installed.
            markUnlocked(selectedApp);
            // now pretend to be clicked - it will download
            downloadButton.callOnClick();
        }

    }

    private void markUnlocked(AppAttrib app) {
        final int index = wallpapers.indexOf(app);
        // Flags are only set here, never cleared, until prefetchPreviews allocates a new array.
        unlockedFlags[index] = true;
    }

    private void reattachUnlockDialog() {
        // If a dialog with this tag is in the child manager, its results are subscribed again on
        // each resume, since onPause cleared the earlier subscription.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(UNLOCK_VIDEO_UNAVAILABLE_DIALOG);
        if (fragment instanceof UnlockVideoUnavailableDialog) {
            Disposable subscription = ((UnlockVideoUnavailableDialog) fragment)
                    .getResultSubject()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onUnlockDialogResult, WallpapersCarouselFragment::logUnlockVfxError);
            disposables.add(subscription);
        }
    }

    private void observeUnlockRewards() {
        // Subscribed on every resume and cleared on pause, so one subscription is live at a time.
        Disposable subscription = unlockViewModel.observeResult()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUnlockResult, WallpapersCarouselFragment::logUnlockError);
        disposables.add(subscription);
    }


    private void showUnlockDialog() {
        // The dialog is shown under UNLOCK_WITH_VIDEO_DIALOG so dismissUnlockDialog can find it by
        // that tag.
        UnlockWithVideoDialog
                .newInstance(R.string.carousel_lw_watch_video_to_unlock_title,
                        R.string.carousel_watch_video_to_unlock,
                        false,
                        false,
                        false)
                .show(getChildFragmentManager(), UNLOCK_WITH_VIDEO_DIALOG);
    }

    private void dismissUnlockDialog() {
        // Does nothing when no dialog with that tag is present.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(UNLOCK_WITH_VIDEO_DIALOG);
        if (fragment instanceof UnlockWithVideoDialog) {
            ((UnlockWithVideoDialog) fragment).dismiss();
        }
    }

}
