/*
 * Builds the New themes tab. It requests /api/new with select=all, sorts the returned themes by
 * keyboard category titles fetched from ApiClient, and holds back the first four themes as the
 * saved notification batch. The remaining themes fill a GenericAdapter as two-column rows or
 * category carousels, with native banner ads placed at fixed row steps. Event-bus handlers,
 * registered in onAttach and removed in onDetach, reload the list on theme installs, downloads and
 * banner loads. An inner view handler measures scroll distance to animate a back-to-top button,
 * and mTop and mIndex carry a saved list position that is restored once the view or adapter is
 * ready.
 */
package com.privolor.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.facebook.ads.NativeAd;
import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.ad.AdManager;
import com.privolor.ad.AdmobNativeId;
import com.privolor.ad.BannerAdEvent;
import com.privolor.ad.FacebookAds;
import com.privolor.ad.FacebookBannerId;
import com.privolor.data.AppAttrib;
import com.privolor.data.AppCategoryDecorator;
import com.privolor.data.KeyboardCategory;
import com.privolor.data.NotificationApp;
import com.privolor.feature.Config;
import com.privolor.helper.NetworkUtils;
import com.privolor.keyboard.R;
import com.privolor.receiver.ApkStatusListener;
import com.privolor.statistics.UserActions;
import com.privolor.ui.adapter.GenericAdapter;
import com.privolor.ui.cards.AppCard;
import com.privolor.ui.cards.LandscapeBannerAdData;
import com.privolor.ui.cards.ThemeCardCarouselData;
import com.privolor.ui.cards.TwoColumnCardData;

import analytics.AnalyticsEvent;
import app.content.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.util.GlobalEventBus;
import events.SaveStateEvent;
import app.history.NewThemesHistory;
import app.logging.CrashLogger;
import app.navigation.Navigator;
import app.events.Subscribe;
import app.common.ScrollEventPublisher;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab with list of all themes
 */
public class FragmentCategories extends NetworkAppList {

    private static final String TAG = "ThemeFragmentCatNew";
    /**
     * Pixel offset and item index of a list position waiting to be restored. The value -1 means
     * nothing is pending, and both are set back to -1 after one restore.
     */
    private int mTop = -1;
    private int mIndex = -1;
    /**
     * Created in onCreate; onDataSuccess relies on it being set before data arrives.
     */
    private ApiClient.ContentApi apiClient;

    @Override
    protected boolean shouldPreloadImages() {
        return true;
    }

    /**
     * Created fresh in onViewCreated and attached to the ListView by the view handler; handleData
     * replaces its items.
     */
    GenericAdapter mAdapter;

    @Override
    public NetworkAppList.AdapterInterface getAdapter() {
        return mAdapter;
    }

    @Subscribe
    public void on(ApkStatusListener.NewThemeInstalledEvent event) {
        Log.d(TAG, "on NewThemeInstalled");
        requestUpdate();
    }

    @Subscribe
    public void on(ApkStatusListener.NewThemeDownloadedEvent event) {
        Log.d(TAG, "newThemeDownloaded ");
        removeInstalledThemesAndRefresh();
    }

    @Override
    protected AdmobNativeId getAdmobNativeId() {
        return AdmobNativeId.TAB_CATEGORIES;
    }

    @Subscribe
    public void onAdLoaded(BannerAdEvent bannerAdEvent) {
        if (bannerAdEvent == null) {
            Log.w(TAG, "onAdLoaded - bannerAdEvent is null");
            return;
        }

        if (bannerAdEvent.type == BannerAdEvent.Type.Loaded) {
            // Compared by identity with the holder's current ad, so Loaded events for other banner
            // ids do not refresh this tab.
            if (bannerAdEvent.nativeAd == AdManager.getInstance().getFacebookAds().getNativeAd(FacebookBannerId.Wave_Categories)) {
                refresh();
            }
        }

        if (bannerAdEvent.nativeAd == null) {
            if (!Config.ADS_FACEBOOK_BANNER.isEnabled() ||
                    AdManager.getInstance().getFacebookAds().getHolder(FacebookBannerId.Wave_Categories).state == FacebookAds.NativeAdHolder.State.error) {
                refresh();
            }
        }
    }

