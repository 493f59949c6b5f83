/*
 * Bottom sheet that offers a keyboard theme and a wallpaper theme as a pair, each with a preview
 * image, a progress bar and one button. newInstance stores both AppAttrib objects in the
 * arguments, and onViewCreated binds the views and routes throttled button clicks to the two click
 * handlers. A click either applies what is already present (the wallpaper's theme directory on
 * disk, the keyboard's package installed) or starts a ThemeDownloadHelper download. That
 * download's status stream drives the progress bar and, once it finishes or fails, the button
 * state. onResume rebuilds each button's look from disk and install state whenever no download of
 * that kind is being observed.
 */
package app.wallpaper2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privolor.data.AppAttrib;
import com.privolor.helper.ThemeDownloadHelper;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.ads.AdStatus;
import com.privolor.livewallpaper.preview.UnlockWithVideoDialog;
import com.privolor.livewallpaper.preview.UnlockWithVideoViewModel;
import com.privolor.navigation.FragmentStackManager;
import com.privolor.ui.fragment.ChangeTab;
import com.privolor.ui.fragment.Tab;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.concurrent.TimeUnit;

import ads.nativead.RewardedAdManager;
import ads.nativead.RewardedAdViewModel;

import config.AppConfig;

import com.jakewharton.rxbinding2.view.RxView;
import config.ServerUrl;
import storage.ThemePaths;
import app.theme.ApplyThemeEvent;
import app.util.GlobalEventBus;
import app.util.StringUtils;

