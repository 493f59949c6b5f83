package events;

import androidx.fragment.app.Fragment;

/**
 * Posted when a fragment is detached from its activity.
 */
public class FragmentDetachEvent {

    private final Fragment fragment;

    public FragmentDetachEvent(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
