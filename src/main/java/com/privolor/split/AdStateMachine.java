/*
 * Decides, one event at a time, whether an ad may be shown on app start or on a cover click,
 * moving through three states. An OnStart in Start either drops straight into the cover-click loop
 * when no ad is loaded, or moves to a state that swallows the next cover click. Start ads are also
 * gated by a two-hour cooldown timer. Cover-click ads show on alternate clicks that had an ad
 * loaded. The state and the click count live in the instance, so callers must reuse one object
 * across events.
 */
package com.privolor.split;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import app.util.CooldownTimer;

public class AdStateMachine {
    /**
     * Counts only the cover clicks in CoverClickLoop that arrived with an ad loaded. This class
     * never resets it.
     */
    private int coverClickCount;
    private CooldownTimer cooldown;

    public enum State {
        Start,
        SkipFirstCoverClick,
        CoverClickLoop
    }

    public enum Event {
        OnStart,
        OnCoverClick
    }

    State state;

    public AdStateMachine(Context context, State initialState) {
        this.state = initialState;
        cooldown = new CooldownTimer(context, "app_start_ad_cooldown_v2", TimeUnit.HOURS.toMillis(2));
    }

    private void setState(State newState) {
        Log.d("AdStateMachine", "setState (IAction) " +newState);
        this.state = newState;
    }

    /**
     * @return whether an ad may be shown for the given event
     */
    public boolean canShowAd(AdStateMachine.Event event, boolean isLoaded) {
        Log.d("AdStateMachine", "canShowAd (IAction) " + state + " -> " + event + " adAvailable " + isLoaded);

        switch (state) {
            case Start:
                if (event == AdStateMachine.Event.OnStart) {
                    if (!isLoaded) {
                        setState(State.CoverClickLoop);
                        Log.d("AdStateMachine", "canShowAd (IAction)  no ad -> returning false");
                        return false;
                    }

                    setState(State.SkipFirstCoverClick);
                    // The state moves to SkipFirstCoverClick even when the cooldown blocks the ad.
                    // The timer is restarted only when it has expired, so a start that shows an ad
                    // opens a fresh two-hour window, and a declined start leaves the running
                    // window alone.
                    boolean expired = cooldown.isCooldownOver(); // only show on start when not in cooldown
                    if (expired) {
                        cooldown.start();
                    }
                    Log.d("AdStateMachine", "canShowAd (IAction)  returning expired ="+expired);
                    return expired;
                }

                break;
            case SkipFirstCoverClick:
                if (event == AdStateMachine.Event.OnCoverClick) {
                    setState(State.CoverClickLoop); // skip the first cover click
                    Log.d("AdStateMachine", "canShowAd (IAction)  returning false ");
                    return false;
                }
                break;

            case CoverClickLoop:
                if (event == AdStateMachine.Event.OnCoverClick) {
                    coverClickCount += isLoaded ? 1 : 0;
                    // Example: loaded clicks make the count 1, 2, 3 and return true, false, true.
                    // A click with no ad loaded leaves the count unchanged and returns false, so
                    // the parity stays where it was.
                    boolean countResult = (coverClickCount % 2 == 1); // show on every other click with an ad available
                    Log.d("AdStateMachine", "canShowAd (IAction)  returning countResult " + countResult + " (count = " + coverClickCount);
                    return countResult && isLoaded;
                }
                break;
        }
        // Events that don't match the current state, such as OnStart outside Start, end here and
        // leave the state unchanged.
        return false;
    }

}
