/*
 * Checks that feedback typed in DoorbellActivity's dialog reaches FeedbackClient and that the
 * activity then finishes. The test takes the latest dialog shown, gathers its EditText fields by
 * walking the window's view tree, and fills the first with an email and the second with a message.
 * After the positive button is clicked and the main looper idles, the last recorded
 * FeedbackClient.Feedback must hold both texts.
 */
package com.privolor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import feedback.FeedbackClient;

/**
 * Feedback: the message typed in DoorbellActivity's dialog reaches the feedback
 * stand-in, and the activity finishes once it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorbellActivityTest {

    @Test
    public void sentMessageReachesFeedbackService() {
        DoorbellActivity activity = Robolectric.buildActivity(DoorbellActivity.class).setup().get();
        // The cast holds only if the latest dialog shown is an AlertDialog; setup alone is
        // expected to open it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        List<EditText> fields = new ArrayList<>();
        collectEditTexts(dialog.getWindow().getDecorView(), fields);
        // Fields are gathered depth-first in child order, so index 0 is the first EditText in the
        // layout; the test depends on the email field coming before the message field.
        EditText email = fields.get(0);
        EditText message = fields.get(1);
        email.setText("user@example.com");
        message.setText("The sound choice works.");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any sending work posted to the main looper before the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<FeedbackClient.Feedback> sent = FeedbackClient.sent();
        // Only the last entry is checked, so feedback recorded earlier in the same process does
        // not affect the result.
        FeedbackClient.Feedback last = sent.get(sent.size() - 1);
        assertEquals("The sound choice works.", last.message);
        assertEquals("user@example.com", last.email);
        assertTrue(activity.isFinishing());
    }

    /**
     * Recurses into every ViewGroup and stops at each EditText; other views add nothing, and an
     * empty tree leaves the list empty.
     */
    private static void collectEditTexts(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectEditTexts(group.getChildAt(i), out);
            }
        }
    }
}
