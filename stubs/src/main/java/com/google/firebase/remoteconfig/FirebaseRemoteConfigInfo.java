// Stand-in for Firebase Remote Config (firebase-config) com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    long getFetchTimeMillis();

    int getLastFetchStatus();

    FirebaseRemoteConfigSettings getConfigSettings();
}
