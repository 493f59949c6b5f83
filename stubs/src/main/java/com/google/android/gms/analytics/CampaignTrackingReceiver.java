// Stand-in for Google Analytics v4 (play-services-analytics) com.google.android.gms.analytics.CampaignTrackingReceiver:
// records the referrer broadcasts it is handed (see received()) and does nothing else.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    private static final List<Intent> RECEIVED = new ArrayList<>();

    /** Stand-in only: the broadcasts received so far. */
    public static synchronized List<Intent> received() {
        return Collections.unmodifiableList(new ArrayList<>(RECEIVED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (CampaignTrackingReceiver.class) {
            RECEIVED.add(intent);
        }
    }
}
