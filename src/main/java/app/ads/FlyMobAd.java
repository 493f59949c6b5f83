/*
 * Keeps its context in a weak reference and otherwise only logs; isReady always returns false, so
 * no ad is offered.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

public class FlyMobAd {

  WeakReference<Context> contextRef;

  public FlyMobAd(Context context) {
    Log.d("FlyMobAds", "Constructor");
    contextRef = new WeakReference<>(context);
  }

  public void loadInterstitial() {
    Log.d("FlyMobAds", "doLoadInterstitial");
  }

  public boolean isReady() {
    return false;
  }

  public void onDestroy() {
    Log.d("FlyMobAds", "onDestroy");
  }
}
