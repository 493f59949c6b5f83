package com.privolor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.keyboard.ui.activity.EnableKeyboardActivity;
import com.privolor.navigation.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The Saved screen's custom themes and the first run's keyboard activation.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedAndActivationTest extends AppFromStart {

    private void openSaved() {
        activity.getBottomNavigation().setSelectedItemId(R.id.bottom_nav_saved);
        waitFor(() -> false, 3);
        assertEquals(Screen.Saved, activity.fragmentStackManager.getTopScreen());
    }

    /** A custom theme as the theme editor saves it: its folder under files/customThemes. */
    @Test
    public void deletingCustomThemeRemovesItsFolder() throws Exception {
        File folder = new File(context.getFilesDir(), "customThemes/CustomTheme_1700000000000");
        folder.mkdirs();
        Files.write(new File(folder, "resources.json").toPath(),
                "{\"packageName\":\"CustomTheme_1700000000000\",\"shortName\":\"1700000000000\"}"
                        .getBytes(StandardCharsets.UTF_8));
        Files.copy(StubServer.defaultDataDir().resolve("themes/neon_night/package/preview_img.png"),
                new File(folder, "preview_img.png").toPath());
        enableKeyboard(true);
        launch(true);
        openSaved();

        savedTile("1700000000000").findViewById(R.id.local_theme_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> false, 2);
        assertFalse(folder.exists());
        assertNull(savedTile("1700000000000"));
    }

    @Test
    public void activationSendsToInputSettingsAndMovesOnOnceEnabled() {
        shadowOf(context.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(new ArrayList<>());
        launch(false);
        assertEquals(Screen.Activation, activity.fragmentStackManager.getTopScreen());

        activity.findViewById(R.id.btnStep).performClick();
        waitFor(() -> false, 3);
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        assertTrue(started.contains(Settings.ACTION_INPUT_METHOD_SETTINGS));
        assertTrue(started.contains(EnableKeyboardActivity.class.getName()));
        controller.pause().stop();

        enableKeyboard(false);
        // back in the app from the settings
        controller.restart().start().resume();
        waitFor(() -> false, 2);
        TextView step = activity.findViewById(R.id.btnStep);
        assertEquals(activity.getString(R.string.setup_step2_title, activity.getString(R.string.app_name)),
                step.getText().toString());

        enableKeyboard(true);
        controller.pause().resume();
        waitFor(() -> activity.fragmentStackManager.getTopScreen() == Screen.Home, 20);
        assertEquals(Screen.Home, activity.fragmentStackManager.getTopScreen());
    }
}
