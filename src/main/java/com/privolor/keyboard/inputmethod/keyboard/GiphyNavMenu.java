/*
 * Navigation bar for the GIF keyboard: three tab labels show the recent searches, a ViewPager fed
 * by GiphyPagerAdapter pages through them, and icons switch to other keyboards. onFinishInflate
 * restores searches from the preference keys in tabTags into searchHistory and builds the adapter
 * from it. onSearchPressed appends to that history, trims it to three and writes it back, and
 * onBackPressed hands the history to the adapter again. Tab clicks move the pager, and page
 * changes recolour the tabs through highlightTab. The view registers on GlobalEventBus when
 * inflated and when attached, and unregisters when detached, ignoring errors.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.h;
import com.privolor.analytics.Analytics;
import app.util.GlobalEventBus;
import com.privolor.giphy.GiphyAvailability;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.InputView;
import com.privolor.keyboard.inputmethod.latin.utils.DisplayUtils;
import com.privolor.keyboard.ui.adapter.GiphyPagerAdapter;
import viewutil.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class GiphyNavMenu extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = GiphyNavMenu.class.getSimpleName();
    ViewPager pager;

    SharedPreferences prefs;
    /**
     * Created once in onFinishInflate and reused for every save in onSearchPressed.
     */
    SharedPreferences.Editor editor;

    View tab1, tab2, tab3;
    private GiphyPagerAdapter adapter;
    final int tabCount = 3;

    private KeyboardActionListener category = KeyboardActionListener.DEFAULT;
    /**
     * FIFO of queries, oldest at the head; iteration index i maps to tab i and preference key
     * tabTags[i].
     */
    Queue<String> searchHistory = new LinkedList<>();

    /**
     * Tabs that got a restored search; the first one's width feeds tabWidth.
     */
    List<View> visibleTabs = new ArrayList<>();
    int tabWidth = 0;

    public GiphyNavMenu(final Context context) {
        super(context);
    }

    public GiphyNavMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GiphyNavMenu(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Longer labels are cut to 9 characters plus "...", e.g. "#funnycats" (10 chars) shows as
     * "#funnycat...".
     */
    final int maxLabelLength = 9;
    /**
     * Preference keys holding the search for tab slots 0, 1 and 2.
     */
    String[] tabTags = new String[] {"tag0", "tag1", "tag2"};
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = prefs.edit();

        visibleTabs.clear();

        tab1 = findViewById(R.id.tab1);
        tab1.setOnClickListener(this);
        tab2 = findViewById(R.id.tab2);
        tab2.setOnClickListener(this);
        tab3 = findViewById(R.id.tab3);
        tab3.setOnClickListener(this);

        // restore the saved searches as tabs
        View[] tabs = new View[] {tab1, tab2, tab3};
        // Each slot with a saved key adds its search to the history and shows its tab. Slots
        // without one become INVISIBLE, so they keep their space in the row.
        for (int i = 0; i < tabTags.length; i++) {
            if (prefs.contains(tabTags[i])) {
                String s = prefs.getString(tabTags[i], "");
                searchHistory.add(s);
                tabs[i].setVisibility(VISIBLE);
                if (s.length() > maxLabelLength) {
                    ((TextView) tabs[i]).setText(s.substring(0, maxLabelLength) + "...");
                }
                else {
                    ((TextView) tabs[i]).setText(s);
                }
                visibleTabs.add(tabs[i]);
            }
            else {
                tabs[i].setVisibility(INVISIBLE);
            }
        }

        adapter = new GiphyPagerAdapter(getContext(), searchHistory);
        pager = (ViewPager) findViewById(R.id.giphyPager);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        pager.setOffscreenPageLimit(0);
        pager.setPersistentDrawingCache(PERSISTENT_NO_CACHE);

        Resources res = getResources();
        // Links the pager's page changes to the category page indicator view.
        PageIndicatorBinder bindery = new PageIndicatorBinder(getContext());
        bindery.bindPager(pager);
        bindery.bindIndicator((EmojiCategoryPageIndicatorView) findViewById(R.id.category_page_id_view));

        ((ImageView) findViewById(R.id.linkToMainKeyboard)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.linkToEmojiKeyboard)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.linkToGiphyStickers)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.linkToGiphyKeyboard)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.searchIcon)).setOnClickListener(this);
        // Highlights the first tab only when at least one search was restored. A width of 0 means
        // the tab has not been laid out yet, so reading the width and highlighting wait for the
        // layout pass.
        if (visibleTabs.size() > 0) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    tabWidth = visibleTabs.get(0).getWidth();
                    highlightTab(0);
                }
            };
            // wait for the first layout pass if the tab is not measured yet
            if (visibleTabs.get(0).getWidth() == 0) {
                ViewUtils.runOnLayout(visibleTabs.get(0), runnable);
            }
            else {
                runnable.run();
            }
        }
        try {
            GlobalEventBus.getBus().register(this);
        }
        catch (Exception ignored) {

        }
    }

    /**
     * Registers again on each attach, so a view attached again after a detach still gets events.
     * Errors from registering are ignored.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            GlobalEventBus.getBus().register(this);
        }
        catch (Exception ignored) {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registration in onAttachedToWindow; failures are ignored as there.
        super.onDetachedFromWindow();
        try {
            GlobalEventBus.getBus().unregister(this);
        }
        catch (Exception ignored) {

        }
    }


    /**
     * Colours the tab at position white and every other tab, visible or not, with
     * tabUnselectedColor; a position outside 0..2 leaves all three unselected.
     */
    private void highlightTab(int position) {
        View[] tabs = new View[] {tab1, tab2, tab3};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = ((TextView)tabs[i]);
            if (i == position) {
                tab.setTextColor(getContext().getResources().getColor(R.color.white));
            }
            else {
                tab.setTextColor(getContext().getResources().getColor(R.color.tabUnselectedColor));
            }
        }
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Replaces the measured size: width is the keyboard width, height is the keyboard height
        // plus the suggestion strip height, whatever the parent's specs ask.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        final int displayWidth = DisplayUtils.getKeyboardWidth(res);
        final int displayHeight = DisplayUtils.getKeyboardHeight(getContext());
        setMeasuredDimension(displayWidth, res.getDimensionPixelSize(R.dimen.suggestions_strip_height) + displayHeight);
    }

    /**
     * Needs the adapter built in onFinishInflate; calling it earlier dereferences a null adapter.
     */
    public void setCategory(final KeyboardActionListener category) {
            this.category = category;
            adapter.setCategory(this.category);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        highlightTab(position);
    }

    @Override public void onPageScrollStateChanged(int state) {}

    @Override
    public void onClick(final View v) {
        // Clicks from views that are not VISIBLE are ignored, e.g. an empty INVISIBLE tab slot.
        if (v.getVisibility() != VISIBLE) return;
        switch (v.getId()) {
            // Sets the keyboard mode back to DEFAULT before switching, so later back and search
            // events are not treated as GIF-mode ones.
            case R.id.linkToEmojiKeyboard:
                GlobalEventBus.getBus().post(new InputView.KeyboardModeEvent(this, InputView.KeyboardModeEvent.KeyboardMode.DEFAULT));
                KeyboardSwitcher.getInstance().showEmojiKeyboard();
                break;
            case R.id.linkToMainKeyboard:
                GlobalEventBus.getBus().post(new InputView.KeyboardModeEvent(this, InputView.KeyboardModeEvent.KeyboardMode.DEFAULT));
                KeyboardSwitcher.getInstance().showAlphabetKeyboard();
                break;
            // Tab n selects pager page n.
            case R.id.tab1:
                pager.setCurrentItem(0);
                break;
            case R.id.tab2:
                pager.setCurrentItem(1);
                break;
            case R.id.tab3:
                pager.setCurrentItem(2);
                break;
            // If the service is available, posts GIPHY mode and shows the alphabet keyboard, where
            // the query is typed; the resulting SearchEvent is handled by onSearchPressed.
            case R.id.searchIcon:
                if (!GiphyAvailability.isAvailable(getContext())) {
                    GiphyAvailability.showUnavailableMessage(getContext());
                    return;
                }
                GlobalEventBus.getBus().post(new InputView.KeyboardModeEvent(this, InputView.KeyboardModeEvent.KeyboardMode.GIPHY));
                KeyboardSwitcher.getInstance().showAlphabetKeyboard();
                break;
            case R.id.linkToGiphyStickers:
                if (!GiphyAvailability.isAvailable(getContext())) {
                    GiphyAvailability.showUnavailableMessage(getContext());
                    return;
                }
                Analytics.trackEvent("GIF_STICKERS_ICON_CLICK");
                KeyboardSwitcher.getInstance().showGiphyStickers();
                break;
            case R.id.linkToGiphyKeyboard:
                break;

        }
    }

    @h
    public void onBackPressed(InputView.BackPressEvent event) {
        if (InputView.KeyboardModeEvent.getCurrentMode() == InputView.KeyboardModeEvent.KeyboardMode.GIPHY) {
            Log.d(TAG, "onBackPressed");
            Analytics.trackEvent("GIF_ICON_CLICK");
            KeyboardSwitcher.getInstance().showGiphyKeyboard();
            if (searchHistory.size() > 0) {
                adapter.setSearches(searchHistory);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @h
    public void onSearchPressed(InputView.SearchEvent event) {
        // Empty queries and searches outside GIPHY mode are dropped.
        if (event.getQuery().isEmpty() || InputView.KeyboardModeEvent.getCurrentMode() != InputView.KeyboardModeEvent.KeyboardMode.GIPHY) return;
        Log.d(TAG, "onSearchPressed");
        String s = "#" + event.getQuery();
        // keep only the latest three searches
        if (searchHistory.size() >= 3) {
            searchHistory.remove();
        }
        if (!s.isEmpty()) {
            searchHistory.add(s);
        }
        View[] tabs = new View[] {tab1, tab2, tab3};
        highlightTab(0);
        int i = 0;
        // Rewrites the slots oldest-first, so the newest search lands in the last filled tab,
        // while highlightTab(0) above marks the oldest. Slots beyond the history size keep their
        // previous label and key.
        for (String search: searchHistory) {
            editor.putString(tabTags[i], search);
            TextView tab = (TextView)tabs[i];
            if (search.length() > maxLabelLength) {
                tab.setText(search.substring(0, maxLabelLength) + "...");
            }
            else {
                tab.setText(search);
            }
            tab.setVisibility(VISIBLE);
            i++;
        }
        // A single asynchronous write commits all slot keys set in the loop.
        editor.apply();
        Analytics.trackEvent("GIF_SEARCH_COMPLETE");
        KeyboardSwitcher.getInstance().showGiphySearchResults();
    }

}
