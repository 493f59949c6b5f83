/*
 * Check box preference whose row restyles its title and summary text each time it is bound.
 */
package com.privolor.keyboard.ui.overrides;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.keyboard.util.AssetLoader;

public class CheckBoxPreferenceRobotoLight extends CheckBoxPreference {
    public CheckBoxPreferenceRobotoLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckBoxPreferenceRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreferenceRobotoLight(Context context) {
        super(context);
    }

    /**
     * Runs on every bind, after the superclass has filled in the text. It assumes the row layout
     * has android.R.id.title and android.R.id.summary; if either is missing, findViewById returns
     * null and the setters throw.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setAllCaps(false);
        titleView.setTypeface(AssetLoader.getLightTypeface());
        titleView.setTextColor(getContext().getResources().getColor(R.color.activate_custom));
        // Title uses 16sp and summary 14sp, because setTextSize(float) takes scaled pixels.
        titleView.setTextSize(16f);

        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTypeface(AssetLoader.getLightTypeface());
        summaryView.setTextColor(getContext().getResources().getColor(R.color.checkboxSummary));
        summaryView.setTextSize(14f);
    }

}
