/*
 * A fragment pager adapter that builds a fresh settings fragment for each page position and
 * reports whatever page count its creator passed in.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.privolor.ui.fragment.ColorSettingsFragment;
import com.privolor.ui.fragment.EffectsFragment;
import com.privolor.ui.fragment.FontsListSettingsFragment;

/**
 * The customization pages, in the order of their tabs: fonts, colors, effects.
 */
public class CustomizePagerAdapter extends FragmentStatePagerAdapter {

    private final int numOfTabs;

    public CustomizePagerAdapter(FragmentManager fragmentManager, int numOfTabs) {
        // With this behavior, only the page on screen reaches the resumed state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new ColorSettingsFragment();
            case 2:
                return new EffectsFragment();
            // Position 0 and every position other than 1 or 2 get the fonts page, so pages past
            // index 2 repeat it.
            default:
                return new FontsListSettingsFragment();
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
