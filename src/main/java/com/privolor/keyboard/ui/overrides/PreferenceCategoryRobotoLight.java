/*
 * Preference category header that restyles its title with the light typeface and the colorAccent
 * color on each bind.
 */
package com.privolor.keyboard.ui.overrides;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.keyboard.util.AssetLoader;

public class PreferenceCategoryRobotoLight extends PreferenceCategory {

    public PreferenceCategoryRobotoLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreferenceCategoryRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategoryRobotoLight(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        // Only android.R.id.title is styled; a layout without that id makes titleView null and the
        // setters throw.
        super.onBindView(view);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setAllCaps(false);
        titleView.setTypeface(AssetLoader.getLightTypeface());
        titleView.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
        // setTextSize(float) takes scaled pixels, so the header is 16sp.
        titleView.setTextSize(16f);
    }

}
