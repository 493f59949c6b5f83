/*
 * Holds pending actions sorted by Priority ordinal and runs them one at a time from the head. An
 * action that finishes with false triggers the next run at once. On an empty list, runNext instead
 * calls start again on each expired repeatable action.
 */
package com.privolor.action;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.util.Callback2;

public class ActionStack {

    Handler handler;
    List<Action> actions = new ArrayList<>();
    private List<Action> repeatable = new ArrayList<>();
    long interval = 1000;

    public ActionStack(Handler handler) {
        this.handler = handler;
    }

    public void addAction(Action action) {
        Log.d("ActionStack", "addAction " + action.getPriority());
        if (actions.size() != 0) {
            boolean inserted = false;
            for (int i = 0; i < actions.size(); i++) {
                // Inserts before the first entry whose ordinal is equal or higher, so ordinals
                // [0,2] plus a new 1 give [0,1,2], and a tie puts the newest first.
                if (actions.get(i).getPriority().ordinal() < action.getPriority().ordinal()) continue;
                actions.add(i, action);
                inserted = true;
                break;
            }
            if (!inserted) actions.add(action);
        } else {
            actions.add(action);
        }
    }

    public boolean runNext() {
        if (actions.size() == 0) {
            for (Action action : repeatable) {
                if (action.isExpired())
                    action.start();
            }
            return false;
        }
        Action action = actions.remove(0);
        // Kept here so later runNext calls on an empty list can restart it once its two minutes
        // pass.
        if (action.isRepeatable()) repeatable.add(action);
        action.setCallback(new Callback2<Boolean>() {
            @Override
            public void onResult(Boolean finished) {
                // finish(true) leaves the remaining actions waiting for another runNext call.
                if(!finished) runNext();
            }
        });
        action.start();

        return true;
    }

    public enum Priority {Notification, Rate, AdStart, AdOnAction}

}
