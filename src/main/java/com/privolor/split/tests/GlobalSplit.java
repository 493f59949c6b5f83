/*
 * Assigns the user to a weighted group through SplitMessages and switches feature configs on or
 * off for that group. It reports the group to analytics when the split says it should. As
 * declared, No_Users has weight 0 and ControlGroup weight 100, and neither lists any configs, so
 * applyConfigs changes nothing for either group.
 */
package com.privolor.split.tests;

import android.content.Context;
import android.util.Log;

import com.privolor.feature.Config;

import app.text.SplitMessages;

import analytics.AnalyticsEvent;

public class GlobalSplit {
    public enum Group implements SplitMessages.WeightedGroup {
        No_Users(0, null, null),
        ControlGroup(100, null, null),
        ;

        Config[] enableConfigs;
        Config[] disableConfigs;
        float weight;

        /**
         * Either config array may be null, meaning no configs of that kind. applyConfigs checks
         * each before looping.
         */
        Group(float weight, Config[] enableConfigs, Config[] disableConfigs) {
            this.enableConfigs = enableConfigs;
            this.disableConfigs = disableConfigs;
            this.weight = weight;
        }

        @Override
        public float getWeight() {
            return weight;
        }

        /**
         * Enables run before disables, so a config listed in both arrays ends up disabled.
         */
        public void applyConfigs() {
            if (enableConfigs != null) {
                for (Config config : enableConfigs) {
                    Log.d("GlobalSplit", "applyConfig ENABLE " + config.name());
                    config.setEnabled(true);
                }
            }
            if (disableConfigs != null) {
                for (Config config : disableConfigs) {
                    Log.d("GlobalSplit", "applyConfig DISABLE " + config.name());
                    config.setEnabled(false);
                }
            }

        }
    }

    public static Group selectUser(Context context) {

        SplitMessages<Group> userSplit = new SplitMessages<>(context, "user_split", false, true, Group.values());

        Group group = userSplit.selectGroup();

        Log.d("GlobalSplit", "selectUser: " + group.name());
        group.applyConfigs();

        if (userSplit.shouldReport()) {
            // The float weight is concatenated as text, so ControlGroup reports as "Weight_100.0".
            AnalyticsEvent.logCategorizedEvent("UserGroup", group.name(), "Weight_" + group.getWeight());
        }

        return group;
    }
}
