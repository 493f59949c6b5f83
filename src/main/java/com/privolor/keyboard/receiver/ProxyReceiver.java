/*
 * Routes notification and pop-dialog clicks. The 'source' extra must be notification or
 * pop_dialog, and both open the target named by the 'destination' extra. That target is either
 * MainActivity with an optional shortname or the store page of the theme package for that
 * shortname. createStoreIntent builds the intent for the dialog's store path.
 */
package com.privolor.keyboard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import at.aau.itec.android.mediaplayer.k;

import com.privolor.keyboard.AppInitializer;
import com.privolor.keyboard.ui.activity.MainActivity;
import com.privolor.keyboard.ui.fragment.FragmentConstants;

public class ProxyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DNProxyReceiver", "onReceive " + k.a(intent.getExtras()));

        final String source = intent.getStringExtra("source");

        AppInitializer.initialize(context);

        // Switching on a String needs a non-null value, so the intent must carry 'source'; any
        // other value does nothing after initialization.
        switch (source) {
            case "notification":
                openDestination(context, intent);
                break;

            case "pop_dialog":
                openDestination(context, intent);
                break;
        }
    }

    private void openDestination(Context context, Intent intent) {
        final String destination = intent.getStringExtra("destination");

        switch (destination) {
            case "wave_app": {
                Intent openApp = new Intent(context, MainActivity.class);
                // NEW_TASK is needed because a receiver's context is not an activity.
                openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String shortname = intent.getStringExtra("shortname");
                if (shortname != null) {
                    openApp.putExtra("shortname", shortname);
                }
                context.startActivity(openApp);
                break;
            }
            case "store": {

                // E.g. shortname 'ocean' opens details for com.privolor.keyboard.theme.ocean. The
                // referrer parameter is URL-encoded, with %3D for '=', %26 for '&' and '+' encoded
                // twice as %252B.
                Uri uri = Uri.parse("market://details?id=com.privolor.keyboard.theme." + getShortname(intent) +
                        "&referrer=utm_source%3D" + context.getPackageName() +
                        "%26utm_medium%3D" + FragmentConstants.Source.THEME_OF_THE_DAY +
                        "%26utm_term%3Ddownload%252Bfree");

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(uri);
                context.startActivity(i);
                break;
            }
        }
    }

    private String getShortname(Intent intent) {
        return intent.getStringExtra("shortname");
    }

    /**
     * Builds an explicit broadcast to this receiver, which onReceive sends down the pop_dialog
     * branch to the store.
     */
    public static Intent createStoreIntent(Context context, String shortname) {
        Intent openStore = new Intent(context, ProxyReceiver.class);
        openStore.putExtra("source", "pop_dialog");
        openStore.putExtra("destination", "store");
        openStore.putExtra("shortname", shortname);
        return openStore;
    }
}
