/*
 * Stores the current time in milliseconds since the epoch under key_trial_start_millis in the
 * default preferences, overwriting any earlier value; apply writes asynchronously.
 */
package trial.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TrialStartStore {

    public static void saveTrialStart(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putLong("key_trial_start_millis", System.currentTimeMillis()).apply();

    }

}
