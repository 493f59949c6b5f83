/*
 * Carries an item's identifiers plus a list of actions, round-trips them through JSON with Gson,
 * and later runs them against a Context. get and toJson convert to and from JSON without throwing.
 * execute walks the action array in order, logging utility events and forwarding deep-link
 * download events to DeepLinkManager.
 */
package com.privolor.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.logging.CrashLogger;

import deeplink.DeepLinkManager;

public class ActionableStringPayload {
    private static final String TAG = "ActionableStringPayload";


    public enum Action {
        NONE,
        SEND_UTILITY_EVENT,
        SEND_DEEP_LINK_DL_EVENT,
    }

    public String id;
    public String section;
    public String position;
    public String packageName;
    public String price;

    public Action[] actions;

    /**
     * An exception while parsing yields an empty payload with no actions. Gson itself returns null
     * for null or empty input, so callers may still get null.
     */
    public static ActionableStringPayload get(String json) {
        ActionableStringPayload result = null;

        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(json, ActionableStringPayload.class);
        } catch (Exception ex) {
            result = new ActionableStringPayload();
        }

        return result;
    }

    public ActionableStringPayload() {

    }

    /**
     * The varargs array is stored as given, so execute runs the actions in the order passed here.
     */
    public ActionableStringPayload(String id, String position, String section, String price, String packageName, Action... actions) {
        this.actions = actions;
        this.id = id;
        this.position = position;
        this.section = section;
        this.price = price;
        this.packageName = packageName;
    }

    public void execute(Context context) {
        if (actions == null || actions.length == 0) {
            Log.d(TAG, "no actions to execute ");
            return;
        }

        for (Action action : actions) {
            // Entries can be null when the JSON names an action the enum doesn't define; they are
            // skipped so the rest of the actions still run.
            if (action == null) {
                continue;
            }
            switch (action) {
                case SEND_UTILITY_EVENT:
                    Log.d(TAG, "execute() SEND_UTILITY_EVENT position " + this.position + " from " + this.section);
                    break;
                case SEND_DEEP_LINK_DL_EVENT:
                    Log.d(TAG, "execute() SEND_DEEP_LINK_DL_EVENT packageName "
                            + packageName
                            + " DeepLinkManager.deepLinkPackageName " + DeepLinkManager.deepLinkPackageName);

                    // Sends the fixed event name with this payload's packageName, which is null
                    // when the JSON omitted it.
                    DeepLinkManager.sendEvent(context, "Deep_Linked_LW_Downloaded", packageName);
                    break;
                case NONE:
                default:
                    break;
            }
        }
    }


    /**
     * Returns an empty string if serialization throws, after reporting the exception to the crash
     * logger.
     */
    public String toJson() {
        String json = "";
        try {
            Gson gson = new GsonBuilder().create();
            json = gson.toJson(this);
        } catch (Exception ex) {
            CrashLogger.recordException(ex);
        }

        return json;
    }


}
