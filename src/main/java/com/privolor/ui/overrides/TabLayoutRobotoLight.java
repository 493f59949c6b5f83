/*
 * Tab layout that puts Roboto Light on each tab's text as tabs are added. The first construction
 * loads the font into the static typeface, which all instances share. Each addTab override then
 * lets the base class build the tab view and applies the font to that view's direct TextView
 * children.
 */
package com.privolor.ui.overrides;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public class TabLayoutRobotoLight extends TabLayout {

    public static Typeface typeface;

    public TabLayoutRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    public TabLayoutRobotoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        if (typeface == null) {
            try {
                // Only caches the font; the layout itself is not restyled here. If loading fails,
                // typeface stays null, and setTypeface(null, NORMAL) on the tab text falls back to
                // the platform default with that style.
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Expects child 0 to be a ViewGroup holding one view per tab, indexed by tab.getPosition(). Only direct
     * TextView children of that tab view get the font.
     */
    private void updateTabTypeface(Tab tab) {
        ViewGroup viewGroup = (ViewGroup) this.getChildAt(0);
        ViewGroup vgTab = (ViewGroup) viewGroup.getChildAt(tab.getPosition());

        int tabChildCount = vgTab.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = vgTab.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(typeface, Typeface.NORMAL);
            }
        }
    }

    @Override
    public void addTab(Tab tab, int position, boolean updateIndicator) {
        // super must run first so the tab view exists at the tab's position in the tab strip. For
        // example, adding at position 2 restyles child 2 of that strip.
        super.addTab(tab, position, updateIndicator);
        updateTabTypeface(tab);
    }

    @Override
    public void addTab(Tab tab, boolean updateIndicator) {
        super.addTab(tab, updateIndicator);
        updateTabTypeface(tab);
    }
}
