/*
 * Holds one item's preview image and video URLs, built once by create from an AppAttrib and a base
 * URL. The image falls back to the cover when the preview is empty, and resolve joins relative
 * paths to the base with exactly one slash between them.
 */
package app.zalnovex;

import android.text.TextUtils;

import com.privolor.data.AppAttrib;

/**
 * Preview image and video of one carousel item. Relative paths are resolved against the resource
 * base URL.
 */
public class ThemePreview {
    private final String imageUrl;
    private final String videoUrl;

    private ThemePreview(String imageUrl, String videoUrl) {
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
    }

    public static ThemePreview create(String resourceBase, AppAttrib attrib) {
        String image = !TextUtils.isEmpty(attrib.preview) ? attrib.preview : attrib.cover;
        return new ThemePreview(resolve(resourceBase, image), resolve(resourceBase, attrib.preview_video));
    }

    private static String resolve(String base, String path) {
        // Empty paths, absolute URLs containing "://" and an empty base come back unchanged.
        if (TextUtils.isEmpty(path) || path.contains("://") || TextUtils.isEmpty(base)) {
            return path;
        }
        // e.g. "cdn/" and "/a.jpg" give "cdn/a.jpg"; when neither side has the slash, one is
        // added.
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