import app.settings.ThemeManager2;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ApplyPairSheet extends BottomSheetDialogFragment {

    private Context context;
    /**
     * Activity-scoped, so the same instance is shared with other fragments of the hosting
     * activity; rewardedAdHelper is taken from it in onCreate.
     */
    private RewardedAdViewModel adViewModel;
    private UnlockWithVideoViewModel unlockViewModel;

    private final PublishSubject<Object> clickSubject = PublishSubject.create();
    private RewardedAdManager rewardedAdHelper;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set to true by resumePendingClicks just before it replays the matching click.
     */
    private boolean wallpaperAfterUnlock;
    private boolean keyboardAfterUnlock;
    /**
     * Assigned when a download starts and disposed on SUCCESS, ERROR or stream failure; the
     * download methods and onResume treat a live subscription as a running download, so they
     * neither start a second one nor overwrite the downloading button.
     */
    private Disposable wallpaperDownloadSubscription;
    private Disposable keyboardDownloadSubscription;
    private boolean rewardEarned = false;

    /**
     * Handles a keyboard click that already passed the 1000 ms throttle. An installed keyboard
     * leads to the local themes tab through two bus posts, EmptyMarker before ChangeTab; otherwise
     * a download starts.
     */
    private void onKeyboardButtonClick(AppAttrib keyboard, Object o) throws Exception {
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        if (isAppInstalled(keyboard)) {
            // Already installed: go to the local themes tab
            GlobalEventBus.getBus().post(new FragmentStackManager.EmptyMarker());
            GlobalEventBus.getBus().post(new ChangeTab(Tab.LOCAL_TAB));
        } else {
            // App not installed → start keyboard download
            downloadKeyboardTheme(keyboard);
        }
    }

    /**
     * Only instances built here carry the arguments that getKeyboardAttrib and getWallpaperAttrib
     * read; without them getArguments returns null and those getters throw. Both AppAttrib values
     * are stored as Serializable so they come back after the fragment is recreated.
     */
    public static ApplyPairSheet newInstance(AppAttrib keyboard, AppAttrib wallpaper) {
        ApplyPairSheet frag = new ApplyPairSheet();
        Bundle b = new Bundle();
        b.putSerializable(ARG_KEYBOARD, keyboard);
        b.putSerializable(ARG_WALLPAPER, wallpaper);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Replays each deferred click: the pending flag is cleared first so it is consumed once, the
     * after-unlock flag is set, and callOnClick fires the listener RxView installed, so the replay
     * goes through the same throttle and handler as a tap.
     */
    private void resumePendingClicks() {
        if (wallpaperPendingClick) {
            wallpaperPendingClick = false;
            wallpaperAfterUnlock = true;
            wallpaperButton.callOnClick();
        }
        if (keyboardPendingClick) {
            keyboardPendingClick = false;
            keyboardAfterUnlock = true;
            keyboardButton.callOnClick();
        }
    }

    private static final String ARG_KEYBOARD  = "arg_keyboard";
    private static final String ARG_WALLPAPER = "arg_wallpaper";

    /* ───────── helpers ───────── */
    private AppAttrib getKeyboardAttrib()  { return (AppAttrib) getArguments().getSerializable(ARG_KEYBOARD); }
    /**
     * Like the keyboard getter, casts the Serializable stored by newInstance back to AppAttrib.
     */
    private AppAttrib getWallpaperAttrib() { return (AppAttrib) getArguments().getSerializable(ARG_WALLPAPER); }

    /**
     * Read and cleared by resumePendingClicks, and cleared on an ad ERROR.
     */
    private boolean wallpaperPendingClick;
    private boolean keyboardPendingClick;

    /**
     * Does nothing until onViewCreated has bound the button. Picks the green Apply look or the
     * blue Download look from isAppInstalled; both branches re-enable the button, undoing the
     * disable done when a download starts.
     */
    private void updateKeyboardButton() {
        if (keyboardButton == null) {
            return;
        }

        if (isAppInstalled(getKeyboardAttrib())) {
            keyboardButton.setText(getString(R.string.apply));
            keyboardButton.setBackgroundResource(R.drawable.selector_button_green_2b9c3d_rounded_24dp);
            keyboardButton.setEnabled(true);
        } else {
            keyboardButton.setText(getString(R.string.download));
            keyboardButton.setBackgroundResource(R.drawable.selector_button_blue_4784f9_rounded_24dp);
            keyboardButton.setEnabled(true);
        }
    }
    /**
     * Same scheme as updateKeyboardButton, but keyed on whether the wallpaper's theme directory
     * exists on disk.
     */
    private void updateWallpaperButton() {
        if (wallpaperButton == null) {
            return;
        }

        if (isThemeDownloaded(getWallpaperAttrib().packageName)) {
            wallpaperButton.setText(getString(R.string.apply));
            wallpaperButton.setBackgroundResource(R.drawable.selector_button_green_2b9c3d_rounded_24dp);
            wallpaperButton.setEnabled(true);
        } else {
            wallpaperButton.setText(getString(R.string.download));
            wallpaperButton.setBackgroundResource(R.drawable.selector_button_blue_4784f9_rounded_24dp);
            wallpaperButton.setEnabled(true);
        }
    }

    private final Observer<RewardItem> rewardObserver = this::onRewardEarned;
    private final Observer<AdStatus> adStatusObserver = this::onAdStatusChanged;
    /* ─────────────────────────── lifecycle ─────────────────────────── */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);

        // The application context is kept instead of the activity, so the download helpers get a
        // context not tied to the activity.
        context = requireContext().getApplicationContext();
        wallpaperDownloader = new ThemeDownloadHelper(context);
        keyboardDownloader = new ThemeDownloadHelper(context);

        adViewModel = new ViewModelProvider(getActivity()).get(RewardedAdViewModel.class);
        // This view model is scoped to the sheet itself, unlike the activity-scoped ad view model
        // above.
        unlockViewModel = new ViewModelProvider(this).get(UnlockWithVideoViewModel.class);
        rewardedAdHelper = adViewModel.getCarouselKbAd();
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bottom_sheet_apply_kblw_pair, container, false);
        // The dialog or its window can be null here, so the styling is guarded; the transparent
        // background leaves the inflated layout to draw its own.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
        }
        return root;
    }

    @Override public void onDestroy() {
        // Releases both helpers created in onCreate, matching the fragment lifecycle rather than
        // the view's.
        wallpaperDownloader.release();
        keyboardDownloader.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears only the composite, which stays reusable; the two download subscriptions are held
        // in their own fields and keep running.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecks the state of each button with no download running on every resume, since the
        // keyboard may have been installed outside the app meanwhile.
        if (wallpaperDownloadSubscription == null || wallpaperDownloadSubscription.isDisposed()) {
            updateWallpaperButton();
        }
        if (keyboardDownloadSubscription == null || keyboardDownloadSubscription.isDisposed()) {
            updateKeyboardButton();
        }
    }

    /* ─────────────────────────── UI wiring ─────────────────────────── */
    @SuppressLint("CheckResult")
    @Override public void onViewCreated(@NonNull View v, @Nullable Bundle s) {
        super.onViewCreated(v, s);

        AppAttrib keyboard = getKeyboardAttrib();
        AppAttrib wallpaper = getWallpaperAttrib();

        // — Close —
        View btnClose = v.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view -> dismiss());

        keyboardPreview = v.findViewById(R.id.imgKeyboard);
        wallpaperPreview = v.findViewById(R.id.imgWallpaper);
        wallpaperButton = v.findViewById(R.id.btnDownloadCard1);
        keyboardButton = v.findViewById(R.id.btnDownloadCard2);
        wallpaperProgress = v.findViewById(R.id.progressCard1);
        keyboardProgress = v.findViewById(R.id.progressCard2);

        keyboardPreview.setVisibility(View.VISIBLE);
        wallpaperPreview.setVisibility(View.VISIBLE);
        wallpaperProgress.setVisibility(View.GONE);
        keyboardProgress.setVisibility(View.GONE);
        // Picasso loads both preview images asynchronously into the views.
        com.squareup.picasso.Picasso.get().load(keyboard.preview).into(keyboardPreview);
        com.squareup.picasso.Picasso.get().load(wallpaper.preview).into(wallpaperPreview);

        // throttleFirst passes the first tap and drops the rest for 1000 ms: taps at 0, 400 and
        // 1100 ms deliver the ones at 0 and 1100. The handlers then apply their own one-second
        // guard on top.
        RxView.clicks(wallpaperButton)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(o -> onWallpaperButtonClick(wallpaper, btnClose, o));


        RxView.clicks(keyboardButton)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(o -> onKeyboardButtonClick(keyboard, o));
    }

    /* ─────────────────────────── Download logic ─────────────────────────── */

    private ImageView keyboardPreview;
    private ImageView wallpaperPreview;
    private TextView wallpaperButton;
    private TextView keyboardButton;
    private ProgressBar wallpaperProgress;
    private ProgressBar keyboardProgress;
    private ThemeDownloadHelper wallpaperDownloader;
    private ThemeDownloadHelper keyboardDownloader;

    /**
     * Returns early while a keyboard download is already observed. The button is disabled and the
     * preview swapped for the progress bar before the download starts; the status stream is
     * observed on the main thread because its handlers change views.
     */
    private void downloadKeyboardTheme(AppAttrib kb) {
        if (keyboardDownloadSubscription != null && !keyboardDownloadSubscription.isDisposed()) return;

        keyboardButton.setText(R.string.apply_pair_downloading);
        keyboardButton.setBackgroundResource(R.drawable.selector_button_blue_2964d4_rounded_24dp);
        keyboardButton.setEnabled(false);
        keyboardProgress.setVisibility(View.VISIBLE);
        keyboardPreview.setVisibility(View.INVISIBLE);

        keyboardDownloader.downloadInternalTheme(kb.packageName, false);
        keyboardDownloadSubscription = keyboardDownloader.getStatusStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onKeyboardDownloadProgress, this::onKeyboardDownloadError);
    }

    private void downloadWallpaperTheme(AppAttrib wp) {
        if (wallpaperDownloadSubscription != null && !wallpaperDownloadSubscription.isDisposed()) return;

        wallpaperButton.setText(R.string.apply_pair_downloading);
        wallpaperButton.setBackgroundResource(R.drawable.selector_button_blue_2964d4_rounded_24dp);
        wallpaperButton.setEnabled(false);
        wallpaperProgress.setVisibility(View.VISIBLE);
        wallpaperPreview.setVisibility(View.INVISIBLE);

        // The type check is exact and case-sensitive. An image wallpaper is fetched from
        // resource_img as given; any other type from resource appended to the server base URL, and
        // isImage is passed on to the helper.
        boolean isImage = "image".equals(wp.lw_type);
        String url = isImage ? wp.resource_img : ServerUrl.getBaseUrl(requireContext()) + wp.resource;
        wallpaperDownloader.downloadArchive(wp.packageName, url, isImage);
        wallpaperDownloadSubscription = wallpaperDownloader.getStatusStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onWallpaperDownloadProgress, this::onWallpaperDownloadError);
    }

    /**
     * SUCCESS and ERROR both dispose the subscription, so onResume and downloadKeyboardTheme treat
     * the keyboard as idle again, then rebuild the button from install state; only ERROR shows a
     * toast. IN_PROGRESS only moves the bar, and a status with no case here is ignored.
     */
    private void onKeyboardDownloadProgress(ThemeDownloadHelper.DownloadResult downloadResult) throws Exception {
        switch (downloadResult.status) {
            case SUCCESS:
                keyboardDownloadSubscription.dispose();
                updateKeyboardButton();
                keyboardProgress.setVisibility(View.GONE);
                keyboardPreview.setVisibility(View.VISIBLE);
                break;
            case IN_PROGRESS:
                keyboardProgress.setProgress(downloadResult.progress);
                break;
            case ERROR:
                keyboardDownloadSubscription.dispose();
                updateKeyboardButton();
                keyboardProgress.setVisibility(View.GONE);
                keyboardPreview.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "Download error", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Runs when the status stream itself fails rather than reporting ERROR: the same reset as a
     * failed download, logged but with no toast.
     */
    private void onKeyboardDownloadError(Throwable throwable) throws Exception {
        Log.e("ApplyWallpaperSheet", "downloadThemeZip", throwable);
        keyboardDownloadSubscription.dispose();
        updateKeyboardButton();
        keyboardProgress.setVisibility(View.GONE);
        keyboardPreview.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of onKeyboardDownloadProgress for the wallpaper; the button is rebuilt from whether
     * the theme directory now exists.
     */
    private void onWallpaperDownloadProgress(ThemeDownloadHelper.DownloadResult downloadResult) throws Exception {
        switch (downloadResult.status) {
            case SUCCESS:
                wallpaperDownloadSubscription.dispose();
                updateWallpaperButton();
                wallpaperProgress.setVisibility(View.GONE);
                wallpaperPreview.setVisibility(View.VISIBLE);
                break;
            case IN_PROGRESS:
                wallpaperProgress.setProgress(downloadResult.progress);
                break;
            case ERROR:
                wallpaperDownloadSubscription.dispose();
                updateWallpaperButton();
                wallpaperProgress.setVisibility(View.GONE);
                wallpaperPreview.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "Download error", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Stream failure path for the wallpaper, matching onKeyboardDownloadError.
     */
    private void onWallpaperDownloadError(Throwable throwable) throws Exception {
        Log.e("ApplyWallpaperSheet", "downloadThemeZip", throwable);
        wallpaperDownloadSubscription.dispose();
        updateWallpaperButton();
        wallpaperProgress.setVisibility(View.GONE);
        wallpaperPreview.setVisibility(View.VISIBLE);
    }

    private void onRewardEarned(RewardItem rewardItem) {
        rewardEarned = true;
    }

    /**
     * On READY the unlock dialog is closed before the rewarded ad is shown over the activity.
     */
    private void onAdStatusChanged(AdStatus adStatus) {
        switch (adStatus) {
            case READY: {
                dismissUnlockDialog();
                rewardedAdHelper.show(getActivity());
                break;
            }
            case ERROR:
                wallpaperPendingClick = false;
                keyboardPendingClick = false;

                dismissUnlockDialog();
                resumePendingClicks();
                break;
        }
    }

    /**
     * Looks the dialog up by tag among this sheet's child fragments; if none is found, or the tag
     * holds another type, nothing happens.
     */
    private void dismissUnlockDialog() {
        Fragment dialog = getChildFragmentManager().findFragmentByTag("UnlockWithVideoDialog");
        if (dialog instanceof UnlockWithVideoDialog) {
            ((UnlockWithVideoDialog) dialog).dismiss();
        }
    }

    /**
     * Shared by both click handlers, so the one-second window spans both buttons: a keyboard click
     * 500 ms after an accepted wallpaper click is dropped.
     */
    private long lastClickTime = 0L;

    /**
     * A downloaded wallpaper is applied by posting an ApplyThemeEvent with autoApply set, and the
     * sheet is closed through the close button's listener, except for a unity wallpaper (matched
     * ignoring case), where the sheet stays open. A missing theme starts a download instead.
     */
    private void onWallpaperButtonClick(AppAttrib wp, View btnClose, Object o) throws Exception {
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        if (isThemeDownloaded(wp.packageName)) {
            GlobalEventBus.getBus().post(ApplyThemeEvent.builder().packageName(wp.packageName).autoApply(true).build());

            boolean isUnity = "unity".equalsIgnoreCase(wp.lw_type);
            if (!isUnity) {
                btnClose.callOnClick();
            }
        } else {
            downloadWallpaperTheme(wp);
        }
    }

    /**
     * A theme counts as downloaded when a directory named THEMES_DIR plus the package name exists
     * under the app's files dir; its contents are not checked. A null or empty name gives false.
     */
    private boolean isThemeDownloaded(String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        File dir = new File(requireContext().getFilesDir(), ThemePaths.THEMES_DIR + packageName);
        return dir.exists() && dir.isDirectory();
    }

    /**
     * The package name is the AppAttrib's own if non-empty, else THEME_PACKAGE_PREFIX, a dot and
     * the shortname. ThemeManager2 is asked first; failing that, a PackageManager lookup decides,
     * where NameNotFoundException means not installed.
     */
    private boolean isAppInstalled(AppAttrib keyboard) {
        String pkg;
        if (StringUtils.isNotEmpty(keyboard.packageName)) {
            pkg = keyboard.packageName;
        } else {
            pkg = AppConfig.THEME_PACKAGE_PREFIX + "." + keyboard.shortname;
        }

        if (ThemeManager2.isInstalled(pkg)) {
            return true;
        }

        PackageManager pm = requireContext().getPackageManager();
        try {
            pm.getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
