/*
 * A UI-less step that turns a WaveNotification from the "extra_notification_data" extra into a
 * notification through WaveNotificationsHelper.createReactiveNotification. Each onResume posts a
 * check to the main looper 400 ms later. If no onPause has come in between, the notification is
 * created and the activity finishes. Otherwise the check is skipped and the activity waits for the
 * next resume. WaveNotificationsWorker starts this activity.
 */
package com.privolor.feature.wavenotifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privolor.feature.wavenotifications.model.WaveNotification;

import app.offer.WaveNotificationsHelper;

import java.io.Serializable;

public class InvisibleActivity extends Activity {

    /**
     * This flag is set in onResume and cleared in onPause; the delayed check reads it to tell
     * whether the screen stayed in front.
     */
    boolean resumed;
    private Handler handler;

    private void showIfResumed() {
        if(resumed) {
            Log.d("InvisibleActivity", "Screen on. Setup view.");
            showNotificationFromIntent();
            // Whether the payload was missing or shown, the activity closes here after the delayed
            // check.
            finish();
        } else {
            Log.d("InvisibleActivity", "Screen off. Skip setup.");
        }
    }

    public void showNotificationFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        if (!intent.hasExtra("extra_notification_data")) {
            return;
        }

        Serializable notificationData = intent.getSerializableExtra("extra_notification_data");

        // Any other payload type is ignored.
        if (notificationData instanceof WaveNotification) {
            WaveNotificationsHelper.createReactiveNotification(this, (WaveNotification) notificationData);
        }

        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onPause() {
        Log.d("InvisibleActivity", "onPause");
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        Log.d("InvisibleActivity", "onResume");
        super.onResume();
        resumed = true;
        // The delay lets a resume that is followed at once by a pause, such as when the screen
        // turns off, skip showing.
        handler.postDelayed(() -> showIfResumed(), 400);
    }
}
