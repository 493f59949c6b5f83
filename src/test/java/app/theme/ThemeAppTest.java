/*
 * Builds a downloaded theme folder by hand, a resources.json plus two PNG files, then checks that
 * ThemeDiskManager lists it and that loading it fills the theme's resource dictionary, its
 * preferences and its drawables. Files absent from the folder come back as null or false.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.privolor.data.theme.ThemeResourceDict;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.ThemeDiskManager;

@RunWith(RobolectricTestRunner.class)
public class ThemeAppTest {

    /**
     * Writes a 24x12 bitmap of one solid colour as a PNG at full quality.
     */
    private static void writePng(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void downloadedThemeFolderLoadsColoursAndDrawables() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The folder name is the theme's package name, which the listed theme reports back as
        // packageName.
        File dir = new File(context.getFilesDir(), "downloadedThemes/com.privolor.keyboard.theme.neon");
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "resources.json"))) {
            // Two colours given as ARGB hex and one font file name, the resources the assertions
            // below read.
            writer.write("{\"shortName\":\"neon\",\"colors\":["
                    + "{\"resourceName\":\"keyTextColor\",\"value\":\"#FF112233\"},"
                    + "{\"resourceName\":\"font_color\",\"value\":\"#FF445566\"}],"
                    + "\"strings\":[{\"resourceName\":\"font\",\"value\":\"Lato-Regular.ttf\"}]}");
        }
        writePng(new File(dir, "background.png"), Color.RED);
        writePng(new File(dir, "preview_img.png"), Color.BLUE);

        List<ThemeApp> themes = ThemeDiskManager.getInstance().getDownloadedThemes(context);
        assertEquals(1, themes.size());
        ThemeApp theme = themes.get(0);
        assertEquals("com.privolor.keyboard.theme.neon", theme.packageName);
        assertEquals("neon", theme.shortName);
        assertTrue(theme.fromFile());

        theme.loadTheme(context);
        ThemeResourceDict resources = theme.getThemeResources();

        // keyTextColor fills keyFontColor, and font_color fills fontColorCustom and is also
        // written to the theme's preferences under the custom font key.
        assertEquals(0xFF112233, resources.keyFontColor.intValue());
        assertEquals(0xFF445566, resources.fontColorCustom.intValue());
        assertEquals("Lato-Regular.ttf", resources.themeFont.value);
        assertEquals(0xFF445566, theme.getPrefs().getInt("colorKeyBottomLayer.settings.custom.font.key", 0));

        assertTrue(theme.getKeyboardBackground() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) theme.getKeyboardBackground()).getBitmap());
        assertTrue(resources.previewIcon.drawable() instanceof BitmapDrawable);
        // No logo file was written, so the logo drawable is null.
        assertNull(resources.keyboardLogo.drawable());
        assertFalse(theme.hasCustomLayers());
    }
}
