/*
 * Turns analytics events into breadcrumb strings. Once a recorder is registered, each event is
 * serialized to JSON with its name and bundle parameters, then recorded with a "$A$:" prefix.
 * Events that arrive before registration are dropped. Events whose parameters fail JSON
 * serialization are logged as errors and skipped.
 */
package app.analytics;

import android.os.Bundle;

import app.breadcrumbs.BreadcrumbListener;
import app.breadcrumbs.BreadcrumbRecorder;
import app.logging.KeyboardViewApi;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseBreadcrumbBridge implements AnalyticsEventListener, BreadcrumbListener {

    private BreadcrumbRecorder breadcrumbRecorder;

    @Override
    public void logEvent(String eventName, Bundle bundle) {
        // Null until setBreadcrumbRecorder runs, so earlier events are discarded without any log.
        if (breadcrumbRecorder != null) {
            try {
                breadcrumbRecorder.record("$A$:" + eventToJson(eventName, bundle));
            } catch (JSONException e) {
                KeyboardViewApi.getInstance().error("Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }

    @Override
    public void setBreadcrumbRecorder(BreadcrumbRecorder breadcrumbRecorder) {
        this.breadcrumbRecorder = breadcrumbRecorder;
        KeyboardViewApi.getInstance().info("Registered Firebase Analytics event receiver for breadcrumbs");
    }

    private static String eventToJson(String name, Bundle bundle) throws JSONException {

        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();

        for (String key : bundle.keySet()) {
            // Builds e.g. {"name":"open","parameters":{"id":5}}, with each bundle value placed
            // into the JSON as it is.
            params.put(key, bundle.get(key));
        }

        json
                .put("name", name)
                .put("parameters", params);

        return json.toString();
    }
}
