/*
 * Builds the bar shown above GIF search results: a pager of results, a search prompt, and icons
 * that switch keyboards or go back. onFinishInflate wires every child view and creates the
 * adapter, so it must run before setActionListener or restoreSearchText, which both use what it
 * creates. Taps on the prompt never edit it directly; they re-post the current keyboard mode and
 * send a key code through the action listener. Icon clicks post KeyboardModeEvent or
 * BackPressEvent on GlobalEventBus and call KeyboardSwitcher, and the search and stickers icons
 * first check GiphyAvailability. The bar is measured to the display width and to the suggestion
 * strip height plus an offset.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privolor.analytics.Analytics;
import app.util.GlobalEventBus;
import com.privolor.giphy.GiphyAvailability;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.InputView.BackPressEvent;
import com.privolor.keyboard.inputmethod.latin.InputView.KeyboardModeEvent;
import com.privolor.keyboard.inputmethod.latin.utils.DisplayUtils;
import com.privolor.keyboard.ui.adapter.GiphyResultsPagerAdapter;

/**
 * Shows buttons to switch to main keyboard, emojis, and input to search giphy
 */
public class GiphyNavMenuResults extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = GiphyNavMenu.class.getSimpleName();
    ViewPager pager;
    EditText promptEditText;

    GiphyResultsPagerAdapter pagerAdapter;
    /**
     * Starts as KeyboardActionListener.NONE rather than null, so a prompt tap before
     * setActionListener still has a listener to call.
     */
    private KeyboardActionListener actionListener = KeyboardActionListener.NONE;

    public GiphyNavMenuResults(Context context) {
        super(context);
    }

    public GiphyNavMenuResults(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public GiphyNavMenuResults(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        // setup adapter..
        pagerAdapter = new GiphyResultsPagerAdapter(getContext());
        // The adapter is created just above, so setActionListener and anything else that touches
        // pagerAdapter must wait until inflation has finished.
        pager = (ViewPager) findViewById(R.id.giphyPagerResults);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        pager.setOffscreenPageLimit(0);
        pager.setPersistentDrawingCache(0);

        getResources();
        // The binder is a local and gets only the pager; nothing in this class keeps a reference
        // to it after this method.
        PageIndicatorBinder binder = new PageIndicatorBinder(getContext());
        binder.bind(pager);

        promptEditText = (EditText) findViewById(R.id.giphy_results_prompt_editext);
        // Focus is requested once at inflate; later taps on the prompt are consumed by the touch
        // listener below and never move the cursor themselves.
        promptEditText.requestFocus();
        promptEditText.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true keeps the touch from the EditText itself. Instead the current
                // mode is re-posted and code -17 goes through the listener as key, key event and
                // key state, in that order. Only the up event of a gesture does this, so it runs
                // once per tap.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                GlobalEventBus.getBus().post(new KeyboardModeEvent(this, KeyboardModeEvent.getCurrentMode()));
                actionListener.sendKey(-17, 0, true);
                actionListener.sendKeyEvent(-17, -1, -1);
                actionListener.sendKeyState(-17, false);
                }
                return true; // the listener has consumed the event
            }
        });

        promptEditText.setOnClickListener(this);

        // buttons to switch to main keyboard, etc.
        ImageView bottomImage = (ImageView) findViewById(R.id.linkToMainKeyboardResults);
        // Every icon shares this view's onClick, which tells them apart by view id.
        bottomImage.setOnClickListener(this);

        ImageView backIcon = (ImageView)findViewById(R.id.bCKIcon);
        backIcon.setOnClickListener(this);

        ImageView searchIconResults = (ImageView) findViewById(R.id.searchIconResults);
        searchIconResults.setOnClickListener(this);


        bottomImage = (ImageView) findViewById(R.id.linkToEmojiKeyboardResults);
        bottomImage.setOnClickListener(this);

        bottomImage = (ImageView) findViewById(R.id.linkToGiphyStickersResults);
        bottomImage.setOnClickListener(this);

        bottomImage = (ImageView) findViewById(R.id.linkToGiphyKeyboardResults);
        bottomImage.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

        // The mode is read before the switch so the search icon can post it again unchanged.
        KeyboardModeEvent.KeyboardMode keyboardMode = KeyboardModeEvent.getCurrentMode();
        switch(v.getId()){
            case R.id.linkToMainKeyboardResults:
                // Leaving the results for the main keyboard resets the mode to DEFAULT first, the
                // same order the emoji link uses.
                GlobalEventBus.getBus().post(new KeyboardModeEvent(this, KeyboardModeEvent.KeyboardMode.DEFAULT));
                KeyboardSwitcher.getInstance().showMainKeyboard();
                break;
            case R.id.bCKIcon:
                // Back is not handled in this class; a BackPressEvent is posted, and
                // GiphyStickersNavMenu has a handler that takes this event type.
                GlobalEventBus.getBus().post(new BackPressEvent(this));
                break;
            case R.id.searchIconResults:
                // When GIFs are unavailable only the notice is shown; otherwise the unchanged
                // current mode is posted again, so a search made from STICKERS mode stays in
                // STICKERS.
                if (!GiphyAvailability.isAvailable(getContext())) {
                    GiphyAvailability.showNotice(getContext());
                }
                else
                    GlobalEventBus.getBus().post(new KeyboardModeEvent(this, keyboardMode));

                break;
            case R.id.linkToEmojiKeyboardResults:
                GlobalEventBus.getBus().post(new KeyboardModeEvent(this, KeyboardModeEvent.KeyboardMode.DEFAULT));
                KeyboardSwitcher.getInstance().showEmojiKeyboard();
                break;
            case R.id.linkToGiphyStickersResults:
                if (!GiphyAvailability.isAvailable(getContext())) {
                    GiphyAvailability.showNotice(getContext());
                }
                else {
                    // The analytics event is logged only when the stickers keyboard is actually
                    // opened, not when the notice is shown.
                    Analytics.logEvent("GIF_STICKERS_ICON_CLICK");
                    KeyboardSwitcher.getInstance().showStickersKeyboard();
                }
                break;
            default:
                break;
        }

    }

    // want the giphy bar to be the same measured size as the keyboard
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure still measures the children; only this view's own size is then replaced,
        // and the parent's width and height specs are not applied to it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Context context = getContext();
        Resources res = context.getResources();

        int width = DisplayUtils.getDisplayWidth(res);

        // should be the same size bar as the suggestions...so use strip height resource
        int height = DisplayUtils.getDisplayHeightOffset(context)
                + res.getDimensionPixelSize(R.dimen.suggestions_strip_height);

        // For example, a 1080 px wide display, an offset of 0 and a 120 px strip height give 1080
        // by 120.
        setMeasuredDimension(width, height);
    }

    /**
     * Must be called after inflation: pagerAdapter is null until onFinishInflate runs, so an
     * earlier call throws NullPointerException. The same listener is passed on so the result pages
     * and the prompt send keys to one place.
     */
    public void setActionListener(KeyboardActionListener l) {
        actionListener = l;
        pagerAdapter.setActionListener(actionListener);
    }


    public void restoreSearchText() {
        // restore search query text
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing key yields the empty default, and then the prompt is left as it is.
        String queryText = prefs.getString("searchText", "");

        if (!queryText.isEmpty()) {
            promptEditText.setText(queryText);
            // Puts the cursor at the end, so for "cats" it lands at 4 and typing continues after
            // the restored text.
            promptEditText.setSelection(queryText.length());
        }
    }
}
