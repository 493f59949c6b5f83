/*
 * Tab layout that, after each normal measure, writes the measured width divided by the tab count
 * into TabLayout's private field t through reflection.
 */
package com.privolor.keyboard.ui;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.privolor.keyboard.ui.overrides.TabLayoutRobotoLight;

import java.lang.reflect.Field;

public class CustomTabLayout extends TabLayoutRobotoLight {
    public CustomTabLayout(Context context) {
        super(context);
    }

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

            // The zero-tab check avoids dividing by zero, and any reflection failure is printed
            // while the measured size stays as super set it. Example: 1080 px across 4 tabs stores
            // 270. The write happens after super.onMeasure, so this pass has already measured
            // without it.
            if(getTabCount()!=0) {
                // Spread the tabs evenly across the measured width
                final Field field = TabLayout.class.getDeclaredField("t");
                field.setAccessible(true);
                int tabMinWidth = (int) (
                        (float) getMeasuredWidth()
                                / getTabCount());

                field.set(this, tabMinWidth);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
