/*
 * Shows wallpapers in a three-column grid, loading either the top or the new list depending on a
 * boolean fragment argument. The request is chosen in onCreate, subscribed in onResume on an io
 * thread with results delivered on the main thread, and cleared in onPause, so the subscription
 * only lives while the fragment is resumed. Each result is copied and handed to the adapter.
 * Tapping an item posts a navigation event to the carousel screen with the whole list and the
 * tapped position. A scroll listener accumulates vertical distance to shrink or grow a back-to-top
 * button.
 */
package app.wallpaper2;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.data.AppAttrib;
import com.privolor.keyboard.R;
import com.privolor.navigation.Screen;
import com.privolor.ui.fragment.BaseFragment;

import app.common.ScrollEventPublisher;
import app.content.ApiClient;
import app.navigation.NavigationEvent;
import app.navigation.Navigator;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeWallpapersFragment extends BaseFragment {

    /**
     * Read by shouldShowPopular; a missing key or missing arguments both mean the new list.
     */
    private final static String ARG_SHOW_POPULAR = "arg_show_popular";

    /**
     * Holds the load subscription; onPause clears it rather than disposing it, so the same
     * container can take a new subscription on the next resume.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    private RecyclerView recyclerView;
    private WallpapersAdapter adapter;
    private Single<List<AppAttrib>> wallpapersSource;

    /**
     * Last loaded list, null until the first result arrives; kept as an ArrayList so openWallpaper
     * can put it in a Bundle as a Serializable.
     */
    private ArrayList<AppAttrib> wallpapers;

    /**
     * The flag goes into the arguments Bundle rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static HomeWallpapersFragment newInstance(boolean popular) {

        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_POPULAR, popular);

        HomeWallpapersFragment fragment = new HomeWallpapersFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private ScrollEventPublisher scrollTracker;
    private View backToTopButton;

    /**
     * Vertical scroll distance gathered toward the next toggle, reset to 0 each time the button
     * changes state.
     */
    private int scrollOffset = 0;
    private boolean isBackToTopVisible = true;

    private boolean shouldShowPopular() {
        Bundle args = getArguments();
        if(args == null)
            return false;
        return args.getBoolean(ARG_SHOW_POPULAR, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_wallpapers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ApiClient.ContentApi api = ApiClient.createService(ApiClient.ContentApi.class);
        // The source is picked once per fragment instance; both calls pass the same arguments 0
        // and 1000.
        wallpapersSource = shouldShowPopular() ? api.getTopWallpapers(0, 1000)
                : api.getNewWallpapers(0, 1000);
    }

    @Override
    public void onDestroyView() {
        // Drops the scroll listener, which reads this fragment's fields, before the view hierarchy
        // is torn down.
        recyclerView.clearOnScrollListeners();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Cancels an in-flight load so no result is delivered while the fragment is paused.
        mDisposables.clear();
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // onViewCreated runs before onResume, so the adapter exists by the time onWallpapersLoaded
        // is called on the main thread.
        mDisposables.add(wallpapersSource.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onWallpapersLoaded, HomeWallpapersFragment::logLoadError));

    }

    private void onWallpapersLoaded(List<AppAttrib> wallpapers) throws Exception {
        // Copies the result so the stored list is an independent ArrayList that can be serialized
        // in openWallpaper.
        this.wallpapers = new ArrayList<>(wallpapers);
        this.adapter.setWallpapers(this.wallpapers);
    }

    private static void logLoadError(Throwable r) throws Exception {
        Log.e("HomeWallpapersFragment", "getKeyboardCategories", r);
    }

    private final WallpapersAdapter.OnItemClickListener itemClickListener = this::openWallpaper;

    /**
     * The carousel receives the full list plus the start position, not just the tapped item.
     */
    private void openWallpaper(View v, int pos) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("arg_wallpapers_list", wallpapers);
        bundle.putInt("arg_start_pos", pos);
        Navigator.postNavigationEvent(
                new NavigationEvent(Screen.WallpapersCarousel, bundle));
    }

    protected void hideBackToTop() {
        if (backToTopButton == null) {
            return;
        }

        float scaleX = backToTopButton.getScaleX();
        float scaleY = backToTopButton.getScaleY();

        // Nothing runs if either scale is already 0. Otherwise the shrink starts from the
        // current scale.
        if (scaleX != 0.f && scaleY != 0.f) {
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                    backToTopButton,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, scaleX, 0.f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleY, 0.f));
            anim.setDuration(300L);
            anim.start();
        }
    }

    protected void showBackToTop() {
        if (backToTopButton == null) {
            return;
        }

        float scaleX = backToTopButton.getScaleX();
        float scaleY = backToTopButton.getScaleY();

        // Returns only when both scales are exactly 1. Any other state grows from 0 to 1, so a
        // button caught mid-shrink at 0.5 jumps to 0 first and then grows.
        if (scaleX == 1.f && scaleY == 1.f) {
            return;
        }

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                backToTopButton,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.f, 1.f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.f, 1.f));
        anim.setDuration(300L);
        anim.start();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.themes_list);

        adapter = new WallpapersAdapter(requireContext(), Collections.emptyList(), itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Three columns, so positions 0 to 3 fill the first row and the start of the second.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        scrollTracker = new ScrollEventPublisher();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                scrollTracker.postPosition(newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                scrollTracker.postScrollDirection(dx, dy);

                // Returns -1 when no item is completely visible; that is below 4 too, so the
                // button is hidden.
                int firstVisiblePos = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Near the top the button is kept hidden on every scroll event, whatever the
                // accumulated distance.
                if (firstVisiblePos < 4) {
                    hideBackToTop();
                }

                // Toggle the back-to-top button once enough scroll distance has accumulated
                if (scrollOffset > 20 && isBackToTopVisible) {
                    hideBackToTop();
                    isBackToTopVisible = false;
                    scrollOffset = 0;
                } else if (scrollOffset < -20 && !isBackToTopVisible) {
                    // Near the top the flag stays false and the offset is not reset, so it keeps
                    // growing toward a show once the user is further down.
                    if (firstVisiblePos < 4) {
                        hideBackToTop();
                    } else {
                        showBackToTop();
                        isBackToTopVisible = true;
                        scrollOffset = 0;
                    }
                }

                // Only movement that would change the current state counts. For example, with the
                // button visible, dy values of 8, 8, 8 give 24. The next onScrolled call sees more
                // than 20 and hides the button, because the check runs before dy is added.
                // Movement the other way is ignored rather than subtracted.
                if ((isBackToTopVisible && dy > 0) || (!isBackToTopVisible && dy < 0)) {
                    scrollOffset += dy;
                }

            }
        });

        // The button is optional in the layout; both animation methods return early when it is
        // null.
        backToTopButton = view.findViewById(R.id.back_to_top);
        if (backToTopButton != null) {
            // Jumps to the first item without a smooth scroll.
            backToTopButton.setOnClickListener(
                    (v) -> recyclerView.scrollToPosition(0));
        }

    }
}
