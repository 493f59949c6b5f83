package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.DisplayMetrics;
import android.view.View;

import callback.ActionCallback;

/**
 * Small animations of the activation button: a press, a pulse, and sliding it off and back on
 * screen. Each callback runs when its animation ends.
 */
public class ButtonAnimator {

    private static final long CLICK_MS = 150;
    private static final long SLIDE_MS = 300;
    private static final long PULSE_MS = 700;

    private ObjectAnimator pulse;

    /**
     * Shrinks the button a little and back, then runs the callback.
     */
    public void animateClick(View view, final ActionCallback onEnd) {
        stopPulse(view);
        ObjectAnimator press = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.9f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.9f, 1f));
        press.setDuration(CLICK_MS);
        press.addListener(callbackAtEnd(onEnd));
        press.start();
    }

    /**
     * Slides the button off the right edge of the screen, from fromX when given (a horizontal
     * offset) or from where it is.
     */
    public void slideOut(View view, DisplayMetrics displayMetrics, Integer fromX, final ActionCallback onEnd) {
        stopPulse(view);
        float start = fromX != null ? fromX : view.getTranslationX();
        ObjectAnimator slide = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, start, displayMetrics.widthPixels);
        slide.setDuration(SLIDE_MS);
        slide.addListener(callbackAtEnd(onEnd));
        slide.start();
    }

    /**
     * Slides the button in from the right edge of the screen to its place, whose left edge is
     * left.
     */
    public void slideIn(View view, DisplayMetrics displayMetrics, int left, final ActionCallback onEnd) {
        stopPulse(view);
        ObjectAnimator slide = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, displayMetrics.widthPixels - left, 0f);
        slide.setDuration(SLIDE_MS);
        slide.addListener(callbackAtEnd(onEnd));
        slide.start();
    }

    /**
     * Grows and shrinks the button gently until another animation of this animator starts.
     */
    public void startPulse(View view) {
        stopPulse(view);
        pulse = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.05f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.05f));
        pulse.setDuration(PULSE_MS);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.start();
    }

    private void stopPulse(View view) {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }

    private static Animator.AnimatorListener callbackAtEnd(final ActionCallback onEnd) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.callback();
                }
            }
        };
    }
}
