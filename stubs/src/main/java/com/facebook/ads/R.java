// Stand-in for the resource class of Facebook Audience Network (audience-network-sdk), com.facebook.ads.R.
// aapt makes no com.facebook.ads.R here (the SDK's aar is not in the build); with the aar, aapt would give its
// R the app's own ids, which is what these fields hand on. Only the fields the code uses.
package com.facebook.ads;

public final class R {
    private R() {}

    public static final class id {
        public static final int progressBar = com.privolor.keyboard.R.id.progressBar;
    }

    public static final class string {
        public static final int common_open_on_phone = com.privolor.keyboard.R.string.common_open_on_phone;
    }
}
