package com.privolor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.feature.Config;
import com.privolor.inappcontent.DownloadPackageService;
import com.privolor.keyboard.R;
import com.privolor.navigation.Screen;
import com.privolor.statistics.UserActivity;
import com.privolor.ui.fragment.BaseDetailFragment;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.navigation.Navigator;
import app.settings.ThemeManager;
import config.AppConfig;
import config.ServerUrl;
import stubserver.StubServer;

/**
 * A theme's way from the stub server to the keyboard: the detail carousel downloads it through
 * DownloadPackageService, Saved lists it and a tap there selects it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {
    static final String PACKAGE = "com.privolor.keyboard.theme.neon_night";
    private StubServer server;
    private MainActivity activity;
    private ServiceController<DownloadPackageService> service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        Application context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(context).grantPermissions("android.permission.READ_CONTACTS");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AppConfig.KEY_ACTIVATION_FINISHED, true).apply();
        UserActivity.getInstance(context).setSeenTrialFullscreen(true);
        enableKeyboard(context);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this process
        }
        // the remote setting that makes the carousel download themes into the app
        Config.THEMES_FROM_LOCAL_DISK.setEnabled(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> false, 20);
    }

    @After
    public void tearDown() {
        Config.THEMES_FROM_LOCAL_DISK.setEnabled(false);
        System.clearProperty(ServerUrl.PROPERTY);
        server.stop();
    }

    /** The keyboard enabled and picked in the system settings. */
    static void enableKeyboard(Application context) {
        String ime = "com.privolor.keyboard.inputmethod.latin.LatinIME";
        shadowOf(context.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(context.getPackageName(), ime, "Keyboard", null)));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                context.getPackageName() + "/" + ime);
    }

    /** Runs the main looper, and the service as the system starts it, until done or seconds pass. */
    private boolean waitFor(BooleanSupplier done, int seconds) {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(DownloadPackageService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }

    private TextView openDetailAndTapButton() {
        Navigator.openDetailScreen(activity, PACKAGE, BaseDetailFragment.DetailSource.NEW, 0, "new", false);
        waitFor(() -> false, 3);
        assertEquals(Screen.DetailTheme, activity.fragmentStackManager.getTopScreen());
        TextView button = activity.findViewById(R.id.wallpaper_download);
        button.performClick();
        return button;
    }

    @Test
    public void downloadedThemeIsListedInSavedAndApplied() {
        TextView button = openDetailAndTapButton();
        File themeDir = new File(activity.getFilesDir(), "downloadedThemes/" + PACKAGE);
        assertTrue(waitFor(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()), 30));
        assertTrue(new File(themeDir, "resources.json").isFile());
        assertTrue(new File(themeDir, "preview_img.png").length() > 0);

        activity.getBottomNavigation().setSelectedItemId(R.id.bottom_nav_saved);
        waitFor(() -> false, 3);
        assertEquals(Screen.Saved, activity.fragmentStackManager.getTopScreen());
        View tile = savedTile("neon_night");
        tile.performClick();
        waitFor(() -> PACKAGE.equals(ThemeManager.getInstance(activity).getSelectedThemePackage()), 5);
        assertEquals(PACKAGE, ThemeManager.getInstance(activity).getCurrentTheme().packageName);
    }

    /** The Saved grid's tile showing the name, scrolled into view. */
    View savedTile(String name) {
        RecyclerView grid = activity.findViewById(R.id.local_recycler_themes);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            TextView text = holder.itemView.findViewById(R.id.local_theme_name);
            if (name.contentEquals(text.getText())) {
                return holder.itemView;
            }
        }
        throw new AssertionError(name + " is not listed in Saved");
    }
}
