/*
 * Shows the trial offers popup: three offer cards, the remaining trial days and a sale banner,
 * with entrance and exit animations. onViewCreated hides the parent, waits for the card's first
 * layout pass and then animates in once; the no-thanks button animates both views out through the
 * same ViewAnimations instance. The status comes from the "subscription_status" argument, or a
 * seven-day default when there are no arguments, and it decides whether the sale banner and cut
 * prices appear.
 */
package com.privolor.premium.trial;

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

public class TrialOffersFragment extends BaseFragment {
    /**
     * Created in onViewCreated; animateIn and the no-thanks listener both use it, so they depend
     * on that method having run first.
     */
    ViewAnimations presenter;
    private View parentView;
    private View cardView;
    private boolean animated;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trial_popup_offers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_trial_popup_offers, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        presenter = new ViewAnimations();

        parentView = v.findViewById(R.id.fragment_trial_popup_parent);
        cardView = v.findViewById(R.id.fragment_trial_popup_card);
        // Starts fully transparent so the popup does not show before the fade-in runs.
        parentView.setAlpha(0.0f);
        animated = false;

        // The card's layout listener is used so the entrance starts only once the card has been
        // laid out.
        ViewTreeObserver viewTreeObserver = cardView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so later layout passes do not
                // restart the animation.
                cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateIn();
            }
        });

        setupOffers(v);
    }

    private void animateIn() {
        // Posting runs the animation on a later turn of the main thread, after the current layout
        // pass has finished.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                // The flag lets the entrance run at most once until onViewCreated resets it.
                if (!animated) {
                    animated = true;
                    presenter.fadeIn(parentView);
                    presenter.slideIn(cardView);
                }
            }
        });
    }

    private SubscriptionStatus getSubscriptionStatus() {
        if (getArguments() != null) {
            // The cast expects a SubscriptionStatus under this key; if arguments exist but the key
            // is absent, getSerializable returns null.
            return  (SubscriptionStatus) getArguments().getSerializable("subscription_status");
        } else {
            // Seven days gives TrialInProgress, so without arguments the sale banner stays hidden.
            return SubscriptionStatus.fromDays(7);
        }
    }

    /**
     * Reads the arguments again on every call instead of caching the status.
     */
    private boolean isTwoDaysBeforeEnd() {
        return getSubscriptionStatus() instanceof SubscriptionStatus.TrialTwoDaysBeforeEnd;
    }

    private void setupOffers(View v) {
        TextView noThanksButton = v.findViewById(R.id.fragment_offers_no_thanks);
        LinearLayout saleText = v.findViewById(R.id.sale_text);
        TextView remainingDaysText = v.findViewById(R.id.remaining_days);

        // These IDs must point to OfferCard views or the casts fail; each card's duration is set
        // right after lookup.
        OfferCard offerCardOneMonth = (OfferCard) v.findViewById(R.id.card_1);
        offerCardOneMonth.setDuration(1);

        OfferCard offerCardSixMonths = (OfferCard) v.findViewById(R.id.card_2);
        offerCardSixMonths.setDuration(6);

        OfferCard offerCardOneYear = (OfferCard) v.findViewById(R.id.card_3);
        offerCardOneYear.setDuration(12);

        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backdrop fade and the card slide start together; this fragment does nothing
                // more after starting them.
                presenter.fadeOut(parentView);
                presenter.slideOutAndNotify(cardView);
            }
        });

        // A status built from 2 days reads "Your trial will end in 2 days".
        remainingDaysText.setText("Your trial will end in " + getSubscriptionStatus().getDays() + " days");

        // Only 1 or 2 remaining days show the sale banner and cut prices on all three cards;
        // otherwise the banner is GONE, so it takes no space.
        if (isTwoDaysBeforeEnd()) {
            saleText.setVisibility(View.VISIBLE);
            offerCardOneMonth.showCutPrice();
            offerCardSixMonths.showCutPrice();
            offerCardOneYear.showCutPrice();
        } else {
            saleText.setVisibility(View.GONE);
        }
    }


}
