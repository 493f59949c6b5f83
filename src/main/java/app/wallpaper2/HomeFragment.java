/*
 * Home screen fragment whose layout holds a TabLayout tied to a ViewPager that shows the two
 * HomePagerAdapter pages, a themes page and a wallpapers page, with an icon set on each tab.
 */
package app.wallpaper2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privolor.keyboard.R;
import com.privolor.ui.fragment.BaseFragment;

import titles.TitleProvider;

public class HomeFragment extends BaseFragment implements TitleProvider {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabsTop);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpagerTop);

        // Behavior 1 is FragmentStatePagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only
        // the visible page is resumed.
        HomePagerAdapter adapter = new HomePagerAdapter(getChildFragmentManager(), 1);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Icons are set after setupWithViewPager, which builds one tab per adapter page, so
        // indexes 0 and 1 exist.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_menu_keyboad_inactive);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_menu_wallpaper_inactive);

    }

    @Override
    public String provideTitle(Context context) {
        return context.getString(R.string.home);
    }
}