    @Override
    protected void initViewHandler() {
        mViewHandler = new ViewHandler<ListView>() {

            // Pixels the summed scroll must pass in one direction before the back-to-top button is
            // toggled.
            private static final int HIDE_THRESHOLD = 20;
            ListView mAdapterView;
            ScrollEventPublisher mScrollDirectionDetector;
            // Sums only scroll that points toward flipping controlsVisible, and is reset to 0 on
            // each toggle.
            private int scrolledDistance = 0;
            private boolean controlsVisible = true;
            private boolean mListScrollStarted;

            // Geometry of the first visible child as seen by the previous onScroll call, used to
            // measure the next delta.
            private int mFirstVisibleItem;
            private int mFirstVisibleTop;
            private int mFirstVisibleBottom;
            private int mFirstVisibleHeight;
            private int mTotalScrollDistance;

            @Override
            public ListView getAdapterView() {
                return mAdapterView;
            }

            @Override
            public void onCreateView(View view) {
                mScrollDirectionDetector = new ScrollEventPublisher();

                mAdapterView = (ListView) view.findViewById(R.id.listView);
                mAdapterView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        GlobalEventBus.getBus().post(new UserActions.Action(UserActions.Action.Type.scrollList));
                        // The raw scroll state goes to the detector, which also receives every
                        // onScroll call below.
                        mScrollDirectionDetector.postPosition(scrollState);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // The delta is computed first because the back-to-top update below depends
                        // on it.
                        int scrollDelta = updateScrollDistance(view, firstVisibleItem, totalItemCount);
                        mScrollDirectionDetector.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                        updateBackToTopVisibility(firstVisibleItem, scrollDelta);
                    }

                    // Returns how many pixels the list moved since the last call, negative when
                    // content moves up. When the first item changes, the delta is measured from
                    // the edge it shared with its neighbour. For example, an old top of -90 with
                    // height 100 gives an old bottom of 10; if the next item now sits at top -5,
                    // the delta is -5 - (-90 + 100) = -15.
                    private int updateScrollDistance(AbsListView view, int firstVisibleItem, int totalItemCount) {
                        // An empty list has no child 0, so nothing is measured and the stored
                        // geometry is kept.
                        if (totalItemCount == 0) {
                            return 0;
                        }

                        View first = view.getChildAt(0);

                        int newFirstVisibleTop = first.getTop();
                        int newFirstVisibleBottom = first.getBottom();
                        int newFirstVisibleHeight = first.getHeight();

                        int scrollDelta = 0;
                        if (firstVisibleItem > mFirstVisibleItem) {
                            scrollDelta = newFirstVisibleTop - (mFirstVisibleTop + mFirstVisibleHeight);
                        } else if (firstVisibleItem < mFirstVisibleItem) {
                            // Scrolling back reveals the previous item, whose bottom sat at the
                            // old first item's top.
                            scrollDelta = newFirstVisibleBottom - (mFirstVisibleBottom - mFirstVisibleHeight);
                        } else {
                            // With the same first item, the movement of its bottom edge is the
                            // delta; no movement leaves it 0.
                            int delta = newFirstVisibleBottom - mFirstVisibleBottom;

                            if (delta > 0) {
                                scrollDelta = newFirstVisibleBottom - mFirstVisibleBottom;
                            } else if (delta < 0) {
                                scrollDelta = newFirstVisibleBottom - mFirstVisibleBottom;
                            }
                        }

                        mTotalScrollDistance += scrollDelta;
                        mFirstVisibleTop = newFirstVisibleTop;
                        mFirstVisibleBottom = newFirstVisibleBottom;
                        mFirstVisibleHeight = newFirstVisibleHeight;
                        mFirstVisibleItem = firstVisibleItem;

                        return scrollDelta;
                    }

                    // Hides the button once the summed distance passes -20 px while it is shown.
                    // Shows it once the sum passes +20 px while it is hidden, except within the
                    // first four items, where it stays hidden. Example: with the button shown,
                    // deltas of -8, -8 and -8 sum to -24, and the next call hides the button and
                    // resets the sum.
                    private void updateBackToTopVisibility(int firstVisibleItem, int scrollDelta) {
                        Log.d(TAG, "scrollDelta " + scrollDelta);

                        if (firstVisibleItem < 4) {
                            hideBackToTop();
                        }

                        if ((scrolledDistance < -HIDE_THRESHOLD) && controlsVisible) {
                            hideBackToTop();
                            controlsVisible = false;
                            scrolledDistance = 0;
                        } else if ((scrolledDistance > HIDE_THRESHOLD) && !controlsVisible) {
                            if (firstVisibleItem < 4) {
                                hideBackToTop();
                            } else {
                                showBackToTop();
                                controlsVisible = true;
                                scrolledDistance = 0;
                            }
                        }

                        // Only movement toward the opposite state is added; movement the other way
                        // is ignored, not subtracted.
                        if (controlsVisible && scrollDelta < 0 || !controlsVisible && scrollDelta > 0) {
                            scrolledDistance += scrollDelta;
                        }
                    }
                });
            }

            @Override
            public void onViewCreated(NetworkAppList frame) {
                getAdapterView().setAdapter(mAdapter);

                // Restores only when both values are positive, so a saved index or offset of 0
                // leaves the list where it is. Clearing the fields makes the position apply once.
                if (mTop > 0 && mIndex > 0) {
                    mAdapterView.setSelectionFromTop(mIndex, mTop);
                    mTop = mIndex = -1;
                }
            }

            @Override
            public void onAdapterReady(NetworkAppList frame) {
                getAdapterView().setAdapter(mAdapter);
                // Made visible here and hidden by onDataError, so after an error no list is shown.
                getAdapterView().setVisibility(View.VISIBLE);

                if (mTop > 0 && mIndex > 0) {
                    mAdapterView.setSelectionFromTop(mIndex, mTop);
                    mTop = mIndex = -1;
                }
            }

            @Override
            public void onDataError() {
                getAdapterView().setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        {
            try {
                // Registers this fragment for the @Subscribe handlers until onDetach. Failures are
                // dropped so attaching still goes on.
                GlobalEventBus.getBus().register(this);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = ApiClient.createService(ApiClient.ContentApi.class);
    }

    @Override
    protected void onAvailableBundle(Bundle sav) {
        // Bundle.getInt gives 0 for a missing key, and any exception in the restore is recorded
        // instead of thrown.
        try {
            mTop = sav.getInt("top");
            mIndex = sav.getInt("index");

            ((ListView) getAdapterView()).setSelectionFromTop(mIndex, mTop);
        } catch (Exception e) {
            CrashLogger.recordException(e);
        }
    }

    /**
     * Saves the first four themes of localData as the next notification batch in NewThemesHistory
     * and returns that history. It needs more than four items; otherwise it returns an empty
     * history and writes nothing. If the stored list already holds exactly four entries whose
     * shortnames match items 0 to 3 in order, it is returned unchanged, so reloading the same data
     * adds no duplicate batch.
     */
    protected NewThemesHistory doSaveNotificationApps(List<AppAttrib> localData) {
        if (localData.size() > 4) {
            // save the first 4 themes for notification
            final int BATCH_SIZE = 4;
            NewThemesHistory itemsForNotification = NewThemesHistory.load(getContext());
            if (!itemsForNotification.isEmpty()) {
                if (itemsForNotification.getNotificationApps().size() == BATCH_SIZE) {
                    boolean alreadySaved = true;
                    for (int i = 0; i < BATCH_SIZE; i++) {
                        if (!itemsForNotification.getNotificationApps().get(i).shortname.equals(localData.get(i).shortname)) {
                            alreadySaved = false;
                            break;
                        }
                    }
                    if (alreadySaved) {
                        Log.d(TAG, "doSaveNotificationApps() already saved this batch: " + itemsForNotification);
                        return itemsForNotification;
                    }
                }
            }
            // Each entry copies only the cover and shortname.
            NotificationApp[] topNew = new NotificationApp[BATCH_SIZE];
            for (int i = 0; i < BATCH_SIZE; i++) {
                topNew[i] = new NotificationApp();
                topNew[i].cover = localData.get(i).cover;
                topNew[i].shortname = localData.get(i).shortname;
            }
            itemsForNotification.add(topNew);
            itemsForNotification.write(getContext());
            Log.d(TAG, "doSaveNotificationApps() returning " + itemsForNotification);
            return itemsForNotification;
        } else {
            return new NewThemesHistory();
        }
    }

    protected void hideBackToTop() {
        if (backToTop == null) {
            // not all views have this
            return;
        }

        // A zero scale on either axis counts as already hidden, so nothing is animated.
        if (backToTop.getScaleX() == 0 || backToTop.getScaleY() == 0)
            return;

        // Shrinks from the current size to zero over 300 ms, so a call made mid-animation does not
        // jump back to full size.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(backToTop, PropertyValuesHolder.ofFloat(View.SCALE_X, backToTop.getScaleX(), 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, backToTop.getScaleY(), 0f));
        scaleAnimator.setDuration(300);
        scaleAnimator.start();
    }

    protected void showBackToTop() {
        if (backToTop == null) {
            // not all views have this
            return;
        }

        // Unlike hide, this always grows from 0, so a partly shrunk button snaps to zero before
        // growing.
        if (backToTop.getScaleX() == 1 && backToTop.getScaleY() == 1)
            return;

        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(backToTop, PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f));
        scaleAnimator.setDuration(300);
        scaleAnimator.start();
    }

    protected View backToTop;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new GenericAdapter(getActivity(), null);

        backToTop = view.findViewById(R.id.back_to_top);
        if (backToTop != null) {
            // Jumps straight to the first row.
            backToTop.setOnClickListener(v -> ((ListView) getAdapterView()).setSelection(0));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_themes_category;
    }

    @Override
    public ReadTopNewJson.Source getTabIndex() {
        return ReadTopNewJson.Source.NEW;
    }

    @Override
    protected String getViewTag() {
        return "TabCategories";
    }

    @Override
    public String getApiMethod() {
        return "/api/new";
    }

    @Override
    protected String getExtraParams(boolean isFirstParameter) {
        // Example: true gives "?select=all" and false gives "&select=all".
        String param = isFirstParameter ? "?" : "&";
        param += "select=all";

        return param;
    }

    @Override
    protected void onDataSuccess(final List<AppAttrib> itemsForNotificationArg) {

        // Fetches the keyboard category titles on the io scheduler and handles the result on the
        // main thread, where the adapter can be changed. The sorted list goes to handleData, and
        // super.onDataSuccess then receives the original unsorted list. A failed fetch goes to
        // onHttpError, and neither step runs.
        apiClient.getKeyboardCategories().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(keyboardCategories -> {
            List<String> stringList = new ArrayList<>();
            for (KeyboardCategory keyboardCategory : keyboardCategories) {
                stringList.add(keyboardCategory.title);
            }

            List<AppAttrib> itemsForNotification = AppCategoryDecorator.sortByThemeCategory(itemsForNotificationArg, stringList);
            handleData(itemsForNotification);
            super.onDataSuccess(itemsForNotificationArg);
        }, throwable -> {
            Log.e(TAG, "doHttpRequest > getCategories", throwable);
            onHttpError();
        });

    }

    /**
     * Returns the category only from position 4 on and only when position exceeds
     * categoryTopTitleCount by at least two; otherwise it returns null. Example: position 6 with
     * count 3 gives the category, while position 6 with count 5 gives null.
     */
    private String getDisplayCategory(int position, String category, int categoryTopTitleCount) {
        String categoryToBeDisplayed = null;
        if (position >= 4 && position - categoryTopTitleCount >= 2) {
            categoryToBeDisplayed = category;
        }
        return categoryToBeDisplayed;
    }

    /**
     * i is the index of a row's first theme and steps by 2, so i % 24 == 2 picks the second row
     * and then every twelfth row after it (i = 2, 26, 50).
     */
    protected boolean canPlaceBannerAd(int i) {
        int bannerInterval = 24;
        return 2 == i % bannerInterval;
    }

    /**
     * Turns the sorted themes into adapter rows of two themes each and hands them to the adapter
     * in one call at the end. Any exception is logged and recorded, and the adapter keeps its
     * previous items. Saving the notification batch has its own catch, so a failure there does not
     * stop the rows from being built.
     */
    private void handleData(List<AppAttrib> items) {
        try {
            List<GenericAdapter.AdapterItem> data = new ArrayList<>();

            try {
                doSaveNotificationApps(items);
            } catch (Exception e) {
                CrashLogger.recordException(e);
            }

            // initAds runs before the loop asks getAdProvider for ads.
            initAds(FacebookBannerId.Wave_Categories);

            List<AppAttrib> topNew = new ArrayList<>();
            // These four are the themes saved as the notification batch above. With fewer than
            // four items, subList throws, and the outer catch keeps the old rows.
            topNew.addAll(items.subList(4, items.size())); // hide top 4 themes from this tab
            int itemPosition = 0;
            for (int i = 0; i < topNew.size(); i += 2) {

                boolean hasItem2 = i + 1 < topNew.size();
                // Positions start as 1-based indexes into topNew; the two-column branch overwrites
                // them with a running count.
                topNew.get(i).position = i + 1;
                if (hasItem2) {
                    topNew.get(i + 1).position = i + 2;
                }

                // An ad row goes before this theme row only if the provider still has an ad;
                // otherwise the slot is skipped.
                if (canPlaceBannerAd(i) && getAdProvider().hasNext()) {
                    NativeAd nextAd = getAdProvider().getNext();
                    data.add(new LandscapeBannerAdData(nextAd, AdmobNativeId.TAB_CATEGORIES));
                }

                final String category = topNew.get(i).categoryTop;

                Context appContext = getContext() != null ? getContext().getApplicationContext() : null;

                AppCard.CategoryClickListener openCategoryThemes = new AppCard.CategoryClickListener() {
                    @Override
                    public void onClickCategory(String category) {
                        Navigator.openCategoryThemes(category);
                    }
                };

                AppCard.CategoryClickListener categoryClickListener = new AppCard.CategoryClickListener() {
                    @Override
                    public void onClickCategory(String category) {
                        // no use for new category click listener
                    }
                };

                // With the carousel flag on, a theme that has a categoryTop becomes a carousel of
                // that category instead of a two-theme row. The partner theme at i + 1 is then not
                // placed in any row.
                if (com.privolor.feature.Config.THEME_ROW_CAROUSEL.isEnabled() && category != null) {
                    ThemeCardCarouselData carousel = new ThemeCardCarouselData();
                    carousel.load(appContext, category, null, ReadTopNewJson.Source.NEW, new AppCard.CoverClickListener() {
                        @Override
                        public void onClickCover(AppCard card, int position) {
                            Log.d(TAG, "onClickCover " + card.getPackageName() + " position " + position);
                            Bundle b = new Bundle();
                            b.putString("place", "THEME_SCREENS_CATEGORIES");
                            b.putString("theme", card.getPackageName());
                            AnalyticsEvent.logEventWithParams("COVER_CLICKS", b);

                            if (!NetworkUtils.isOnline(getContext())) {
                                Log.d(TAG, "onClick returning because isNetworkConnected");
                                checkNetwork();
                                return;
                            }
                            // appContext was captured when the row was built and is null if the
                            // fragment had no context then.
                            if (appContext != null) {
                                Navigator.openDetailScreen(appContext, card.getPackageName(), BaseDetailFragment.DetailSource.CATEG_NEW,
                                        position, category, card.hasPairedWallpaper());
                            } else {
                                CrashLogger.recordException(new RuntimeException("null app context when clicking on wholeThemeReset" +
                                        " ?"));
                            }
                        }
                    }, openCategoryThemes);
                    data.add(carousel);
                } else {

                    // Only the first row can get the header listener, and only with the flag on.
                    boolean hasCategoryHeaderForThisItem = com.privolor.feature.Config.THEME_ROW_NEW_CATEGORY_HEADER.isEnabled() && i == 0;

                    // itemPosition counts only themes in two-column rows, so carousels do not
                    // advance it. After one carousel row, the next two-column row gets positions 1
                    // and 2 rather than 3 and 4.
                    topNew.get(i).position = ++itemPosition;
                    if (hasItem2) {
                        topNew.get(i + 1).position = ++itemPosition;
                    }

                    TwoColumnCardData twoCardsData = new TwoColumnCardData();
                    twoCardsData.configureTwoColumn(appContext, new AppCard.CoverClickListener() {
                                @Override
                                public void onClickCover(AppCard card, int position) {
                                    Log.d(TAG, "onClickCover " + card.getPackageName() + " position " + position);
                                    Bundle b = new Bundle();
                                    b.putString("place", "THEME_SCREENS_NEW");
                                    b.putString("theme", card.getPackageName());
                                    AnalyticsEvent.logEventWithParams("COVER_CLICKS", b);

                                    if (!NetworkUtils.isOnline(getContext())) {
                                        Log.d(TAG, "onClick returning because isNetworkConnected");
                                        checkNetwork();
                                        return;
                                    }
                                    if (appContext != null) {
                                        // Passes the lowercase name of the detail source where the
                                        // carousel passes the category.
                                        Navigator.openDetailScreen(appContext, card.getPackageName(), BaseDetailFragment.DetailSource.NEW, position, BaseDetailFragment.DetailSource.NEW.name().toLowerCase(), card.hasPairedWallpaper());
                                    } else {
                                        CrashLogger.recordException(new RuntimeException("null app " +
                                                "context when clicking on wholeThemeReset" +
                                                " ?"));
                                    }
                                }
                            }, hasCategoryHeaderForThisItem ? categoryClickListener : null, topNew.get(i), hasItem2 ? topNew.get(i + 1) : null
                    );

                    twoCardsData.setCategory(null);
                    data.add(twoCardsData);
                }
            }
            mAdapter.setItems(data);
        } catch (Exception e) {
            Log.e(TAG, "onDataSuccess", e);
            CrashLogger.recordException(e);
        }
    }

    @Subscribe
    public void doSave(SaveStateEvent ev) {

        // Computes the first visible index and that child's pixel offset from the list's padded
        // top; with no child the offset is 0.
        Bundle b = new Bundle();
        ListView listView = (ListView) this.getAdapterView();
        int ind = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);

        int top = (view == null ? 0 : view.getTop() - listView.getPaddingTop());

        b.putInt("top", top);
        b.putInt("index", ind);
        throw null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onAttach, so events stop reaching this fragment once it
        // is detached.
        super.onDetach();
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception ignored) {
        }
    }

}
