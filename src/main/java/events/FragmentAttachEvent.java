package events;

import androidx.fragment.app.Fragment;

/**
 * Posted when a fragment is attached to its activity.
 */
public class FragmentAttachEvent {

    private final Fragment fragment;
    private boolean handled;

    public FragmentAttachEvent(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Marks the event as taken by a receiver.
     */
    public void handle() {
        handled = true;
    }

    public boolean isHandled() {
        return handled;
    }
}
