package text;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Text measuring helpers for key labels.
 */
public final class TextMeasure {
    private static final Rect BOUNDS = new Rect();

    private TextMeasure() {
    }

    public static float measureTextWidth(final String text, final Paint paint) {
        return paint.measureText(text);
    }

    public static float getTextWidth(final String text, final Paint paint) {
        return measureTextWidth(text, paint);
    }

    public static float measureCharWidth(final char[] chars, final Paint paint) {
        return paint.measureText(chars, 0, chars.length);
    }

    /** Height of the glyphs' bounds, e.g. of 'M' for a label's cap height. */
    public static float measureCharHeight(final char[] chars, final Paint paint) {
        synchronized (BOUNDS) {
            paint.getTextBounds(chars, 0, chars.length, BOUNDS);
            return BOUNDS.height();
        }
    }

    /** The larger side of the text's bounds. */
    public static float measureTextExtent(final String text, final Paint paint) {
        synchronized (BOUNDS) {
            paint.getTextBounds(text, 0, text.length(), BOUNDS);
            return Math.max(BOUNDS.width(), BOUNDS.height());
        }
    }
}
