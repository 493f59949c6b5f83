/*
 * The enabled state comes from the ADS_MOPUB config flag; the constructor and the other methods do
 * nothing, and isReady always returns false.
 */
package app.ads;

import android.app.Activity;

import com.privolor.ad.AdCallback;
import com.privolor.feature.Config;

public class MopubAd {

  public MopubAd(AdCallback callback) {
  }

  public boolean isMopubEnabled() {
    return Config.ADS_MOPUB.isEnabled();
  }

  public boolean isReady() {
    return false;
  }

  public void load(Activity activity) {
  }

  public void show(Activity activity) {
  }

  public void destroy() {
  }
}
