/*
 * Object animators for popup views: 500 ms alpha fades and vertical slides by the view's height.
 * slideOutAndNotify posts an EmptyMarker on GlobalEventBus when its slide ends, and
 * slideInWithListener takes an optional listener. Heights are read when a method is called, so
 * views should already be laid out.
 */
package trial.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.privolor.navigation.FragmentStackManager;

import app.util.GlobalEventBus;

public class ViewAnimations {


    public void fadeIn(View root) {
        ObjectAnimator colorFadeIn =
                ObjectAnimator.ofFloat(root, View.ALPHA,0f,1f);
        colorFadeIn.setDuration(500);
        colorFadeIn.start();
    }

    public void fadeOut(View root) {
        ObjectAnimator colorFadeIn =
                ObjectAnimator.ofFloat(root, View.ALPHA,1f,0f);
        colorFadeIn.setDuration(500);
        colorFadeIn.start();
    }

    public void slideOutAndNotify(View root) {
        // Moves the view from its place down by its height over 500 ms, decelerating with factor
        // 2.
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(root, View.TRANSLATION_Y, 0f, root.getHeight());
        slideOut.setDuration(500);
        slideOut.setInterpolator(new DecelerateInterpolator(2));
        AnimatorSet set = new AnimatorSet();
        set.play(slideOut);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners on the global bus receive this marker when the slide-out ends.
                GlobalEventBus.getBus().post(new FragmentStackManager.EmptyMarker());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public void slideIn(final View root) {
        slideInWithListener(root, null);
    }

    public void slideInWithListener(final View root, Animator.AnimatorListener listener) {
        // Starts one height below the resting place and ends at 0 over 1000 ms; deceleration
        // factor 2 makes it fast at first and slow at the end.
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(root, View.TRANSLATION_Y, root.getHeight(), 0f);
        slideOut.setDuration(1000);
        slideOut.setInterpolator(new DecelerateInterpolator(2));
        AnimatorSet set = new AnimatorSet();
        set.play(slideOut);
        set.start();
        // With a null listener no listener is attached.
        if (listener != null) {
            set.addListener(listener);
        }
    }
}
