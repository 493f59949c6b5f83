/*
 * A dismissible update card inflated into a RelativeLayout, with the card hidden until something
 * shows it. The close button and close view slide the card up and fade it, while tapping the card
 * or the update button runs the callback, logs a Show event and fades the card without sliding.
 * Both routes pass through animateOut, which hides the card at the end and logs a Close event. The
 * view registers with the global event bus when it is built and when it is attached, unregisters
 * when it is detached, and ignores any exception from the bus.
 */
package com.privolor.update;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.privolor.keyboard.R;

import callback.ActionCallback;

import app.events.Produce;

import app.util.GlobalEventBus;

import analytics.AnalyticsEvent;

import screens.UpdateScreen;

public class UpdateCardView extends RelativeLayout {

    protected View closeButton;
    protected View updateButton;
    protected View cardContainer;
    protected ActionCallback callback;
    protected View closeView;

    public UpdateCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public UpdateCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {

        View.inflate(context, R.layout.update_card_view, this);

        closeButton = findViewById(R.id.btnClose);
        updateButton = findViewById(R.id.btnUpdate);
        closeView = findViewById(R.id.viewClose);

        closeButton.setOnClickListener(createCloseListener());
        closeView.setOnClickListener(createCloseListener());

        // The listener reads cardContainer when it is clicked, not when it is created, so
        // assigning the field just below is enough.
        final OnClickListener cardListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                callback.callback();
                AnalyticsEvent.logCategorizedEvent("UpdatePopUp", "Show", getScreenName());

                animateOut(cardContainer, false);

            }
        };

        cardContainer = findViewById(R.id.cardViewContainer);
        cardContainer.setOnClickListener(cardListener);

        updateButton.setOnClickListener(cardListener);

        // The card starts INVISIBLE and keeps its space in the layout until something makes it
        // visible.
        cardContainer.setVisibility(View.INVISIBLE);

        try {
            GlobalEventBus.getBus().register(this);
        } catch (Exception x) {

        }
    }

    /**
     * Used as the label for analytics events; subclasses override it to report a different screen.
     */
    protected String getScreenName(){
        return UpdateScreen.SCREEN_NAME;
    }

    /**
     * Protected so subclasses can choose how closing animates; this version slides and fades.
     */
    protected OnClickListener createCloseListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOut(cardContainer, true);
            }
        };
    }

    /**
     * Runs for 300 ms with an ease-in curve. Alpha drops from 1 to 0.1, and with animateY the view
     * also moves up by its own height from its current offset. When it ends the view is set
     * INVISIBLE. A Close event is logged on every call, including the one made after a card or
     * update tap.
     */
    public void animateOut(final View from, boolean animateY) {

        AnimatorSet toGoneSet = new AnimatorSet();
        ObjectAnimator oaMoveOut = ObjectAnimator.ofFloat(from, "translationY", from.getTranslationY(), -from.getHeight());
        ObjectAnimator oaFadeOut = ObjectAnimator.ofFloat(from, "alpha", 1.f, 0.1f);

        if (animateY)
            toGoneSet.playTogether(oaMoveOut, oaFadeOut);
        else
            toGoneSet.playTogether(oaFadeOut);

        toGoneSet.setInterpolator(new AccelerateInterpolator(1));
        toGoneSet.setDuration(300);
        toGoneSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                from.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        toGoneSet.start();

        AnalyticsEvent.logCategorizedEvent("UpdatePopUp", "Close", getScreenName());

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration failures, including an already registered card, are ignored.
        try {
            GlobalEventBus.getBus().register(this);
        } catch (Exception x) {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception x) {

        }
    }

    @Produce
    public void onUpdateAvailable(UpdateAvailableEvent event) {
        getScreenName();
        throw null;
    }

    public static class UpdateAvailableEvent {

    }
}
