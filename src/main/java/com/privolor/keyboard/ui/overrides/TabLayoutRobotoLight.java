/*
 * Tab layout that loads the light Roboto typeface once into a shared static field and applies it
 * to every TextView inside each tab as the tab is added. Both addTab overloads style the tab only
 * after the superclass call, so the tab's view already exists when it is searched.
 */
package com.privolor.keyboard.ui.overrides;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets appropriate typeface for all tabs.
 */
public class TabLayoutRobotoLight extends TabLayout {
    /**
     * Filled by the first constructor that loads it successfully, then reused by every later
     * instance.
     */
    public static Typeface typeface = null;

    public TabLayoutRobotoLight(Context context) {
        super(context);
        loadTypeface(context);
    }

    public TabLayoutRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTypeface(context);
    }

    @Override
    public void addTab(Tab tab, boolean setSelected) {
        super.addTab(tab, setSelected);
        applyTabTypeface(tab);
    }

    public TabLayoutRobotoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTypeface(context);
    }

    /**
     * Loads only while the field is null; a RuntimeException leaves it null, so the next
     * constructor tries again.
     */
    private void loadTypeface(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            } catch (RuntimeException e) {
            }
        }
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        applyTabTypeface(tab);
    }

    /**
     * Only direct TextView children of the tab's view are changed; nested views are not searched.
     */
    private void applyTabTypeface(Tab tab) {
        // The first child holds one view group per tab
        ViewGroup vg = (ViewGroup) ((ViewGroup) this.getChildAt(0)).getChildAt(tab.c());
        int tabChildCount = vg.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = vg.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(typeface, Typeface.NORMAL);
            }
        }

    }

}
