/*
 * Preference category header restyled after each bind with FontManager's default typeface, no
 * all-caps and the colorAccent color at 16 scaled pixels.
 */
package com.privolor.ui.overrides;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.privolor.keyboard.R;

import app.common.FontManager;

public class PreferenceCategoryRobotoLight extends PreferenceCategory {
    public PreferenceCategoryRobotoLight(Context context) {
        super(context);
    }

    public PreferenceCategoryRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategoryRobotoLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        // Only the title is restyled. The standard bind must run first so the title view already
        // holds its text when the styling is applied.
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setAllCaps(false);
        title.setTypeface(FontManager.getDefaultTypeface());
        title.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
        title.setTextSize(16);
    }
}
