/*
 * Shows a card that starts hidden and slides and fades in when handed an UpdateEvent whose
 * eventSource equals this view's getEventSource. A click on the card body or its update button
 * runs the RevealCallback stored from that event, logs a Click analytics event and fades the card
 * out. The close controls hide the card through createCloseListener. showCard and hideCard animate
 * the translationY and alpha of cardContainer and send Show and Close analytics events. Subclasses
 * change the matched source and the close animation by overriding getEventSource and
 * createCloseListener.
 */
package com.privolor.keyboard.module.update;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.android.grafik.RevealCallback;
import com.b.a.h;
import com.privolor.keyboard.Analytics;
import com.privolor.keyboard.R;
import com.privolor.keyboard.o.Constants;
import com.privolor.keyboard.video.BusProvider;

public class UpdateCardView extends RelativeLayout {

    /**
     * Holds the btnClose view; like viewClose, it only hides the card.
     */
    protected View updateSource;
    protected View updateButton;
    protected View viewClose;
    protected View cardContainer;
    /**
     * Callback from the most recent matching UpdateEvent, run on a card or update-button click;
     * each later matching event replaces it.
     */
    protected RevealCallback updateSource2;

    /**
     * Events carry a target source string, so an event reaches only the cards whose getEventSource
     * equals it.
     */
    public static class UpdateEvent {
        public String eventSource; // which view wants to listen
        RevealCallback updateSource; // caller

        public UpdateEvent(String eventSource, RevealCallback updateSource) {
            this.updateSource = updateSource;
            this.eventSource = eventSource;
        }
    }

    public UpdateCardView(Context context) {
        super(context);
        initViews(context);
    }

    public UpdateCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UpdateCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Every constructor runs this: it inflates the layout into this view and finds the child views
     * before any listener can use them.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.update_card_view, this);

        updateSource = findViewById(R.id.btnClose);
        updateButton = findViewById(R.id.btnUpdate);
        viewClose = findViewById(R.id.viewClose);
        updateSource.setOnClickListener(createCloseListener());
        viewClose.setOnClickListener(createCloseListener());


        OnClickListener cardClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the fade starts, and hideCard then also logs a Close
                // event, so one click yields both Click and Close.
                updateSource2.execute();
                Analytics.sendEvent("UpdatePopUp", "Click", getEventSource());
                hideCard(cardContainer, false);
            }
        };

        cardContainer = findViewById(R.id.cardViewContainer);
        cardContainer.setOnClickListener(cardClickListener);
        updateButton.setOnClickListener(cardClickListener);
        // INVISIBLE keeps the card in layout, so it has a measured height for the slide offsets,
        // and showCard's visibility check passes on the first event.
        cardContainer.setVisibility(INVISIBLE);
        try {
            BusProvider.getInstance().a(this);
        } catch (Exception ex) {
        }
    }

    protected OnClickListener createCloseListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCard(cardContainer, true);
            }
        };
    }

    /**
     * Returns false when the activity has no view with this id; only the first view found with the
     * id is checked.
     */
    public static boolean isCardVisible(Activity context) {
        return context.findViewById(R.id.cardViewContainer) != null &&
                context.findViewById(R.id.cardViewContainer).getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            BusProvider.getInstance().a(this);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            BusProvider.getInstance().b(this);
        } catch (Exception ex) {
        }
    }

    @h
    public void onUpdateAvailable(UpdateEvent event) {
        // Events for other sources are ignored; the callback is stored before showing, so a click
        // after the card appears runs this event's callback.
        if (getEventSource().equals(event.eventSource)) {
            this.updateSource2 = event.updateSource;
            showCard(cardContainer, true);
        }
    }

    public void hideCard(final View view, boolean from) {
        AnimatorSet cardAnim = new AnimatorSet();
        // Slides from the current offset up by the card's own height, e.g. a 200 px card at 0 ends
        // at -200.
        final ObjectAnimator oA = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), -view.getHeight());
        final ObjectAnimator aOA = ObjectAnimator.ofFloat(view, "alpha", 1f, .1f);
        // With from true the card slides and fades together; with false it only fades and stays in
        // place.
        if (from)
            cardAnim.playTogether(oA, aOA);
        else
            cardAnim.playTogether(aOA);
        cardAnim.setInterpolator(new AccelerateInterpolator(1f));
        cardAnim.setDuration(300);
        cardAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only after the 300 ms fade, leaving alpha at 0.1; showCard
                // animates from its own start values, so the next show is not affected.
                view.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        cardAnim.start();
        Analytics.sendEvent("UpdatePopUp", "Close", getEventSource());
    }

    public void showCard(final View view, boolean from) {
        // A repeated matching event while the card shows does not restart the animation or log
        // another Show.
        if (view.getVisibility() == VISIBLE) {
            Log.d("UpdateCardView", "already visible ");
        } else {
            Log.d("UpdateCardView", "show " + view.getY() + " height " + view.getHeight());

            AnimatorSet cardAnim = new AnimatorSet();
            // Starts one card height above its place, e.g. -300 for a 300 px card, and settles at
            // 0 over 400 ms.
            final ObjectAnimator oA = ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0);
            final ObjectAnimator aOA = ObjectAnimator.ofFloat(view, "alpha", .6f, 1f);
            if (from)
                cardAnim.playTogether(oA, aOA);
            else
                cardAnim.playTogether(aOA);
            cardAnim.setInterpolator(new DecelerateInterpolator(1f));
            cardAnim.setDuration(400);
            cardAnim.start();
            view.setVisibility(VISIBLE);

            Analytics.sendEvent("UpdatePopUp", "Show", getEventSource());
        }
    }

    /**
     * Default source, matched against events and used as the analytics label.
     */
    protected String getEventSource() {
        return Constants.UpdateSource.App.value;
    }

}
