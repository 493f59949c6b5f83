/*
 * List preference with the same row styling as the check-box variant, applied after the standard
 * bind. The title is not capitalised and gets the default typeface and activate_custom color; the
 * summary gets the checkboxSummary color.
 */
package com.privolor.ui.overrides;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.privolor.keyboard.R;

import app.common.FontManager;

public class ListPreferenceRobotoLight extends ListPreference {
    public ListPreferenceRobotoLight(Context context) {
        super(context);
    }

    public ListPreferenceRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setAllCaps(false);
        title.setTypeface(FontManager.getDefaultTypeface());
        title.setTextColor(getContext().getResources().getColor(R.color.activate_custom));
        // Sizes are in scaled pixels: 16 for the title and 14 for the summary, both set again on
        // each bind.
        title.setTextSize(16);

        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setTypeface(FontManager.getDefaultTypeface());
        summary.setTextColor(getContext().getResources().getColor(R.color.checkboxSummary));
        summary.setTextSize(14);
    }
}
