/*
 * Plain ViewPager with the two standard constructors; the static count field is shared by every
 * instance.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CarouselViewPager extends ViewPager{
    static int count = 0;

    public CarouselViewPager(Context context) {
        super(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
