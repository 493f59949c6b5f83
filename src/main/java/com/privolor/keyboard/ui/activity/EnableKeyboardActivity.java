/*
 * Shows a looping frame animation that demonstrates keyboard activation, or a single still frame
 * when no animation could be loaded. Tapping OK or the surrounding container dismisses the
 * activity. Both paths go through fadeOutAndFinish, which fades the dialog view to transparent
 * over 120 ms and finishes once the fade ends or is cancelled. Without a dialog view it finishes
 * at once.
 */
package com.privolor.keyboard.ui.activity;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.privolor.keyboard.R;
import com.privolor.ui.anim.AnimationDrawableHelper;

public class EnableKeyboardActivity extends Activity {

    private AnimationDrawable frameAnimation;
    private ImageView demoImage;
    private View okButton;

    private View container;
    private View containerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_keyboard);
        demoImage = findViewById(R.id.imgDemo);
        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(this::onOkClicked);
        System.currentTimeMillis();
        frameAnimation =
                AnimationDrawableHelper.loadFrames(
                        frameAnimation, this, AnimationDrawableHelper.AnimationSpec.getDefault());
        // A null result from the helper means no frames were loaded, so the still frame keeps the
        // demo image from being blank.
        if (frameAnimation != null) {
            demoImage.setImageDrawable(frameAnimation);
            frameAnimation.start();
        } else {
            demoImage.setImageResource(R.drawable.activate_animation_black_frame_5);
        }

        container = findViewById(R.id.container);
        containerDialog = findViewById(R.id.containerDialog);
        // The container is optional, so a layout without it gets no dismissal on an outside tap.
        if (container != null) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onContainerClicked();
                }
            });
        }
    }

    private void onContainerClicked() {
        fadeOutAndFinish();
    }

    private void onOkClicked(View button) {
        fadeOutAndFinish();
    }

    private void fadeOutAndFinish() {
        if (containerDialog != null) {
            // Finishing is driven by the animator listener rather than a fixed delay, so the
            // activity closes only after the 120 ms fade.
            containerDialog.animate().alpha(0f).setDuration(120).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    EnableKeyboardActivity.this.finish();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // Cancel also finishes the activity; otherwise an interrupted fade would leave
                    // a transparent dialog with the activity still open.
                    EnableKeyboardActivity.this.finish();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        } else {
            finish();
        }
    }
}
