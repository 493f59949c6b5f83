package app.ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Try to load the ad from the list of ad providers.
 * Try each ad, one at a time, until one loads.
 */
public class AdsWaterfall {
  private List<AdProvider> providers;
  private int currentIndex;

  public AdsWaterfall() {
    // Starts before the first provider, so the first loadNextProvider call loads index 0.
    reset();
  }

  /**
   * Get the current ad provider.
   */
  public AdProvider current() {
    if (providers == null) {
      return null;
    }

    if (currentIndex < 0 || currentIndex >= providers.size()) {
      return null;
    }

    return providers.get(currentIndex);
  }

  public void loadNextProvider() {
    if (providers == null) {
      Log.d("AdsWaterfall", "No providers in waterfall.");
      return;
    }

    // At the last provider the index stays put, so further calls retry that provider instead of
    // running past the end. Only an empty list reaches the "no more" branch.
    if (currentIndex + 1 < providers.size()) {
      currentIndex += 1;
    }

    if (currentIndex < 0 || currentIndex >= providers.size()) {
      Log.d("AdsWaterfall", "No more providers to load ads from.");
      return;
    }

    AdProvider provider = providers.get(currentIndex);
    if (provider == null) {
      Log.w("AdsWaterfall", "Provider missing. Abort.");
      return;
    }

    // A missing, disabled or over-limit provider ends this call; the next provider is not tried
    // automatically.
    if (!provider.isEnabled()) {
      Log.d("AdsWaterfall", "Provider disabled. Skipping.");
      return;
    }

    if (provider.hasExceededRetries()) {
      Log.d("AdsWaterfall", "Provider has too many retry errors. Skipping.");
      return;
    }

    provider.load();
  }

  /**
   * Reset to the beginning of the list of ad providers.
   */
  public void reset() {
    // With -1, current returns null until the next load.
    currentIndex = -1;
  }

  public void setProviders(List<AdProvider> providers) {
    if (providers == null) {
      return;
    }

    // Copies the list so later changes by the caller do not affect the waterfall. Null is ignored
    // and the previous providers remain. The index is not reset here.
    this.providers = new ArrayList<>(providers);
  }
}
