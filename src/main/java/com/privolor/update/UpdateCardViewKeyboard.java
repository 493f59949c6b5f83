/*
 * Keyboard-screen variant of the update card: closing only fades the card without sliding it, and
 * analytics events carry the keyboard update screen name. It also registers itself with the global
 * event bus on attach and unregisters on detach after the superclass has done the same, ignoring
 * any exception.
 */
package com.privolor.update;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.events.Produce;

import app.util.GlobalEventBus;

import screens.KeyboardUpdateScreen;

public class UpdateCardViewKeyboard extends UpdateCardView {
    public UpdateCardViewKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdateCardViewKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View.OnClickListener createCloseListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // animateY is false, so the close route fades the card in place like the card tap
                // does.
                animateOut(cardContainer, false);
            }
        };
    }

    @Override
    protected String getScreenName() {
        return KeyboardUpdateScreen.SCREEN_NAME;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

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

    @Override
    @Produce
    public void onUpdateAvailable(UpdateAvailableEvent event) {
        new StringBuilder().append("onUpdateAvailable ");
        throw null;
    }
}
