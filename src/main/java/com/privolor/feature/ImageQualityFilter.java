/*
 * Chooses an image URL variant by inserting a size suffix before the file extension. getQualityUrl
 * combines getQualitySuffix, which weighs network class, screen density and width, and list or
 * detail context, with insertSuffix.
 */
package com.privolor.feature;

import android.content.Context;
import android.util.DisplayMetrics;

import com.privolor.helper.NetworkUtils;

import app.util.DisplayUtils;

public class ImageQualityFilter {
    /**
     * Extensions are tried in the order .png, .jpg, .jpeg, and only the first one found is used.
     * Every occurrence of it is rewritten; for example, a/b.png with _small becomes a/b_small.png.
     * A URL with none of these extensions is returned unchanged.
     */
    public static String insertSuffix(String url, String suffix) {
        if (url.contains(".png")) {
            url = url.replace(".png", suffix + ".png");
        } else if (url.contains(".jpg")) {
            url = url.replace(".jpg", suffix + ".jpg");
        } else if (url.contains(".jpeg")) {
            url = url.replace(".jpeg", suffix + ".jpeg");
        }
        return url;
    }

    public static String getQualityUrl(String url, ImageContext imageContext, Context activityContext) {
        return insertSuffix(url, getQualitySuffix(imageContext, activityContext));
    }

    public static String getQualitySuffix(ImageContext imageContext, Context activityContext) {
        if (!Config.IMAGE_QUALITY_SPLIT_BY_DPI_AND_NETWORK.isEnabled()) {
            return "";
        }
        // On 2G, list images get _xsmall and detail images no suffix, without looking at the
        // display.
        switch (NetworkUtils.getNetworkClass(activityContext)) {
            case Class_2G:
                if (imageContext == ImageContext.List) {
                    return "_xsmall";
                }
                return "";

            default:
                int densityDpi = DisplayUtils.getDensityDpi(activityContext);
                // atMostHdpi holds for 1 to 240 dpi and atMostMdpi for 1 to 160 dpi. A density of
                // 0 or below makes both false.
                boolean atMostHdpi = densityDpi > 0 && densityDpi <= DisplayMetrics.DENSITY_HIGH;
                boolean atMostMdpi = densityDpi > 0 && densityDpi <= DisplayMetrics.DENSITY_MEDIUM;
                boolean isTabletDisplay = DisplayUtils.getScreenWidthDp(activityContext) >= 600;
                // Images count as small only when IMAGE_QUALITY_SMALL is on and the screen is
                // either narrower than 600dp and at most hdpi, or at most mdpi. Small images get
                // _small in a list and no suffix in detail; otherwise a list gets none and detail
                // gets _large. For example, a 600dp-wide 240 dpi tablet is not small, so its
                // detail URL gets _large.
                return imageContext == ImageContext.List ? (Config.IMAGE_QUALITY_SMALL.isEnabled()
                        && ((!isTabletDisplay && atMostHdpi) || atMostMdpi) ?
                        "_small" : "") : (Config.IMAGE_QUALITY_SMALL.isEnabled()
                        && ((!isTabletDisplay && atMostHdpi) || atMostMdpi) ?
                        "" : "_large");
        }
    }

    public enum ImageContext {
        List,
        Detail
    }
}
