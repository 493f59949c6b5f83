/*
 * Keyboard panel for browsing GIFs and stickers, made of a horizontal strip of hashtag tabs, a
 * search button and a GiphyRecyclerView of results. Selecting a mode fills the strip from static
 * tag lists. Clicking a tab either asks GiphyClient for trending or tag-search results or reads
 * the recent list from shared preferences. Network results come back through onGifsLoaded, which
 * moves to the UI thread before updating the list, progress bar and tab colours. Search requests
 * from outside the view arrive through the static pendingQuery and pendingSearchTab fields and are
 * consumed on the next visibility change; bus events reach the view only while it is attached to a
 * window.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.InputViewController;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardMode;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;

import analytics.AnalyticsEvent;
import app.util.GlobalEventBus;
import events.KeyboardEvent;
import app.events.Subscribe;
import app.settings.ThemeManager;
import stats.Stats;

import java.util.ArrayList;
import java.util.List;

public class WholeGiphyAndStickersView extends RelativeLayout implements GiphyClient.GiphyListener {

    /**
     * Set from outside the view; it is searched once on the next visibility change and then
     * cleared.
     */
    public static String pendingQuery;

    /**
     * When true, the next visibility change also swaps the tab strip for a label showing
     * pendingQuery.
     */
    public static boolean pendingSearchTab;


    HorizontalScrollView tabsScroll;
    LinearLayout gifTabsLayout;
    LinearLayout stickerTabsLayout;
    ImageView searchButton;
    GiphyRecyclerView giphyRecyclerView;
    GiphyClient giphyClient;
    Gson gson;
    int height;
    Context context;
    /**
     * selectedTab is highlighted white once results arrive, and previousTab is the one to dim back
     * at that point.
     */
    TextView selectedTab;
    TextView previousTab;
    ProgressBar progressBar;
    TextView noResultsText;
    /**
     * Decides between GIF and sticker tabs when a search is closed and when pendingQuery is run.
     */
    public boolean gifMode = true;

    private KeyboardMode keyboardMode = KeyboardMode.DEFAULT;

    /**
     * height is the space given to the whole panel. The view takes that minus one action-bar
     * height and sits above emoji_action_bar.
     */
    public WholeGiphyAndStickersView(Context context, int height) {
        super(context);
        this.context = context;
        this.height = height;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height - getResources().getDimensionPixelOffset(R.dimen.emoji_giphy_action_height));

        layoutParams.addRule(RelativeLayout.ABOVE, R.id.emoji_action_bar);
        setLayoutParams(layoutParams);
        initViews();
    }


    /**
     * Used when inflating from XML; the views are then set up in onFinishInflate instead of here.
     */
    public WholeGiphyAndStickersView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }


    private void initViews() {
        inflate(context, R.layout.giphy_layout, this);
        tabsScroll = findViewById(R.id.horizontalTabsLayout);
        searchButton = findViewById(R.id.search_giphy);
        giphyRecyclerView = findViewById(R.id.giphy_recycler);
        progressBar = findViewById(R.id.progress_recyclerview);
        noResultsText = findViewById(R.id.no_gifs);

        RelativeLayout recyclerViewHolder = findViewById(R.id.recycler_view_holder);
        RelativeLayout.LayoutParams tabsScrollLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.emoji_giphy_action_height));
        // The strip fills the width to the left of the search button.
        tabsScrollLayoutParams.addRule(LEFT_OF, (R.id.search_giphy));
        tabsScroll.setLayoutParams(tabsScrollLayoutParams);
        gson = new Gson();
        Resources res = getResources();
        // The keyboard height plus the suggestion strip height.
        int keyboardHeight = ResourceUtils.getKeyboardHeight(getContext()) + res.getDimensionPixelSize(R.dimen.suggestions_strip_height);
        resetSearchButton();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                keyboardHeight - getResources().getDimensionPixelOffset(R.dimen.emoji_giphy_action_height) * 2 - 2);
        layoutParams.addRule(RelativeLayout.BELOW, (R.id.upperDivider));
        recyclerViewHolder.setLayoutParams(layoutParams);


        // The client has to exist before any tab is clicked, since the tabs call it directly.
        giphyClient = new GiphyClient(context, this);
        initTags();
        refresh();
    }

    static ArrayList<String> gifTags;
    static ArrayList<String> stickerTags;

    /**
     * Both lists start with trending, so child 0 of each strip is always the trending tab that
     * selectTab clicks. recents is inserted second only when a recent list is stored. The lists
     * are static and rebuilt on each initViews, but a strip already built keeps the tabs it was
     * made with.
     */
    private void initTags() {
        gifTags = new ArrayList<>();
        stickerTags = new ArrayList<>();

        gifTags.add("trending");
        if (hasRecentGifs()) {
            gifTags.add("recents");
        }
        gifTags.add("happy");
        gifTags.add("great");
        gifTags.add("sleepy");
        gifTags.add("yes");
        gifTags.add("no");
        gifTags.add("party");
        gifTags.add("angry");
        gifTags.add("facepalm");
        gifTags.add("popcorn");
        gifTags.add("win");
        gifTags.add("dance");
        gifTags.add("clap");
        gifTags.add("bravo");
        gifTags.add("kiss");
        gifTags.add("bye");
        gifTags.add("wink");
        gifTags.add("amazing");
        gifTags.add("aww");
        gifTags.add("gtfo");
        gifTags.add("cool");
        gifTags.add("bored");
        gifTags.add("sad");
        gifTags.add("hugs");
        gifTags.add("sorry");
        gifTags.add("crazy");

        stickerTags.add("trending");
        if (hasRecentGifs()) {
            stickerTags.add("recents");
        }
        stickerTags.add("happy");
        stickerTags.add("great");
        stickerTags.add("sleepy");
        stickerTags.add("yes");
        stickerTags.add("no");
        stickerTags.add("party");

        stickerTags.add("angry");
        stickerTags.add("facepalm");
        stickerTags.add("popcorn");
        stickerTags.add("win");
        stickerTags.add("dance");
        stickerTags.add("clap");
        stickerTags.add("bravo");
        stickerTags.add("kiss");
        stickerTags.add("bye");
        stickerTags.add("wink");
        stickerTags.add("amazing");
        stickerTags.add("aww");
        stickerTags.add("gtfo");
        stickerTags.add("cool");
        stickerTags.add("bored");
        stickerTags.add("sad");
        stickerTags.add("hugs");
        stickerTags.add("sorry");
        stickerTags.add("crazy");

    }

    private void refresh() {
    }


    private void selectGifTab() {
        selectTab(1);
        gifMode = true;
    }

    private void selectStickerTab() {
        selectTab(2);
        gifMode = false;
    }

    /**
     * Called from GiphyClient's network callback, so the work is posted to the UI thread. Null
     * means a failed request or an unparsable body: the no-results text shows and the list is
     * cleared. An empty list instead replaces the tab strip with a "No results found" label
     * through showNoResults. Otherwise the results are shown, the selected tab turns white, and
     * the previous tab, if different, goes back to translucent white.
     */
    @Override
    public void onGifsLoaded(final List<GiphyModel.GifElement> gifs) {
        post(new Runnable() {
            @Override
            public void run() {
                if (gifs == null) {
                    noResultsText.setVisibility(VISIBLE);
                    progressBar.setVisibility(GONE);
                    giphyRecyclerView.setGifs(new ArrayList<>(0));
                    return;
                }
                if (gifs.size() == 0) {
                    showNoResults();
                    progressBar.setVisibility(GONE);
                    return;
                }
                giphyRecyclerView.setGifs(gifs);
                progressBar.setVisibility(GONE);
                selectedTab.setTextColor(Color.parseColor("#ffffff"));
                if (previousTab != null && !previousTab.equals(selectedTab)) {
                    previousTab.setTextColor(Color.parseColor("#99ffffff"));
                }
            }
        });
    }


    /**
     * True as soon as the preference key holds any non-empty string; the JSON is not parsed.
     */
    protected boolean hasRecentGifs() {
        // Obtain the shared Preferences object for this App.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit();
        String json = prefs.getString("recent_gifs_and_stickers", "");

        if (json.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    // -14 selects the sticker tabs, -13 the GIF tabs.
    public void onTabChanged(int keyCode) {
        // Key codes other than these two are ignored.
        switch (keyCode) {
            case -14:
                selectStickerTab();
                break;

            case -13:
                selectGifTab();
                break;

        }
    }


    /**
     * Recents are read locally with no network request, so this method updates the list and tab
     * colours itself instead of going through onGifsLoaded. It relies on the stored JSON being
     * non-empty; the recents tab is only added when the key held data at initTags.
     */
    protected void loadRecents() {
        // Obtain the shared Preferences object for this App.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit();
        String json = prefs.getString("recent_gifs_and_stickers", "");
        SavedGiphyHolder recent = gson.fromJson(json, SavedGiphyHolder.class);
        ArrayList<GiphyModel.GifElement> recentGifs = recent.getGifs();
        giphyRecyclerView.setGifs(recentGifs);
        progressBar.setVisibility(GONE);
        selectedTab.setTextColor(Color.parseColor("#ffffff"));
        if (previousTab != null && !previousTab.equals(selectedTab)) {
            previousTab.setTextColor(Color.parseColor("#99ffffff"));
        }
    }


    /**
     * Replaces the strip with a single "#query" label, showing "+" as spaces, so "good+night"
     * appears as "#good night". It also leaves IME search mode, shows the GIF panel and turns the
     * search button into a close button. That close button reselects the current mode's tabs,
     * which reloads trending, and then restores the normal search handler.
     */
    protected void showSearchTab(String query) {
        tabsScroll.removeAllViews();
        final TextView tab = new TextView(context);
        query = query.replace("+", " ");
        tab.setGravity(Gravity.CENTER_VERTICAL);
        tab.setText("#" + query);
        Typeface face = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        tab.setTextSize(18);
        tab.setTypeface(face);
        tab.setPadding(8, 0, 8, 0);
        tab.setTextColor(Color.parseColor("#ffffff"));
        tabsScroll.addView(tab);
        LatinIME.instance.exitSearchMode();
        LatinIME.instance.showGifPanel();
        searchButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_gifs));

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (gifMode) {
                    selectTab(1);
                } else if (!gifMode) {
                    selectTab(2);
                }

                resetSearchButton();
                searchButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_gifs));
            }
        });
    }


    /**
     * Tab 1 builds GIF tabs; any other value builds sticker tabs. Each strip is created on first
     * use and cached for this view, so later calls just reattach it. Both branches end by clicking
     * the first tab, so switching mode always loads trending.
     */
    protected void selectTab(int tab) {
        tabsScroll.removeAllViews();
        if (tab == 1) {
            if (gifTabsLayout == null) {
                gifTabsLayout = new LinearLayout(context);
                ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                gifTabsLayout.setLayoutParams(params);
                gifTabsLayout.setGravity(Gravity.CENTER_VERTICAL);
                gifTabsLayout.setOrientation(LinearLayout.HORIZONTAL);

                for (int i = 0; i < gifTags.size(); i++) {
                    final TextView tab2 = new TextView(context);
                    tab2.setTag(gifTags.get(i));
                    Typeface face2 = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
                    tab2.setTextSize(18);
                    tab2.setPadding(8, 0, 8, 0);
                    tab2.setTypeface(face2);
                    tab2.setTextColor(Color.parseColor("#99ffffff"));
                    final String tag = gifTags.get(i);
                    tab2.setText("#" + tag);

                    tab2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each click shows the progress bar, hides the no-results text and
                            // shifts the highlight bookkeeping before dispatching by tag. The
                            // colours change only once results arrive.
                            progressBar.setVisibility(VISIBLE);
                            noResultsText.setVisibility(GONE);
                            if (selectedTab != null) {
                                previousTab = selectedTab;
                            }
                            selectedTab = tab2;
                            // trending and recents are reserved tags; any other tag is sent as a
                            // search query.
                            if ("trending".equals(tag)) {
                                giphyClient.loadTrending();
                            } else if ("recents".equals(tag)) {
                                loadRecents();

                            } else {
                                giphyClient.searchGifs(tag);
                            }
                        }
                    });
                    gifTabsLayout.addView(tab2);
                }
                tabsScroll.removeAllViews();
                tabsScroll.addView(gifTabsLayout);
            } else {
                tabsScroll.removeAllViews();
                tabsScroll.addView(gifTabsLayout);
            }
            // performClick runs the handler synchronously, so the trending request starts before
            // selectTab returns.
            gifTabsLayout.getChildAt(0).performClick();

        } else {
            if (stickerTabsLayout == null) {
                stickerTabsLayout = new LinearLayout(context);
                ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                stickerTabsLayout.setGravity(Gravity.CENTER_VERTICAL);
                stickerTabsLayout.setLayoutParams(params);
                stickerTabsLayout.setOrientation(LinearLayout.HORIZONTAL);

                for (int i = 0; i < stickerTags.size(); i++) {
                    final TextView tab2 = new TextView(context);
                    Typeface face2 = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
                    tab2.setTextSize(18);
                    tab2.setTypeface(face2);
                    tab2.setPadding(8, 0, 8, 0);
                    tab2.setTextColor(Color.parseColor("#99ffffff"));
                    final String tag = stickerTags.get(i);
                    tab2.setTag(stickerTags.get(i));
                    tab2.setText("#" + tag);

                    tab2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progressBar.setVisibility(VISIBLE);
                            noResultsText.setVisibility(GONE);
                            if (selectedTab != null) {
                                previousTab = selectedTab;
                            }
                            selectedTab = tab2;
                            // Same dispatch as the GIF tabs, but against the sticker endpoints.
                            if ("trending".equals(tag)) {
                                giphyClient.loadTrendingStickers();
                            } else if ("recents".equals(tag)) {
                                loadRecents();
                            } else {
                                giphyClient.searchStickers(tag);
                            }
                        }
                    });
                    stickerTabsLayout.addView(tab2);
                }
                tabsScroll.removeAllViews();
                tabsScroll.addView(stickerTabsLayout);
            } else {
                tabsScroll.removeAllViews();
                tabsScroll.addView(stickerTabsLayout);
            }

            stickerTabsLayout.getChildAt(0).performClick();

        }


    }



    /**
     * Shown for an empty result. As in showSearchTab, the search button becomes a close button
     * that restores the current mode's tabs and then the normal search handler.
     */
    protected void showNoResults() {
        tabsScroll.removeAllViews();
        final TextView tab = new TextView(context);

        tab.setText("No results found");
        Typeface face = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        tab.setTextSize(18);
        tab.setTypeface(face);
        tab.setPadding(8, 0, 8, 0);
        tab.setTextColor(Color.parseColor("#ffffff"));
        tabsScroll.addView(tab);

        searchButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_gifs));
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gifMode) {
                    selectTab(1);
                } else if (!gifMode) {
                    selectTab(2);
                }
                resetSearchButton();
                searchButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_gifs));
            }
        });
    }


    /**
     * The default handler opens the search panel through InputViewController and logs the click.
     * showSearchTab and showNoResults replace it until their close button is pressed.
     */
    protected void resetSearchButton() {
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputViewController.getInstance().showGiphyPanel();
                AnalyticsEvent.logEventWithParams(Stats.StatEvents.GIF_SEARCH_CLICK, null);
            }
        });
    }

    @Subscribe
    public void on(KeyboardEvent event) {
        // Only the "window.visible" event type is handled.
        switch (event.type) {
            case "window.visible":
                refresh();
                break;
        }
    }

    @Subscribe
    public void on(ThemeManager.ThemeChangedEvent event) {
        refresh();
    }

    /////// EventBus boilerplate code ////////////
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering in onDetachedFromWindow keeps the @Subscribe handlers
        // active only while the view is attached.
        GlobalEventBus.register(this);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
    ////////////////////// EventBus boilerplate code end /////////////////////////////


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // showSearchTab has to run before pendingQuery is cleared below, because it reads the same
        // query for its label. The query is then searched in the current mode and set to null, so
        // each pending request fires once.
        super.onVisibilityChanged(changedView, visibility);
        if (pendingSearchTab) {
            showSearchTab(pendingQuery);
            pendingSearchTab = false;
        }

        if (pendingQuery != null) {
            if (this.gifMode) {
                giphyClient.searchGifs(pendingQuery);
            } else {
                giphyClient.searchStickers(pendingQuery);
            }
            pendingQuery = null;
        }
    }
}
