/*
 * Builds the sticker browsing bar: three tag tabs over a pager of sticker pages, plus icons that
 * switch keyboards or start a sticker search. Tags live in a FIFO queue mirrored to three
 * preference keys; onFinishInflate reloads them, and onSearchPressed appends a new "#"-prefixed
 * tag, drops the oldest once three are held, rewrites the keys and relabels the tabs. The view
 * registers with GlobalEventBus, and its BackPressEvent and SearchEvent handlers act only while
 * the current mode is STICKERS. Swiping pages and tapping tabs both end in onPageSelected, which
 * keeps the tab highlight on the page shown.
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

import app.util.GlobalEventBus;
import com.privolor.giphy.GiphyAvailability;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.InputView.BackPressEvent;
import com.privolor.keyboard.inputmethod.latin.InputView.KeyboardModeEvent;
import com.privolor.keyboard.inputmethod.latin.InputView.KeyboardModeEvent.KeyboardMode;
import com.privolor.keyboard.inputmethod.latin.InputView.SearchEvent;
import com.privolor.keyboard.inputmethod.latin.utils.DisplayUtils;
import com.privolor.keyboard.ui.adapter.GiphyStickersPagerAdapter;
import viewutil.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Shows buttons to switch to main keyboard, search gifs, search stickers, emoji keyboard
 */
