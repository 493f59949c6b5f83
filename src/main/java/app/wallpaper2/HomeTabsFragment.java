/*
 * Shows the popular list or the all-new list in one container, switched by two tab views, by
 * ChangeTab bus events and on first creation. The tab bar slides up out of sight or back in
 * response to scroll direction events from the global bus while the fragment is started. The slide
 * animators need the bar's measured height, so onResume builds them right away or after the first
 * layout with a nonzero height; until then scroll events have no effect.
 */
package app.wallpaper2;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.privolor.keyboard.R;
import com.privolor.ui.fragment.BaseFragment;
import com.privolor.ui.fragment.ChangeTab;
import com.privolor.ui.fragment.FragmentAllNew;
import com.privolor.ui.fragment.FragmentPopular;
import com.privolor.ui.fragment.Tab;

import app.common.ScrollEventPublisher;

import app.events.Produce;

import app.util.GlobalEventBus;

public class HomeTabsFragment extends BaseFragment {

    private View tabsBackground;
    private ObjectAnimator hideAnimator;
    private View popularTab;
    private View allTab;
    private boolean tabsHidden;
    private ObjectAnimator showAnimator;

    private void onAllTabClick(View view) {
        showAllNewFragment();
    }

    /**
     * The offset moves the bar up by its height plus its top margin, e.g. a height of 120 and a
     * margin of 16 give -136. Each animator is built once and kept, so the offset comes from the
     * first measured layout.
     */
    private void createTabAnimators() {
        int topMargin = ((ConstraintLayout.LayoutParams) tabsBackground.getLayoutParams()).topMargin;
        int offset = -tabsBackground.getHeight() - topMargin;
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(tabsBackground, View.TRANSLATION_Y, offset);
            hideAnimator.setDuration(400);
            hideAnimator.setRepeatMode(ValueAnimator.RESTART);
            hideAnimator.setInterpolator(new AccelerateInterpolator(2.0f));
        }

        if (showAnimator == null) {
            showAnimator = ObjectAnimator.ofFloat(tabsBackground, View.TRANSLATION_Y, offset, 0);
            showAnimator.setDuration(400);
            showAnimator.setRepeatMode(ValueAnimator.RESTART);
            showAnimator.setInterpolator(new DecelerateInterpolator(2.0f));
        }
    }

    /**
     * Reuses an instance already registered under the class's simple name, else creates one;
     * replace plus addToBackStack(null) lets back undo each switch. The highlight moves to the all
     * tab, and resource 0 clears the popular tab's background.
     */
    private void showAllNewFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragmentItem = fragmentManager.findFragmentByTag(FragmentAllNew.class.getSimpleName());
        if (fragmentItem == null) {
            fragmentItem = new FragmentAllNew();
        }

        fragmentManager.beginTransaction().replace(R.id.content_parent, fragmentItem, FragmentAllNew.class.getSimpleName()).addToBackStack(null).commit();
        popularTab.setBackgroundResource(0);
        allTab.setBackgroundResource(R.drawable.shape_tab_selected);
    }

    private void showPopularFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragmentItem = fragmentManager.findFragmentByTag(FragmentPopular.class.getSimpleName());
        if (fragmentItem == null) {
            fragmentItem = new FragmentPopular();
        }

        fragmentManager.beginTransaction().replace(R.id.content_parent, fragmentItem, FragmentPopular.class.getSimpleName()).addToBackStack(null).commit();
        popularTab.setBackgroundResource(R.drawable.shape_tab_selected);
        allTab.setBackgroundResource(0);
    }

    /**
     * tabsHidden stops repeated scroll events in one direction from restarting the animation;
     * nothing runs while the animator is still null.
     */
    protected void hideTabs() {
        if (hideAnimator != null && !tabsHidden) {
            tabsHidden = true;
            hideAnimator.start();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_tabs;
    }

    /**
     * Counterpart of hideTabs, animating from the hidden offset back to 0.
     */
    protected void showTabs() {
        if (showAnimator != null && tabsHidden) {
            tabsHidden = false;
            showAnimator.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener removes itself after the first layout with a positive height, so the
        // animators are built once the size is known.
        if (tabsBackground.getHeight() > 0) {
            createTabAnimators();
        } else {
            tabsBackground.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View defView, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (defView.getHeight() <= 0) return;
                    defView.removeOnLayoutChangeListener(this);
                    createTabAnimators();
                }
            });
        }
    }

    /**
     * An event with up true shows the bar; any other event hides it.
     */
    @Produce
    public void onScrollDirectionEvent(ScrollEventPublisher.ScrollDirectionEvent e) {
        if (e.up) {
            showTabs();
        } else {
            hideTabs();
        }
    }

    /**
     * The New and Popular tabs as a ChangeTab names them.
     */
    @Produce
    public void on(ChangeTab event) {
        if (event.position == Tab.NEW_TAB) {
            showAllNewFragment();
        } else if (event.position == Tab.TOP_TAB) {
            showPopularFragment();
        }
    }

    /**
     * Registering in onStart and unregistering in onStop means bus events reach this fragment only
     * while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        GlobalEventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        GlobalEventBus.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabsBackground = view.findViewById(R.id.tabsBackround);
        popularTab = view.findViewById(R.id.tab1);
        allTab = view.findViewById(R.id.tab2);

        // Only on first creation; after recreation the child fragment manager restores the shown
        // fragment itself.
        if (savedInstanceState == null) {
            showPopularFragment();
        }
        popularTab.setOnClickListener((it -> showPopularFragment()));
        allTab.setOnClickListener(this::onAllTabClick);
    }
}
