/*
 * Turns theme attributes into colors and color state lists, and blends colors. Attributes are
 * looked up through AttributeResolver. A result with a non-zero resourceId is loaded as a resource
 * through ContextCompat; otherwise its raw data is taken as the color. Some helpers fall back to a
 * default when the attribute is not found, while others use resolveOrThrow.
 */
package theme.color;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import resources.AttributeResolver;

public class ThemeColors {
    /**
     * alphaPercentage works on a 0–255 scale and multiplies the existing alpha, with integer
     * division: alpha 255 with 128 gives 128, and alpha 128 with 128 gives 64.
     */
    public static int withAlpha(int color, int alphaPercentage) {
        return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alphaPercentage) / 255);
    }

    /**
     * Only an unresolved attribute yields defaultValue; a resolved one is always converted.
     */
    public static int resolveColor(Context context, int attrResolve, int defaultValue) {
        TypedValue typedValue = AttributeResolver.resolve(context, attrResolve);
        return typedValue != null ? resolveTypedColor(context, typedValue) : defaultValue;
    }

    public static int resolveNamedColor(Context context, int attrResolve, String
                                                traceName) {
        return resolveTypedColor(context, AttributeResolver.resolveOrThrow(context, attrResolve, traceName));
    }

    public static int viewColor(View view, int attrResolve) {
        return resolveTypedColor(view.getContext(),
                AttributeResolver.resolveOrThrow(view, attrResolve));
    }

    public static int viewColorOr(View view, int attrResolve, int defaultValue) {
        return resolveColor(view.getContext(), attrResolve, defaultValue);
    }

    public static ColorStateList resolveColorStateList(Context context, int attrResolve,
                                                       ColorStateList defaultValue) {
        TypedValue typedValue = AttributeResolver.resolve(context, attrResolve);
        ColorStateList resolved = typedValue != null ? resolveTypedColorStateList(context, typedValue)
                : null;
        return resolved != null ? resolved : defaultValue;
    }

    /**
     * Unlike the three-argument overload, raw data of 0 gives null here rather than a transparent
     * ColorStateList.
     */
    public static ColorStateList resolveColorStateList(Context context, int attrResolve) {
        TypedValue typedValue = AttributeResolver.resolve(context, attrResolve);
        if (typedValue == null) {
            return null;
        } else if (typedValue.resourceId != 0) {
            return ContextCompat.getColorStateList(context, typedValue.resourceId);
        } else {
            return typedValue.data != 0 ? ColorStateList.valueOf(typedValue.data) : null;
        }
    }

    /**
     * 0 counts as not light without a luminance check; other colors need luminance above 0.5.
     */
    public static boolean isLight(int color) {
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    /**
     * Parameters are in background, foreground order, the reverse of ColorUtils.compositeColors.
     */
    public static int compositeColors(int background, int foreground) {
        return ColorUtils.compositeColors(foreground, background);
    }

    /**
     * Scales the overlay's own alpha by overlayPercentage before drawing it over the base: an
     * opaque overlay at 0.4 gets alpha round(102.0) = 102.
     */
    public static int overlayColor(int resolveBase, int resolveOverlay,
                                   float overlayPercentage) {
        return compositeColors(resolveBase, ColorUtils.setAlphaComponent(resolveOverlay,
                Math.round(((float) Color.alpha(resolveOverlay)) * overlayPercentage)));
    }

    public static int blendViewColors(View view, int resolveBase, int
            resolveOverlay, float overlayPercentage) {
        return overlayColor(viewColor(view, resolveBase),
                viewColor(view, resolveOverlay), overlayPercentage);
    }

    private static int resolveTypedColor(Context context, TypedValue typedValue) {
        return typedValue.resourceId != 0 ? ContextCompat.getColor(context,
                typedValue.resourceId) : typedValue.data;
    }

    private static ColorStateList resolveTypedColorStateList(Context context, TypedValue
            typedValue) {
        return typedValue.resourceId != 0 ? ContextCompat.getColorStateList(context,
                typedValue.resourceId) : ColorStateList.valueOf(typedValue.data);
    }
}
