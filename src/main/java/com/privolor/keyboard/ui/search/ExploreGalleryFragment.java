/*
 * Loads keyboard or wallpaper categories from the content API and shows them in a two-column grid,
 * with loading, retry and pull-to-refresh states. The gallery type comes from the fragment
 * arguments and decides, once in onCreate, which request is built. Each doHttpRequest subscribes
 * to that request on an IO thread and handles the result on the main thread. Success and error
 * both post their view switch through the progress bar, and onDestroyView clears the
 * subscriptions. Tapping a category opens keyboard details or a wallpaper carousel, depending on
 * the type.
 */
package com.privolor.keyboard.ui.search;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privolor.data.KeyboardCategory;
import com.privolor.helper.NetworkUtils;
import com.privolor.keyboard.R;
import com.privolor.navigation.Screen;
import com.privolor.ui.fragment.BaseDetailFragment;
import com.privolor.ui.fragment.BaseFragment;
import com.privolor.ui.fragment.NetworkAppList;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import app.common.FontManager;
import app.common.ScrollEventPublisher;

import java.util.ArrayList;
import java.util.List;

import app.content.ApiClient;
import app.navigation.NavigationEvent;
import app.navigation.Navigator;
import app.util.GlobalEventBus;

/**
 * Generic keyboards and wallpapers gallery features:
 * category recycler view
 */
public class ExploreGalleryFragment extends BaseFragment {

    public enum GalleryType {
        KEYBOARDS, WALLPAPERS
    }

    /**
     * Used by the scroll listener, so each scroll event reads whatever scrollHandler holds at that
     * moment.
     */
    static ScrollEventPublisher getScrollHandler(ExploreGalleryFragment fragment) {
        return fragment.scrollHandler;
    }

    private RecyclerView recyclerView;
    private CategoryAdapter categoryAdapter;
    /**
     * The fragment's own copy of the categories, indexed by the same positions that the adapter
     * reports on a click.
     */
    private final List<KeyboardCategory> categories = new ArrayList<>();
    private final com.google.gson.Gson gson = new com.google.gson.Gson();
    private final CategoryAdapter.ItemClickListener categoryClickListener = this::onCategoryClicked;

    /**
     * Built once in onCreate and subscribed again for every load, retry or refresh.
     */
    private Single<List<KeyboardCategory>> categoriesRequest;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private Button retryButton;
    private TextView retryText;
    private ScrollEventPublisher scrollHandler;

    public ExploreGalleryFragment() {
    }

    public static ExploreGalleryFragment newInstanceFor(GalleryType type) {
        Bundle bundle = new Bundle();
        // Stored as a Serializable argument so that getGalleryType can read the type back from the
        // arguments.
        bundle.putSerializable("arg_type", type);
        ExploreGalleryFragment fragment = new ExploreGalleryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void doHttpRequest() {
        // While loading, only the progress bar is visible; the grid stays hidden until a result
        // arrives.
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        retryText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // Adding the subscription to disposables lets onDestroyView cancel a load that is still in
        // flight.
        disposables.add(categoriesRequest.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listOfCategories -> {
                    // The list is replaced rather than appended to, so repeated refreshes do not
                    // duplicate categories.
                    categories.clear();
                    categories.addAll(listOfCategories);
                    categoryAdapter.setCategories(categories);
                    endOnDataSuccess();
                }, error -> {
                    Log.e("ExploreGallery", "doHttpRequest > getCategories", error);
                    onHttpError();
                }));
    }

    private void endOnDataSuccess() {
        // Ignores results that arrive after the fragment is detached. ListRenderedEvent tells bus
        // listeners that this list has been shown.
        if (isAdded() && getActivity() != null && progressBar != null) {
            progressBar.post(this::showContent);
            GlobalEventBus.getBus().post(new NetworkAppList.ListRenderedEvent(this));
        }
    }

    private boolean isKeyboardsGallery() {
        return GalleryType.KEYBOARDS == getGalleryType();
    }

