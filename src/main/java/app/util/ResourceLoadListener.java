/*
 * Listener told of a resource's load state, keyed by an int id.
 */
package app.util;

import com.privolor.utils.ResourceLoadedState;

public interface ResourceLoadListener {
    void onResourceLoaded(int id, ResourceLoadedState state);
}
