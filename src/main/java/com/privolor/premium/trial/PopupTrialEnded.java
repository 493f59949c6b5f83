/*
 * Popup fragment built from the trial-ended layout, with the same entrance and exit animations as
 * the other trial popups. In onViewCreated the parent starts invisible, and a one-shot
 * global-layout listener on the card calls animateEntrance once the card has real dimensions.
 * animateEntrance then fades in the parent and slides in the card. animationStarted is reset for
 * each new view. Tapping the no-thanks button starts the exit: the parent fades out and the root
 * view goes to slideOutAndNotify.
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

public class PopupTrialEnded extends BaseFragment
{
    TextView noThanksButton;
    private View parentView;
    private boolean animationStarted;
    ViewAnimations popupAnimator;
    private View cardView;

    /**
     * Deferred with post. animationStarted ensures the entrance runs at most once per view.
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
        View view = inflater.inflate(R.layout.fragment_trial_popup_ended, container, false);
        return view;
    }

    @Override
    public int getLayoutId()
    {
        // Kept identical to the layout inflated in onCreateView so that BaseFragment and this
        // fragment agree on which layout is in use.
        return R.layout.fragment_trial_popup_ended;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        popupAnimator = new ViewAnimations();

        parentView = view.findViewById(R.id.fragment_trial_popup_parent);
        cardView = view.findViewById(R.id.fragment_trial_popup_card);

        noThanksButton = (TextView) view.findViewById(R.id.fragment_trial_ended_noThanks);

        // Zero alpha keeps the popup invisible until the posted fadeIn runs, which avoids a single
        // fully opaque frame.
        parentView.setAlpha(0f);
        // Cleared on each view creation. Otherwise a re-created view would inherit true from the
        // old one and never animate in.
        animationStarted = false;

        noThanksButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupAnimator.fadeOut(parentView);
                // Passes the root view rather than the card, so the slide-out moves the entire
                // popup.
                popupAnimator.slideOutAndNotify(view);
            }
        });

        // Start the entrance animation once the card has been laid out
        ViewTreeObserver viewTreeObserver = cardView.getViewTreeObserver();
        // Registering on the card means the entrance waits until the card itself is measured, so
        // slideIn works with its real size.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // API 16 renamed the removal method. Either branch unregisters the listener before
                // animating, so the entrance is requested only once.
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