    private void showContent() {
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        retryText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Also stops the pull-to-refresh spinner when a swipe started the load.
        swipeRefresh.setRefreshing(false);
        Log.d("ExploreGallery", "endOnDataSuccess");
    }

    private void onCategoryClicked(int position) {
        if (isKeyboardsGallery()) {
            // Opens keyboard details at index 0, keyed by the first item's package name, and
            // passes the category title and all of its items.
            KeyboardCategory category = categories.get(position);
            Navigator.openDetailScreenWithKeyboards(requireContext(),
                    category.items.get(0).packageName,
                    BaseDetailFragment.DetailSource.ARGS,
                    0,
                    category.title,
                    false,
                    category.items);
        } else {
            KeyboardCategory category = categories.get(position);
            Bundle bundle = new Bundle();
            // The items are copied into an ArrayList for the bundle, and the carousel starts at
            // position 0.
            bundle.putSerializable("arg_wallpapers_list", new ArrayList<>(category.items));
            bundle.putInt("arg_start_pos", 0);
            Navigator.postNavigationEvent(new NavigationEvent(Screen.WallpapersCarousel, bundle));
        }
    }

    private void showError() {
        if (isAdded() && getContext() != null) {
            progressBar.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            retryText.setVisibility(View.VISIBLE);
            // The message tells a missing connection apart from a server failure, and connectivity
            // is checked when the error is shown.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                retryText.setText(getString(R.string.noInternetConnection));
            } else {
                retryText.setText(getString(R.string.responseServerBroken));
            }
            recyclerView.setVisibility(View.GONE);

            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Missing arguments and a missing key both default to KEYBOARDS.
     */
    private GalleryType getGalleryType() {
        Bundle args = getArguments();
        if (args == null) {
            return GalleryType.KEYBOARDS;
        } else if (args.containsKey("arg_type")) {
            return (GalleryType) args.getSerializable("arg_type");
        }
        return GalleryType.KEYBOARDS;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_explore_keyboards;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryAdapter = new CategoryAdapter(requireContext(), categoryClickListener);
        ApiClient.ContentApi service = ApiClient.createService(ApiClient.ContentApi.class);
        // The request is fixed here from the gallery type, and all later loads reuse it.
        categoriesRequest = isKeyboardsGallery() ? service.getKeyboardCategories() : service.getWallpaperCategories();
    }

    @Override
    public void onDestroyView() {
        // Scroll listeners are removed because onViewCreated adds a new one each time. Clearing
        // disposables stops a pending load from updating this view.
        recyclerView.clearOnScrollListeners();
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Switches to the error state only while the fragment is attached, and posts the UI update the
     * same way the success path does.
     */
    protected void onHttpError() {
        if (isAdded() && getActivity() != null) {
            progressBar.post(this::showError);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.listView);
        recyclerView.setAdapter(categoryAdapter);
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(
                requireContext(),
                2);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh runs the same load as the retry button.
        swipeRefresh.setOnRefreshListener(this::doHttpRequest);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        retryButton = (Button) view.findViewById(R.id.retryButton);
        retryButton.setVisibility(View.GONE);
        retryButton.setTypeface(FontManager.getInstance(getContext()).getLightTypeface());
        retryText = view.findViewById(R.id.retryText);
        retryText.setVisibility(View.GONE);
        retryText.setTypeface(FontManager.getInstance(getContext()).getLightTypeface());
        retryButton.setOnClickListener((View v) -> {
            Log.d(getLogTag(), "onRetry");
            doHttpRequest();
        });
        // The first load starts as soon as the views are wired, so the grid stays empty until it
        // completes.
        doHttpRequest();
        // Created after the first request starts; the listener below reaches it through
        // getScrollHandler on each event.
        scrollHandler = new ScrollEventPublisher();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Forwards scroll state changes and scroll deltas to the publisher.
                getScrollHandler(ExploreGalleryFragment.this).postPosition(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                getScrollHandler(ExploreGalleryFragment.this).postScrollDirection(dx, dy);
            }
        });
    }
}
