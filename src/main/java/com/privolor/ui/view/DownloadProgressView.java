/*
 * Shows a theme package's download lifecycle in one widget: a get-free control, a progress bar
 * with a cancel button, and an apply button once the theme is on disk. setUp must be called after
 * construction; it stores the item, package, payload and callbacks, picks the first state from the
 * disk check and the persisted download queue, and creates a state handler whose status bundles
 * drive the show methods. A click on get-free runs the purchase or free-download branch, which
 * ends in startDownload. There, the Wi-Fi-only setting may route through a dialog that either
 * starts the download now or queues it until Wi-Fi. The handler is unregistered on error, on zip
 * success, on no_download, in showInstalled and when the view detaches.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privolor.data.ActionableStringPayload;
import com.privolor.data.DownloadQueue;
import com.privolor.feature.Config;
import com.privolor.helper.NetworkUtils;
import com.privolor.iap.PurchasableItem;
import com.privolor.inappcontent.DownloadPackageService;
import com.privolor.inappcontent.PackageDownloadError;
import com.privolor.inappcontent.PackageDownloadResult;
import com.privolor.keyboard.R;
import com.privolor.navigation.FragmentStackManager;
import com.privolor.navigation.Screen;
import com.privolor.receiver.ApkStatusListener;
import com.privolor.ui.overrides.ButtonRobotoLight;

import callback.ActionCallback;

import app.common.WifiDownloadDialogs;

import java.io.Serializable;

import app.navigation.Navigator;

import app.util.GlobalEventBus;
import app.util.Callback2;

import app.settings.ThemeDiskManager;

import videoads.VideoAdManager;

import com.privolor.analytics.Analytics;

/**
 * A component which is used to present the download progress of an IAP item, and which reflects the
 * possible actions to be taken on this item given its state, such as Download, Apply on device.
 * <p>
 * It is backed by {@link DownloadPackageService.DownloadStateHandler}, from which it receives
 * progress updates.
 */
public class DownloadProgressView extends RelativeLayout {

    private static final String TAG = "DownloadProgressView";

    /**
     * Clickable free or purchase control; whether it is VISIBLE is also read by isGetFreeVisible
     * to decide if a rewarded video may be offered.
     */
    public View getFreeView;
    /**
     * Looked up in the root view passed to setUp, not in this view's own layout, so it stays null
     * until setUp runs.
     */
    public ButtonRobotoLight applyFreeButton;
    public ImageView cancelButton;
    public ProgressBar progressBar;
    protected PurchasableItem iapItem;
    public TextView downloadingText;
    public TextView percentText;
    /**
     * Created in setUp only for a package that is not yet installed; it delivers status bundles
     * for packageName to the callback built there, and is unregistered when the download ends or
     * the view detaches.
     */
    DownloadPackageService.DownloadStateHandler stateHandler;
    private ActionCallback completionCallback;
    private String packageName;
    private ActionCallback applyCallback;
    private OnClickListener applyListener;
    private OnClickListener purchaseListener;
    /**
     * Written by showWaitingForWifi as download_started and by progress updates as
     * download_progress.
     */
    private String downloadState;
    /**
     * Set by the cancel button and cleared when a new download starts, so a download_error caused
     * by the user's own cancel does not fire the retry listener.
     */
    private boolean cancelled;
    private Fragment fragment;
    /**
     * Optional; serialized to JSON for the download service, and passed as null when absent.
     */
    private ActionableStringPayload payload;
    /**
     * Localized downloading label loaded in setUp; shown by showProgress and used as the fallback
     * text in showWaitingForWifi.
     */
    private String progressText;
    /**
     * The wait choice of the Wi-Fi dialog: records the download in the service as pending Wi-Fi
     * instead of fetching now, logs the click, and switches to the waiting layout with the
     * waiting-for-Wi-Fi text.
     */
    private ActionCallback waitWifiCallback = new ActionCallback() {
        @Override
        public void callback() {
            DownloadPackageService.doSavePendingWifiDownload(getContext(), packageName,
                    ThemeDiskManager.getBaseDir(getContext(), "downloadedThemes/").getAbsolutePath(),
                    payload != null ? payload.toJson() : null);
            Analytics.sendEvent("DownloadedThemes", "ClickWaitWifi", packageName);
            showWaitingForWifi(getResources()
                    .getString(R.string.download_waiting_for_wifi));
            // completionCallback comes from setUp and runs at the end of both the queued path and
            // the immediate path.
            if (completionCallback != null) {
                completionCallback.callback();
            }
        }
    };

