// Stand-in for the resource class of the Facebook SDK (facebook-core), com.facebook.R.
// aapt makes no com.facebook.R here (the SDK's aar is not in the build); with the aar, aapt would give its R the
// app's own ids, which is what these fields hand on. Only the fields the code uses.
package com.facebook;

public final class R {
    private R() {}

    public static final class id {
        public static final int image = com.privolor.keyboard.R.id.image;
        public static final int icon = com.privolor.keyboard.R.id.icon;
    }
}
