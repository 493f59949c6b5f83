/*
 * Reacts to package install and removal broadcasts. On an install, a package whose name contains
 * "com.privolor" posts a PackageChangedEvent on the global bus and sends an install event to both
 * Facebook and Firebase. Every install, matching or not, then launches ConfigUpdateService. On a
 * removal, a background task may set a OneSignal tag for the removed package. If that package is
 * the stored selected theme, the launch activity of com.privolor.keyboard is started on a cleared
 * task.
 */
package com.privolor.keyboard.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import at.aau.itec.android.mediaplayer.k;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;
import com.privolor.keyboard.config.FeatureFlag;
import com.privolor.keyboard.analytics.AnalyticsTracker;
import com.privolor.keyboard.logging.Logger;
import com.privolor.keyboard.service.ConfigUpdateService;
import app.util.GlobalEventBus;

/**
 * Handles package install and removal broadcasts. Installs whose name contains "com.privolor" are
 * reported to analytics. Removing the selected theme package relaunches the keyboard app.
 */
public class ApkStatusListener extends BroadcastReceiver {

	/**
	 * Carries no data, so subscribers learn only that some privolor package was installed, not
	 * which one.
	 */
	public static class PackageChangedEvent {
	    
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    Log.d("ApkStatusListener", "onReceive " + k.a(intent));

		String action = intent.getAction().toString();

		// Tracked for every broadcast this receiver gets, before the action is checked.
		AnalyticsTracker.getInstance(context).track("apkstatus");

		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {

		    // Any exception in parsing or analytics is printed and swallowed, so the config update
		    // after this block still runs.
		    try {

				String dataString = intent.getData().toString();
                // The package name is everything after the last colon of the data URI, e.g.
                // "package:com.privolor.keyboard.theme.blue" gives "com.privolor.keyboard.theme.blue".
                final String packageName = dataString.substring(dataString.lastIndexOf(":") + 1);

                if(packageName.contains("com.privolor")) {

                	GlobalEventBus.getBus().post(new PackageChangedEvent());

					Bundle extras = new Bundle();

					// The key is this app's own label text and the value is the package name, so
					// the Facebook and Firebase events get the same single-entry bundle.
					extras.putString(context.getResources().getString(context.getApplicationContext().getApplicationInfo().labelRes), packageName);

                    FacebookSdk.sdkInitialize(context);

                    AppEventsLogger logger = AppEventsLogger.newLogger(context);
	
					FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

                    // Log Theme and Live Wallpaper Installed FB Event
                    if (packageName.contains("com.privolor.keyboard.theme")) {
                        logger.logEvent("Keyboard_Theme_Installed", extras);

						firebaseAnalytics.logEvent("Keyboard_Theme_Installed", extras);

                    } else if (packageName.contains("com.privolor.livewallpaper")) {

                        logger.logEvent("Live_Wallpaper_Installed", extras);

						firebaseAnalytics.logEvent("Live_Wallpaper_Installed", extras);

                    }
                }
            } catch (Exception e1) { e1.printStackTrace(); }

			ConfigUpdateService.launch(context, false);
	    }

		if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String dataString = intent.getData().toString();
		    final String packageName = dataString.substring(dataString.lastIndexOf(":") + 1);

			final String removedPackage = packageName.toString();

			// The tag is sent off the main thread. The theme check below does not wait for it, and
			// a OneSignal failure is only logged.
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					if (FeatureFlag.ANALYTICS_ONESIGNAL.isEnabled()) {
						try {
							// set the onesignal tag
							OneSignal.sendTag(removedPackage, "0");
						} catch (Exception e) {
							Logger.logException(e);
						}
					}

					return null;
				}
			};
			task.execute();


			// When no theme was ever stored, the default "wave.keyboard.green" is compared
			// instead. The match must be exact, so removing "com.privolor.keyboard.theme.blue"
			// relaunches only if that exact name is stored.
			String currentPackage = PreferenceManager.getDefaultSharedPreferences(context).getString(
					"selected.theme.package", "wave.keyboard.green");

			if(packageName.equals(currentPackage)){

				// The flags clear the existing task so the launch activity starts fresh, and
				// close_activity is set to true. A failure to start the activity is ignored.
				Intent intent2 = context.getPackageManager().getLaunchIntentForPackage("com.privolor.keyboard");
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent2.putExtra("close_activity", true);
				try {
					context.startActivity(intent2);
				} catch (Exception e){}

			}
		}
	}
}
