/*
 * Describes a theme or app by package name and short name, optionally backed by a local directory
 * holding its preview image. previewImageUri resolves the image location and caches it, preferring
 * a file in appDirectory and otherwise falling back to a drawable resource URI. equals,
 * hasPackageNameAndShortnameEqualTo and hashCode compare items by package name and short name.
 */
package com.privolor.data;

import android.content.SharedPreferences;
import android.net.Uri;

import com.privolor.keyboard.R;

import java.io.File;

public class App {
    public String packageName;
    public String shortName;
    public String previewServerFile;
    /**
     * A non-null directory marks the item as loaded from files; fromFile and the preview lookup
     * both depend on it.
     */
    protected File appDirectory;

    private Uri previewImageUri;
    private SharedPreferences prefs;

    public App() {

    }

    public static String getShortName(String bgString, String packageName) {
        // Removes every occurrence of the package name. For example, "com.a.themeBlue" with
        // package "com.a.theme" gives "Blue".
        return bgString.replace(packageName, "");
    }

    public boolean fromFile() {
        return appDirectory != null;
    }

    public File getPreviewImageFile() {
        // The png is checked before the jpg, so when both exist the png wins; null means neither
        // exists.
        final File pngFile = new File(appDirectory, "preview_img.png");
        final File jpgFile = new File(appDirectory, "preview_img.jpg");
        if (pngFile.exists()) {
            return pngFile;
        } else if (jpgFile.exists()) {
            return jpgFile;
        }
        return null;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public void setPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private enum PreviewImage {
        PLACEHOLDER(R.drawable.image_loading_placeholder, "image_loading_placeholder");

        private String resName;
        private int resId;

        PreviewImage(int resId, String resName) {
            this.resId = resId;
            this.resName = resName;
        }

        String path() {
            // The URI is fixed to the com.privolor.keyboard package and names the drawable by resName,
            // not resId.
            return "android.resource://com.privolor.keyboard/drawable/" + resName;
        }
    }

    private String getPreviewImagePlaceholder() {
        return PreviewImage.PLACEHOLDER.path();
    }

    public Uri previewImageUri() {
        // The URI is computed once and kept, so a preview file added or removed later is not
        // noticed by this instance.
        if (previewImageUri == null) {

            if (fromFile()) {
                File f = getPreviewImageFile();
                if (f != null)
                    previewImageUri = Uri.fromFile(f);
            }

            // Reached when the item is not from a file or has no preview file, which leaves the
            // placeholder drawable as the answer.
            if (previewImageUri == null) {
                previewImageUri = Uri.parse(getPreviewImagePlaceholder());
            }
        }
        return previewImageUri;
    }

    @Override
    public String toString() {
        return "{" + packageName + "/" + shortName + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof App))
            return false;
        final App other = (App) obj;
        //not same theme if no package/shortname
        if (packageName == null || shortName == null) {
            return false;
        }

        // Package names must match, and a null shortName on the other item matches any shortName
        // here. Both items must also share an origin: both from files, or neither.
        if (packageName.equals(other.packageName) &&
                (other.shortName == null || shortName.equals(other.shortName))) {
            //must be from same origin
            if (this.fromFile() != other.fromFile()) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Same matching as equals but without the origin check. A null otherShortName matches any
     * shortName.
     */
    public boolean hasPackageNameAndShortnameEqualTo(String otherPackageName, String otherShortName) {
        if (packageName == null || shortName == null) {
            return false;
        }

        if (packageName.equals(otherPackageName)) {

            if (otherShortName == null || shortName.equals(otherShortName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines only the non-null names with the usual 17/31 scheme, so an item with both names
        // null hashes to 17.
        int result = 17;

        if (packageName != null) {
            result = 31 * result + packageName.hashCode();
        }
        if (shortName != null) {
            result = 31 * result + shortName.hashCode();
        }
        return result;
    }


}
