/*
 * Top tab: a single-column list of themes loaded from the /api/top endpoint, with Wave_Top_Native
 * banner ads. Before the cards are built, getExtraData may move a theme of the day to the front of
 * the server list with its badge flag set. The fragment registers itself on the global event bus
 * while attached. Its handlers then refresh the list when themes are downloaded or installed, and
 * when the top banner ad loads or its holder reports an error.
 */
package com.privolor.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.ad.AdManager;
import com.privolor.ad.AdmobNativeId;
import com.privolor.ad.BannerAdEvent;
import com.privolor.ad.FacebookAds;
import com.privolor.ad.FacebookBannerId;
import com.privolor.data.AppAttrib;
import com.privolor.data.NotificationApp;
import com.privolor.feature.Config;
import com.privolor.receiver.ApkStatusListener;
import com.privolor.statistics.UserActivity;

import titles.TitleProvider;

import app.events.Produce;

import app.history.ThemeOfDayHistory;

import app.logging.CrashLogger;

import app.util.GlobalEventBus;

import analytics.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tracking.ThemeTracking;

public class FragmentTop extends FragmentSingleColumn implements TitleProvider {

    private static final String TAG = "ThemeFragmentTop";

    @Override
    protected FacebookBannerId[] getBannerIds() {
        return new FacebookBannerId[]{FacebookBannerId.Wave_Top_Native};
    }

    @Override
    protected String getSourceDetail() {
        return BaseDetailFragment.DetailSource.TOP.name().toLowerCase();
    }

    @Override
    protected BaseDetailFragment.DetailSource getSourceSection() {
        return BaseDetailFragment.DetailSource.TOP;
    }

    @Override
    protected String getViewTag() {
        return "TabTop";
    }

    private NotificationApp getThemeOfDay() {
        // The daily pick runs only with the config flag on and at least 24 hours after install; a
        // device installed 20 hours ago gets the empty NotificationApp built below.
        boolean runThemeOfDay = Config.NOTIFICATION_DAILY_RECOMMENDED_APP_SHOWS_TOP.isEnabled()
                && System.currentTimeMillis() - UserActivity.getInstance(getContext()).getInstallDateMs() >= TimeUnit.DAYS.toMillis(1); //24h
        // Default used when the pick is off; getExtraData decides from its isValid() result.
        NotificationApp theme = new NotificationApp();
        if (runThemeOfDay) {
            theme = ThemeOfDayHistory.load(getContext()).getCurrent(getContext(), true);
            Log.d(TAG, "getThemeOfDay app " + theme.isValid() + " shortname " + theme.shortname);
        }
        return theme;
    }

    /**
     * inserts extra data which is not provided from server
     *
     * @param list data provided by server
     */
    @Override
    protected boolean getExtraData(List<AppAttrib> list) {
        // Any exception, including one from a null shortname in the list, is recorded and ends in
        // false; because removal happens after the loop, a throw inside the loop leaves the list
        // unchanged.
        try {
            NotificationApp theme = getThemeOfDay();
            if (theme.isValid()) {
                //remove existing themes from the sublist
                List<AppAttrib> reset = new ArrayList<>();
                // Drops the picked theme wherever it appears, along with any earlier badged entry,
                // so the theme appears only once and only one badge remains.
                for (AppAttrib a : list) {
                    if (a.shortname.equals(theme.shortname))
                        reset.add(a);
                    else if (a.badgeVisible) //previous theme of day
                        reset.add(a);
                }

                // Removals are collected first and applied in one call, because removing inside
                // the for-each loop would throw ConcurrentModificationException.
                list.removeAll(reset);

                AppAttrib attrib = new AppAttrib();
                attrib.cover = theme.cover;
                attrib.preview = theme.preview;
                attrib.shortname = theme.shortname;
                attrib.rating = 4.5f;
                attrib.badgeVisible = true;
                // Inserted at index 0, so onDataSuccess gives it position 1 and builds its card
                // before any server theme.
                list.add(0, attrib);
                Log.d(TAG, "added wholeThemeReset of day " + theme.shortname);
                Bundle bundle = new Bundle();
                bundle.putString("label", ThemeTracking.Event.Label.VALUE);
                bundle.putString("shortname", theme.shortname);
                bundle.putString("action", "show");
                bundle.putString("place", "top");
                // Logged as a show each time the list is built with a valid theme of the day.
                AnalyticsEvent.logEventWithParams(ThemeTracking.Event.NAME, bundle);

                return true;
            }
        } catch (Exception e) {
            CrashLogger.recordException(e);
        }
        return false;
    }

    @Override
    protected List<AppAttrib> getLocalData() {
        // No local fallback list for this tab.
        return null;
    }

    @Produce
    public void on(@SuppressWarnings("unused") ApkStatusListener.NewThemeDownloadedEvent event) {
        Log.d(TAG, "on NewThemeDownloaded");
        removeInstalledThemesAndRefresh();
    }

    @Produce
    public void on(@SuppressWarnings("unused") ApkStatusListener.NewThemeInstalledEvent event) {
        Log.d(TAG, "on NewThemeInstalled");
        requestUpdate();
    }

    @Produce
    public void onAdLoaded(BannerAdEvent e) {
        // Same rule as in the popular tab: && binds before ||, so a Loaded event with the
        // Wave_Top_Native ad refreshes, as does an event with no ad when banners are disabled or
        // that holder is in error.
        if (e != null && e.type == BannerAdEvent.Type.Loaded
                && e.nativeAd == AdManager.getInstance().getFacebookAds().getNativeAd(FacebookBannerId.Wave_Top_Native)
                || e != null && e.nativeAd == null
                && (
                        !Config.ADS_FACEBOOK_BANNER.isEnabled()
                        || AdManager.getInstance().getFacebookAds().getHolder(FacebookBannerId.Wave_Top_Native).state == FacebookAds.NativeAdHolder.State.error
        )){
            refresh();
        }
    }

    @Override
    public String getApiMethod() {
        return "/api/top";
    }

    @Override
    protected AdmobNativeId getAdmobNativeId() {
        return AdmobNativeId.TAB_TOP;
    }

    @Override
    public String provideTitle(Context context) {
        return "top";
    }

    @Override
    public ReadTopNewJson.Source getTabIndex() {
        return ReadTopNewJson.Source.TOP;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach limit the @Produce handlers to the period
        // when the fragment is attached.
        GlobalEventBus.getBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Exceptions from unregister are swallowed, so detaching completes even if unregistering
        // fails.
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e) {
        }
    }
}
