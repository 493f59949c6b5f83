/*
 * Holds the pixel sizes, colours, typeface and alpha used to draw keys. They are computed by
 * scaling the ratios of a KeyDrawSettings by a key height. updateParams fills a keyboard-wide
 * instance, and derive copies that instance and lays a key's own settings on top, so the shared
 * instance stays unchanged.
 */
package keydraw;

import android.graphics.Typeface;

/**
 * Sizes in pixels and colours for drawing keys of a given height.
 */
public class KeyDrawParams {
    public Typeface typeface = Typeface.DEFAULT;
    public int textSize;
    public int letterSize;
    public int labelSize;
    public int hintLabelSize;
    public int previewTextSize;
    public int textColor = 0xFFFFFFFF;
    public int hintLabelColor = 0xB0FFFFFF;
    public int alpha = 255;

    public KeyDrawParams() {
    }

    public KeyDrawParams(final KeyDrawParams copyFrom) {
        typeface = copyFrom.typeface;
        textSize = copyFrom.textSize;
        letterSize = copyFrom.letterSize;
        labelSize = copyFrom.labelSize;
        hintLabelSize = copyFrom.hintLabelSize;
        previewTextSize = copyFrom.previewTextSize;
        textColor = copyFrom.textColor;
        hintLabelColor = copyFrom.hintLabelColor;
        alpha = copyFrom.alpha;
    }

    /** Applies the settings for keys keyHeight pixels high. Null settings change nothing. */
    public void updateParams(final int keyHeight, final KeyDrawSettings settings) {
        if (settings == null) return;
        if (settings.typeface != null) typeface = settings.typeface;
        // Each size is the key height times its ratio, truncated toward zero; e.g. a 120 px key
        // with labelRatio 0.40 gives a labelSize of 48 px.
        letterSize = (int) (keyHeight * settings.letterRatio);
        labelSize = (int) (keyHeight * settings.labelRatio);
        hintLabelSize = (int) (keyHeight * settings.hintLabelRatio);
        previewTextSize = (int) (keyHeight * settings.previewTextRatio);
        // textSize starts out equal to letterSize; alpha is never touched here, so a derived copy
        // keeps the source's alpha.
        textSize = letterSize;
        textColor = settings.textColor;
        hintLabelColor = settings.hintLabelColor;
    }

    /** A copy with the key's own attributes applied on top. */
    public KeyDrawParams derive(final int keyHeight, final KeyDrawSettings attributes) {
        // Copying first leaves this instance unchanged; null attributes give back a plain copy.
        final KeyDrawParams params = new KeyDrawParams(this);
        params.updateParams(keyHeight, attributes);
        return params;
    }
}
