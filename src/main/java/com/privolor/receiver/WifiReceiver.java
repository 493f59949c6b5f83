/*
 * Reads the network info carried by a connectivity broadcast and, when it reports a connection,
 * asks the download service to start pending work.
 */
package com.privolor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privolor.inappcontent.DownloadPackageService;

/**
 * Starts pending package downloads once the network is connected.
 */
public class WifiReceiver extends BroadcastReceiver {

    public WifiReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // Any connected network type qualifies; a broadcast without this extra is skipped.
        if (netInfo != null && netInfo.isConnected()) {
            DownloadPackageService.doStartPending(context);
        }
    }
}
