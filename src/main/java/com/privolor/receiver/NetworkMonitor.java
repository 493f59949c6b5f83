/*
 * Tracks in a static flag whether any network is connected, and runs the same check both for
 * connectivity broadcasts and for isConnected, so polling can also trigger listener callbacks.
 * Listeners are told when the state changes to connected over Wi-Fi or mobile, and on every check
 * that finds no connection.
 */
package com.privolor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor extends BroadcastReceiver {

    /**
     * Shared across all calls and receiver instances; it holds the last result seen.
     */
    private static boolean connected = false;
    /**
     * Static list shared by every caller; this class has no method that adds to it.
     */
    private static List<NetworkStateListener> listeners = new ArrayList<>();

    /**
     * Only the connection type decides: Wi-Fi and mobile return true, any other type returns
     * false.
     */
    public static boolean isWifiOrMobile(NetworkInfo ni) {
        int connectionType = ni.getType();
        ni.getSubtype();

        if (connectionType == ConnectivityManager.TYPE_WIFI) {
            return true;
        }

        if (connectionType == ConnectivityManager.TYPE_MOBILE) {//todo subtypes
            return true;
        }

        return false;
    }

    public static boolean isConnected(Context ctx) {
        return updateConnectionState(ctx);
    }

    /**
     * Returns true at the first network in the CONNECTED state. Listeners hear of it only on a
     * change from disconnected and only if that network is Wi-Fi or mobile, though the flag turns
     * true either way.
     */
    private static boolean updateConnectionState(Context ctx) {
        ConnectivityManager conMgr =
                (ConnectivityManager) ctx
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        if (!connected) {
                            Log.v("NetworkChangeReceiver",
                                    "Now you are connected to Internet!");
                            connected = true;
                            if (isWifiOrMobile(netInfo[i])) {
                                if (listeners != null && listeners.size() > 0) {
                                    for (NetworkStateListener netInfoListener : listeners) {
                                        netInfoListener.onConnectionChanged();
                                    }
                                }
                            }
                        }
                        return true;
                    }
                }
            }
        }

        // Reached when no network is connected or when the service or the info array is missing;
        // listeners are notified on every such call, even if the state was already disconnected.
        Log.v("NetworkChangeReceiver", "You are not connected to Internet!");
        connected = false;
        if (listeners != null && listeners.size() > 0) {
            for (NetworkStateListener netInfoListener : listeners) {
                netInfoListener.onConnectionChanged();
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Log.v("NetworkChangeReceiver",
                "Receieved notification about network status");
        updateConnectionState(ctx);

    }

    /**
     * Callback with no arguments; implementations call isConnected to learn the new state.
     */
    public interface NetworkStateListener {
        public void onConnectionChanged();
    }
}
