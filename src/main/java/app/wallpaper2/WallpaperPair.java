/*
 * Mutable holder grouping two AppAttrib values in public fields.
 */
package app.wallpaper2;

import com.privolor.data.AppAttrib;

public class WallpaperPair {

	public AppAttrib first;
	public AppAttrib second;
}