    /**
     * The start-now path. startDownload calls it directly when no Wi-Fi is required, and the Wi-Fi
     * dialog uses it as the proceed choice.
     */
    private ActionCallback startDownloadCallback = new ActionCallback() {
        @Override
        public void callback() {
            // Reset so that an error from this new attempt counts as a real failure and may
            // trigger a retry.
            cancelled = false;
            getFreeView.setVisibility(INVISIBLE);
            setErrorState(false);
            progressBar.setVisibility(VISIBLE);
            // Indeterminate until the first download_progress bundle turns it into a percent bar
            // through showProgress.
            progressBar.setIndeterminate(true);
            DownloadPackageService.doStartDownload(getContext(), packageName,
                    ThemeDiskManager.getBaseDir(getContext(), "downloadedThemes/").getAbsolutePath(),
                    false,
                    payload != null ? payload.toJson() : null);
            Analytics.sendEvent("DownloadedThemes", "ClickDownload", packageName);
            if (completionCallback != null) {
                completionCallback.callback();
            }
        }
    };

    /**
     * Both constructors inflate the layout at once through init, but the view only reacts to
     * clicks and download events after setUp.
     */
    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * True only when the rewarded-video feature flag is on, an item is set and not purchased, the
     * get-free control is visible, and the video ad manager reports a ready video. In every other
     * case the free path downloads directly.
     */
    private boolean canShowRewardedVideo() {
        if (!Config.REWARDED_VIDEO_IN_DETAIL.isEnabled()) {
            return false;
        }
        if (iapItem != null) {
            if (iapItem.isPurchased()) {
                return false;
            }
            if (isGetFreeVisible()) {
                if (VideoAdManager.getInstance()
                        .isVideoReady()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Layout inflated into this view by init. It must contain txtDownloading, progress, btnCancel,
     * get_free and txtProgressPercent.
     */
    private int getLayoutId() {
        return R.layout.download_progress_view;
    }

    /**
     * Hook that setUp calls after the apply button is hidden and before the apply listener is
     * attached; it is empty here.
     */
    protected void onPrepareViews() {

    }

    /**
     * Unregisters the handler so status bundles stop updating a view that is no longer attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetatchFromWindow ");
        if (stateHandler != null) {
            stateHandler.unregister(getContext());
        }
    }

    /**
     * Start state before setUp: only the get-free control is visible. The percent text is
     * INVISIBLE rather than GONE, so it keeps its place in the layout.
     */
    protected void init() {
        inflate(getContext(), getLayoutId(), this);
        downloadingText = findViewById(R.id.txtDownloading);
        downloadingText.setVisibility(GONE);
        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(GONE);
        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setVisibility(GONE);
        getFreeView = findViewById(R.id.get_free);
        getFreeView.setVisibility(VISIBLE);
        percentText = findViewById(R.id.txtProgressPercent);
        percentText.setVisibility(INVISIBLE);

    }

    /**
     * True only when the control exists and is VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    public boolean isGetFreeVisible() {
        return getFreeView != null && getFreeView.getVisibility() == VISIBLE;
    }

    /**
     * The requirement is met when the Wi-Fi-only setting is off or the current network class is
     * Wifi. For example, with the setting on and a mobile connection this returns false, and
     * startDownload shows the dialog.
     */
    protected boolean isWifiRequirementMet() {
        return !Config.DOWNLOAD_OVER_WI_FI_ONLY.isEnabled()
                || NetworkUtils.getNetworkClass(getContext())
                .equals(NetworkUtils.NetworkClass.Wifi);

    }

    /**
     * The context is cast to AppCompatActivity for the dialog, so when Wi-Fi is required this view
     * must be hosted directly by such an activity.
     */
    protected void startDownload() {
        if (!isWifiRequirementMet()) {
            WifiDownloadDialogs.showDownloadOverWifiDialog((AppCompatActivity) getContext(),
                    startDownloadCallback, waitWifiCallback);
        } else {
            startDownloadCallback.callback();
        }
    }

    /**
     * Hook for free items when a rewarded video can be shown; it is empty here, so in this class
     * that click does nothing.
     */
    protected void onPurchaseRequested() {
    }

    /**
     * Root must contain apply_free. themeName is used only for the installed check. onRetry is
     * invoked on errors that were not user cancels while a network is online. fragment is compared
     * with the top screen for finish analytics.
     */
    public void setUp(View root,
                      final PurchasableItem item,
                      final String packageName,
                      final String themeName,
                      final ActionCallback onCompletion,
                      final ActionCallback onApply,
                      final OnClickListener onRetry, final Fragment fragment,
                      final ActionableStringPayload payload) {

        applyFreeButton = root.findViewById(R.id.apply_free);
        applyFreeButton.setVisibility(GONE);
        this.iapItem = item;
        this.fragment = fragment;
        this.packageName = packageName;
        this.payload = payload;
        this.progressText = getContext().getString(R.string.download_theme_progress_downloading);
        applyCallback = onApply;
        completionCallback = onCompletion;

        // Hide everything first; the installed, queue or handler branch below then decides what
        // becomes visible.
        percentText.setVisibility(INVISIBLE);
        downloadingText.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
        progressBar.setIndeterminate(true);
        cancelButton.setVisibility(INVISIBLE);
        // Marks the attempt as user-cancelled before asking the service to stop, so the
        // download_error that follows skips the retry.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelled = true;
                DownloadPackageService.doCancelDownload(getContext(), packageName);
            }
        });

        getFreeView.setVisibility(INVISIBLE);
        setErrorState(false);

        if (getFreeView instanceof TextView) {
            ((TextView) getFreeView).setAllCaps(true);
        }

        // Order of checks: purchased or unlocked items download directly. Free items show a
        // rewarded video when possible and otherwise download. Paid items ask for a purchase and
        // download only on a true result.
        purchaseListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick " + item.getState());
                if (!item.isPurchased() && !item.isUnlocked()) {
                    if (item.isFree()) {
                        if (canShowRewardedVideo()) {
                            onPurchaseRequested();
                        } else {
                            startDownload();
                        }
                    } else {
                        // A false return means no purchase flow was started, and it is handled the
                        // same way as a declined result.
                        if (!item.doAskForPurchase(new Callback2<Boolean>() {
                            @Override
                            public void onResult(Boolean arg) {
                                if (arg) {
                                    // Marking the item purchased before the download means a later
                                    // click takes the direct download branch.
                                    item.setPurchased(true);
                                    startDownload();
                                } else {
                                    item.doOnFailPurchase();
                                }
                            }
                        })) {
                            item.doOnFailPurchase();
                        }
                    }
                } else {
                    startDownload();
                }
            }
        };

