/*
 * A plain ViewPager subclass offering only the constructor used when inflating from XML.
 */
package com.privolor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CarouselViewPager extends ViewPager {

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
