/*
 * Draws one key background in two layers: a bottom shape tinted with the bottom color, then an
 * optional top border tinted with the top color. The theme stores shape and border choices as
 * 1-based positions in the id arrays. indexOf* turn a resource id into a 0-based position, and
 * load* turn a stored index back into a drawable. Callers fill a Builder with canvas, size, state
 * and theme before calling draw. The color filter cache and the HSV scratch buffer are static and
 * shared by every draw call.
 */
package theme;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.graphics.ColorUtils;

import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.Key;

import app.theme.ThemeApp;

import java.util.HashMap;

public class KeyBackgroundRenderer {

    /**
     * The order here defines the stored index: position 0 is stored as 1, and so on. applyKeyStyle
     * and loadShapeDrawable both rely on it.
     */
    public static final int[] shapeDrawableIds = new int[] {
            R.drawable.editor_key_background_shape1,
            R.drawable.editor_key_background_shape2,
            R.drawable.editor_key_background_shape3
    };

    public static final int[] borderDrawableIds = new int[] {
            R.drawable.editor_key_background_border1,
            R.drawable.editor_key_background_border2,
            R.drawable.editor_key_background_border3
    };

    public static final int[] uiShapeDrawableIds = new int[] {
            R.drawable.editor_ui_key_shape1,
            R.drawable.editor_ui_key_shape2,
            R.drawable.editor_ui_key_shape3
    };

    public static final int[] uiBorderDrawableIds = new int[] {
            R.drawable.editor_ui_key_border1,
            R.drawable.editor_ui_key_border2,
            R.drawable.editor_ui_key_border3
    };

    /**
     * One filter per distinct color value. Entries are only added, never removed.
     */
    private static HashMap<Integer, PorterDuffColorFilter> colorFilterCache = new HashMap<>();
    /**
     * Scratch array for the darkening step, reused by every draw.
     */
    private static float[] hsvBuffer = new float[3];

    /**
     * Mutable parameter holder. reset clears every field so one instance can be reused per key. An
     * alpha of 0 means the layer colors keep their own alpha.
     */
    public static class Builder {
        protected Canvas canvas;
        protected int[] states;
        protected int right;
        protected int bottom;
        protected int alpha;
        protected Key key;
        protected boolean pressed;
        protected ThemeApp theme;

        public Builder reset() {
            theme = null;
            states = null;
            right = 0;
            bottom = 0;
            canvas = null;
            alpha = 0;
            key = null;
            pressed = false;
            return this;
        }

        public Builder setAlpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setBottom(int bottom) {
            this.bottom = bottom;
            return this;
        }

        public Builder setRight(int right) {
            this.right = right;
            return this;
        }

        public Builder setCanvas(Canvas canvas) {
            this.canvas = canvas;
            return this;
        }

        public Builder setStates(int[] states) {
            this.states = states;
            return this;
        }

        public Builder setKey(Key key) {
            this.key = key;
            return this;
        }

        public Builder setPressed(boolean pressed) {
            this.pressed = pressed;
            return this;
        }

        public Builder setTheme(ThemeApp theme) {
            this.theme = theme;
            return this;
        }
    }

