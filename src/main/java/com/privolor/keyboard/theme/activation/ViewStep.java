package com.privolor.keyboard.theme.activation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.keyboard.R;

import java.util.ArrayList;
import java.util.List;

import app.events.Subscribe;

import app.promo.BaseStepEvent;

import app.util.GlobalEventBus;

/**
 * Three-step progress indicator inflated from view_step, made of three ViewNavigationCircle views
 * labeled "1" to "3" with steps 0 to 2, the two bars joining them, and back and next buttons.
 * setCurrentStep redraws the circles and bars, then reports through onBackStateChanged and
 * onNextStateChanged whether back and next are possible; both are empty hooks for subclasses. The
 * view is registered on GlobalEventBus only while attached to a window.
 */
public class ViewStep extends RelativeLayout {

    /**
     * Zero-based index into circles.
     */
    int currentStep = 0;

    List<ViewNavigationCircle> circles = new ArrayList<>();

    List<View> stepBars = new ArrayList<>();

    View btnBack;
    View btnNext;

    public ViewStep(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ViewStep(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.view_step, this);

        // btn back
        btnBack = findViewById(R.id.btnBack);

        // btn next
        btnNext = findViewById(R.id.btnNext);

        // step check
        circles.add(((ViewNavigationCircle) findViewById(R.id.viewCircle1)).setLabel("1").setStep(0));
        circles.add(((ViewNavigationCircle) findViewById(R.id.viewCircle2)).setLabel("2").setStep(1));
        circles.add(((ViewNavigationCircle) findViewById(R.id.viewCircle3)).setLabel("3").setStep(2));

        // step line
        stepBars.add(findViewById(R.id.view_step_bar_done_1));
        stepBars.add(findViewById(R.id.view_step_bar_done_2));

        // hide them
        for (View stepBar : stepBars) {
            stepBar.setVisibility(GONE);
        }
    }

    private void updateButtons() {
        // With three circles, back is possible at steps 1 and 2, and next at steps 0 and 1.
        final boolean canGoBack = currentStep > 0;
        final boolean canGoNext = currentStep < circles.size() - 1;

        onBackStateChanged(canGoBack);
        onNextStateChanged(canGoNext);
    }

    public void onBackStateChanged(boolean canGoBack) {
    }

    private void updateCircles() {
        // For currentStep 1, circle 0 is done and bar 0 shown, circle 1 is active, and circle 2 is
        // inactive with bar 1 hidden. The active branch leaves the bars alone because the done
        // branch has already set the bar before it.
        for (int i = 0; i < circles.size(); i++) {
            if (i == currentStep)
                circles.get(i).showActive();
            else if (i < currentStep) {
                circles.get(i).showDone();
                setBarVisible(i, true);
            } else if (i >= currentStep) {
                circles.get(i).showInactive();
                setBarVisible(i - 1, false);
            }
        }
    }

    /**
     * Out-of-range indexes are ignored, such as -1 for a negative step, or 2 for the last circle
     * once currentStep is past it.
     */
    private void setBarVisible(int index, boolean visible) {
        if (index >= 0 && index < stepBars.size()) {
            stepBars.get(index).setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public static class StepEvent {

    }

    public static class NextStepEvent extends BaseStepEvent {

    }

    public static class BackStepEvent extends BaseStepEvent {

    }


    public void onNextStateChanged(boolean canGoNext) {
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;

        updateCircles();
        updateButtons();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("ViewStep", "onAttachedToWindow");

        // Registering on attach means the view receives bus events only while it is in a window.
        GlobalEventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A failure to unregister is logged and sent to Crashlytics instead of being thrown out of
        // the detach callback.
        try {
            GlobalEventBus.unregister(this);
        } catch (Exception e) {
            Log.e("ViewStep", "onDetachedFromWindow", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Subscribe
    public void onStepEvent(ViewStep.StepEvent stepEvent) {
        throw null;
    }
}
