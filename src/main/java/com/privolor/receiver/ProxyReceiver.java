/*
 * Routes taps from a popup dialog or a notification either to a theme's store listing or to the
 * main activity. createIntent builds the pop_dialog form that targets the store; onReceive checks
 * the source, initializes analytics and passes the intent to handleDestination, which opens the
 * target as a new task.
 */
package com.privolor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.privolor.ui.activity.MainActivity;
import com.privolor.ui.fragment.BaseDetailFragment;

import app.util.MediaUtils;

import analytics.AnalyticsManager;

public class ProxyReceiver extends BroadcastReceiver {
    /**
     * The store destination builds its link from this shortname, so it should be set.
     */
    public static Intent createIntent(Context context, String shortname) {
        Intent intent = new Intent(context, ProxyReceiver.class);
        intent.putExtra("source", "pop_dialog");
        intent.putExtra("destination", "store");
        intent.putExtra("shortname", shortname);
        return intent;
    }

    private String getShortname(Intent intent) {
        return intent.getStringExtra("shortname");
    }

    private void handleDestination(Context context, Intent intent) {
        String destination = intent.getStringExtra("destination");
        // Destinations other than "store" and "wave_app" do nothing.
        switch(destination) {
            case "store":
                // Appends the shortname to a fixed theme package prefix and adds a URL-encoded
                // referrer naming this app and the detail source; for shortname "x" the listing is
                // that prefix followed by "x".
                Uri uri = Uri.parse("market://details?id=com.privolor.keyboard.theme."
                        + getShortname(intent)
                        + "&referrer=utm_source%3D" + context.getPackageName() + "%26utm_medium%3D"
                        + BaseDetailFragment.DetailSource.THEME_OF_THE_DAY + "%26utm_term%3Ddownload%252Bfree");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because a receiver's context is not an activity.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goToMarket.setData(uri);
                context.startActivity(goToMarket);
                break;
            case "wave_app":
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Unlike the store case, the shortname is optional here and is forwarded only when
                // present.
                String shortname = intent.getStringExtra("shortname");
                if (shortname != null) {
                    mainIntent.putExtra("shortname", shortname);
                }
                context.startActivity(mainIntent);
                break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DNProxyReceiver", "onReceive " + MediaUtils.bundleToString(intent.getExtras()));

        String source = intent.getStringExtra("source");
        // Analytics are initialized on every broadcast, before any routing.
        AnalyticsManager.init(context);

        // Both known sources are handled the same way; any other source is ignored.
        switch (source) {
            case "pop_dialog":
                handleDestination(context, intent);
                break;
            case "notification":
                handleDestination(context, intent);
                break;
        }
    }
}
