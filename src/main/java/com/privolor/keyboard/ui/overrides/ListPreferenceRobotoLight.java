/*
 * List preference whose row is given the same title and summary styling as
 * CheckBoxPreferenceRobotoLight each time it is bound.
 */
package com.privolor.keyboard.ui.overrides;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.keyboard.util.AssetLoader;

public class ListPreferenceRobotoLight extends ListPreference {

    public ListPreferenceRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreferenceRobotoLight(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        // The superclass bind must run first so the text is in place before the styles are
        // applied.
        super.onBindView(view);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setAllCaps(false);
        titleView.setTypeface(AssetLoader.getLightTypeface());
        titleView.setTextColor(getContext().getResources().getColor(R.color.activate_custom));
        titleView.setTextSize(16f);

        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTypeface(AssetLoader.getLightTypeface());
        summaryView.setTextColor(getContext().getResources().getColor(R.color.checkboxSummary));
        // Sizes are in scaled pixels: 16 for the title, 14 for the summary.
        summaryView.setTextSize(14f);
    }

}
