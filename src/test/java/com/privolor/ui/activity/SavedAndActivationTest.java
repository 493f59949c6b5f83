/*
 * Drives the app from its start through AppFromStart's enableKeyboard, launch and savedTile
 * helpers, and checks two things: that theme choices made on the Saved tab reach the keyboard and
 * ThemeManager, and that first-run activation sends the user to the system input settings. Each
 * test sets the keyboard's enabled state before launch. It then acts through real views and reads
 * the result back from a fresh keyboard service's view, from ThemeManager or from the files
 * directory. openSaved must run after launch, since it drives the bottom navigation of the
 * launched activity.
 */
package com.privolor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.ui.activity.EnableKeyboardActivity;
import com.privolor.navigation.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.settings.ThemeManager;
import config.AppConfig;
import stubserver.StubServer;

/**
 * The Saved screen's themes (picking, installed theme packages, custom ones) and the first run's
 * keyboard activation.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedAndActivationTest extends AppFromStart {

    /**
     * Switches to Saved through the bottom navigation and asserts that it became the top screen.
     * The wait's condition never holds, so the wait only gives the navigation time to run.
     */
    private void openSaved() {
        activity.getBottomNavigation().setSelectedItemId(R.id.bottom_nav_saved);
        waitFor(() -> false, 3);
        assertEquals(Screen.Saved, activity.fragmentStackManager.getTopScreen());
    }

    /** Two picks in a row: the keyboard's view draws the second (its key font colour). */
    @Test
    public void secondPickInSavedIsTheOneTheKeyboardDraws() {
        // enableKeyboard and launch come before openSaved, which needs the launched activity.
        enableKeyboard(true);
        launch(true);
        openSaved();
        // The built-in white theme is picked first, so the second pick has to replace an earlier
        // selection rather than fill an empty one.
        savedTile(AppConfig.BUILT_IN_PACKAGE_PREFIX + ".white").performClick();
        waitFor(() -> false, 3);
        // The default theme package is picked last, and its font colour is the one the keyboard is
        // expected to draw.
        savedTile(AppConfig.DEFAULT_THEME_PACKAGE).performClick();
        waitFor(() -> false, 3);

        // A newly created LatinIME service builds its own input view, so the colour read below
        // comes from the stored selection and not from anything the activity holds.
        View keyboard = Robolectric.buildService(LatinIME.class).create().get().onCreateInputView();
        // fontColor is read by reflection from the keyboard view, so the field the view draws with
        // is compared directly with theme1_font_color.
        int fontColor = ReflectionHelpers.getField(keyboard.findViewById(R.id.woke_keyboard_view), "fontColor");
        assertEquals(context.getColor(R.color.theme1_font_color), fontColor);
    }

    /**
     * A theme package the store installs (then PACKAGE_ADDED) shows in Saved; a tap downloads
     * its resources from the server and selects it.
     */
    @Test
    public void installedThemePackageIsSelectedFromSaved() {
        enableKeyboard(true);
        launch(true);
        openSaved();
        // The shadow package manager gets a package named PACKAGE and records it as changed, so it
        // is reported both by a changed-packages query and by the broadcast below.
        PackageInfo installed = new PackageInfo();
        installed.packageName = PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(installed);
        shadowOf(context.getPackageManager()).addChangedPackage(0, PACKAGE);
        // PACKAGE_ADDED with a package: URI is the broadcast after which Saved is expected to show
        // a tile for the theme.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE)));
        waitFor(() -> false, 2);

        // The tile is found by the theme's short name. The click starts a download from the stub
        // server, so the selection is polled for up to 30 before it is asserted.
        savedTile("neon_night").performClick();
        assertTrue(waitFor(() -> PACKAGE.equals(ThemeManager.getInstance(context).getSelectedThemePackage()), 30));
        // resources.json under downloadedThemes/PACKAGE shows that the theme was written to disk,
        // and fromFile confirms that the current theme is loaded from there.
        assertTrue(new File(context.getFilesDir(), "downloadedThemes/" + PACKAGE + "/resources.json").isFile());
        assertTrue(ThemeManager.getInstance(context).getCurrentTheme().fromFile());
    }

    /** A custom theme as the theme editor saves it: its folder under files/customThemes. */
    @Test
    public void deletingCustomThemeRemovesItsFolder() throws Exception {
        // The folder name and the shortName inside resources.json share the same digits, and the
        // Saved tile is looked up by shortName.
        File folder = new File(context.getFilesDir(), "customThemes/CustomTheme_1700000000000");
        folder.mkdirs();
        Files.write(new File(folder, "resources.json").toPath(),
                "{\"packageName\":\"CustomTheme_1700000000000\",\"shortName\":\"1700000000000\"}"
                        .getBytes(StandardCharsets.UTF_8));
        // A real preview image is copied from the stub server's data directory, so the tile has an
        // image to load.
        Files.copy(StubServer.defaultDataDir().resolve("themes/neon_night/package/preview_img.png"),
                new File(folder, "preview_img.png").toPath());
        // The folder exists before launch, so Saved can list it the first time it is shown.
        enableKeyboard(true);
        launch(true);
        openSaved();

        // The tile's own delete button opens a confirmation dialog, and its positive button
        // carries out the deletion.
        savedTile("1700000000000").findViewById(R.id.local_theme_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> false, 2);
        // Both the folder on disk and the tile must be gone; savedTile returns null once no tile
        // carries that name.
        assertFalse(folder.exists());
        assertNull(savedTile("1700000000000"));
    }

    @Test
    public void activationSendsToInputSettingsAndMovesOnOnceEnabled() {
        // An empty list of enabled input methods means the keyboard is not enabled, and
        // launch(false) then lands on Activation.
        shadowOf(context.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(new ArrayList<>());
        launch(false);
        assertEquals(Screen.Activation, activity.fragmentStackManager.getTopScreen());

        activity.findViewById(R.id.btnStep).performClick();
        waitFor(() -> false, 3);
        List<String> started = new ArrayList<>();
        // Drains every started intent, recording each by its component's class name or, for an
        // intent with no component, by its action. This lets both the settings action and
        // EnableKeyboardActivity be found in one list.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        assertTrue(started.contains(Settings.ACTION_INPUT_METHOD_SETTINGS));
        assertTrue(started.contains(EnableKeyboardActivity.class.getName()));
        // Pausing and stopping the controller stands for leaving the app while the system settings
        // are open.
        controller.pause().stop();

        // The keyboard's state is changed between stop and restart; on return, btnStep must show
        // the step-two title formatted with the app name.
        enableKeyboard(false);
        // back in the app from the settings
        controller.restart().start().resume();
        waitFor(() -> false, 2);
        TextView step = activity.findViewById(R.id.btnStep);
        assertEquals(activity.getString(R.string.setup_step2_title, activity.getString(R.string.app_name)),
                step.getText().toString());

        // After enableKeyboard(true), a pause and resume must move the app on to Home, which is
        // polled for up to 20.
        enableKeyboard(true);
        controller.pause().resume();
        waitFor(() -> activity.fragmentStackManager.getTopScreen() == Screen.Home, 20);
        assertEquals(Screen.Home, activity.fragmentStackManager.getTopScreen());
    }
}
