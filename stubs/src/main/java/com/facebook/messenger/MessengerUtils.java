// Stand-in for the Facebook Messenger SDK (facebook-messenger) com.facebook.messenger.MessengerUtils: records
// what it is asked to share (see shared()); no Messenger app is opened.
package com.facebook.messenger;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessengerUtils {
    private static final List<ShareToMessengerParams> SHARED = new ArrayList<>();

    /** Stand-in only: what was shared so far. */
    public static synchronized List<ShareToMessengerParams> shared() {
        return Collections.unmodifiableList(new ArrayList<>(SHARED));
    }

    public static synchronized void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        SHARED.add(params);
    }
}
