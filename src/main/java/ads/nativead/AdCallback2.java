package ads.nativead;

/**
 * Callback interface for an ad object
 */
public interface AdCallback2 {
    void onAdLoaded();

    /**
     * Carries no error detail, so implementers only learn that an error happened.
     */
    void onError();

    void onAdClosed();
}
