package app.callback;

import android.os.Bundle;

/**
 * Builds the arguments of a screen: provide() hands a new Bundle to fill() and returns what fill
 * gives back.
 */
public abstract class BundleProvider {

    public abstract Bundle fill(Bundle bundle);

    public Bundle provide() {
        return fill(new Bundle());
    }
}
