// Stand-in for the Facebook SDK (facebook-core) com.facebook.appevents.AppEventsLogger: records the events it is
// given (see logged()) and sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    /** One logged event: its name, value (or null) and parameters (or null). */
    public static final class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Event(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters == null ? null : new Bundle(parameters);
        }
    }

    private static final List<Event> LOGGED = new ArrayList<>();

    /** Stand-in only: the events logged so far. */
    public static synchronized List<Event> logged() {
        return Collections.unmodifiableList(new ArrayList<>(LOGGED));
    }

    private AppEventsLogger() {}

    /**
     * The context is ignored here; the real newLogger uses it to find the app's Facebook app ID.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    private static synchronized void record(String name, Double value, Bundle params) {
        LOGGED.add(new Event(name, value, params));
    }

    public void logEvent(String eventName) {
        record(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum) {
        record(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        record("fb_mobile_purchase", purchaseAmount.doubleValue(), params);
    }
}
