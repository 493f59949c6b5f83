// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics) com.crashlytics.android.Crashlytics:
// the kit object handed to Fabric at start; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
    public Crashlytics() {}
}
