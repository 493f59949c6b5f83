/*
 * Shows a feedback dialog as soon as the activity is created and finishes the activity when the
 * dialog's completion callback runs; the activity sets no layout of its own.
 */
package com.privolor.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.privolor.ui.widget.FeedbackDialogHelper;

public class DoorbellActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String applicationId = "YOUR_DOORBELL_API_KEY";

        int hackForFeedbackId = 0x00001206;

        FeedbackDialogHelper.showFeedbackDialog(this, hackForFeedbackId, applicationId,
                new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
    }
}
