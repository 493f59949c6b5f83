/*
 * Builds the bar shown above sticker search results: a results pager, a search prompt, and icons
 * that switch keyboards, go back or return to stickers. onFinishInflate creates the adapter and
 * wires every child view, so setActionListener and restoreSearchText must come after it. A tap on
 * the prompt is consumed, re-posts the current mode and sends a key code through the action
 * listener. Clicks post KeyboardModeEvent or BackPressEvent on GlobalEventBus and call
 * KeyboardSwitcher, with GiphyAvailability checked before searching or opening stickers. Measuring
 * uses the display width and the suggestion strip height plus an offset.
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

import app.util.GlobalEventBus;
import com.privolor.giphy.GiphyAvailability;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.InputView.BackPressEvent;
import com.privolor.keyboard.inputmethod.latin.InputView.KeyboardModeEvent;
import com.privolor.keyboard.inputmethod.latin.utils.DisplayUtils;
import com.privolor.keyboard.ui.adapter.GiphyStickersResultsPagerAdapter;

/**
 * Shows buttons to switch to main keyboard, emojis, and input to search giphy
 */
public class GiphyStickersNavMenuResults extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = GiphyStickersNavMenuResults.class.getSimpleName();
    ViewPager pager;
    EditText promptEditText;

    GiphyStickersResultsPagerAdapter pagerAdapter;
    /**
     * Defaults to KeyboardActionListener.NONE, so a prompt tap before setActionListener is never
     * made on a null listener.
     */
    private KeyboardActionListener actionListener = KeyboardActionListener.NONE;

    public GiphyStickersNavMenuResults(Context context) {
        super(context);
    }

    public GiphyStickersNavMenuResults(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public GiphyStickersNavMenuResults(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();

        // setup adapter..
        pagerAdapter = new GiphyStickersResultsPagerAdapter(getContext());
        // pagerAdapter exists only from here on, which is why setActionListener needs inflation to
        // have finished.
        pager = (ViewPager) findViewById(R.id.giphyStickersPagerResults);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        pager.setOffscreenPageLimit(0);
        pager.setPersistentDrawingCache(0);

        getResources();
        PageIndicatorBinder binder = new PageIndicatorBinder(getContext());
        // The binder is local and receives only the pager; nothing here holds on to it afterwards.
        binder.bind(pager);

        promptEditText = (EditText) findViewById(R.id.giphy_stickers_results_prompt_editext);

        // Focus is requested once; because the touch listener below consumes every touch, later
        // taps do not place the cursor.
        promptEditText.requestFocus();
        promptEditText.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consuming the touch keeps it from the EditText. The mode is re-posted and code
                // -17 is sent as key, key event and key state, in that order. Only the up event of
                // a gesture does this, so it runs once per tap.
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
        ImageView bottomImage = (ImageView) findViewById(R.id.linkStickersToMainKeyboardResults);
        // All icons share onClick and are told apart there by view id.
        bottomImage.setOnClickListener(this);

        ImageView backIcon = (ImageView)findViewById(R.id.backStickersIcon);
        backIcon.setOnClickListener(this);

        ImageView searchIconResults = (ImageView) findViewById(R.id.searchStickersIconResults);
        searchIconResults.setOnClickListener(this);


        bottomImage = (ImageView) findViewById(R.id.linkStickersToEmojiKeyboardResults);
        bottomImage.setOnClickListener(this);

        bottomImage = (ImageView) findViewById(R.id.linkStickersToGiphyKeyboardResults);
        bottomImage.setOnClickListener(this);

        bottomImage = (ImageView) findViewById(R.id.linkStickersToGiphyStickersResults);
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

        // Read up front so the search icon can post the same mode back.
        KeyboardModeEvent.KeyboardMode keyboardMode = KeyboardModeEvent.getCurrentMode();
        switch(v.getId()){
            case R.id.linkStickersToMainKeyboardResults:
                // The mode is reset to DEFAULT before the main keyboard is shown; the emoji link
                // keeps the same order.
                GlobalEventBus.getBus().post(new KeyboardModeEvent(this, KeyboardModeEvent.KeyboardMode.DEFAULT));
                KeyboardSwitcher.getInstance().showMainKeyboard();
                break;
            case R.id.linkStickersToEmojiKeyboardResults:
                GlobalEventBus.getBus().post(new KeyboardModeEvent(this, KeyboardModeEvent.KeyboardMode.DEFAULT));
                KeyboardSwitcher.getInstance().showEmojiKeyboard();
                break;
            case R.id.backStickersIcon:
                // Nothing is undone here; the posted BackPressEvent is the type taken by the
                // handler in GiphyStickersNavMenu, which acts in STICKERS mode.
                GlobalEventBus.getBus().post(new BackPressEvent(this));
                break;
            case R.id.searchStickersIconResults:
                // Without availability only the notice appears; with it, the current mode is
                // posted again unchanged, so a STICKERS search stays a STICKERS search.
                if (!GiphyAvailability.isAvailable(getContext())) {
                    GiphyAvailability.showNotice(getContext());
                }
                else
                    GlobalEventBus.getBus().post(new KeyboardModeEvent(this, keyboardMode));

                break;
            case R.id.linkStickersToGiphyKeyboardResults:
                if (!GiphyAvailability.isAvailable(getContext())) {
                    GiphyAvailability.showNotice(getContext());
                }
                else {
                    // The stickers view opens only after the availability check passes.
                    KeyboardSwitcher.getInstance().showGiphyStickers();
                }
                break;
            default:
                break;
        }

    }

    // want the giphy bar to be the same measured size as the keyboard
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are still measured by super.onMeasure; this view's own size is then set
        // regardless of the specs from the parent.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Context context = getContext();
        Resources res = context.getResources();

        int width = DisplayUtils.getDisplayWidth(res);

        // should be the same size bar as the suggestions...so use strip height resource
        int height = DisplayUtils.getDisplayHeightOffset(context)
                + res.getDimensionPixelSize(R.dimen.suggestions_strip_height);

        // For example, a 720 px display width, an offset of 0 and an 80 px strip height give 720
        // by 80.
        setMeasuredDimension(width, height);
    }

    /**
     * pagerAdapter is null before onFinishInflate, so calling this earlier throws
     * NullPointerException; the listener is shared with the adapter.
     */
    public void setActionListener(KeyboardActionListener l) {
        actionListener = l;
        pagerAdapter.setActionListener(actionListener);
    }

    public void restoreSearchText() {
        // restore search query text
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // This is the same "searchText" key the GIF results bar reads, so both bars restore the
        // same saved query; a missing key leaves the prompt untouched.
        String queryText = prefs.getString("searchText", "");

        if (!queryText.isEmpty()) {
            promptEditText.setText(queryText);
            // The cursor goes after the last character, for example at 5 for "hello".
            promptEditText.setSelection(queryText.length());
        }
    }
}
