/*
 * Fragment subclass with no members, whose only constructor is private.
 */
package fragments;

import android.app.Fragment;

public final class EmptyFragment extends Fragment {

    private EmptyFragment() {
    }
    
}
