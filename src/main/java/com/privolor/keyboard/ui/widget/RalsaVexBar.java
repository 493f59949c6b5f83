/*
 * Shows a centered, horizontal RecyclerView of quick-option icons that starts with boom text and
 * clipboard, and keeps that list in step with the ad-blocked state and a premium promo rule.
 * initBar builds the list and adapter from the constructor and records the ad-blocked state.
 * onVisibilityChanged compares the current state against that record to add or remove the
 * remove-ads entry. While attached, the bar is registered on the global event bus, and a
 * window.visible keyboard event logs analytics, refreshes the premium icon and redraws the adapter
 * 100 ms later.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.ad.AdManager;
import com.privolor.helper.NetworkUtils;
import com.privolor.keyboard.quickoptionsbar.QuickOption;

import analytics.AnalyticsEvent;

import app.logging.CrashLogger;

import app.util.CooldownTimer;
import app.util.GlobalEventBus;

import app.events.Produce;

import events.KeyboardEvent;

import pelnozo.PremiumIconHandler;

import ui.qob.QobRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class RalsaVexBar extends RelativeLayout {

    /**
     * Entries have no equals override, so contains, indexOf and remove on the options list match
     * by reference; only these shared constants are ever found.
     */
    public static class OptionKind {
        public static final OptionKind cleanerOption = new OptionKind("cleaner");
        public static final OptionKind removeAdsOption = new OptionKind("remove_ads");
        public static final OptionKind preAppOption = new OptionKind("pre_app");
        public static final OptionKind boomTextOption = new OptionKind("boom_text");
        public static final OptionKind gifsOption = new OptionKind("gifs");
        public static final OptionKind browserOption = new OptionKind("browser");
        public static final OptionKind clipboardOption = new OptionKind("clipboard");
        public static final OptionKind themesOption = new OptionKind("themes");

        public String name;

        public OptionKind(String name) {
            this.name = name;
        }
    }

    RecyclerView recycler;
    QobRecyclerAdapter adapter;
    Context context;
    PremiumIconHandler rewardManager;
    ArrayList<OptionKind> options;
    HashMap<QuickOption.Option, View> viewsByOption = new HashMap<>();
    /**
     * Ad-blocked state as last seen, the baseline that onVisibilityChanged compares against.
     */
    private boolean adFree = false;

    public RalsaVexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBar();
    }

    /**
     * Inserts before the cleaner entry when it sits past index 0, otherwise appends. With [boom,
     * clipboard], indexOf returns -1, so i stays 2 and the entry goes last; with [boom, cleaner,
     * clipboard] it goes to index 1, ahead of cleaner. An entry already present is never added
     * twice.
     */
    private void addRemoveAdsIcon() {
        try {
            if (options.contains(OptionKind.removeAdsOption)) { return; }
            int i = options.size();
            if (options.indexOf(OptionKind.cleanerOption) > 0) {
                i = options.indexOf(OptionKind.cleanerOption);
            }
            options.add(i, OptionKind.removeAdsOption);
        } catch (Exception e) {
            CrashLogger.recordException(e);
            Log.e("RalsaVexBar", "addRemoveAdsIcon", e);
        }
    }

    @Produce
    public void onKeyboardEvent(KeyboardEvent keyboardEvent) {
        Log.d("RalsaVexBar", "keyboard event" + keyboardEvent.type);
        if ("window.visible".equals(keyboardEvent.type)) {
            logKeyboardShown();
            refreshPremiumIcon();
            // The redraw is posted on the recycler with a 100 ms delay, and a failure there is
            // only recorded.
            recycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        CrashLogger.recordException(e);
                    }
                }
            }, 100);
        }
    }

    /**
     * Acts only when the handler reports an active click cooldown and the device is online. With
     * the promo entry present, a 24-hour timer stored under premium_icon_case_cooldown gates the
     * change: once it has run out, the promo icon is removed, the timer restarts and the case
     * advances. Without the entry, the handler is only registered as listener.
     */
    private void refreshPremiumIcon() {
        if (adapter == null) {
            return;
        }
        if (rewardManager == null) {
            rewardManager = new PremiumIconHandler(getContext());
        }
        if (rewardManager.isClickCooldownActive() && NetworkUtils.isOnline(getContext())) {
            if (adapter.getItems().contains(OptionKind.preAppOption)) {
                CooldownTimer timer = new CooldownTimer(getContext(), "premium_icon_case_cooldown", TimeUnit.HOURS.toMillis(24));
                if (timer.isCooldownOver()) {
                    adapter.removePromoIcon();
                    timer.start();
                    PremiumIconHandler.advanceCase(getContext());
                    adapter.registerListener(rewardManager);
                }
            } else {
                adapter.registerListener(rewardManager);
            }
        }
    }

    protected static Boolean isQuickMenuOn(Context context) {
        // Defaults to true when the preference was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("quick_menu_on", true);
    }

    public static boolean isThemesIconClicked(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("key_pref_themes_icon_clicked", false);
    }

    public static void setThemesIconClicked(Context context) {
        // apply() writes asynchronously; the flag is only ever set to true here.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("key_pref_themes_icon_clicked", true).apply();
    }

    public void logKeyboardShown() {
        AnalyticsEvent.logEventWithParams("keyboard_shown", new Bundle());
    }

    /**
     * options is null until this runs, which onVisibilityChanged checks. The starting list never
     * holds the remove-ads entry, even when ads are not blocked; the entry is only added when the
     * state later changes from blocked to not blocked.
     */
    protected void initBar() {
        removeAllViews();
        adFree = AdManager.getInstance().isAdBlocked(getContext());

        options = new ArrayList<>();
        options.add(OptionKind.boomTextOption);
        options.add(OptionKind.clipboardOption);

        recycler = new RecyclerView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        recycler.setLayoutParams(layoutParams);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        adapter = new QobRecyclerAdapter(options, getContext());
        addView(recycler);
        recycler.setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GlobalEventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        try {
            if (options == null) {
                return;
            }
            boolean adFreeNow = AdManager.getInstance().isAdBlocked(getContext());
            Log.d("RalsaVexBar", "onVisibilityChanged - isAdFree " + adFreeNow);
            // On a change, the remove-ads entry is removed from or added to the list the adapter
            // was built from, then notifyDataSetChanged redraws; errors here are logged, not
            // rethrown.
            if (adFree != adFreeNow) {
                int oldSize = options.size();
                Log.d("RalsaVexBar", "onVisibilityChanged - we have a change");
                if (adFreeNow) {
                    options.remove(OptionKind.removeAdsOption);
                } else {
                    addRemoveAdsIcon();
                }
                adFree = adFreeNow;
                adapter.notifyDataSetChanged();
                return;
            }
        } catch (Exception e) {
            Log.e("RalsaVexBar", "onVisibilityChanged", e);
        }
    }
}
