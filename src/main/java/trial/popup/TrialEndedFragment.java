/*
 * Shows the trial-ended popup. The parent starts transparent, and after the card's first layout
 * the parent fades in while the card slides up by its own height. "No thanks" fades the parent out
 * and slides the whole view down, and ViewAnimations then posts an event on the global bus.
 * animationStarted makes the entrance run once per created view.
 */
package trial.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.ui.fragment.BaseFragment;

public class TrialEndedFragment extends BaseFragment {

    TextView noThanksButton;
    ViewAnimations animator;

    private View popupParent;
    private View popupCard;

    private boolean animationStarted;

    /**
     * Posting to the parent's queue starts the animations after the current layout pass; the flag
     * check inside run stops a second call from repeating the entrance.
     */
    private void animateEntrance() {
        popupParent.post(new Runnable() {
            @Override
            public void run() {
                if (!animationStarted) {
                    animationStarted = true;
                    animator.fadeIn(popupParent);
                    animator.slideIn(popupCard);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trial_popup_ended;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout that getLayoutId reports.
        return inflater.inflate(R.layout.fragment_trial_popup_ended, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        animator = new ViewAnimations();

        popupParent = view.findViewById(R.id.fragment_trial_popup_parent);
        popupCard = view.findViewById(R.id.fragment_trial_popup_card);
        noThanksButton = view.findViewById(R.id.fragment_trial_ended_noThanks);

        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animator.fadeOut(popupParent);
                // Slides the fragment's root view, not the card, down by its height.
                animator.slideOutAndNotify(view);
            }
        });

        // Zero alpha hides the parent until fadeIn runs; resetting the flag lets a recreated view
        // animate again.
        popupParent.setAlpha(0);
        animationStarted = false;

        final ViewTreeObserver viewTreeObserver = popupCard.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // ensures that the height and width are populated
                popupCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The card's height is needed here, because slideIn starts the card at a
                // translation equal to its height, which is 0 before layout.
                animateEntrance();
            }
        });

    }
}
