/*
 * A static helper that configures and shows a feedback dialog with localized title, hints and
 * button labels. While the dialog is open, it sets a global AppState flag. Dismissing clears the
 * flag and runs the caller's onDone. onDone is also run when feedback is reported sent, so a
 * caller can see it from both paths.
 */
package com.privolor.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import callbacks.FeedbackCallback;
import com.privolor.app.AppState;
import com.privolor.keyboard.R;
import app.styleids.FeedbackDialog;

public class FeedbackDialogHelper {

    public static class Marker {}
    public static void showFeedbackDialog(Activity owner, int type, String origin, Runnable onDone) {
        FeedbackDialog dialog = new FeedbackDialog(owner, type, origin);
        dialog.setTitle(owner.getString(R.string.feedback_doorbell_title));
        dialog.setEmailHint(owner.getString(R.string.feedback_doorbell_email_hint));
        dialog.setMessageHint(owner.getString(R.string.feedback_doorbell_message_hint));
        dialog.setPositiveButtonText(owner.getString(R.string.feedback_doorbell_button_send));
        dialog.setNegativeButtonText(android.R.string.cancel);
        // Set before show, so the flag is already true while the dialog opens.
        AppState.getInstance().feedbackDialogShowing = true;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppState.getInstance().feedbackDialogShowing = false;
                // onDone is optional, and null is skipped here and in the sent callback.
                if (onDone != null) onDone.run();
            }
        });

        dialog.setOnFeedbackSentCallback(new FeedbackCallback() {
            @Override
            public void onFeedbackSent(String s) {
                if (onDone != null) onDone.run();
            }
        });
        // Showing returns the dialog. Its window background is then set to white, and any
        // exception is ignored so the open dialog is left as is.
        Dialog window = dialog.show();
        try {
            window.getWindow().setBackgroundDrawableResource(R.color.white);
        } catch (Exception x) {
            // ignore;
        }
    }
}
