// Stand-in for the Google Mobile Ads AdMob adapter (play-services-ads) com.google.ads.mediation.admob.AdMobAdapter:
// only its class is used, as the key of a request's network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
