// Stand-in for Google User Messaging Platform (user-messaging-platform) com.google.android.ump.UserMessagingPlatform.
// The consent service is not reachable here: an info update answers "not required", unless a test has set the
// status the service is to answer (setStatusForTest). When consent is required, the form is a plain placeholder
// (a solid view with the word "Consent"); tapping it gives consent (status OBTAINED) and dismisses it.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Info INFO = new Info();
    private static int answer = ConsentInformation.ConsentStatus.NOT_REQUIRED;

    private UserMessagingPlatform() {}

    /** Stand-in only: the status the next info updates answer (a ConsentInformation.ConsentStatus value). */
    public static synchronized void setStatusForTest(int status) {
        answer = status;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFO;
    }

    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener onSuccess,
            final OnConsentFormLoadFailureListener onFailure) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (INFO.isConsentFormAvailable()) {
                    onSuccess.onConsentFormLoadSuccess(new Form());
                } else {
                    onFailure.onConsentFormLoadFailure(new FormError(3, "No available form can be built."));
                }
            }
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // The choice here rests on the consent status (REQUIRED or OBTAINED shows the form),
        // whereas the SDK decides by the privacy options requirement status.
        if (INFO.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED
                || INFO.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
            final ConsentForm.OnConsentFormDismissedListener l = listener;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    l.onConsentFormDismissed(new FormError(3, "Privacy options form is not required."));
                }
            });
            return;
        }
        new Form().show(activity, listener);
    }

    private static final class Info implements ConsentInformation {
        private int status = ConsentStatus.UNKNOWN;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, final OnConsentInfoUpdateSuccessListener onSuccess,
                OnConsentInfoUpdateFailureListener onFailure) {
            // Every update succeeds after one post to the main thread: onFailure is never called
            // and params, the under-age tag included, is ignored, unlike the SDK, which asks the
            // consent service.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (UserMessagingPlatform.class) {
                        // Consent once given stays given while the answer still asks for it.
                        if (!(answer == ConsentStatus.REQUIRED && status == ConsentStatus.OBTAINED)) {
                            status = answer;
                        }
                    }
                    onSuccess.onConsentInfoUpdateSuccess();
                }
            });
        }

        @Override
        public int getConsentStatus() {
            synchronized (UserMessagingPlatform.class) {
                return status;
            }
        }

        @Override
        public boolean canRequestAds() {
            int s = getConsentStatus();
            return s == ConsentStatus.NOT_REQUIRED || s == ConsentStatus.OBTAINED;
        }

        @Override
        public boolean isConsentFormAvailable() {
            int s = getConsentStatus();
            return s == ConsentStatus.REQUIRED || s == ConsentStatus.OBTAINED;
        }

        @Override
        public void reset() {
            synchronized (UserMessagingPlatform.class) {
                status = ConsentStatus.UNKNOWN;
            }
        }

        void obtained() {
            synchronized (UserMessagingPlatform.class) {
                status = ConsentStatus.OBTAINED;
            }
        }
    }

    private static final class Form implements ConsentForm {
        @Override
        public void show(Activity activity, final OnConsentFormDismissedListener listener) {
            if (activity == null || activity.getWindow() == null) {
                listener.onConsentFormDismissed(new FormError(1, "The form can not be shown without an activity."));
                return;
            }
            final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            final TextView view = new TextView(activity);
            view.setText("Consent");
            view.setTextColor(Color.WHITE);
            view.setTextSize(24);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.DKGRAY);
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    root.removeView(view);
                    INFO.obtained();
                    listener.onConsentFormDismissed(null);
                }
            });
            root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
