/*
 * Numbered step circle with three stacked background images. showActive, showDone and showInactive
 * each make exactly one image visible and set the label color. Only the done state is clickable; a
 * tap posts a PositionHolder with this circle's step on GlobalEventBus. setLabel and setStep
 * return the view for chaining and belong before the show methods, which read label and step.
 */
package com.privolor.keyboard.theme.activation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privolor.keyboard.R;

import app.promo.PositionHolder;

import app.util.GlobalEventBus;

public class ViewNavigationCircle extends RelativeLayout {

    public TextView txt;
    public ImageView imgBackgroundActive;
    public ImageView imgBackgroundInactive;
    public ImageView imgBackgroundDone;

    /**
     * Shown by showActive and showInactive; showDone leaves the text as it was.
     */
    String label = "1";
    private int step;

    public ViewNavigationCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ViewNavigationCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected void initViews() {
        // Inflates into this layout, so view_navigation must contain the four ids looked up below.
        View.inflate(getContext(), R.layout.view_navigation, this);

        txt = (TextView) findViewById(R.id.txt);
        imgBackgroundActive = (ImageView) findViewById(R.id.imgBackgroundActive);
        imgBackgroundInactive = (ImageView) findViewById(R.id.imgBackgroundInactive);
        imgBackgroundDone = (ImageView) findViewById(R.id.imgBackgroundDone);

    }

    public void showActive() {
        txt.setText(label);
        txt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        imgBackgroundActive.setVisibility(VISIBLE);
        imgBackgroundDone.setVisibility(INVISIBLE);
        imgBackgroundInactive.setVisibility(INVISIBLE);

        // Clearing the listener keeps the current circle, and the inactive ones, from reacting to
        // taps.
        setOnClickListener(null);
    }

    public void showDone() {
        txt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));


        imgBackgroundActive.setVisibility(INVISIBLE);
        imgBackgroundDone.setVisibility(VISIBLE);
        imgBackgroundInactive.setVisibility(INVISIBLE);

        // The lambda reads step when tapped, so a later setStep changes where a tap leads.
        setOnClickListener(v -> GlobalEventBus.getBus().post(new PositionHolder(step)));
    }

    public void showInactive() {
        txt.setText(label);
        txt.setTextColor(ContextCompat.getColor(getContext(), R.color.step_inactive_label));


        imgBackgroundActive.setVisibility(INVISIBLE);
        imgBackgroundDone.setVisibility(INVISIBLE);
        imgBackgroundInactive.setVisibility(VISIBLE);

        setOnClickListener(null);

    }

    public ViewNavigationCircle setStep(int step) {
        this.step = step;
        return this;
    }

    public ViewNavigationCircle setLabel(String label) {
        this.label = label;
        return this;
    }
}
