/*
 * Declares one accessor that supplies an Android AssetManager.
 */
package app.wallpaper4;

import android.content.res.AssetManager;

public interface AssetSource {
    AssetManager getAssets();
}
