/*
 * Base for one ad source in a waterfall: a subclass loads its ad and calls onLoadError on failure.
 * That call counts the failure and asks the shared waterfall to try its next provider. From the
 * second failure on, hasExceededRetries returns true, and the waterfall skips this provider.
 */
package app.ads;

import android.util.Log;
import android.view.View;

public abstract class AdProvider {
  private AdsWaterfall waterfall;
  private int failureCount;

  public AdProvider(AdsWaterfall waterfall) {
    this.waterfall = waterfall;
  }

  public abstract AdListener2 getListener();

  public boolean hasExceededRetries() {
    return failureCount >= 2;
  }

  public abstract boolean isEnabled();

  /**
   * Load the ad.
   */
  public abstract void load();

  /**
   * Try to load the next ad in the waterfall.
   */
  public void loadNext() {
    if (waterfall == null) {
      Log.d("AdProvider", "loadNext - No ad providers. Skip loading ads.");
      return;
    }
    waterfall.loadNextProvider();
  }

  protected void onLoadError() {
    failureCount += 1;
    Log.d("AdProvider", "onLoadError - loadErrors " + failureCount);
    loadNext();
  }

  public interface AdListener2 {
    void onAdLoaded();

    void setView(View view);
  }
}
