/*
 * Makes scrollable tabs split the measured width evenly. After each measure it writes TabLayout's
 * private mScrollableTabMinWidth field through reflection.
 */
package com.privolor.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;
import com.privolor.ui.overrides.TabLayoutRobotoLight;

import java.lang.reflect.Field;

public class CustomTabLayout extends TabLayoutRobotoLight {

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            int tabCount;
            if((tabCount = getTabCount()) == 0) {
                return;
            }
            // Example: a width of 1080 with 4 tabs sets a minimum of 270 px each. If the field
            // lookup fails, the exception is printed and the default minimum stays.
            Field field = TabLayout.class.getDeclaredField("mScrollableTabMinWidth");
            field.setAccessible(true);
            field.set(this, (int) ((float) getMeasuredWidth() / (float) tabCount));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