public class GiphyStickersNavMenu extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = GiphyStickersNavMenu.class.getSimpleName();
    /**
     * Exactly three tab views; index 0 to 2 pairs each one with a tagKeys slot and with the pager
     * page it selects.
     */
    View tab1, tab2, tab3;

    final int tabCount = 3;

    /**
     * Created in onFinishInflate, so setActionListener depends on inflation having run.
     */
    private GiphyStickersPagerAdapter tabAdapter;

    private KeyboardActionListener actionListener = KeyboardActionListener.NONE;

    ViewPager pager;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Oldest tag sits at the head. A search removes the head once three tags are held, so the
     * queue has at most tabCount entries after any search.
     */
    Queue<String> recentTags = new LinkedList<>();
    /**
     * Only the tabs that got a saved tag at inflate, in slot order; empty slots are left out, so
     * index 0 is tab1 only when the first slot was filled.
     */
    List<View> tabViews = new ArrayList<>();

    int tabWidth = 0;   // width of the first tab, set once it is laid out

    /**
     * Preference keys for the three slots; onSearchPressed writes them in queue order, so the
     * first key holds the oldest tag.
     */
    String tagKeys[] = new String[]{"stickertag1", "stickertag2", "stickertag3"};
    /**
     * Longer labels keep their first nine characters and gain "...".
     */
    final int maxTagLength = 9;

    public GiphyStickersNavMenu(Context context) {
        super(context);
    }

    public GiphyStickersNavMenu(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public GiphyStickersNavMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // One editor is kept for the view's lifetime and reused by every search, with each batch
        // ending in apply.
        prefsEditor = prefs.edit();


        // restore tags from prefs
        tab1 = findViewById(R.id.stickerstab1);
        tab1.setOnClickListener(this);

        tab2 = findViewById(R.id.stickerstab2);
        tab2.setOnClickListener(this);

        tab3 = findViewById(R.id.stickerstab3);
        tab3.setOnClickListener(this);

        View[] tabs = new View[]{tab1, tab2, tab3};


        tabViews.clear();

        for(int i=0; i<tagKeys.length; i++) {
            // A slot is shown only if its key exists; a key holding an empty string still makes
            // its tab visible, with an empty label.
            if ( prefs.contains(tagKeys[i]) ) {
                String savedTag = prefs.getString(tagKeys[i], "");
                recentTags.add(savedTag);
                tabs[i].setVisibility(View.VISIBLE);

                // For example, "#waterfalls" (11 characters) shows as "#waterfal...".
                if( savedTag.length() > maxTagLength)
                    ((TextView)tabs[i]).setText(savedTag.substring(0, maxTagLength) + "...");
                else
                    ((TextView)tabs[i]).setText(savedTag);

                tabViews.add(tabs[i]);
            }
            else {
                // INVISIBLE rather than GONE keeps the empty tab's space, so the other tabs stay
                // in place.
                tabs[i].setVisibility(View.INVISIBLE);
            }
        }

        // setup adapter..
        tabAdapter = new GiphyStickersPagerAdapter(getContext(), recentTags);
        // Tags are restored before the adapter on the line above is created, so it starts with
        // them; the pager then reports page changes to onPageSelected here.
        pager = (ViewPager) findViewById(R.id.giphyStickersPager);
        pager.setAdapter(tabAdapter);
        pager.setOnPageChangeListener(this);
        pager.setOffscreenPageLimit(0);
        pager.setPersistentDrawingCache(0);

        PageIndicatorBinder binder = new PageIndicatorBinder(getContext());
        binder.bind(pager);
        EmojiCategoryPageIndicatorView categoryPageIndicatorView = (EmojiCategoryPageIndicatorView)findViewById(R.id.category_page_id_view);
        // One binder is given both the pager and the category indicator view.
        binder.bind(categoryPageIndicatorView);

        ImageView bottomImage = (ImageView) findViewById(R.id.linkStickersToMainKeyBoard);
        bottomImage.setOnClickListener(this);

        bottomImage = (ImageView) findViewById(R.id.linkStickersToEmojiKeyboard);
        bottomImage.setOnClickListener(this);

        bottomImage = (ImageView) findViewById(R.id.linkStickersToGiphy);
        bottomImage.setOnClickListener(this);

        ImageView linkToGiphy = (ImageView) findViewById(R.id.linkToStickersGiphy);
        linkToGiphy.setOnClickListener(this);

        ImageView giphySearch = (ImageView) findViewById(R.id.giphyStickersSearchIcon);
        giphySearch.setOnClickListener(this);



        // highlight 1st tab
        if(tabViews.size() > 0) {
            Runnable setTabWidth = new Runnable() {
                @Override
                public void run() {
                    // The width is taken from the first visible tab, while highlightTab(0) always
                    // colors tab1.
                    tabWidth = tabViews.get(0).getWidth();
                    highlightTab(0);
                }
            };

            // A width of 0 means the tab has not been laid out yet, so the work is handed to
            // ViewUtils.runWhenLaidOut; otherwise it runs at once.
            if(tabViews.get(0).getWidth() == 0)
                ViewUtils.runWhenLaidOut(tabViews.get(0), setTabWidth);
            else
                setTabWidth.run();
        }

        try {
            // Both this call and onAttachedToWindow register this same object, and any exception
            // from either is dropped.
            GlobalEventBus.getBus().register(this);
        } catch(Exception e){}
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
        } catch(Exception e){}
    }

    /**
     * Unregisters on detach; onAttachedToWindow registers again. Errors from unregistering are
     * ignored.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch(Exception e){}
    }

    /**
     * Colors the tab at pos white and the other two with the unselected color; a pos outside 0 to
     * 2 leaves all three unselected. The array is rebuilt from the three fields on each call.
     */
    private void highlightTab(int pos) {

        View[] tabs = new View[]{tab1, tab2, tab3};

        int i = 0;
        for(View tabView : tabs) {
            TextView text = (TextView)tabView;
            if ( i == pos) {
                text.setTextColor(getContext().getResources().getColor(R.color.white));
            } else {
                text.setTextColor(getContext().getResources().getColor(R.color.tabUnselectedColor));
            }
            i++;
        }
    }

    // want the stickers bar to be the same measured size as the keyboard
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Context context = getContext();
        Resources res = context.getResources();

        int width = DisplayUtils.getDisplayWidth(res);

        // should be the same size bar as the suggestions...so use strip height resource
        int height = DisplayUtils.getDisplayHeightOffset(context)
                + res.getDimensionPixelSize(R.dimen.suggestions_strip_height);

        setMeasuredDimension(width, height);
    }

    /**
     * Requires onFinishInflate to have run, because tabAdapter is created there; the listener is
     * also handed on to the adapter.
     */
    public void setActionListener(KeyboardActionListener l) {
        actionListener = l;
        tabAdapter.setActionListener(actionListener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the highlight on the page shown, whether the change came from a swipe or from a
        // tab tap calling setCurrentItem.
        highlightTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){

            // tabs
            case R.id.stickerstab1:
                // Tabs map to pages by position: tab1 selects page 0, tab3 selects page 2.
                pager.setCurrentItem(0);
                break;

            case R.id.stickerstab2:
                pager.setCurrentItem(1);
                break;

            case R.id.stickerstab3:
                pager.setCurrentItem(2);
                break;

            case R.id.giphyStickersSearchIcon: {
                if(!GiphyAvailability.isAvailable(getContext())) {
                    GiphyAvailability.showNotice(getContext());
                    Log.e(TAG, "no network ");
                }
                else {
                    // onSearchPressed and onBackPressed act only while the current mode is
                    // STICKERS, the mode posted here before the main keyboard opens.
                    GlobalEventBus.getBus().post(new KeyboardModeEvent(this, KeyboardMode.STICKERS));
                    KeyboardSwitcher.getInstance().showMainKeyboard();
                }
                break;
            }

            // links to different keyboards
            case R.id.linkStickersToMainKeyBoard:
                GlobalEventBus.getBus().post(new KeyboardModeEvent(this, KeyboardMode.DEFAULT));
                KeyboardSwitcher.getInstance().showMainKeyboard();
                break;
            case R.id.linkStickersToEmojiKeyboard:
                GlobalEventBus.getBus().post(new KeyboardModeEvent(this, KeyboardMode.DEFAULT));
                KeyboardSwitcher.getInstance().showEmojiKeyboard();
                break;
            case R.id.linkStickersToGiphy:
                if(!GiphyAvailability.isAvailable(getContext())) {
                    GiphyAvailability.showNotice(getContext());
                }
                else {
                    KeyboardSwitcher.getInstance().showGiphyStickers();
                }
                break;
            default:
                break;
        }

    }

    @com.b.a.h
    public void onBackPressed(BackPressEvent event){
        // Outside STICKERS mode the event is ignored here. In that mode the stickers view is shown
        // again and the adapter is refreshed with the current tags; with no tags the adapter is
        // left as it is.
        if(KeyboardModeEvent.getCurrentMode() == KeyboardMode.STICKERS){
            KeyboardSwitcher.getInstance().showGiphyStickers();
            if (recentTags.size() > 0) {
                tabAdapter.setTags(recentTags);
                tabAdapter.notifyDataSetChanged();
            }
        }
    }

    @com.b.a.h
    public void onSearchPressed(SearchEvent event) {
        String query = event.getQuery();
        // Empty queries, and searches made in any other mode, change nothing.
        if (!query.isEmpty() && KeyboardModeEvent.getCurrentMode() == KeyboardMode.STICKERS) {
            // For example, "cats" becomes "#cats".
            String tag = "#" + query;
            // todo: limit search query length?

            if(recentTags.size() >= tabCount ) {
                // Example: with "#a", "#b" and "#c" held, searching "dog" removes "#a" and appends
                // "#dog", giving "#b", "#c", "#dog".
                recentTags.remove();
            }
            if( !tag.isEmpty() ) {
                recentTags.add(tag);
            }

            View[] tabs = new View[]{tab1, tab2, tab3};

            // Tab 1 is highlighted, and after the rewrite it holds the oldest tag, not the one
            // just searched.
            highlightTab(0);

            int i=0;
            // Slots are rewritten in queue order; the queue holds at most three entries here, so i
            // stays within tagKeys and tabs. Tabs are only made visible here, never hidden.
            for(String tagName: recentTags) {
                prefsEditor.putString(tagKeys[i], tagName);

                TextView tabView = (TextView)tabs[i];

                String tagText = tagName;
                if ( tagName.length() > maxTagLength )
                    tabView.setText(tagText.substring(0, maxTagLength) + "...");
                else
                    tabView.setText(tagText);

                tabView.setVisibility(View.VISIBLE);
                i++;
            }
            // apply queues the writes without waiting for them to reach storage, so the UI thread
            // is not blocked.
            prefsEditor.apply();

            // The results are shown only after the tags have been saved and the tabs relabeled.
            KeyboardSwitcher.getInstance().showSearchResults();
        }
    }
}
