/*
 * Keeps one connected flag shared by the whole class and tells registered listeners about changes.
 * Both the broadcast path and isNetworkConnected go through updateConnectionState. A plain query
 * can therefore also update the flag and notify listeners.
 */
package com.privolor.keyboard.ui.receivers;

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
	 * Takes no argument, so a listener is not told whether the network came up or went down.
	 */
	public interface NetworkStateListener{
        void onStateChanged();

    }
	
	/**
	 * Starts false, so the first connected check after the class loads counts as a change.
	 */
	private static boolean connected = false;
	
	/**
	 * Static, so every instance and caller shares the same listeners.
	 */
	private static List<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();

	@Override
    public void onReceive(Context context, Intent intent) {
        Log.v("NetworkChangeReceiver", "Receieved notification about network status");
        updateConnectionState(context);
    }

	/**
	 * Returns true if any network reports CONNECTED. On the change from disconnected to connected,
	 * listeners hear of it only when that network is Wi-Fi or mobile. On every call that
	 * finds no connection they are notified, even when already disconnected.
	 */
	private static boolean updateConnectionState(Context context){
		
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
        	NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        	if(netInfo != null){
	            for (int i = 0; i < netInfo.length; i++) {
	                // The first CONNECTED entry decides the result. When the flag was already
	                // true, it returns true without notifying anyone.
	                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
	                    // Handle only the change from disconnected to connected
	                    if (!connected) {
	                        Log.v("NetworkChangeReceiver", "Now you are connected to Internet!");
	                        connected = true;
	                        // If the first connected network is, say, Ethernet, the flag becomes
	                        // true but no one is notified. A later Wi-Fi connection then sends
	                        // nothing either, because the flag is already set.
	                        if(isWifiOrMobile(netInfo[i])){
	                        	if(listeners != null && listeners.size() > 0){
	                        		for (NetworkStateListener listener : listeners) {
										listener.onStateChanged();
									}
	                        	}
	                        }
	                    }
	                    return true;
	                }
	            }
        	}
        }
        Log.v("NetworkChangeReceiver", "You are not connected to Internet!");
        connected = false;
        
    	if(listeners != null && listeners.size() > 0){
    		for (NetworkStateListener listener : listeners) {
				listener.onStateChanged();
			}
    	}
		
        return false;
	}

	public static boolean isWifiOrMobile(NetworkInfo networkInfo) {
        int networkType = networkInfo.getType();
        networkInfo.getSubtype();

        return (networkType == ConnectivityManager.TYPE_WIFI || networkType ==  ConnectivityManager.TYPE_MOBILE);
	}
	
	/**
	 * Not a pure read: it updates the shared flag and can notify listeners exactly as a broadcast
	 * would.
	 */
	public static boolean isNetworkConnected(Context context){
		return updateConnectionState(context);
	}
}
