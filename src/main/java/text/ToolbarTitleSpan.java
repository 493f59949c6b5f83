/*
 * Sets the light typeface from FontManager on the text paint both when text is measured and when
 * it is drawn, so text under this span is sized and rendered in that font.
 */
package text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import app.common.FontManager;

/**
 * Draws the toolbar title in the app's light font.
 */
public class ToolbarTitleSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public ToolbarTitleSpan(Context context) {
        typeface = FontManager.getInstance(context).getLightTypeface();
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
