// Stand-in for the OneAudience SDK com.oneaudience.sdk.OneAudience: records the key it is started with and does
// nothing else.
package com.oneaudience.sdk;

import android.content.Context;

public class OneAudience {
    private static String appKey;

    /** Stand-in only: the key init was given, or null. */
    public static synchronized String appKey() {
        return appKey;
    }

    public static synchronized void init(Context context, String key) {
        appKey = key;
    }
}
