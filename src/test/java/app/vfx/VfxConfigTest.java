/*
 * Saves a config with only a background effect to a folder under the app's files directory, loads
 * it back, and checks that the background survives and no touch effect appears.
 */
package app.vfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VfxConfigTest {

    @Test
    public void chosenEffectsAreSavedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "vfx_wallpaper");
        // mkdirs makes sure the folder exists before save writes into it.
        dir.mkdirs();

        VfxConfig chosen = new VfxConfig();
        chosen.backgroundName = "snow";
        chosen.save(dir.getPath());

        VfxConfig loaded = VfxConfig.load(dir.getPath());
        assertEquals("snow", loaded.backgroundName);
        assertTrue(loaded.hasBackground());
        assertFalse(loaded.hasTouch());
    }
}
