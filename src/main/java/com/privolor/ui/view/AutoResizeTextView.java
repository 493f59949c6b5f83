/*
 * A text view that, after each change to its size, text, line limit, caps, typeface or text size,
 * picks the largest whole-pixel text size that lets its content fit the padded area. resizeText
 * records the usable width and height, then applyTextSize runs findLargestFit, a binary search
 * between a 12sp floor and maxTextSize. At each candidate size the SizeTester lays the text out on
 * a private TextPaint copy and reports whether it fits. The line setters keep maxLines in sync so
 * the tester knows whether to measure one line or a wrapped layout.
 */
package com.privolor.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoResizeTextView extends AppCompatTextView {
    // Minimum text size for this text view
    private float minTextSize;

    // Maximum text size for this text view
    private float maxTextSize;

    /**
     * Available space for the tester: resizeText sets right and bottom to the padded content width
     * and height, while left and top stay 0.
     */
    private final RectF textRect = new RectF();
    private final SizeTester sizeTester;
    /**
     * The tester changes this paint's size while probing, so the view's own paint is left alone;
     * resizeText replaces it with a fresh copy so typeface and caps changes are measured.
     */
    private TextPaint textPaint;
    // Various text view states
    private float spacingMult = 1.0f;
    private float spacingAdd = 0.0f;
    /**
     * Java runs field initializers only after super() returns, so setters the superclass
     * constructor calls see this as false and resizeText returns before sizeTester exists.
     */
    private boolean initialized = false;
    // Layout states for this text view
    private int layoutWidth;

    // Maximum number of lines, -1 for no limit
    private int maxLines;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Lower bound of the search: 12sp converted to pixels, e.g. 36 px at a scaled density of
        // 3.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        // Upper bound starts as the size from the style or XML, in pixels.
        maxTextSize = getTextSize();
        textPaint = new TextPaint(getPaint());
        // Still 0 unless a line setter ran during super construction; 0 is turned into -1, meaning
        // no line limit.
        if (maxLines == 0) {
            maxLines = -1;
        }
        sizeTester = new SizeTester() {
            final RectF bounds = new RectF();

            @TargetApi(16)
            @Override
            public int fits(final int suggestedSize, final RectF availableSpace) {
                getTextPaint(AutoResizeTextView.this).setTextSize(suggestedSize);
                // Measures the transformed text, so all-caps or masked text is sized as it is
                // shown.
                TransformationMethod method = getTransformationMethod();
                String text;
                if (method != null) {
                    text = method.getTransformation(getText(), AutoResizeTextView.this).toString();
                } else {
                    text = getText().toString();
                }
                boolean singleLine;
                if (getMaxLines() == 1) {
                    singleLine = true;
                } else {
                    singleLine = false;
                }
                // One line: the height is the font spacing and the width is the whole text's
                // width.
                if (singleLine) {
                    bounds.bottom = getTextPaint(AutoResizeTextView.this).getFontSpacing();
                    bounds.right = getTextPaint(AutoResizeTextView.this).measureText(text);
                } else {
                    // Wraps the text at layoutWidth with the same spacing the view uses.
                    StaticLayout layout = new StaticLayout(text, getTextPaint(AutoResizeTextView.this), getLayoutWidth(AutoResizeTextView.this), Layout.Alignment.ALIGN_NORMAL, getSpacingMult(AutoResizeTextView.this), getSpacingAdd(AutoResizeTextView.this), true);
                    if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                        return 1;
                    }
                    bounds.bottom = layout.getHeight();
                    int maxWidth = -1;
                    int limit = layout.getLineCount();
                    for (int i = 0; i < limit; i++) {
                        int end = layout.getLineEnd(i);
                        // Every line but the last must end right after a space or hyphen; if
                        // StaticLayout had to split a word, as in "hel|lo", the size counts as too
                        // big.
                        if (i >= limit - 1 || end <= 0 || isWordBreak(text.charAt(end - 1), text.charAt(end))) {
                            if (maxWidth < layout.getLineRight(i) - layout.getLineLeft(i))
                                maxWidth = (int) layout.getLineRight(i) - (int) layout.getLineLeft(i);
                        } else {
                            return 1;
                        }
                    }
                    // The width is that of the widest line.
                    bounds.right = maxWidth;
                }
                bounds.offsetTo(0, 0);
                // Fits only if the measured box lies inside the rect from (0,0) to the content
                // width and height.
                if (availableSpace.contains(bounds)) {
                    return -1;
                }
                return 1;
            }
        };
        initialized = true;
    }

    static TextPaint getTextPaint(final AutoResizeTextView view) {
        return view.textPaint;
    }

    static float getSpacingAdd(final AutoResizeTextView view) {
        return view.spacingAdd;
    }

    static float getSpacingMult(final AutoResizeTextView view) {
        return view.spacingMult;
    }

    static int getLayoutWidth(final AutoResizeTextView view) {
        return view.layoutWidth;
    }

    private void resizeText() {
        if (!initialized) {
            return;
        }
        int startSize = (int) minTextSize;
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        layoutWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Width is zero or negative before the view has been measured, so there is nothing to fit
        // yet.
        if (layoutWidth <= 0) {
            return;
        }
        textPaint = new TextPaint(getPaint());
        textRect.right = layoutWidth;
        textRect.bottom = heightLimit;
        applyTextSize(startSize);
    }

    // Binary search for the largest text size that fits the available space
    private int findLargestFit(int min, final int max, final SizeTester tester, final RectF availableSpace) {

        // Searches sizes from min to max - 1; the returned lastBest always equals the final high.
        // Example with min 12, max 40 and 25 the largest fitting size: 25 fits, then 32, 28 and 26
        // are too big, high drops to 25 and 25 is returned. If even min is too big, the result is
        // min - 1.
        int lastBest = min;
        int high = max - 1;
        int mid;
        int midValCmp;
        while (min <= high) {
            mid = (min + high) >>> 1;
            midValCmp = tester.fits(mid, availableSpace);
            if (midValCmp < 0) {
                lastBest = min;
                min = mid + 1;
            } else if (midValCmp > 0) {
                high = mid - 1;
                lastBest = high;
            } else {
                return mid;
            }
        }
        return lastBest;
    }

    private void applyTextSize(final int startSize) {
        int textSize = findLargestFit(startSize, (int) maxTextSize, sizeTester, textRect);
        // Calls the superclass directly, because the overrides here would treat the size as a new
        // maximum.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    /**
     * Only the character before the break is checked; end is ignored.
     */
    public boolean isWordBreak(char begin, char end) {
        return (begin == ' ') || (begin == '-');
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldwidth, final int oldheight) {
        super.onSizeChanged(w, h, oldwidth, oldheight);
        // Re-fits only when a dimension actually changed.
        if (w != oldwidth || h != oldheight) {
            resizeText();
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        resizeText();
    }

    @Override
    public void setAllCaps(final boolean allCaps) {
        super.setAllCaps(allCaps);
        resizeText();
    }


    @Override
    public void setLineSpacing(final float add, final float mult) {
        super.setLineSpacing(add, mult);
        // Stored for the multi-line measurement; no resize is triggered here.
        spacingMult = mult;
        spacingAdd = add;
    }

    @Override
    public void setLines(final int lines) {
        super.setLines(lines);
        maxLines = lines;
        resizeText();
    }


    @Override
    public void setMaxLines(final int maxlines) {
        super.setMaxLines(maxlines);
        this.maxLines = maxlines;
        resizeText();
    }


    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        resizeText();
    }

    @Override
    public void setSingleLine(final boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            maxLines = 1;
        } else {
            maxLines = -1;
        }
        resizeText();
    }

    @Override
    public void setTextSize(final float size) {
        // Stored as given, with no unit conversion, so it caps the search as a pixel value.
        maxTextSize = size;
        resizeText();
    }


    @Override
    public void setTextSize(final int unit, final float size) {
        Context c = getContext();
        Resources r;
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        // Converts the size to pixels with the context's display metrics, falling back to the
        // system resources when there is no context.
        maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        resizeText();
    }


    @Override
    public void setTypeface(final Typeface tf) {
        super.setTypeface(tf);
        resizeText();
    }

    private interface SizeTester {
        int fits(final int suggestedSize, final RectF availableSpace);
    }
}
