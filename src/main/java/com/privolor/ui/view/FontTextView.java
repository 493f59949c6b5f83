/*
 * Text view that loads its typeface from an asset path given by its FontTextView styleable
 * attribute. When that attribute is missing or loading throws, it falls back to the bold Roboto
 * asset. Each typeface it loads is put into the shared static fontCache under its asset path. Both
 * constructors run loadFont after the superclass constructor.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

import com.privolor.keyboard.R;

public class FontTextView extends AppCompatTextView {

    public static Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFont(context, attrs);
    }

    /**
     * Index 0 is the first attribute of the FontTextView styleable, and a null name goes straight
     * to the default. A RuntimeException from createFromAsset is swallowed and leaves font null,
     * so the default is tried next; if that also fails, the inherited typeface stays.
     */
    private void loadFont(Context context, AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);

        String fontName = array.getString(0);

        Typeface font = null;

        if (fontName != null) {
            try {
                font = Typeface.createFromAsset(context.getAssets(), fontName);
                setTypeface(font);
                fontCache.put(fontName, font);
            } catch (RuntimeException e) {

            }
        }
        if (font == null) {
            try {
                font = Typeface.createFromAsset(context.getAssets(), getDefaultFontPath());
                setTypeface(font);
                fontCache.put(getDefaultFontPath(), font);
            } catch (RuntimeException e) {

            }
        }

        array.recycle();
    }

    /**
     * Subclasses override this to change the fallback asset. The same path is also used as the
     * cache key for the fallback.
     */
    protected String getDefaultFontPath() {
        return "fonts/Roboto-Bold.ttf";
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadFont(context, attrs);
    }

}
