package events;

import android.os.Bundle;

/**
 * Receives the state saved for a screen.
 */
public interface SavedBundleListener {

    void onSavedBundle(Bundle bundle);
}
