// Stand-in for the Facebook SDK (facebook-core) com.facebook.appevents.AppEventsConstants.
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";

    private AppEventsConstants() {}
}