        applyFreeButton.setVisibility(INVISIBLE);
        onPrepareViews();
        // applyCallback is called without a null check, so onApply must be non-null whenever the
        // apply button can be clicked.
        applyListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "apply " + packageName);
                applyCallback.callback();
                Analytics.sendEvent("DownloadedThemes", "ClickApply", null);
            }
        };

        applyFreeButton.setOnClickListener(applyListener);

        // An installed theme goes straight to the apply state, and no new state handler is created
        // for it.
        if (ThemeDiskManager.isThemeInstalled(getContext(), packageName, themeName)) {
            Log.d(TAG, "setUpForPackage " + packageName + " already exists ");
            showInstalled();
            if (stateHandler != null) {
                stateHandler.unregister(getContext());
            }
        } else {
            Log.d(TAG, "setUpForPackage " + packageName + " doesn't exist ");
            // The persisted queue tells whether an earlier download was left idle or waiting for
            // Wi-Fi. A missing request and the idle state both show get-free; any other state
            // leaves the widgets hidden until the handler reports a status.
            DownloadQueue.DownloadRequest
                    request =
                    DownloadQueue.read(getContext()).getRequest(packageName, "");
            Log.d(TAG, "request " + request);
            if (request == null) {
                showGetFree();
            } else if (request.getState().equals(DownloadQueue.DownloadRequest.State.idle)) {
                showGetFree();
            } else if (request.getState()
                    .equals(DownloadQueue.DownloadRequest.State.pending_wifi)) {
                showWaitingForWifi(getResources()
                        .getString(R.string.download_waiting_for_wifi));
            }
            // One handler per view. A later setUp reuses the existing one, which keeps the
            // packageName, fragment and onRetry captured by the first call.
            if (stateHandler == null) {
                stateHandler =
                        new DownloadPackageService.DownloadStateHandler(getContext(), packageName,
                                new Callback2<Bundle>() {
                                    @Override
                                    public void onResult(Bundle bundle) {
                                        String
                                                status =
                                                bundle.getString(
                                                        "package_status");
                                        // duplicate suppresses the top-screen analytics request on
                                        // download_success and zip_success.
                                        boolean
                                                duplicate =
                                                bundle.getBoolean(
                                                        "package_duplicate",
                                                        false);
                                        Log.d(TAG, "received status " + status + " for "
                                                + packageName + " ref " + this);
                                        // Statuses not listed in this switch are ignored.
                                        switch (status) {
                                            case "download_started":
                                                // download_started reuses the waiting layout with
                                                // null text, so the label shows progressText over an
                                                // indeterminate bar.
                                                showWaitingForWifi(null);
                                                break;
                                            // Each progress bundle switches to the determinate
                                            // bar. For example, package_progress 42 shows "42%"
                                            // and sets the bar to 42.
                                            case "download_progress":
                                                int
                                                        progress =
                                                        bundle.getInt(
                                                                "package_progress");
                                                showProgress(progress);
                                                cancelButton.setVisibility(VISIBLE);
                                                getFreeView.setVisibility(INVISIBLE);
                                                setErrorState(false);

                                                if ("download_started".equals(downloadState)) {
                                                    downloadState = "download_progress";
                                                } else {
                                                    downloadState = "download_progress";
                                                }
                                                break;
                                            // The handler is unregistered first so no later status
                                            // changes this view, and the get-free control comes
                                            // back for another attempt.
                                            case "download_error":
                                                stateHandler.unregister(getContext());
                                                percentText.setVisibility(INVISIBLE);
                                                downloadingText.setVisibility(INVISIBLE);
                                                progressBar.setVisibility(INVISIBLE);
                                                cancelButton.setVisibility(INVISIBLE);
                                                getFreeView.setVisibility(VISIBLE);
                                                setErrorState(true);
                                                applyFreeButton.setVisibility(INVISIBLE);
                                                Log.d(TAG, "ERROR " + cancelled);
                                                // Retry only for failures the user did not cause and
                                                // only while online. A cancelled or offline failure
                                                // waits for a manual click.
                                                if (!cancelled && NetworkUtils.isOnline(
                                                        getContext())) {
                                                    if (onRetry != null) {
                                                        onRetry.onClick(DownloadProgressView.this);
                                                    }
                                                }
                                                // Error details are handled after the UI is reset
                                                // and after any retry listener has run.
                                                handleError(bundle);
                                                break;
                                            case "download_success":
                                                // A success bundle without package_progress shows a
                                                // fixed 90% until zip_success switches the view to
                                                // the installed state.
                                                if (bundle.containsKey(
                                                        "package_progress")) {
                                                    showProgress(bundle.getInt(
                                                            "package_progress"));
                                                } else {
                                                    showProgress(90);
                                                }

                                                // Cancel stays visible because the theme is not
                                                // installed yet; only zip_success moves the view to
                                                // the apply state.
                                                cancelButton.setVisibility(VISIBLE);
                                                getFreeView.setVisibility(INVISIBLE);
                                                setErrorState(false);
                                                if (!duplicate) {
                                                    // Asks the fragment stack for the current top
                                                    // screen. The reply decides whether the finish is
                                                    // logged as inside or outside the screen, by
                                                    // comparing it with the fragment passed to setUp.
                                                    GlobalEventBus.getBus()
                                                            .post(new FragmentStackManager.TopScreenRequest(
                                                                    new Callback2<Screen>() {
                                                                        @Override
                                                                        public void onResult(
                                                                                Screen screen) {
                                                                            if (screen == null) {
                                                                                Log.d(TAG,
                                                                                        "no top screen");
                                                                            } else {
                                                                                if (fragment.equals(
                                                                                        screen.getFragment())) {
                                                                                    Log.d(TAG,
                                                                                            "We are on Top");

                                                                                    Analytics.sendEvent(
                                                                                            "DownloadedThemes",
                                                                                            "DownloadFinishedInScreen",
                                                                                            packageName);
                                                                                } else {
                                                                                    Log.d(TAG,
                                                                                            "We are not on Top");
                                                                                    Analytics.sendEvent(
                                                                                            "DownloadedThemes",
                                                                                            "DownloadFinishedOutsideScreen",
                                                                                            packageName);
                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                            ));
                                                }
                                                break;
                                            // Unzip is done: stop listening, log the same inside
                                            // or outside event unless duplicate, then show the
                                            // apply button.
                                            case "zip_success":
                                                stateHandler.unregister(getContext());
                                                if (!duplicate) {
                                                    GlobalEventBus.getBus()
                                                            .post(new FragmentStackManager.TopScreenRequest(
                                                                    new Callback2<Screen>() {
                                                                        @Override
                                                                        public void onResult(
                                                                                Screen screen) {
                                                                            if (screen == null) {
                                                                                Log.d(TAG,
                                                                                        "no top screen");
                                                                            } else {
                                                                                if (fragment.equals(
                                                                                        screen.getFragment())) {
                                                                                    Log.d(TAG,
                                                                                            "We are on Top");
                                                                                    Analytics.sendEvent(
                                                                                            "DownloadedThemes",
                                                                                            "DownloadFinishedInScreen",
                                                                                            packageName);
                                                                                } else {
                                                                                    Log.d(TAG,
                                                                                            "We are not on Top");
                                                                                    Analytics.sendEvent(
                                                                                            "DownloadedThemes",
                                                                                            "DownloadFinishedOutsideScreen",
                                                                                            packageName);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                            ));
                                                }
                                                showInstalled();
                                                break;
                                            // The service has no download for this package, so the
                                            // view goes back to offering get-free.
                                            case "no_download":
                                                stateHandler.unregister(getContext());
                                                showGetFree();
                                                break;
                                        }
                                    }
                                });
            }
        }
    }

    /**
     * Hook for subclasses to style the error or normal look; it is empty here. showGetFree and the
     * error branch pass true, and the other states pass false.
     */
    protected void setErrorState(boolean errorState) {

    }

    /**
     * Reads a PackageDownloadResult from key_download_result. Only when its error is a
     * PackageDownloadError does it open the store page for packageName through Navigator. A
     * missing or other-typed result, or a null error, is only logged.
     */
    private void handleError(Bundle bundle) {
        Serializable payload = bundle.getSerializable("key_download_result");
        if (payload == null || !(payload instanceof PackageDownloadResult)) {
            Log.w(TAG, "Missing result. Skip error handling.");
        } else {
            PackageDownloadResult result = (PackageDownloadResult) payload;
            if (result.error == null) {
                Log.w(TAG, "Unknown error. Skip error handling.");
            }
            if (result.error instanceof PackageDownloadError) {
                Uri uri = Navigator.buildStoreUri(packageName, null);
                Navigator.openUri(getContext(), uri, "DownloadProgressView");
            }
        }

    }

    /**
     * Apply-only state. Each time it is shown it posts a PackageAddedEvent for packageName on the
     * global bus, including from setUp when the theme is already installed.
     */
    protected void showInstalled() {
        percentText.setVisibility(INVISIBLE);
        downloadingText.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
        cancelButton.setVisibility(INVISIBLE);
        getFreeView.setVisibility(INVISIBLE);
        setErrorState(false);
        applyFreeButton.setVisibility(VISIBLE);
        GlobalEventBus.getBus().post(new ApkStatusListener.PackageAddedEvent(packageName));
        if (stateHandler != null) {
            stateHandler.unregister(getContext());
        }
    }

    /**
     * Binds purchaseListener again each time, so a click goes to the listener built by the latest
     * setUp.
     */
    protected void showGetFree() {
        percentText.setVisibility(INVISIBLE);
        downloadingText.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
        cancelButton.setVisibility(INVISIBLE);
        getFreeView.setVisibility(VISIBLE);
        getFreeView.setOnClickListener(purchaseListener);
        setErrorState(true);
    }

    /**
     * Determinate state. progress is shown as text, for example 7 becomes "7%", and is passed
     * unchanged to the bar.
     */
    protected void showProgress(int progress) {
        downloadingText.setVisibility(VISIBLE);
        downloadingText.setText(progressText);
        percentText.setVisibility(VISIBLE);
        percentText.setText(String.valueOf(String.valueOf(progress) + "%"));


        progressBar.setVisibility(VISIBLE);
        progressBar.setIndeterminate(false);

        progressBar.setProgress(progress);
    }

    /**
     * Indeterminate waiting state, used for queued Wi-Fi downloads and for download_started. It
     * shows text when one is given and otherwise progressText.
     */
    protected void showWaitingForWifi(String text) {
        downloadingText.setVisibility(VISIBLE);
        percentText.setVisibility(INVISIBLE);
        downloadingText.setText(progressText);

        progressBar.setVisibility(VISIBLE);
        progressBar.setIndeterminate(true);

        cancelButton.setVisibility(VISIBLE);
        getFreeView.setVisibility(INVISIBLE);
        setErrorState(false);
        downloadState = "download_started";
        if (text != null) {
            downloadingText.setText(text);
        } else {
            downloadingText.setText(progressText);
        }
    }

}
