// Stand-in for the feedback SDK's sent-callback (the Doorbell.io Android SDK's OnFeedbackSentCallback, named here
// callbacks.FeedbackCallback).
package callbacks;

public interface FeedbackCallback {
    void onFeedbackSent(String message);
}
