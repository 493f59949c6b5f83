/*
 * Builds a three-tab customization screen in which a TabLayout and a ViewPager keep each other in
 * step. Swiping a page updates the selected tab through TabLayoutOnPageChangeListener, and tapping
 * a tab moves the pager through an OnTabSelectedListener. The adapter gets the tab count, so the
 * tabs must be added before it is created.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privolor.keyboard.R;

import titles.TitleProvider;

import adapter.CustomizePagerAdapter;

public class SettingsViewPagerFragment extends BaseFragment implements TitleProvider {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CustomizePagerAdapter mPagerAdapter;

    public static SettingsViewPagerFragment newInstance() {
        SettingsViewPagerFragment fragment = new SettingsViewPagerFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pager_slidding_fragment_customize;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pager_slidding_fragment_customize, container, false);
        viewPager = (ViewPager) root.findViewById(R.id.viewPagerFragmentShowCustomize);
        tabLayout = (TabLayout) root.findViewById(R.id.tab_layoutCustomize);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.fonts_tab)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.colors_tab)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.effects_tab)));
        // Child fragment manager makes this fragment own the page fragments; the count passed is
        // 3, from the tabs added just above.
        mPagerAdapter = new CustomizePagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // A limit of 3 pages on each side covers all three pages, so pages that have been loaded
        // stay created while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        // Keep the pager in sync with the selected tab
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.setCurrentItem(0);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Tab listeners are cleared before teardown so the tab layout stops driving this view's
        // pager.
        tabLayout.clearOnTabSelectedListeners();
        super.onDestroyView();
    }

    @Override
    public String provideTitle(Context context) {
        // Fixed English title that ignores the given context.
        return "Customization";
    }
}
