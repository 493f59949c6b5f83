/*
 * Shows one panel at a time over its area, picked by the integer code of a TypeEvent given to
 * setType: a cleaner card, premium card, web search bar, clipboard panel, boom-text view, browser
 * ad strip or remove-ads dialog. Each show step first removes all children, then builds its panel
 * with size and position rules, and setType then makes the layout visible. hide() empties the
 * layout, makes it invisible and drops the panel references. Bottom-anchored panels use viewHeight
 * as their bottom margin or height, a size delivered by the callback posted on the global event
 * bus.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import layout.LoadResultEvent;
import layout.ResultListener;

import com.privolor.data.AppAttrib;
import com.privolor.feature.boomtext.BoomMainView;
import com.privolor.keyboard.R;

import events.KeyboardEvent;

import app.events.Produce;

import app.util.GlobalEventBus;

public class QuickAppsLayout extends RelativeLayout {
    protected Context context;
    /**
     * Last size reported to the size callback; both stay 0 until it first runs, so bottom-margined
     * panels sit flush at the bottom and the clipboard panel has no size.
     */
    protected int viewWidth;
    protected int viewHeight;
    int screenWidth;
    int screenHeight;

    RelativeLayout.LayoutParams layoutParams;
    /**
     * One shared translucent backdrop for the centered cards; a View can have only one parent, so
     * each show step clears the children before adding it again.
     */
    RelativeLayout overlay;

    CleanerLayout cleanerLayout;
    WebSearchLayout webSearchLayout;
    BrowserAdLayout innerLayout;
    PremiumAppLayout premiumLayout;
    ClipboardLayout clipboardLayout;
    BoomMainView boomView;

    public QuickAppsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        overlay = new RelativeLayout(context);
        overlay.setBackgroundColor(Color.parseColor("#80000000"));
        overlay.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        this.setLayoutParams(layoutParams);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Request read by setType: type picks the panel, while text and app are passed on only to the
     * premium card, which gets the whole event in init.
     */
    public static class TypeEvent {
        public int type;
        public String text;
        public AppAttrib app;

        public TypeEvent(int type) {
            this.type = type;
        }

        public TypeEvent(int type, String text, AppAttrib app) {
            this.type = type;
            this.text = text;
            this.app = app;
        }
    }

    public QuickAppsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the browser strip and the clipboard panel make this non-idle; hide() clears both
     * references, so a hidden layout reports idle.
     */
    public boolean isIdle() {
        if (this.isInnerLayoutShown()) {
            return false;
        }
        if (clipboardLayout != null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Bottom-aligned with viewHeight as bottom margin, so the strip sits above the reported area;
     * the touch listener lets a touch-down that reaches this layout dismiss it.
     */
    private void showInnerLayout() {
        removeAllViews();
        if (innerLayout != null) {
            removeView(innerLayout);
            innerLayout = null;
        }
        installTouchListener();
        innerLayout = new BrowserAdLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, viewHeight);
        innerLayout.setLayoutParams(params);
        addView(innerLayout);
    }


    /**
     * The card's height goes to its constructor while its layout height wraps content; initLayout
     * runs after the params are set and before the card is added.
     */
    private void showCleanerLayout() {
        removeAllViews();
        if (cleanerLayout != null) {
            removeView(cleanerLayout);
            cleanerLayout = null;
        }
        int height = getResources().getDimensionPixelSize(R.dimen.cleaner_layout_height);
        int width = getResources().getDimensionPixelOffset(R.dimen.cleaner_layout_width);
        LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        cleanerLayout = new CleanerLayout(context, height, width);
        cleanerLayout.setLayoutParams(params);
        cleanerLayout.initLayout();
        addView(overlay);
        addView(cleanerLayout);
    }

    private void showClipboardLayout() {
        removeAllViews();
        installTouchListener();
        if (clipboardLayout == null) {
            LayoutParams params = new LayoutParams(viewWidth, viewHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            clipboardLayout = new ClipboardLayout(context);
            clipboardLayout.setLayoutParams(params);
            clipboardLayout.initViews();
            addView(clipboardLayout);
        } else {
            removeView(cleanerLayout);
            clipboardLayout = null;
            LayoutParams params = new LayoutParams(viewWidth, viewHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            clipboardLayout = new ClipboardLayout(context);
            clipboardLayout.setLayoutParams(params);
            clipboardLayout.initViews();
            addView(clipboardLayout);
        }
    }

    /**
     * Because setType clears the references first, a new view sized screenWidth by viewHeight is
     * built each time; later size reports only move the search bar, so this view keeps its built
     * height.
     */
    private void showBoomView() {
        removeAllViews();
        if (boomView == null) {
            boomView = new BoomMainView(context, screenWidth, viewHeight);
        }
        addView(boomView);
        registerSizeListener();
    }

    private void showPremiumLayout(TypeEvent typeEvent) {
        removeAllViews();
        removeAllViews();
        if (premiumLayout != null) {
            removeView(premiumLayout);
            premiumLayout = null;
        }
        premiumLayout = new PremiumAppLayout(context);
        int height = getResources().getDimensionPixelSize(R.dimen.premium_layout_height_);
        int width = getResources().getDimensionPixelOffset(R.dimen.premium_layout_width_);
        LayoutParams params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        premiumLayout.setLayoutParams(params);
        premiumLayout.init(typeEvent);
        addView(overlay);
        addView(premiumLayout);
    }

    /**
     * Screen-wide bar of search_bar_height, bottom-aligned above the reported area; later size
     * reports re-margin it through updateSearchMargin.
     */
    private void showWebSearchLayout() {
        removeAllViews();
        if (webSearchLayout == null) {
            webSearchLayout = new WebSearchLayout(context);
            int height = getResources().getDimensionPixelOffset(R.dimen.search_bar_height);
            LayoutParams params = new LayoutParams(screenWidth, height);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, 0, viewHeight);
            webSearchLayout.setLayoutParams(params);
        }
        addView(webSearchLayout);
        registerSizeListener();
    }

    private void updateSearchMargin() {
        if (webSearchLayout != null) {
            LayoutParams layoutParams = (LayoutParams) webSearchLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, viewHeight);
            webSearchLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Scales by the logical density. For example, at density 2 (320 dpi bucket), 85 dp becomes
     * round(85 * 2) = 170 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Posts a LoadResultEvent with InputViewFrameLayout.class and a callback that stores each
     * reported size and re-margins the search bar; it is posted after inflation and again whenever
     * the search bar or boom view is shown.
     */
    private void registerSizeListener() {
        GlobalEventBus.getBus().post(new LoadResultEvent(new ResultListener() {
            @Override
            public void onSizeChanged(int w, int h) {
                Log.d("QuickAppsLayout", "ViewSizeEvent() width " + w + " height " + h);
                viewHeight = h;
                viewWidth = w;
                requestLayoutUpdate(QuickAppsLayout.this);
            }
        }, InputViewFrameLayout.class));
    }

    /**
     * Drops references only; the views stay attached until the next removeAllViews. Since setType
     * runs this first, a code with no case, such as 6, only clears the references and leaves
     * children and visibility as they are.
     */
    private void clearViews() {
        webSearchLayout = null;
        cleanerLayout = null;
        innerLayout = null;
        premiumLayout = null;
        clipboardLayout = null;
        boomView = null;
    }

    @Produce
    public void hideLayout(KeyboardEvent keyboardEvent) {
        Log.d("QuickAppsLayout", "keyboard event" + keyboardEvent.type);
        if ("window.hidden".equals(keyboardEvent.type)) {
            hide();
        }
    }

    /**
     * Resetting the static cleaningDone flag means the next cleaner card starts unfinished, which
     * the touch listener checks before dismissing.
     */
    protected void hide() {
        Log.d("QuickAppsLayout", "hide");
        removeAllViews();
        setVisibility(INVISIBLE);
        CleanerLayout.cleaningDone = false;
        cleanerLayout = null;
        clipboardLayout = null;
        clearViews();
    }

    /**
     * Replaces any earlier touch listener. A visible cleaner card swallows every touch and closes
     * on finger-up once cleaning is done; while the browser strip exists, a touch-down hides it
     * without consuming the touch. showCleanerLayout does not install this listener, and hide()
     * does not remove it.
     */
    private void installTouchListener() {
        QuickAppsLayout.this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cleanerLayout != null && cleanerLayout.getVisibility() == VISIBLE) {
                    if (CleanerLayout.cleaningDone && event.getAction() == MotionEvent.ACTION_UP) {
                        hide();
                    }
                    return true;
                }
                if (innerLayout != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        hide();
                    }
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * The dialog is held in no field; the next removeAllViews drops it.
     */
    private void showRemoveAdsDialog() {
        removeAllViews();
        RemoveAdsDialog removeAdsDialog = new RemoveAdsDialog(context, this);
        removeAdsDialog.initView();
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        removeAdsDialog.setLayoutParams(params);
        addView(overlay);
        addView(removeAdsDialog);
    }

    public boolean isInnerLayoutShown() {
        return innerLayout != null;
    }

    /**
     * Bus registration follows window attachment, so setType and hideLayout are registered only
     * while the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        Log.d("QuickAppsLayout", "onAttatchedToWindow ");
        super.onAttachedToWindow();
        GlobalEventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister(this);
        Log.d("QuickAppsLayout", "onDetachedFromWindow ");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        registerSizeListener();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("QuickAppsLayout", "onMeasure ");
    }

    public int getBarHeight() {
        return dpToPx(85);
    }

    /**
     * Codes: 1 cleaner, 2 premium, 3 web search, 4 hide, 5 touch listener only, 7 clipboard, 8
     * boom text, 9 browser strip, 10 remove-ads dialog. Visibility is set after the show step, and
     * case 5 leaves it unchanged.
     */
    @Produce
    public void setType(TypeEvent typeEvent) {
        clearViews();
        switch (typeEvent.type) {
            case 1:
                showCleanerLayout();
                this.setVisibility(VISIBLE);
                break;
            case 2:
                showPremiumLayout(typeEvent);
                this.setVisibility(VISIBLE);
                break;
            case 3:
                showWebSearchLayout();
                this.setVisibility(VISIBLE);
                break;
            case 4:
                hide();
                break;
            case 5:
                installTouchListener();
                break;
            case 7:
                showClipboardLayout();
                this.setVisibility(VISIBLE);
                break;
            case 10:
                showRemoveAdsDialog();
                this.setVisibility(VISIBLE);
                break;
            case 8:
                showBoomView();
                this.setVisibility(VISIBLE);
                break;
            case 9:
                showInnerLayout();
                this.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Lets the size callback reach this instance's margin update.
     */
    static void requestLayoutUpdate(QuickAppsLayout layout) {
        layout.updateSearchMargin();
    }
}
