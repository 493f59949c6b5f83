/*
 * Variant of the update card that answers only UpdateEvents addressed to the Keyboard source. Its
 * close controls fade the card out in place instead of sliding it away.
 */
package com.privolor.keyboard.module.update;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.b.a.h;
import com.privolor.keyboard.o.Constants;
import com.privolor.keyboard.video.BusProvider;

public class UpdateCardViewKeyboard extends UpdateCardView {

    public UpdateCardViewKeyboard(Context context) {
        super(context);
    }

    public UpdateCardViewKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdateCardViewKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getEventSource() {
        // Changes both which events show this card and the label on its Show, Click and Close
        // analytics events.
        return Constants.UpdateSource.Keyboard.value;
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

    @Override
    @h
    public void onUpdateAvailable(UpdateEvent event) {
        // Logs every incoming source, including ones this card then ignores.
        Log.d("UpdateViewInKey", "onUpdateAvailable " + event.eventSource);
        if (getEventSource().equals(event.eventSource)) {
            this.updateSource2 = event.updateSource;
            showCard(cardContainer, true);
        }
    }

    @Override
    protected OnClickListener createCloseListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With from=false only alpha fades, so the card stays in place while it
                // disappears.
                hideCard(cardContainer, false);
            }
        };
    }
}
