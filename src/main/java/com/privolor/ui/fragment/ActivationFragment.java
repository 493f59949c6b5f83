/*
 * Guides the user through enabling the keyboard and then selecting it as the input method, using
 * one action button whose effect depends on the step that ActivationStep reports. setUI refreshes
 * the title and the tab indicator for the current step; it runs on resume and whenever an
 * input-method change event arrives through the global event bus. Step 1 opens the input-method
 * settings and starts a background thread that polls until the keyboard is enabled, then opens the
 * main activity. Step 2 opens the system input-method picker, either on click or automatically
 * five seconds after the step is shown. Step 3 posts navigation to Home and records that
 * activation finished.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privolor.feature.Config;
import com.privolor.keyboard.R;
import com.privolor.keyboard.helper.ActivationStep;
import com.privolor.navigation.Screen;

import app.theme.ThemeApp;

import app.common.FontManager;

import app.navigation.NavigationEvent;

import app.events.Produce;

import app.util.GlobalEventBus;

import app.settings.ThemeManager;

import config.AppConfig;

import app.logging.CrashLogger;

import app.navigation.Navigator;

/**
 * A fragment which contains a 3-step activation process of the keyboard. Each step is represented by a button
 */
public class ActivationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Polling thread started from the step 1 dialog; it is kept so that a new start or onDetach
     * can interrupt it.
     */
    private Thread imeCheckingThread = null;
    private View scrollLine = null;
    private FloatingActionButton button;
    private TextView textViewTitle;
    private TextView step1;
    private TextView step2;
    /**
     * Original text colors of the step labels, captured in findUI so that setScrollLinePosition
     * can restore them after dimming.
     */
    private ColorStateList step1TextColors;
    private ColorStateList step2TextColors;
    protected InputMethodManager inputMethodManager;
    protected SharedPreferences prefs;
    protected ThemeApp currentTheme;
    private String TAG = "ActivationFragment";
    /**
     * Bound to the looper of the thread that creates the fragment; it carries the delayed step 2
     * action, and processActionButtonClick clears everything queued on it.
     */
    private Handler mHandler = new Handler();

    /**
     * Use this method to create an instance of this fragment.
     *
     * @return A new instance of the activation fragment.
     */
    public static ActivationFragment newInstance() {
        // Returns the redesigned subclass when the ACTIVATION_FLOW_REDESIGN feature is enabled, so
        // callers get either flow from one factory.
        return Config.ACTIVATION_FLOW_REDESIGN.isEnabled() ? new ActivationFragmentRedesign() : new ActivationFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_activation;
    }

    /**
     * Must run before setUI or setScrollLinePosition, because both use the views and saved colors
     * stored here.
     */
    private void findUI(View view) {
        scrollLine = view.findViewById(R.id.tabselected);
        scrollLine.setVisibility(View.VISIBLE);
        button = view.findViewById(R.id.buttonActivationLayout);
        textViewTitle = view.findViewById(R.id.textViewActivationLayout);
        textViewTitle.setTypeface(FontManager.getDefaultTypeface());
        step1 = view.findViewById(R.id.step1);
        step1.setTypeface(FontManager.getDefaultTypeface());
        step1TextColors = step1.getTextColors();
        step2 = view.findViewById(R.id.step2);
        step2.setTypeface(FontManager.getDefaultTypeface());
        step2TextColors = step2.getTextColors();
    }

    /**
     * Performs the action of the current keyboard activation step.
     */
    private void processActionButtonClick() {
        if (mHandler != null) {
            // Drops any pending automatic step 2 run, so a manual click is not followed by a
            // second picker.
            mHandler.removeCallbacksAndMessages(null);
        }
        final ActivationStep step = ActivationStep.getCurrentStep(getActivity());
        switch (step) {
            case STEP1:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.materialDialog);
                builder.setTitle(getString(R.string.warn_dialog));
                builder.setMessage(getString(R.string.activation_text));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only one poller should run; interrupting the previous one ends it at its
                        // next sleep.
                        if (imeCheckingThread != null) {
                            imeCheckingThread.interrupt();
                        }
                        imeCheckingThread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    if (getActivity() != null) {
                                        // Checks every 200 ms. An interrupt during the sleep ends
                                        // the thread, while an exception from the enablement check
                                        // reaches the outer catch, which prints it and also ends
                                        // the thread.
                                        while (!ActivationStep.isKeyboardEnabled(getActivity())) {
                                            try {
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                                return;
                                            } catch (Exception e) {
                                                CrashLogger.recordException(e);
                                            }
                                        }
                                        Navigator.openMainActivity(getActivity());
                                        Log.d(TAG, "keyboard available, starting activity ");
                                        Thread.currentThread().interrupt();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        Navigator.openInputMethodSettings(getActivity());
                        imeCheckingThread.start();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Lowers the background dim behind the warning dialog to 0.2 by rewriting its
                // window attributes after it is shown.
                WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                lp.dimAmount = 0.2f;
                alertDialog.getWindow().setAttributes(lp);
                break;
            case STEP2:
                // Only opens the picker; the title changes later, when a change event or a resume
                // calls setUI.
                inputMethodManager.showInputMethodPicker();
                break;
            case STEP3:
                // Navigation to Home goes through the event bus. The finished flag is written to
                // the default shared preferences, not to the theme preferences held in prefs.
                GlobalEventBus.getBus().post(new NavigationEvent(Screen.Home));
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                prefs.edit().putBoolean(AppConfig.KEY_ACTIVATION_FINISHED, true).apply();
                break;
            default:
                break;

        }
    }

    private void setListeners() {
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonActivationLayout) {
            processActionButtonClick();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDetach.
        GlobalEventBus.getBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the poller so it does not open the main activity after the fragment has left; any
        // exception thrown by the unregister is ignored.
        if (imeCheckingThread != null) {
            imeCheckingThread.interrupt();
        }
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e) {
        }
    }

    @Produce
    public void onInputMethodChanged(ActivationStep.InputMethodChangedEvent event) {
        // Rebuilds the UI for the step read at event time; the contents of the event are not used.
        final ActivationStep step = ActivationStep.getCurrentStep(getActivity());
        setUI(step);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (canSetUIInOnResume()) {
            setUI(ActivationStep.getCurrentStep(getActivity()));
        }
    }

    /**
     * Hook that lets subclasses skip the refresh on resume; this class always refreshes.
     */
    protected boolean canSetUIInOnResume() {
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findUI(view);
        setListeners();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        currentTheme = ThemeManager.getInstance(getActivity()).getCurrentTheme();
        prefs = ThemeManager.getInstance(getActivity()).getThemePreferences();
    }

    void setScrollLinePosition(View view, ActivationStep step) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);
        // Splits the screen width into halves and moves the indicator by ordinal: on a 1080-pixel
        // display, ordinal 1 gives a 540-pixel margin and a 540-pixel width, and ordinal 0 gives a
        // zero margin.
        params.leftMargin = step.ordinal() * metrics.widthPixels / 2;
        params.width = metrics.widthPixels / 2;
        view.setLayoutParams(params);
        // Ordinal 0 restores step 1's saved color and dims step 2 to white_transparent_50, and
        // ordinal 1 does the reverse; any other ordinal leaves the colors as they were.
        if (step.ordinal() == 0) {
            step1.setTextColor(step1TextColors);
            step2.setTextColor(getResources().getColor(R.color.white_transparent_50));
        }
        if (step.ordinal() == 1) {
            step2.setTextColor(step2TextColors);
            step1.setTextColor(getResources().getColor(R.color.white_transparent_50));
        }
    }

    /**
     * Sets UI according to specified Activation Step.
     */
    protected void setUI(final ActivationStep step) {
        setScrollLinePosition(scrollLine, step);
        switch (step) {
            case STEP1:
                textViewTitle.setText(R.string.activate_kx_keyboard);
                break;
            case STEP2:
                textViewTitle.setText(R.string.swith_to_wave_keyboard);
                // After five seconds in step 2 the picker opens by itself, but only if the step is
                // still 2 and the fragment is visible; a button click before then cancels it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            final ActivationStep step = ActivationStep.getCurrentStep(getActivity());
                            if (step == ActivationStep.STEP2 && isVisible()) {
                                processActionButtonClick();
                            }
                        }
                    }
                }, 5000);
                break;
            case STEP3:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // An unset flag counts as true, so reaching step 3 runs the step 3 action at once,
                // which navigates to Home and stores the flag.
                if (prefs.getBoolean(AppConfig.KEY_ACTIVATION_FINISHED, true)) {
                    processActionButtonClick();
                }
                break;

            default:
                break;
        }
    }

}
