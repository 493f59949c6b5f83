/*
 * Popup fragment that presents three offer cards and a trial countdown, using the same
 * fade-and-slide entrance as the other trial popups. It reads a SubscriptionStatus from the
 * serializable "subscription_status" argument. When the fragment has no arguments at all, it falls
 * back to SubscriptionStatus.fromDays(7). setupOffers fills in the remaining-days text from that
 * status. Only a TrialTwoDaysBeforeEnd status reveals the sale banner and the cut prices on all
 * three cards. The entrance waits for the card's first layout and is guarded by animationStarted.
 * No-thanks fades out the parent and slides out the card.
 */
package com.privolor.premium.trial;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.ui.fragment.BaseFragment;

import trial.popup.ViewAnimations;

public class PopupTrialOffers extends BaseFragment
{

    /**
     * Created anew in every onViewCreated, before setupOffers attaches the listener that uses it.
     */
    ViewAnimations popupAnimator;

    private View parentView;
    private View cardView;
    private boolean animationStarted;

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
        View view = inflater.inflate(R.layout.fragment_trial_popup_offers, container, false);
        return view;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_trial_popup_offers;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        popupAnimator = new ViewAnimations();

        parentView = view.findViewById(R.id.fragment_trial_popup_parent);
        cardView = view.findViewById(R.id.fragment_trial_popup_card);

        // Starts invisible so fadeIn controls the popup's first appearance.
        parentView.setAlpha(0f);
        animationStarted = false;

        // Start the entrance animation once the card has been laid out
        ViewTreeObserver viewTreeObserver = cardView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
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

        // Called after parentView, cardView and popupAnimator are assigned, because the no-thanks
        // listener it installs reads all three.
        setupOffers(view);


    }

    private void setupOffers(View view)
    {
        TextView noThanksButton = (TextView) view.findViewById(R.id.fragment_offers_no_thanks);
        LinearLayout saleTextView = (LinearLayout) view.findViewById(R.id.sale_text);
        TextView remaningDaysText = (TextView) view.findViewById(R.id.remaining_days);

        // The three cards get durations 1, 6 and 12, in layout order card_1 to card_3.
        OfferCard offerCard1 = (OfferCard) view.findViewById(R.id.card_1);
        offerCard1.setDuration(1);
        OfferCard offerCard2 = (OfferCard) view.findViewById(R.id.card_2);
        offerCard2.setDuration(6);
        OfferCard offerCard3 = (OfferCard) view.findViewById(R.id.card_3);
        offerCard3.setDuration(12);

        noThanksButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupAnimator.fadeOut(parentView);
                // Unlike the other popups, the exit slides only the card, while the parent just
                // fades.
                popupAnimator.slideOutAndNotify(cardView);
            }
        });

        // The day count comes straight from the status. For example, with no arguments the text
        // reflects fromDays(7). getSubscriptionStatus deserializes again on every call, so this
        // call and isTrialEndingSoon each read the argument separately.
        remaningDaysText.setText("Your trial will end in " + getSubscriptionStatus().getDays() + " days");
        // Any status other than TrialTwoDaysBeforeEnd hides the sale banner and leaves every card
        // at its normal price.
        if (isTrialEndingSoon())
        {
            saleTextView.setVisibility(View.VISIBLE);
            offerCard1.showCutPrice();
            offerCard2.showCutPrice();
            offerCard3.showCutPrice();
        }
        else
        {
            saleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * A type test on the status subclass, not a comparison of day counts.
     */
    private boolean isTrialEndingSoon()
    {
        return getSubscriptionStatus() instanceof SubscriptionStatus.TrialTwoDaysBeforeEnd;
    }

    /**
     * The 7-day fallback applies only when the arguments bundle is null. If a bundle exists, its
     * "subscription_status" entry is cast and returned as it is.
     */
    private SubscriptionStatus getSubscriptionStatus()
    {
        SubscriptionStatus subscriptionStatus = null;
        if (null != getArguments())
        {
            subscriptionStatus = (SubscriptionStatus) getArguments().getSerializable("subscription_status");
        }
        else
            subscriptionStatus = SubscriptionStatus.fromDays(7);

        return subscriptionStatus;
    }
}
