/*
 * Builds a two-column list screen from app entries that a subclass supplies through getLocalData,
 * and inserts landscape native banner ads between rows. onViewCreated first installs an empty
 * adapter. onDataSuccess then pairs the entries into rows, adds the ads, replaces mAdapter and
 * hands the entries to the superclass. The view handler attaches whichever mAdapter is current to
 * the ListView. Between onAttach and onDetach the fragment is registered on the global bus, so
 * onAdLoaded can rebuild the list through refresh once the banner state settles.
 */
package com.privolor.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import app.events.Subscribe;
import app.navigation.Navigator;
import app.util.GlobalEventBus;
import analytics.AnalyticsEvent;
import events.VisibilityEvent;

import com.privolor.ad.BannerAdEvent;
import com.privolor.ad.FacebookAds;
import com.privolor.ad.FacebookBannerId;
import com.privolor.ad.AdManager;
import com.privolor.data.AppAttrib;
import com.privolor.feature.Config;
import com.privolor.helper.NetworkUtils;
import com.privolor.keyboard.R;
import com.privolor.statistics.UserActions;
import com.privolor.ui.adapter.GenericAdapter;
import com.privolor.ui.cards.AppCard;
import com.privolor.ui.cards.LandscapeBannerAdData;
import com.privolor.ui.cards.TwoColumnCardData;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentDualColumn extends NetworkAppList  {
    private static final String TAG = "ThemeFragmentCatNew";
    private static final boolean AD_ENABLED = true;
    GenericAdapter mAdapter;

    private String getDisplayCategory(int index, String category, int countInCat) {
        int displayBeforeSetting = 2;
        int minIndexBeforeDisplay = 4;
        //do not display on the first two rows
        if (index < minIndexBeforeDisplay ||  index - countInCat < displayBeforeSetting) {
            return null;
        }
        return category;
    }

    /**
     * Because && binds tighter than ||, this refreshes in two cases. One is a Loaded event
     * carrying the Wave_Categories native ad. The other is an event with no ad while Facebook
     * banners are disabled or that placement's holder is in the error state.
     */
    @Subscribe
    public void onAdLoaded(BannerAdEvent ev) {
        // refresh when the banner loaded, or when it failed and ads are disabled or the placement is in error state
        if (ev != null && ev.type == BannerAdEvent.Type.Loaded &&
                ev.nativeAd == AdManager.getInstance().getFacebookAds().getNativeAd(FacebookBannerId.Wave_Categories)
                || ev != null && ev.nativeAd == null &&
                (!Config.ADS_FACEBOOK_BANNER.isEnabled() ||
                        AdManager.getInstance().getFacebookAds().getHolder(FacebookBannerId.Wave_Categories).state == FacebookAds.NativeAdHolder.State.error)   )
        {
            refresh();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_themes_category;
    }

    /**
     * These placements are passed to initAds before the rows are built; subclasses may override
     * them to use other ad slots.
     */
    protected FacebookBannerId[] getNativePlacements() {return new FacebookBannerId[]{FacebookBannerId.Wave_Categories};}

    @Override
    public String getApiMethod() {
        // A null method here goes with onDataSuccess rejecting any non-null data, because the rows
        // come from getLocalData instead.
        return null; // using local data
    }
    @Override
    public NetworkAppList.AdapterInterface getAdapter() {
        return  mAdapter;
    }
    /**
     * Each entry is shown once, and its position field is overwritten with its one-based index
     * while the rows are built.
     */
    protected abstract List<AppAttrib> getLocalData();
    @Override
    protected String getExtraParams(boolean moreData) {
        return "";
    }

    protected String getSourceDetail() {return "";}
    /**
     * Any subclass whose covers can be clicked must override this, because the click listener
     * calls it when opening the detail screen.
     */
    protected BaseDetailFragment.DetailSource getSourceSection() {
        throw new RuntimeException("not imps here, mai sus pls");
    }

    /**
     * The index is the left entry of a row and steps by two, so ads go before the rows starting at
     * entries 2, 26, 50 and so on: the second row, then every twelfth row after it.
     */
    private boolean canPlaceBannerAd(int index) {
        if (!AD_ENABLED)
            return false;

        return 2 == index % 24;
    }


    @Override
    protected void initViewHandler() {
        mViewHandler = new ViewHandler<ListView>() {
            ListView mAdapterView;
            @Override
            public ListView getAdapterView() { return mAdapterView; }
            @Override
            public void onViewCreated(NetworkAppList list) {
                // This runs while mAdapter may still be the empty adapter from onViewCreated;
                // onAdapterReady sets it again after onDataSuccess has replaced it.
                getAdapterView().setAdapter(mAdapter);
            }
            @Override
            public void onCreateView(View view) {
                mAdapterView = (ListView) view.findViewById(R.id.listView);
                mAdapterView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // A scrollList user action is posted on every scroll-state change,
                        // including the return to idle.
                        GlobalEventBus.getBus().post(new UserActions.Action(UserActions.Action.Type.scrollList));
                    }
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
                });
            }
            @Override
            public void onDataError() {
                getAdapterView().setVisibility(View.GONE);
            }

            @Override
            public void onAdapterReady(NetworkAppList list) {
                getAdapterView().setAdapter(mAdapter);
                getAdapterView().setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    protected void onAvailableBundle(Bundle mBundle) {
        Log.d(TAG, "Nothing");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This empty adapter only exists until onDataSuccess builds the populated one.
        mAdapter = new GenericAdapter(getActivity(), null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Registration is what lets onAdLoaded receive BannerAdEvent posts; any exception from
            // register or unregister is ignored.
            GlobalEventBus.getBus().register(this);
        }catch (Exception e){}
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            GlobalEventBus.getBus().unregister(this);
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalEventBus.getBus().post(new VisibilityEvent(true));
    }

    @Override
    protected void onDataSuccess(List<AppAttrib> data) {

        // Data must arrive as null, because the assets are always read from getLocalData.
        if (data != null)
            throw new RuntimeException("should not receive data here");
        final String tag = "THEME_SCREENS_CATEGORY";
        final AppCard.CoverClickListener coverListener = new AppCard.CoverClickListener() {
            @Override
            public void onClickCover(AppCard item, int position) {
                Log.d(TAG, "onClickCover " + item.getPackageName() + " position " +position);
                Bundle params = new Bundle(); params.putString("place",tag); params.putString("theme", item.getPackageName());
                AnalyticsEvent.logEventWithParams("COVER_CLICKS", params);
                // The cover click is logged before this check, so clicks made while offline are
                // still counted even though no detail screen opens.
                if (!NetworkUtils.isOnline(getContext())) {
                    Log.d(TAG, "onClick returning because isNetworkConnected");
                    checkNetwork();
                    return;
                }

                Navigator.openDetailScreen(getActivity(), item.getPackageName(),
                        getSourceSection(), position, getSourceDetail(), item.hasPairedWallpaper());
            }
        };

        List<AppAttrib> assets = getLocalData();
        List<GenericAdapter.AdapterItem> adapterItems = new ArrayList<>();

        initAds(getNativePlacements());

        int i;
        // Each pass builds one row from entries i and i+1. With five entries, i takes the values
        // 0, 2 and 4, and the last row has only a left card.
        for (i = 0; i < assets.size(); i+=2) {
            boolean hasNext = i+1 < assets.size();
            //add item AppCards
            //tell the separate item its position (for tracking)
            assets.get(i).position = i+1;
            if (hasNext)
                assets.get(i+1).position = i+2;

            // An ad is added only if the provider still has one, so a slot is skipped, not
            // deferred, when ads run out.
            if (canPlaceBannerAd(i) && getAdProvider() != null && getAdProvider().hasNext())
                adapterItems.add(new LandscapeBannerAdData(getAdProvider().getNext(), getAdmobNativeId()));

                TwoColumnCardData row = new TwoColumnCardData();
            // A null right card marks the unpaired last entry when the count is odd.
            row.configureTwoColumn(getContext(), coverListener, null, assets.get(i), hasNext ? assets.get(i+1) : null);
                adapterItems.add(row);
        }

        //init adapter
        mAdapter = new GenericAdapter(getContext(), adapterItems);
        // The superclass receives the local assets once the new adapter is in place.
        super.onDataSuccess(assets);
    }

}
