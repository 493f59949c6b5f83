/*
 * Base for tabs that show themes as a single-column ListView of cards with banner ads mixed in.
 * onDataSuccess lets a subclass add extra entries, numbers each theme and builds one card per
 * theme, with banner ads at fixed indices. It then swaps in a new GenericAdapter before passing
 * control to the parent. The view handler attaches whatever mAdapter holds when the view is
 * created and when the adapter is ready. Subclasses supply the banner ids and local data, and they
 * must override getSourceSection if the default click listener can open a detail screen. Scroll
 * events are forwarded to a ScrollEventPublisher and posted as user actions on the global event
 * bus.
 */
package com.privolor.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.privolor.ad.FacebookBannerId;
import com.privolor.data.AppAttrib;
import com.privolor.helper.NetworkUtils;
import com.privolor.keyboard.R;
import com.privolor.statistics.UserActions;
import com.privolor.ui.adapter.GenericAdapter;
import com.privolor.ui.cards.AppCard;
import com.privolor.ui.cards.LandscapeBannerAdData;

import analytics.AnalyticsEvent;

import app.navigation.Navigator;

import app.util.GlobalEventBus;

import app.common.ScrollEventPublisher;

import java.util.ArrayList;
import java.util.List;

import tracking.ThemeTracking;

public abstract class FragmentSingleColumn extends NetworkAppList {

    private static final String TAG = "ThemeFragmentSingleCG";
    private static final boolean AD_ENABLED = true;

    /**
     * Starts as an empty adapter in onViewCreated and is replaced with a new one on each data
     * load.
     */
    GenericAdapter mAdapter;

    protected abstract FacebookBannerId[] getBannerIds();
    /**
     * Hook run before each theme; returning true skips the card for that theme, and the base
     * implementation never does.
     */
    protected boolean tryInsertData(List<GenericAdapter.AdapterItem> items) {
        return false;
    }
    /**
     * The base implementation throws, so subclasses whose cards can open a detail screen must
     * override it.
     */
    protected BaseDetailFragment.DetailSource getSourceSection() {
        throw new RuntimeException("not imps here, mai sus pls");
    }
    protected String getSourceDetail() {
        return "new";
    }
    protected abstract List<AppAttrib> getLocalData();

    /**
     * inserts extra data which is not provided from server
     * @param list data provided by server
     */
    protected boolean getExtraData(List<AppAttrib> list) {
        // The base adds nothing. Overrides change the list in place, since onDataSuccess iterates
        // the same list and does not use the return value.
        return false;
    }

    protected AppCard.CoverClickListener getThemeClickListener(){
        return new AppCard.CoverClickListener() {
            @Override
            public void onClickCover(AppCard c, int index) {
                if (!NetworkUtils.isOnline(getContext())) {
                    Log.d(TAG, "onClick returning because isNetworkConnected");
                    checkNetwork();
                } else {
                    //open theme-of-day manually
                    if (c.isBadgeVisible()) {
                        // A visible badge marks the theme of the day: the click logs both a
                        // theme-tracking event and a cover click, and opens the theme-of-day
                        // screen instead of the detail screen.
                        Bundle bundle = new Bundle();
                        bundle.putString("label", ThemeTracking.Event.Label.VALUE);
                        bundle.putString("shortname", c.getPackageName());
                        bundle.putString("action", "click");
                        bundle.putString("place", "top");
                        AnalyticsEvent.logEventWithParams(ThemeTracking.Event.NAME, bundle);

                        Bundle bundle1 = new Bundle();
                        bundle1.putString("place", "THEME_SCREENS_THEME_OF_DAY");
                        bundle1.putString("theme", c.getPackageName());
                        AnalyticsEvent.logEventWithParams("COVER_CLICKS", bundle1);

                        Navigator.openThemeOfDay(getContext(), c.getPackageName(), BaseDetailFragment.DetailSource.TOP);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("place", "THEME_SCREENS_TOP");
                        bundle.putString("theme", c.getPackageName());
                        AnalyticsEvent.logEventWithParams("COVER_CLICKS", bundle);

                        // Uses the subclass's section and detail source; with the base
                        // getSourceSection, this call throws.
                        Navigator.openDetailScreen(getActivity(), c.getPackageName(), getSourceSection(), index, getSourceDetail(), c.hasPairedWallpaper());
                    }
                }
            }
        };
    }

