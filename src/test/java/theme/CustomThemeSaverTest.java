/*
 * Drives the CustomThemeManager singleton through the editor's steps without the editor: a picked
 * PNG as background, a key style, a font, then a save with a screenshot. One test reads the saved
 * folder's resources.json and checks the files in it. The other finds the theme among the disk
 * manager's custom themes, selects it through ThemeManager, and checks the current theme's font
 * and background. editAndSave clears the singleton first, because its state stays in place between
 * tests.
 */
package theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.google.gson.Gson;
import com.privolor.data.theme.BaseThemeResource;
import com.privolor.data.theme.ColorThemeResource;
import com.privolor.data.theme.StringThemeResource;
import com.privolor.data.theme.ThemeResourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.settings.ThemeDiskManager;
import app.settings.ThemeManager;
import app.settings.ThemeManager2;
import app.theme.ThemeApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomThemeSaverTest {

    /** Edits a custom theme as the editor's steps do (background image, keys, font) and saves it. */
    private static ThemeApp editAndSave(Context context) throws Exception {
        // A 68×50 green PNG in the cache dir stands for the file the user picks.
        File picked = new File(context.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(68, 50, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CustomThemeManager manager = CustomThemeManager.getInstance();
        // Clearing and then applying the default theme gives each test the same starting point.
        manager.clearTheme();
        manager.applyDefaultTheme(context);
        manager.setBackground(context, Uri.fromFile(picked));
        // Takes index 2 of the shape and border id arrays. Both colours carry 0x80 alpha, and that
        // alpha is saved unchanged.
        manager.applyKeyStyle(context, KeyBackgroundRenderer.shapeDrawableIds[2],
                KeyBackgroundRenderer.borderDrawableIds[2], "#80F44336", "#809C27B0", true);
        manager.applyFont(context, "Pacifico.ttf", "#FF9800", true);

        Bitmap screenshot = Bitmap.createBitmap(54, 40, Bitmap.Config.ARGB_8888);
        screenshot.eraseColor(Color.BLUE);
        ThemeApp theme = manager.getTheme(context);
        // blockingFirst() waits for the save's first emission, the saved package name, which must
        // equal the edited theme's.
        assertEquals(theme.packageName, manager.saveCurrentTheme(false, screenshot).blockingFirst());
        return theme;
    }

    @Test
    public void savedThemeFolderHoldsChosenColoursFontAndPreview() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ThemeApp theme = editAndSave(context);

        File dir = ThemeDiskManager.getThemeFile(context, "customThemes/", theme);
        ThemeResourceFile saved;
        try (FileReader reader = new FileReader(new File(dir, "resources.json"))) {
            saved = new Gson().fromJson(reader, ThemeResourceFile.class);
        }
        HashMap<String, BaseThemeResource> values = saved.getMap();
        assertEquals(theme.shortName, saved.shortName);
        assertEquals(Color.parseColor("#FF9800"), ((ColorThemeResource) values.get("keyTextColor")).intValue());
        // "#80F44336" is read as ARGB, giving 0x80F44336 with its alpha kept.
        assertEquals(0x80F44336, ((ColorThemeResource) values.get("color_key_bottom_layer")).intValue());
        assertEquals(0x809C27B0, ((ColorThemeResource) values.get("color_key_top_layer")).intValue());
        assertEquals("Pacifico.ttf", ((StringThemeResource) values.get("font")).value);
        assertTrue(new File(dir, "preview_img.jpg").length() > 0);
        assertTrue(new File(dir, "background.jpg").length() > 0);
    }

    @Test
    public void appliedCustomThemeBecomesTheSelectedTheme() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ThemeApp edited = editAndSave(context);

        ThemeApp listed = null;
        // Keeps the last match; with no match listed stays null and the assertion below fails.
        for (ThemeApp theme : ThemeDiskManager.getInstance().getCustomThemes(context)) {
            if (theme.packageName.equals(edited.packageName)) {
                listed = theme;
            }
        }
        assertNotNull(listed);
        // ThemeManager2 is initialised with the context before the theme is selected.
        ThemeManager2.getInstance().init(context);
        ThemeManager.getInstance(context).selectTheme(listed);

        ThemeApp current = ThemeManager.getInstance(context).getCurrentTheme();
        assertEquals(edited.packageName, current.packageName);
        assertTrue(current.isSelected(context));
        assertEquals("Pacifico.ttf", current.getThemeResources().themeFont.value);
        Bitmap background = ((BitmapDrawable) current.getKeyboardBackground()).getBitmap();
        // Samples the centre pixel of the background bitmap.
        int pixel = background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
        // The background is saved as a jpg, so the picked green comes back only nearly exact.
        assertTrue(Color.green(pixel) > 240 && Color.red(pixel) < 16 && Color.blue(pixel) < 16);
    }
}
