/*
 * A three-step tips carousel over the keyboard; each step shows a frame animation, a numbered
 * title and a message that fade in. setup() decides once, from install age, a stored flag, the
 * quick-menu hint counter and the app's activity state, whether to start at the first tip or hide.
 * After that, the Next button walks tipIndex forward until it runs past the last tip and closes.
 * The static showPending flag and the bus events RestartEvent and "window.visible" restart the
 * carousel from the first tip. Bus registration follows window attachment.
 */
package com.privolor.keyboard.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.events.Produce;
import app.util.CooldownPrefs;
import app.util.GlobalEventBus;

import com.privolor.app.AppState;
import com.privolor.keyboard.R;
import com.privolor.statistics.UserActivity;
import com.privolor.ui.anim.AnimationDrawableHelper;

import events.KeyboardEvent;

import java.util.concurrent.TimeUnit;

public class QuickTipsView extends RelativeLayout {

    /**
     * Static, so it is shared by every instance. When set, the next setup or "window.visible"
     * event shows the tips whatever the other conditions are, and each of those paths clears it.
     */
    public static boolean showPending = false;

    public static class RestartEvent {
    }

    ImageView background;
    TextView titleView;
    TextView messageView;
    View closeView;
    Button nextButton;

    String[] titles;
    String[] messages;

    /**
     * -1 means no tip shown yet; each showNext() advances it first, so the first call shows index
     * 0.
     */
    int tipIndex = -1;
    /**
     * quickTipAnimations and quickTipMessages must keep the same length. The title and message
     * arrays are sized from quickTipMessages, but showNext() checks its bound against
     * quickTipAnimations.
     */
    public static final AnimationDrawableHelper.BuiltInAnimations[] quickTipAnimations = new AnimationDrawableHelper.BuiltInAnimations[]{
            AnimationDrawableHelper.BuiltInAnimations.QUICK_TIP_1,
            AnimationDrawableHelper.BuiltInAnimations.QUICK_TIP_2,
            AnimationDrawableHelper.BuiltInAnimations.QUICK_TIP_3
    };

    public static final int[] quickTipMessages = new int[]{
            R.string.quick_tip_message_1,
            R.string.quick_tip_message_2,
            R.string.quick_tip_message_3
    };

    private AnimationDrawable currentDrawable;
    private Runnable onCloseListener;
    /**
     * Set when showNext() runs before the view has a handler; onAttachedToWindow then starts the
     * fade-in.
     */
    private boolean pendingStart;

