/*
 * Handles the platform's suggestion-picked broadcast. When the debug flag is on, it logs the
 * "before" and "after" extras; otherwise the broadcast has no effect.
 */
package com.privolor.keyboard.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import config.DebugFlags;

/**
 * SuggestionSpanPickedNotificationReceiver receives {@link android.text.style.SuggestionSpan#ACTION_SUGGESTION_PICKED}
 */
public final class SuggestionSpanPickedNotificationReceiver extends BroadcastReceiver {
	/**
	 * Read once when the class loads, so changing the flag later has no effect on this receiver.
	 */
	private static final boolean debugEnabled = DebugFlags.DEBUG;
	private static final String TAG = SuggestionSpanPickedNotificationReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Putting the constant first means a null action simply fails the check.
		if ("android.text.style.SUGGESTION_PICKED".equals(intent.getAction())) {
			if (debugEnabled) {
				// Missing extras come back as null and are logged as the text "null".
				final String before = intent.getStringExtra("before");
				final String after = intent.getStringExtra("after");
				Log.d(TAG, "Received notification picked: " + before + "," + after);
			}
		}
	}
}
