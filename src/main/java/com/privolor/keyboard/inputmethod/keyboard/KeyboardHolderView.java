/*
 * A frame layout sized to the current keyboard's occupied area plus its own padding. Every child
 * is laid out at that same full size.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class KeyboardHolderView extends FrameLayout {

    public KeyboardHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardHolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null when there is no current keyboard. Without the keyboard service's view (the
     * theme editor's preview), the keyboard of the view held here counts.
     */
    public int[] getKeyboardSize() {
        Keyboard keyboard = InputViewController.getInstance().getCurrentKeyboard();
        if (keyboard == null && getChildAt(0) instanceof KeyboardImpl) {
            keyboard = ((KeyboardImpl) getChildAt(0)).getKeyboard();
        }
        if (keyboard != null) {
            int width = keyboard.mOccupiedWidth + getPaddingLeft() + getPaddingRight();
            int height = keyboard.mOccupiedHeight + getPaddingTop() + getPaddingBottom();
            return new int[]{width, height};
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Without a keyboard no layout happens, so children keep their previous positions.
        int[] keyboardSize = getKeyboardSize();
        if (keyboardSize == null)
            return;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Children start at the holder's top-left corner, not inset by padding, and each takes
            // the full padded size, such as 1096x616 for a 1080x600 keyboard with 8 px padding on
            // every side.
            child.layout(0, 0, keyboardSize[0], keyboardSize[1]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] keyboardSize = getKeyboardSize();
        if (keyboardSize == null) {
            // With no keyboard, normal frame-layout measuring of the children applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(keyboardSize[0], keyboardSize[1]);
        }
    }

}
