// Stand-in for the OneSignal push SDK com.onesignal.OneSignal: records the tags it is given (see tags()) and
// does nothing else.
package com.onesignal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OneSignal {
    private static final Map<String, String> TAGS = new HashMap<>();

    /** Stand-in only: the tags sent so far. */
    public static synchronized Map<String, String> tags() {
        return Collections.unmodifiableMap(new HashMap<>(TAGS));
    }

    public static synchronized void sendTag(String key, String value) {
        TAGS.put(key, value);
    }
}