    /**
     *
     * @param index item index
     * @param total total size
     * @return true if we should place an ad
     */
    private boolean canPlaceBannerAd(int index, int total) {
        // Places an ad before each item whose index leaves remainder 1 modulo 24, as long as ads
        // are enabled; the other two clauses apply regardless of adEnabled and serve the trailing
        // check in onDataSuccess. Examples: with 30 items, ads go before the 2nd and the 26th;
        // with one item, the trailing check at index 2 adds one ad after it; with none, index 1
        // adds a single ad.
        return adEnabled() && 1 == index % 24
                || 2 == index && total == 1
                || 1 == index && total == 0;
    }

    private String getDisplayCategory(int type, String category, int count) {
        String subtitle = category;
        // Example: type 5 with count 4 gives null, since 5-4 < 2, while type 6 with count 2 keeps
        // the category; any type below 4 gives null.
        if (type < 4
                || type - count < 2)
            subtitle = null;
        return subtitle;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_themes_category;
    }

    @Override
    protected String getExtraParams(boolean inferred) {
        return "";
    }

    @Override
    protected void onAvailableBundle(Bundle arguments) {
        Log.d(TAG, "Nothing");
    }

    @Override
    protected void onDataSuccess(List<AppAttrib> data) {
        final List<GenericAdapter.AdapterItem> items = new ArrayList<>();
        initAds(getBannerIds());
        // Runs before the loop so that entries the subclass adds or removes are numbered and
        // turned into cards just like server data.
        getExtraData(data);

        for (int y = 0; y < data.size(); y ++) {
            if (tryInsertData(items)) continue;

            AppAttrib theme = data.get(y);
            theme.position = y + 1;
            // The ad is added before the card, so it sits above the theme at index y.
            if (canPlaceBannerAd(y, data.size()) && getAdProvider() != null && getAdProvider().hasNext()) {
                items.add(new LandscapeBannerAdData(getAdProvider().getNext(), getAdmobNativeId()));
            }
            AppCard card = new AppCard(getContext(), theme,
                    getThemeClickListener(), theme.cover);
            card.setPreviewSize(0,0);
            items.add(card);
        }
        // Index data.size()+1 is one past the last loop index; it covers the single-item and
        // empty-list cases, or a modulo-24 hit such as index 25 for a 24-item list.
        if (canPlaceBannerAd(data.size() + 1, data.size()) && getAdProvider() != null && getAdProvider().hasNext()) {
            items.add(new LandscapeBannerAdData(getAdProvider().getNext(), getAdmobNativeId()));
        }
        // mAdapter is replaced before the parent handler runs, since both getAdapter and the view
        // handler read this field.
        mAdapter = new GenericAdapter(getContext(), items);
        super.onDataSuccess(data);
    }

    @Override
    protected void initViewHandler() {
        mViewHandler = new ViewHandler<ListView>() {
            ScrollEventPublisher mScrollDirectionDetector;
            ListView mAdapterView;

            @Override
            public ListView getAdapterView() {
                return mAdapterView;
            }

            @Override
            public void onCreateView(View view) {
                mScrollDirectionDetector = new ScrollEventPublisher();
                mAdapterView = view.findViewById(R.id.listView);
            }

            @Override
            public void onAdapterReady(NetworkAppList fragment) {
                // Attaches whatever mAdapter holds at this moment, so the list shows the latest
                // adapter built by onDataSuccess.
                getAdapterView().setAdapter(mAdapter);
                getAdapterView().setVisibility(View.VISIBLE);
            }

            @Override
            public void onDataError() {
                getAdapterView().setVisibility(View.GONE);
            }

            @Override
            public void onViewCreated(NetworkAppList fragment) {
                getAdapterView().setAdapter(mAdapter);
                getAdapterView().setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Every scroll-state change is posted as a scrollList user action and also
                        // passed to the direction detector.
                        GlobalEventBus.getBus().post(new UserActions.Action(UserActions.Action.Type.scrollList));
                        mScrollDirectionDetector.postPosition(scrollState);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        mScrollDirectionDetector.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                });
            }
        };
    }

    @Override
    public NetworkAppList.AdapterInterface getAdapter() {
        return mAdapter;
    }

    @Override
    public String getApiMethod() {
        // No endpoint by default; subclasses such as FragmentTop supply their own.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created with no items, so getAdapter already returns an adapter before the first load.
        mAdapter = new GenericAdapter(getActivity(), null);
    }
}