    public QuickTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public QuickTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {

        long ms = UserActivity.getInstance(getContext()).getInstallDateMs();
        long diff = System.currentTimeMillis() - ms;
        // toDays truncates, so 23 hours after install gives 0 days and hasOneDayPassed is false.
        long days = TimeUnit.MILLISECONDS.toDays(diff);
        boolean hasOneDayPassed = days >= 1;

        boolean seenBefore = PreferenceManager
                .getDefaultSharedPreferences(getContext())
                .getBoolean("quick_tips_shown", false);

        // Reads the counter that FtueHintImageQuickMenu increments when its hint appears, so the
        // tips wait until that hint has been displayed.
        boolean isFromQuickMenuFtuhShown = new CooldownPrefs(getContext(), "ftue_hint_wave_quick_menu").getCount() > 0;

        Log.d("QuickTipsView", "init hasOneDayPassed " + hasOneDayPassed + " seenBefore " + seenBefore);

        // Written before the decision below, so the automatic path can succeed at most on the
        // first construction. Every later one sees seenBefore as true and shows only through
        // showPending.
        PreferenceManager
                .getDefaultSharedPreferences(getContext())
                .edit()
                .putBoolean("quick_tips_shown", true)
                .apply();


        inflate(getContext(), R.layout.quick_tips_view, this);

        background = findViewById(R.id.imgBackground);
        titleView = findViewById(R.id.txtTitle);
        messageView = findViewById(R.id.txtMessage);
        closeView = findViewById(R.id.viewClose);
        nextButton = findViewById(R.id.btnNext);

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseClicked(QuickTipsView.this);
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClicked(QuickTipsView.this);
            }
        });

        // Titles are the shared title string plus the 1-based index, e.g. the string followed by "
        // 2" for index 1.
        titles = new String[quickTipMessages.length];
        messages = new String[quickTipMessages.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getContext().getString(R.string.quick_tip_title) + ' ' + (i + 1);
            messages[i] = getContext().getString(quickTipMessages[i]);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // absorb clicks
            }
        });

        // The automatic show needs all four conditions: the hint was shown, a full day has passed
        // since install, the tips were not seen before, and the app activity is not resumed.
        if (showPending ||
                (isFromQuickMenuFtuhShown && hasOneDayPassed && !seenBefore &&
                        AppState.getInstance().activityState != AppState.ActivityState.Resumed)) {
            if (showPending)
                showPending = false;
            showNext();
        } else {
            close();
        }
    }

    private void showNext() {
        Log.d("QuickTipsView", "onNext");
        setVisibility(VISIBLE);
        // After the third tip (index 2), the next press makes the index 3, which is past the end
        // and closes the view.
        tipIndex++;
        if (tipIndex >= quickTipAnimations.length) {
            close();
            return;
        }

        String message = messages[tipIndex];
        String title = titles[tipIndex];

        // The previous drawable is passed along with the frame spec. If the result is null, the
        // background keeps whatever image it had.
        currentDrawable = AnimationDrawableHelper.loadFramesWithOptions(currentDrawable, getContext(), quickTipAnimations[tipIndex].getSpec(), false);
        if (currentDrawable != null) {
            background.setImageDrawable(currentDrawable);
            currentDrawable.start();
        }

        titleView.setText(title);
        messageView.setText(message);

        // All four views are reset to transparent so animateIn() can fade each one in again for
        // every tip.
        titleView.setAlpha(0f);
        messageView.setAlpha(0f);
        nextButton.setAlpha(0f);
        closeView.setAlpha(0f);

        // Without a handler the view is not attached, so the fade-in is postponed to
        // onAttachedToWindow.
        if (getHandler() != null)
            animateIn();
        else
            pendingStart = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GlobalEventBus.getBus().register(this);

        if (pendingStart)
            animateIn();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.getBus().unregister(this);
    }

    private static void onCloseClicked(QuickTipsView view) {
        view.close();
    }

    private void close() {
        Log.d("QuickTipsView", "onClose");
        // Hiding uses GONE so the view takes no layout space; the optional close listener runs
        // after that.
        setVisibility(GONE);
        if (onCloseListener != null)
            onCloseListener.run();
    }

    private static void onNextClicked(QuickTipsView view) {
        view.showNext();
    }

    private void animateIn() {
        // The fade-ins are staggered: the title shows from 400 to 1000 ms, the message from 800 to
        // 1400 ms, Next from 2000 to 2300 ms and the close control from 2400 to 2700 ms, so the
        // controls appear after the text.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(titleView, View.ALPHA, 0f, 1f).setDuration(600);
        animator1.setStartDelay(400);
        animator1.start();

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(messageView, View.ALPHA, 0f, 1f).setDuration(600);
        animator2.setStartDelay(800);
        animator2.start();

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(nextButton, View.ALPHA, 0f, 1f).setDuration(300);
        animator3.setStartDelay(2000);
        animator3.start();

        ObjectAnimator animator4 = ObjectAnimator.ofFloat(closeView, View.ALPHA, 0f, 1f).setDuration(300);
        animator4.setStartDelay(2400);
        animator4.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("QuickTipsView", "onMeasure " + getMeasuredWidth() + " h " + getMeasuredHeight());
    }

    @Produce
    public void on(RestartEvent restartEvent) {
        if (showPending)
            showPending = false;
        // Restarts at the first tip whatever step was showing.
        tipIndex = -1;
        showNext();
    }

    @Produce
    public void on(KeyboardEvent keyboardEvent) {
        Log.d("QuickTipsView", "KeyboardEvent " + keyboardEvent);
        switch (keyboardEvent.type) {
            case "window.hidden":
                // A hidden keyboard window closes a visible carousel; the index is not reset here,
                // but both restart paths reset it.
                if (getVisibility() == VISIBLE) {
                    close();
                }
                break;
            case "window.visible":
                if (showPending) {
                    showPending = false;
                    tipIndex = -1;
                    showNext();
                }
                break;
        }

    }

}
