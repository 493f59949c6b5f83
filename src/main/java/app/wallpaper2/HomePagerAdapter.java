/*
 * Supplies the home ViewPager's two pages from fixed arrays; titles and fragments are matched by
 * index, so both arrays must keep the same order and length.
 */
package app.wallpaper2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.privolor.ui.fragment.BaseFragment;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
    private final String[] titles = {"Themes", "Wallpapers"};
    /**
     * Both fragments are created once with the adapter, and each getItem call returns the same
     * instance for its position.
     */
    private final BaseFragment[] fragments = {
            new HomeTabsFragment(),
            new HomeTabsFragment2()
    };

    public HomePagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