    /**
     * Without a theme or resource dictionary, draw logs and paints nothing.
     */
    public static void draw(Builder builder) {
        ThemeApp theme = builder.theme;
        if (theme == null || theme.getThemeResources() == null) {
            Log.e("CustomKeyRender", "theme has no resource dictionary !!! ");
            return;
        }

        Drawable originalDrawable = theme.getThemeResources().keyBackgroundBottomLayer.drawable();
        Drawable background = originalDrawable;
        // When pressed and the stored shape index is 3 (the third shape), the bottom layer is
        // replaced for this draw by a fresh second-shape drawable, because indexOfShapeId gives 1
        // and +1 gives 2.
        if (builder.pressed && isThirdShape(theme.getThemeResources().keyBackgroundShapeIndex.value)) {
            background = loadShapeDrawable(theme, indexOfShapeId(R.drawable.editor_key_background_shape2)+1);
        }

        int color = theme.getThemeResources().colorKeyBottomLayer.intValue();

        // Darkening uses the Key's own pressed state, separate from the builder's pressed flag.
        // The HSV value is multiplied by 0.8, so a value of 1.0 becomes 0.8 while hue and
        // saturation stay the same.
        if (builder.key != null && builder.key.isPressed()) {
            hsvBuffer[2] = hsvBuffer[1] = hsvBuffer[0] = 0f;
            Color.colorToHSV(color, hsvBuffer);
            hsvBuffer[2] *= 0.8f; // value component darken
            color = Color.HSVToColor(hsvBuffer);
        }

        // A positive alpha replaces the color's alpha channel; for example, 128 makes the layer
        // about half transparent.
        if (builder.alpha > 0) {
            color = ColorUtils.setAlphaComponent(color, builder.alpha);
        }

        // MULTIPLY mode tints the drawable's pixels by the color. Filters come from the shared
        // cache.
        background.setColorFilter(getColorFilter(color));

        background.setState(builder.states);

        // Bounds are reset only when the requested right or bottom differ from the current ones,
        // inset by the theme padding. With padding 2 on every side, right 100 and bottom 80 give
        // bounds (2, 2, 98, 78).
        Rect bounds = background.getBounds();
        if (builder.right != bounds.right || builder.bottom != bounds.bottom) {
            int bgPadLeft = theme.getPadding().left;
            int bgPadTop = theme.getPadding().top;
            int bgPadRight = theme.getPadding().right;
            int bgPadBottom = theme.getPadding().bottom;
            background.setBounds(bgPadLeft, bgPadTop, builder.right - bgPadRight, builder.bottom - bgPadBottom);
        }
        background.draw(builder.canvas);

        // A null top layer, as set by applyKeyStyle with id 0, skips the second pass. When pressed
        // with a stored border index of 3, the index passed below is 2, so the second border
        // drawable is drawn.
        Drawable topLayer = theme.getThemeResources().keyBackgroundTopLayer.drawable();
        if (topLayer != null) {
            if (builder.pressed && isThirdShape(theme.getThemeResources().keyBackgroundBorderIndex.value)) {
                topLayer = loadBorderDrawable(theme, indexOfShapeId(R.drawable.editor_key_background_shape2)+1);
            }
            color = theme.getThemeResources().colorKeyTopLayer.intValue();
            if (builder.alpha > 0) {
                color = ColorUtils.setAlphaComponent(color, builder.alpha);
            }

            topLayer.setColorFilter(getColorFilter(color));
            topLayer.setState(builder.states);

            bounds = topLayer.getBounds();
            if (builder.right != bounds.right || builder.bottom != bounds.bottom) {
                int bgPadLeft = theme.getPadding().left;
                int bgPadTop = theme.getPadding().top;
                int bgPadRight = theme.getPadding().right;
                int bgPadBottom = theme.getPadding().bottom;
                topLayer.setBounds(bgPadLeft, bgPadTop, builder.right - bgPadRight, builder.bottom - bgPadBottom);
            }
            topLayer.draw(builder.canvas);
        }
    }

    /**
     * Linear scan that returns the first matching 0-based position, or -1 when the id is absent. A
     * 0 id therefore gives -1.
     */
    public static int indexOfBorderId(int resId) {
        int index = 0;
        for (int id : borderDrawableIds) {
            if (id == resId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public static int indexOfShapeId(int resId) {
        int index = 0;
        for (int id : shapeDrawableIds) {
            if (id == resId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * The stored value is the 1-based index written by applyKeyStyle, not a resource id.
     */
    public static Drawable borderDrawableOf(ThemeApp theme) {
        int resId = theme.getThemeResources().keyBackgroundBorderIndex.value;
        return loadBorderDrawable(theme, resId);
    }

    /**
     * Valid indices are 1 to 3. Anything else is logged and returns null; for example, 0 gives -1,
     * which clamps to 0, so the mismatch leads to null.
     */
    public static Drawable loadBorderDrawable(ThemeApp theme, int index) {
        int bgIdOriginal = index - 1;
        int bgId = Math.max(Math.min(borderDrawableIds.length - 1, bgIdOriginal), 0);
        if (bgIdOriginal != bgId) {
            Log.e("CustomKeyRender", "ERROR on index out of bounds " + bgIdOriginal);
            return null;
        }
        return theme.getContext().getResources().getDrawable(borderDrawableIds[bgId]);
    }

    public static Drawable shapeDrawableOf(ThemeApp theme) {
        int resId = theme.getThemeResources().keyBackgroundShapeIndex.value;
        return loadShapeDrawable(theme, resId);
    }

    /**
     * Unlike the border lookup, an out-of-range index is logged and still clamped to a drawable.
     * An index of 0 loads the first shape, and 7 loads the third.
     */
    public static Drawable loadShapeDrawable(ThemeApp theme, int index) {
        int bgIdOriginal = index - 1;
        int bgId = Math.max(Math.min(shapeDrawableIds.length - 1, bgIdOriginal), 0);
        if (bgIdOriginal != bgId) {
            Log.e("CustomKeyRender", "ERROR on index out of bounds " + bgIdOriginal);
        }
        return theme.getContext().getResources().getDrawable(shapeDrawableIds[bgId]);
    }

    /**
     * Cached by the full ARGB value, so two alphas of one color get two filters.
     */
    public static PorterDuffColorFilter getColorFilter(int color) {
        PorterDuffColorFilter filter = colorFilterCache.get(color);
        if (filter == null) {
            filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorFilterCache.put(color, filter);
        }
        return filter;
    }

    /**
     * True only for the value 3, the third shape's 1-based index. draw applies the same test to
     * the border index.
     */
    private static boolean isThirdShape(int index) {
        return index == indexOfShapeId(R.drawable.editor_key_background_shape3) + 1;
    }

}
