/*
 * A first-run overlay that shows a hint over the keyboard once, then hides for good. setup() reads
 * a shared CooldownPrefs counter and subscribes to the global bus only while that count is zero.
 * on(KeyboardEvent) is the only path that shows the overlay: on "window.visible" it waits, shows
 * the overlay, increments the counter and scales the container in from its top-left corner. The
 * animating flag blocks both dismiss paths, the backdrop tap and the logo button, until that grow
 * animation ends.
 */
package com.privolor.keyboard.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.events.Produce;
import app.util.CooldownPrefs;
import app.util.GlobalEventBus;

import viewutil.ViewUtils;

import com.privolor.app.AppState;
import com.privolor.keyboard.R;
import com.privolor.keyboard.ui.widget.AdditionalKeyboardView;

import events.KeyboardEvent;

public class FtueHintImageQuickMenu extends RelativeLayout {
    private String tag = "FtueQuickMenu";
    View animatedContainer;
    CooldownPrefs hintStore;
    int shownCount;
    /**
     * True from registration until the grow animation ends; while set, both click handlers ignore
     * taps.
     */
    boolean animating = false;

    public FtueHintImageQuickMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public FtueHintImageQuickMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        setBackgroundColor(Color.parseColor("#D0000000"));
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.ftue_quick_menu, this, true);
        animatedContainer = findViewById(R.id.animatedContainer);
        hintStore = new CooldownPrefs(getContext(), "ftue_hint_wave_quick_menu");
        // Starts invisible; only the delayed runnable in on(KeyboardEvent) makes it visible.
        setVisibility(INVISIBLE);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!animating)
                    setVisibility(GONE);
            }
        });

        // The same counter key is read by QuickTipsView. A nonzero count returns before bus
        // registration, so this instance never receives keyboard events and stays invisible, with
        // animating left false.
        shownCount = hintStore.getCount();
        if (shownCount > 0) {
            Log.d(tag, "already shown ");
            return;
        }

        // Set before registering so the overlay cannot be dismissed from the moment it first
        // appears until onAnimationEnd clears the flag.
        animating = true;
        try {
            GlobalEventBus.getBus().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(tag, "onFinishInflate");
        // The logo button is styled like the keyboard's own logo and raised above the other
        // inflated children so it stays tappable.
        ImageButton imageViewTryMe = (ImageButton) findViewById(R.id.imageButtonLogo);
        AdditionalKeyboardView.styleLogoButton(imageViewTryMe, getContext());
        imageViewTryMe.setImageResource(R.drawable.theme1_keyboard_logo);
        imageViewTryMe.bringToFront();
        imageViewTryMe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the animation is done, tapping the logo hides the overlay and posts
                // FtueEvent on the global bus for other subscribers.
                if (!animating) {
                    setVisibility(GONE);
                    GlobalEventBus.getBus().post(new AdditionalKeyboardView.FtueEvent());
                }
            }
        });
    }

    @Produce
    public void on(KeyboardEvent event) {
        switch (event.type) {
            case "window.visible":
                // No hint while the app's own activity is in the resumed state.
                if (AppState.getInstance().activityState == AppState.ActivityState.Resumed) {
                    Log.d(tag, "not showing inside Wave App");
                    return;
                }
                Log.d(tag, "keyboard visible, will show =  " + (shownCount == 0));
                if (shownCount == 0) {
                    // Shown 600 ms after the keyboard window appears.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(tag, "runnable set visible ");
                            setVisibility(VISIBLE);
                            // The animation starts only after layout, so the container has its
                            // measured size when scaling from zero.
                            ViewUtils.runAfterLayout(FtueHintImageQuickMenu.this, new Runnable() {
                                @Override
                                public void run() {
                                    // Counting at display time makes later constructions return
                                    // early in setup. It also makes shownCount nonzero, so further
                                    // "window.visible" events in this instance do nothing.
                                    shownCount = hintStore.increment();
                                    Log.d(tag, "animating ");
                                    // A pivot at (0,0) makes both 300 ms scale animations grow the
                                    // container from its top-left corner.
                                    animatedContainer.setPivotX(0);
                                    animatedContainer.setPivotY(0);
                                    AnimatorSet animSet = new AnimatorSet();
                                    ObjectAnimator grow1 = ObjectAnimator.ofFloat(animatedContainer, "scaleX", 0f, 1f).setDuration(300);
                                    ObjectAnimator grow2 = ObjectAnimator.ofFloat(animatedContainer, "scaleY", 0f, 1f).setDuration(300);
                                    animSet.playTogether(grow1, grow2);
                                    animSet.start();
                                    animSet.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {
                                            Log.d(tag, "onAnimationStart ");
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            // Dismissal through the backdrop or the logo is
                                            // allowed only from here on.
                                            animating = false;
                                            Log.d(tag, "onAnimationEnd ");
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {
                                        }
                                    });
                                }
                            });
                        }
                    }, 600);

                }
        }
    }

    @Produce
    public void on(HintResetEvent event) {
        new CooldownPrefs(getContext(), "ftue_hint_wave_quick_menu").getCount();
        throw new NullPointerException();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Wrapped in a catch because an instance that returned early from setup never registered
        // with the bus.
        super.onDetachedFromWindow();
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e) {
        }
    }

    public static class HintResetEvent {
    }
}
