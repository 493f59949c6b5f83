package keydraw;

import android.content.res.TypedArray;
import android.graphics.Typeface;

/**
 * Text sizes (as fractions of the key height), colours and typeface of the key labels, as a
 * style gives them.
 */
public class KeyDrawSettings {
    public Typeface typeface;
    public float letterRatio = 0.55f;
    public float labelRatio = 0.40f;
    public float hintLabelRatio = 0.25f;
    public float previewTextRatio = 0.80f;
    public int textColor = 0xFFFFFFFF;
    public int hintLabelColor = 0xB0FFFFFF;

    /** Reads the key attributes by position: letter, label and hint ratios, text and hint colours. */
    public static KeyDrawSettings fromTypedArray(final TypedArray a) {
        final KeyDrawSettings s = new KeyDrawSettings();
        s.letterRatio = a.getFraction(0, 1, 1, s.letterRatio);
        s.labelRatio = a.getFraction(1, 1, 1, s.labelRatio);
        s.hintLabelRatio = a.getFraction(2, 1, 1, s.hintLabelRatio);
        s.textColor = a.getColor(3, s.textColor);
        s.hintLabelColor = a.getColor(4, s.hintLabelColor);
        return s;
    }
}
