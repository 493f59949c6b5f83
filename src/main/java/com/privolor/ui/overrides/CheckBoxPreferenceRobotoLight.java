/*
 * Check-box preference whose row is restyled on every bind. The title gets FontManager's default
 * typeface, no all-caps and the activate_custom color; the summary gets the same typeface with the
 * checkboxSummary color.
 */
package com.privolor.ui.overrides;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.privolor.keyboard.R;

import app.common.FontManager;

public class CheckBoxPreferenceRobotoLight extends CheckBoxPreference {
    public CheckBoxPreferenceRobotoLight(Context context) {
        super(context);
    }

    public CheckBoxPreferenceRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreferenceRobotoLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        // super binds the row's title and summary first, so the styling must follow it. The
        // styling runs again each time the row view is rebound.
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setAllCaps(false);
        title.setTypeface(FontManager.getDefaultTypeface());
        title.setTextColor(getContext().getResources().getColor(R.color.activate_custom));
        // setTextSize(float) takes scaled pixels, so 16 here and 14 below follow the user's font
        // scale.
        title.setTextSize(16);

        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setTypeface(FontManager.getDefaultTypeface());
        summary.setTextColor(getContext().getResources().getColor(R.color.checkboxSummary));
        summary.setTextSize(14);
    }
}
