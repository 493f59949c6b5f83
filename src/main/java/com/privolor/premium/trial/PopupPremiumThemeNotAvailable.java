/*
 * Popup fragment built from the not-available layout. It enters by fading in its parent view and
 * sliding in its card. onViewCreated first hides the parent with alpha 0, then waits for the
 * card's first global layout. At that point it unregisters the listener and calls animateEntrance,
 * which posts the animation to the parent's queue so it runs after layout. animationStarted limits
 * the entrance to one run per created view. The no-thanks button fades out the parent and passes
 * the root view to slideOutAndNotify.
 */
package com.privolor.premium.trial;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.ui.fragment.BaseFragment;

import trial.popup.ViewAnimations;

public class PopupPremiumThemeNotAvailable extends BaseFragment
{
    TextView noThanksButton;
    private View parentView;
    private boolean animationStarted;
    ViewAnimations popupAnimator;
    private View cardView;

    /**
     * Posting defers the animation until the current layout pass finishes. The flag check inside
     * the runnable stops a second queued call from animating again.
     */
    private void animateEntrance()
    {
        parentView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!animationStarted)
                {
                    animationStarted = true;
                    popupAnimator.fadeIn(parentView);
                    popupAnimator.slideIn(cardView);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_trial_popup_not_available, container, false);
        return view;
    }

    /**
     * Must name the same layout that onCreateView inflates, or BaseFragment would work from a
     * different layout than the one shown.
     */
    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_trial_popup_not_available;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        popupAnimator = new ViewAnimations();

        parentView = view.findViewById(R.id.fragment_trial_popup_parent);
        cardView = view.findViewById(R.id.fragment_trial_popup_card);

        // Hidden before the first draw so the popup does not flash at full opacity before fadeIn
        // starts.
        parentView.setAlpha(0f);
        // Reset for every new view, so a view re-created after a back-stack return animates in
        // again.
        animationStarted = false;

        noThanksButton = (TextView) view.findViewById(R.id.fragment_not_available_no_thanks);

        noThanksButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupAnimator.fadeOut(parentView);
                // Slides out the whole root view, whereas the offers popup slides out only its
                // card.
                popupAnimator.slideOutAndNotify(view);
            }
        });

        // Start the entrance animation once the card has been laid out
        ViewTreeObserver viewTreeObserver = cardView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // removeOnGlobalLayoutListener exists from API 16, and older releases only have
                // the deprecated name. Removing the listener before animating keeps later layout
                // passes from triggering the entrance again.
                if (Build.VERSION.SDK_INT >= 16)
                {
                    cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    cardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                animateEntrance();
            }
        });
    }
}
