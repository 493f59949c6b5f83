/*
 * TextView whose typeface comes from a font asset path, given either in its layout attribute or
 * later through setFontName. When no path is given or loading fails, it falls back to
 * getDefaultFontPath. Each typeface it loads is also stored in the static fontCache under its
 * path.
 */
package com.privolor.keyboard.theme.activation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.privolor.keyboard.R;

import java.util.HashMap;
import java.util.Map;

public class FontTextView extends AppCompatTextView {
    /**
     * Static, so one map is shared by every instance in the process; its keys are asset paths as
     * passed to createFromAsset.
     */
    public static Map<String, Typeface> fontCache = new HashMap<>();

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
        // Index 0 is the first attribute of the FontTextView styleable; null means the layout set
        // none, which leads straight to the default font.
        loadFont(styledAttrs.getString(0));
        styledAttrs.recycle();
    }

    private void loadFont(String fontName) {
        Typeface typeface = null;

        if(null != fontName) {
            // createFromAsset throws a RuntimeException for a missing asset, leaving typeface null
            // so the default branch below runs.
            try {
                typeface = Typeface.createFromAsset(getContext().getAssets(), fontName);
                setTypeface(typeface);
                fontCache.put(fontName, typeface);
            } catch (RuntimeException e) {
                // nothing to do here
            }
        }

        if( typeface == null){
            // load the default font
            try {
                Typeface defaultFont = Typeface.createFromAsset(getContext().getAssets(), getDefaultFontPath());
                setTypeface(defaultFont);
                fontCache.put(getDefaultFontPath(), defaultFont);
            } catch (RuntimeException e) {
                // nothing to do here
            }
        }
    }

    /**
     * Overridable, so a subclass can change the fallback font.
     */
    protected String getDefaultFontPath() {
        return "fonts/Roboto-Bold.ttf";
    }

    public void setFontName(String fontName) {
        // The name is relative to the fonts asset folder, e.g. "Roboto-Bold.ttf" becomes
        // "fonts/Roboto-Bold.ttf".
        loadFont("fonts/" + fontName);
    }
}
