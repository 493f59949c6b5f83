package com.privolor.helper;

import io.reactivex.Observable;

/**
 * The startup phases. Each startup step is a stream of phases; the first one that is not Done is
 * the phase the app is in, and Content once every step is Done.
 */
public enum Phase {
    Loading,
    LoadAdsConsent,
    DrawOverAppsPermission,
    ContactsPermissions,
    StartupFullscreenNative,
    Content,
    HomeScreen,
    Done;

    /**
     * The stream of a step that has nothing to wait for.
     */
    public static final Observable<Phase> initialPhase = Observable.just(Done);
}
