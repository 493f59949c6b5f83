// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher, deprecated, not on Maven Central)
// com.firebase.jobdispatcher.Lifetime.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;

    private Lifetime() {}
}
