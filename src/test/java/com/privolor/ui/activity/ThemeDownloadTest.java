/*
 * Runs a theme through the app starting from its detail screen. With THEMES_FROM_LOCAL_DISK on,
 * the download button (after the locked theme's video) opens DownloadKeyboardDialog, and the files
 * land under downloadedThemes/PACKAGE, where Saved and ThemeManager pick them up. Every test
 * starts with the keyboard enabled and the app launched, and the flag is turned off again after
 * each test. One test stops the server to force the error state. Another drives a
 * DownloadProgressView directly, with a shadowed mobile network first and then Wi-Fi.
 */
package com.privolor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.privolor.data.PackageName;
import com.privolor.feature.Config;
import com.privolor.iap.PurchasableItem;
import com.privolor.keyboard.R;
import com.privolor.navigation.Screen;
import com.privolor.ui.fragment.BaseDetailFragment;
import com.privolor.ui.view.DownloadProgressView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.navigation.Navigator;
import app.settings.ThemeManager;
import app.util.Callback2;

/**
 * A theme's way from the stub server to the keyboard: the detail carousel downloads it through
 * DownloadPackageService, its Apply leads to Saved, which lists it, and a tap there selects it;
 * errors and Wi-Fi waits.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest extends AppFromStart {

    @Before
    public void setUp() {
        // The keyboard is enabled and the flag set before launch, so the app runs under the flag
        // from its start.
        enableKeyboard(true);
        // the remote setting under which the carousel downloads themes into the app
        Config.THEMES_FROM_LOCAL_DISK.setEnabled(true);
        launch(true);
    }

    @After
    public void tearDown() {
        // Turning the flag off after each test keeps it from reaching other test classes in the
        // process.
        Config.THEMES_FROM_LOCAL_DISK.setEnabled(false);
    }

    private void openDetail() {
        // Opens PACKAGE's detail screen directly through Navigator, so the test needs no list to
        // reach it.
        Navigator.openDetailScreen(activity, PACKAGE, BaseDetailFragment.DetailSource.NEW, 0, "new", false);
        waitFor(() -> false, 3);
        assertEquals(Screen.DetailTheme, activity.fragmentStackManager.getTopScreen());
    }

    @Test
    public void downloadedThemeIsListedInSavedAndApplied() {
        openDetail();
        tapDownload();
        // Completion is detected by the toast's text, polled for up to 30.
        assertTrue(waitFor(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()), 30));
        File themeDir = new File(activity.getFilesDir(), "downloadedThemes/" + PACKAGE);
        assertTrue(new File(themeDir, "resources.json").isFile());
        // A preview of non-zero length shows the image's bytes were written, not only the file
        // created.
        assertTrue(new File(themeDir, "preview_img.png").length() > 0);

        // Apply on the now installed theme lands on Saved
        activity.findViewById(R.id.wallpaper_download).performClick();
        waitFor(() -> false, 3);
        // The same wallpaper_download button now acts as Apply, and it must lead to Saved.
        assertEquals(Screen.Saved, activity.fragmentStackManager.getTopScreen());
        // The tile is found by the short name neon_night, while the selection is checked by
        // package name.
        savedTile("neon_night").performClick();
        waitFor(() -> PACKAGE.equals(ThemeManager.getInstance(activity).getSelectedThemePackage()), 5);
        assertEquals(PACKAGE, ThemeManager.getInstance(activity).getCurrentTheme().packageName);
    }

    @Test
    public void serverErrorShowsOnTheDownload() {
        openDetail();
        // Stopping the shared server after the detail screen has opened makes the download's
        // request fail.
        server.stop();
        tapDownload();
        // The dialog's error view and its retry button must both be shown, and no theme folder may
        // be left behind.
        assertTrue(waitFor(() -> downloadDialog().findViewById(R.id.download_progress_error).isShown(), 30));
        assertTrue(downloadDialog().findViewById(R.id.download_progress_retry).isShown());
        assertFalse(new File(activity.getFilesDir(), "downloadedThemes/" + PACKAGE).exists());
    }

    /** The detail's download button; the theme is locked, so its video is watched first. */
    private void tapDownload() {
        // After the click and a short wait, watchVideo acts on the detail fragment. The test then
        // waits up to 10 for DownloadKeyboardDialog among the detail's child fragments.
        activity.findViewById(R.id.wallpaper_download).performClick();
        waitFor(() -> false, 1);
        Fragment detail = activity.fragmentStackManager.getTopScreen().getFragment();
        MainActivityTest.watchVideo(detail);
        assertTrue(waitFor(() -> detail.getChildFragmentManager().findFragmentByTag("DownloadKeyboardDialog") != null, 10));
    }

    private View downloadDialog() {
        // Looks the dialog up by tag on each call, so every poll sees the current fragment; if no
        // fragment has that tag, requireView is called on null and throws a NullPointerException.
        return ((DialogFragment) activity.fragmentStackManager.getTopScreen().getFragment()
                .getChildFragmentManager().findFragmentByTag("DownloadKeyboardDialog")).requireView();
    }

    /** The detail page's DownloadProgressView, for a free theme, on mobile data and then Wi-Fi. */
    @Test
    public void downloadWaitsOnMobileDataAndResumesOnWifi() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The active network is mobile LTE, so a download limited to Wi-Fi has to wait.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        DownloadProgressView button = new DownloadProgressView(activity, null);
        // A PurchasableItem whose doAskForPurchase returns false and whose failure handler does
        // nothing, standing for a theme with no purchase.
        PurchasableItem freeTheme = new PurchasableItem(activity, 0, PackageName.from(PACKAGE)) {
            public boolean doAskForPurchase(Callback2<Boolean> afterDeclineCallback) {
                return false;
            }

            public void doOnFailPurchase() {
            }
        };
        // The button is set up as its own host, with the free item, PACKAGE, the short name and
        // the fragment on top of the stack.
        button.setUp(button, freeTheme, PACKAGE, "neon_night", null, null, null,
                activity.fragmentStackManager.getTopScreen().getFragment(), null);
        // getFreeView's click opens the Wi-Fi-only dialog. Checking the box and proceeding must
        // leave the button waiting for Wi-Fi, with nothing downloaded yet.
        button.getFreeView.performClick();
        Dialog wifiOnly = ShadowDialog.getLatestDialog();
        ((CheckBox) wifiOnly.findViewById(R.id.checkDownloadUsingWifiOnly)).setChecked(true);
        wifiOnly.findViewById(R.id.btnProceed).performClick();
        waitFor(() -> false, 3);
        assertEquals(activity.getString(R.string.download_waiting_for_wifi), button.downloadingText.getText().toString());
        assertFalse(new File(activity.getFilesDir(), "downloadedThemes/" + PACKAGE).exists());

        // The active network becomes Wi-Fi, and the Wi-Fi state-change broadcast carries it as
        // EXTRA_NETWORK_INFO, which is what resumes the waiting download.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        activity.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE").putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // applyFreeButton turning visible marks the end of the download, after which
        // resources.json must exist.
        assertTrue(waitFor(() -> button.applyFreeButton.getVisibility() == View.VISIBLE, 30));
        assertTrue(new File(activity.getFilesDir(), "downloadedThemes/" + PACKAGE + "/resources.json").isFile());
    }
}
