/*
 * Explore screen built on the two-tab base fragment: it supplies a gallery pager adapter, asks for
 * icon tabs, shows or hides the tabs as scroll-direction events arrive, and reports its localized
 * title.
 */
package app.explore;

import android.content.Context;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.privolor.keyboard.R;

import com.privolor.keyboard.ui.search.GalleryPagerAdapter;

import titles.TitleProvider;

import app.events.Produce;

import app.common.ScrollEventPublisher.ScrollDirectionEvent;

import app.wallpaper2.TwoTabsFragment;

public class ExploreFragment extends TwoTabsFragment implements TitleProvider {

    @Override
    protected PagerAdapter createAdapter() {
        // Only the visible page is resumed; the other pages held by the child fragment manager
        // stay at most started.
        return new GalleryPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    protected boolean usesIconTabs() {
        return true;
    }

    @Produce
    public void onScrollDirectionEvent(ScrollDirectionEvent event) {
        if (event.up) {
            showTabs();
        } else {
            hideTabs();
        }
    }

    @Override
    public String provideTitle(Context context) {
        return context.getString(R.string.explore);
    }
}
