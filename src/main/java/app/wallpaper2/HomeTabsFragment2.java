/*
 * Shows one of two child wallpaper lists, popular or latest, under a pair of tab views, and slides
 * the tab bar out of view or back in as content scrolls. onViewCreated wires the tab clicks and
 * shows the popular list on a fresh start; each tab swap replaces the child in content_parent and
 * moves the selected-tab background. Scroll direction events arrive through the global event bus
 * only between onStart and onStop, and they drive the hide and show animators. Those animators
 * exist only once onResume has seen a laid-out tab bar, so until then scroll events change
 * nothing.
 */
package app.wallpaper2;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.common.ScrollEventPublisher;
import app.util.GlobalEventBus;

import com.privolor.keyboard.R;
import com.privolor.ui.fragment.BaseFragment;

import app.events.Subscribe;

public class HomeTabsFragment2 extends BaseFragment {

    // due to naming, it's `popular` tab first then `latest`.
    private View tabLatest;
    private View tabPopular;
    private View tabsBackground;
    /**
     * Both animators are built once and kept, so later layout changes do not alter the slide
     * distance they were created with.
     */
    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;

    /**
     * True while the bar is slid out; each slide method flips it before starting, so a repeated
     * event in the same direction does not restart the animation.
     */
    private boolean tabsHidden;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_tabs;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A height of zero means the bar has not been measured yet, and animators built now would
        // slide it by only its top margin.
        if (tabsBackground.getHeight() > 0) {
            createTabAnimators();
        } else {
            tabsBackground.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout passes can report zero height before measuring, so the listener waits
                    // for a real height and then removes itself so later layout changes do not run
                    // it again.
                    if (view.getHeight() <= 0) return;

                    view.removeOnLayoutChangeListener(this);
                    createTabAnimators();
                }
            });
        }
    }

    @Subscribe
    public void onScrollDirectionEvent(ScrollEventPublisher.ScrollDirectionEvent event) {
        // Scrolling up brings the bar back; any other direction hides it.
        if (event.up) {
            slideTabsIn();
        } else {
            slideTabsOut();
        }
    }

    /**
     * Builds the animators that slide the tabs up by their height plus top margin and back.
     */
    private void createTabAnimators() {
        final int offset = ((ConstraintLayout.LayoutParams) tabsBackground.getLayoutParams()).topMargin;
        // Example: a 120 px bar with a 16 px top margin gives -136, which moves the bar past its
        // own height and the margin above it.
        int distance = -tabsBackground.getHeight() - offset;
        if (null == hideAnimator) {
            hideAnimator = ObjectAnimator.ofFloat(tabsBackground, View.TRANSLATION_Y, distance);
            hideAnimator.setDuration(400);
            hideAnimator.setRepeatMode(ObjectAnimator.RESTART);
            hideAnimator.setInterpolator(new AccelerateInterpolator(2f));
        }
        if (null == showAnimator) {
            // The show animation starts from the hidden offset rather than the current
            // translation, so it always plays the full slide, 136 px in the example above.
            showAnimator = ObjectAnimator.ofFloat(tabsBackground, View.TRANSLATION_Y, distance, 0);
            showAnimator.setDuration(400);
            showAnimator.setRepeatMode(ObjectAnimator.RESTART);
            showAnimator.setInterpolator(new DecelerateInterpolator(2f));
        }
    }

    protected void slideTabsOut() {
        if (hideAnimator != null && !tabsHidden) {
            tabsHidden = true;
            hideAnimator.start();
        }
    }

    protected void slideTabsIn() {
        if (showAnimator != null && tabsHidden) {
            tabsHidden = false;
            showAnimator.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering before super.onStop limits scroll handling to
        // the time the fragment is started.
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
        tabLatest = view.findViewById(R.id.tab1);
        tabPopular = view.findViewById(R.id.tab2);
        // A restored state already has the child fragment back in the container, so the default is
        // applied only on a fresh start.
        if (savedInstanceState == null) {
            // show popular by default
            showPopular();
        }
        // Clicks on the tab1 view open the popular list and clicks on the tab2 view open the
        // latest list.
        tabLatest.setOnClickListener((v) -> showPopular());
        tabPopular.setOnClickListener(this::onLatestClicked);
    }

    private void onLatestClicked(View v) {
        showLatest();
    }

    private void showLatest() {
        // Reuses the child already registered under this tag, if any, before creating a new one
        // with newInstance(false).
        Fragment fragment = getChildFragmentManager().findFragmentByTag("HomeWallpapersLatest");
        if (fragment == null) {
            fragment = HomeWallpapersFragment.newInstance(false);
        }

        // Each swap replaces whatever list is in content_parent and is pushed onto the child back
        // stack.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.content_parent, fragment, "HomeWallpapersLatest")
                .addToBackStack(null)
                .commit();
        // The selected background goes on the tab2 view, the one whose click leads here; the tab1
        // view is cleared by passing resource 0.
        tabLatest.setBackgroundResource(0);
        tabPopular.setBackgroundResource(R.drawable.shape_tab_selected);
    }


    private void showPopular() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("HomeWallpapersPopular");
        if (fragment == null) {
            fragment = HomeWallpapersFragment.newInstance(true);
        }

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.content_parent, fragment, "HomeWallpapersPopular")
                .addToBackStack(null)
                .commit();
        // The tab1 view gets the selected background, matching the click that leads here, and the
        // tab2 view is cleared.
        tabLatest.setBackgroundResource(R.drawable.shape_tab_selected);
        tabPopular.setBackgroundResource(0);
    }


}
