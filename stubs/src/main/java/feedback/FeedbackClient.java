// Stand-in for the feedback SDK's web client (the Doorbell.io Android SDK's API client, named here
// feedback.FeedbackClient). The feedback service is not reachable here: the client keeps every message it is given
// (see sent()) and reports it sent to the result listener on the main thread.
package feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedbackClient {

    public interface OnResultListener {
        void onResult(Object result);
    }

    /** One message handed to sendFeedback. */
    public static final class Feedback {
        public final long appId;
        public final String message;
        public final String email;
        public final String properties;
        public final String name;

        Feedback(long appId, String message, String email, String properties, String name) {
            this.appId = appId;
            this.message = message;
            this.email = email;
            this.properties = properties;
            this.name = name;
        }
    }

    private static final List<Feedback> SENT = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private long appId;
    private String apiKey;
    private OnResultListener listener;

    public FeedbackClient(Context context) {
        this.context = context;
    }

    /** Stand-in only: the messages sent so far. */
    public static synchronized List<Feedback> sent() {
        return Collections.unmodifiableList(new ArrayList<>(SENT));
    }

    private boolean started;

    /** Tells the service the form was opened; here it is only noted. */
    public void start() {
        started = true;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    public void sendFeedback(String message, String email, JSONObject properties, String name) {
        synchronized (FeedbackClient.class) {
            SENT.add(new Feedback(appId, message, email, properties == null ? null : properties.toString(), name));
        }
        final OnResultListener l = listener;
        if (l != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    l.onResult("Feedback sent");
                }
            });
        }
    }
}
