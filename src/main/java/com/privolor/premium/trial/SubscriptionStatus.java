/*
 * Maps a count of remaining trial days to one of three status subclasses that keep the count.
 * Being Serializable, a status can be placed in a Bundle, as TrialOffersFragment reads it.
 */
package com.privolor.premium.trial;

import java.io.Serializable;

public abstract class SubscriptionStatus implements Serializable {
    private int days;

    /**
     * Private, so only the nested subclasses can extend it, and fromDays is the way to get an
     * instance.
     */
    private SubscriptionStatus(int days) {
        this.days = days;
    }

    public int getDays() {
        return days;
    }

    /**
     * More than 2 days gives TrialInProgress, 1 or 2 gives TrialTwoDaysBeforeEnd, and 0 or below
     * gives TrialEnded; for example 7 gives TrialInProgress, 2 gives the two-day status and -1
     * gives TrialEnded.
     */
    public static SubscriptionStatus fromDays(int days) {
        if (days > 2) {
            return new TrialInProgress(days);
        } else if (days > 0) {
            return new TrialTwoDaysBeforeEnd(days);
        } else {
            return new TrialEnded(days);
        }
    }

    public static class TrialInProgress extends SubscriptionStatus {

        private TrialInProgress(int days) {
            super(days);
        }
    }

    public static class TrialTwoDaysBeforeEnd extends SubscriptionStatus {

        private TrialTwoDaysBeforeEnd(int days) {
            super(days);
        }
    }

    public static class TrialEnded extends SubscriptionStatus {

        private TrialEnded(int days) {
            super(days);
        }
    }
}
