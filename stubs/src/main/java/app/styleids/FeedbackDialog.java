// Stand-in for the feedback SDK's dialog (the Doorbell.io Android SDK's dialog builder, named here
// app.styleids.FeedbackDialog): an email field and a message field; "send" hands the message to the stand-in
// FeedbackClient (which keeps it), reports it sent to the callback and closes the dialog.
package app.styleids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.FeedbackCallback;
import feedback.FeedbackClient;

public class FeedbackDialog {

    private final Activity activity;
    private final int type;
    private final String origin;
    private String title;
    private String emailHint;
    private String messageHint;
    private String positiveButtonText = "Send";
    private CharSequence negativeButtonText;
    private int negativeButtonTextRes;
    private DialogInterface.OnDismissListener onDismissListener;
    private FeedbackCallback onFeedbackSentCallback;

    public FeedbackDialog(Activity activity, int type, String origin) {
        this.activity = activity;
        this.type = type;
        this.origin = origin;
    }

    public FeedbackDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FeedbackDialog setEmailHint(String hint) {
        this.emailHint = hint;
        return this;
    }

    public FeedbackDialog setMessageHint(String hint) {
        this.messageHint = hint;
        return this;
    }

    public FeedbackDialog setPositiveButtonText(String text) {
        this.positiveButtonText = text;
        return this;
    }

    public FeedbackDialog setNegativeButtonText(String text) {
        this.negativeButtonText = text;
        return this;
    }

    public FeedbackDialog setNegativeButtonText(int textRes) {
        this.negativeButtonTextRes = textRes;
        return this;
    }

    public FeedbackDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public FeedbackDialog setOnFeedbackSentCallback(FeedbackCallback callback) {
        this.onFeedbackSentCallback = callback;
        return this;
    }

    public Dialog show() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText email = new EditText(activity);
        email.setHint(emailHint);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText message = new EditText(activity);
        message.setHint(messageHint);
        layout.addView(email);
        layout.addView(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setView(layout);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                send(email.getText().toString(), message.getText().toString());
            }
        });
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, null);
        } else if (negativeButtonTextRes != 0) {
            builder.setNegativeButton(negativeButtonTextRes, null);
        }
        if (onDismissListener != null) builder.setOnDismissListener(onDismissListener);
        return builder.show();
    }

    private void send(String email, String message) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("type", type);
            properties.put("origin", origin);
        } catch (JSONException e) {
            // Only plain values are put.
        }
        FeedbackClient client = new FeedbackClient(activity);
        final FeedbackCallback callback = onFeedbackSentCallback;
        client.setOnResultListener(new FeedbackClient.OnResultListener() {
            @Override
            public void onResult(Object result) {
                if (callback != null) callback.onFeedbackSent(String.valueOf(result));
            }
        });
        client.sendFeedback(message, email, properties, "");
    }
}
