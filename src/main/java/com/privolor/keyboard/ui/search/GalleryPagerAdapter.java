/*
 * Pages between a keyboards gallery and a wallpapers gallery, each titled by the entry at the same
 * index in a parallel array. Both fragments are created with the adapter, and getItem returns the
 * same instance for a position every time.
 */
package com.privolor.keyboard.ui.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privolor.ui.fragment.BaseFragment;

public class GalleryPagerAdapter extends FragmentPagerAdapter {

    /**
     * Titles and fragments are paired by index, so both arrays must keep the same length and
     * order. getCount follows the fragments array.
     */
    private final String[] titles = { "Keyboards", "Wallpapers" };
    private final BaseFragment[] fragments = {
            ExploreGalleryFragment.newInstanceFor(ExploreGalleryFragment.GalleryType.KEYBOARDS),
            ExploreGalleryFragment.newInstanceFor(ExploreGalleryFragment.GalleryType.WALLPAPERS)
    };

    public GalleryPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
