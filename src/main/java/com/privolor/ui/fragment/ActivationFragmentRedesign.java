/*
 * Replaces the base activation screen with a single animated button whose label and action follow
 * the current ActivationStep, together with a wave animation and a privacy-policy link. It reuses
 * the base class's bus registration and resume refresh, but overrides onViewCreated and setUI and
 * keeps its own polling thread, handler and click logic. Step 1 opens the input-method settings,
 * shows an enable-keyboard screen the first time, and polls until the keyboard is enabled; if the
 * user returns still at step 1, a dialog offers a retry once. Step 2 opens the picker on click or
 * five seconds after it is shown. Step 3 hides the button, switches the action bar to the drawer,
 * starts phase loading and marks activation complete.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.app.AppState;
import com.privolor.keyboard.R;
import com.privolor.keyboard.helper.ActivationStep;
import com.privolor.navigation.ActionBarConfig;
import com.privolor.navigation.Screen;
import com.privolor.ui.anim.AnimationDrawableHelper;

import callback.ActionCallback;

import app.common.PhaseViewModel;

import app.navigation.Navigator;

import anim.ButtonAnimator;

import app.events.Produce;

import app.logging.CrashLogger;

import app.settings.ThemeManager;

import analytics.AnalyticsEvent;

import config.AppConfig;

import viewutil.ViewUtils;

import stats.FlowStats;

public class ActivationFragmentRedesign extends ActivationFragment {
    public static final String TAG = "ActivationFragmentUpd";

    private Button btnStep;
    private AnimationDrawable animationDrawableWave;
    private ImageView imageViewAnimation;
    private TextView textViewPrivacyNotice;
    private boolean mAnimating;
    /**
     * Set when step 1 opens the input settings; setUI uses it to show the retry dialog on the next
     * step 1 display and then clears it.
     */
    private boolean mOpenedInputSettings;
    /**
     * Starts true so that the enable-keyboard screen opens only on this instance's first step 1
     * action.
     */
    private boolean mCanShowEnableActivity;
    /**
     * Filled in onActivityCreated and used by the slide-in and slide-out button animations.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Own thread and handler, separate from the base class's private fields with the same names.
     */
    private Thread imeCheckingThread;
    private PhaseViewModel phaseViewModel;
    private Handler mHandler = new Handler();

    ButtonAnimator mAnimator = new ButtonAnimator();
    /**
     * Cleared after step 1 opens the settings, so that an onResume without an intervening onStop
     * skips setUI; onStop sets it back.
     */
    private boolean mCanSetUiInOnResume = true;

    /**
     * Kept as a field so processActionButtonClick can cancel just this runnable with
     * removeCallbacks; before opening the picker it checks again that the step is still 2 and the
     * fragment is visible.
     */
    private Runnable mAutoOpenChooser = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                final ActivationStep step = ActivationStep.getCurrentStep(getActivity());
                if (step == ActivationStep.STEP2 && isVisible()) {
                    processActionButtonClick(ActivationStep.getCurrentStep(getActivity()));
                }
            }
        }
    };

    public ActivationFragmentRedesign() {
        mOpenedInputSettings = false;
        mCanShowEnableActivity = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_activation_redesign;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    protected boolean canSetUIInOnResume() {
        return mCanSetUiInOnResume;
    }

    @Override
    public void onStop() {
        super.onStop();
        mCanSetUiInOnResume = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super.onViewCreated is not called, so the base findUI and setListeners never run and the
        // base scroll line and step labels stay unset; the overridden setUI does not use them. The
        // view model is scoped to the activity, so other fragments of that activity share the
        // phase loading started here.
        phaseViewModel = ViewModelProviders.of(getActivity()).get(PhaseViewModel.class);
        btnStep = view.findViewById(R.id.btnStep);
        btnStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnimator.animateClick(btnStep, new ActionCallback() {
                    @Override
                    public void callback() {
                        // The step is read when the click animation ends. In step 1 the button
                        // slides out and is hidden before the settings open; in the other steps
                        // the action runs at once.
                        final ActivationStep step = ActivationStep.getCurrentStep(getActivity());
                        if (step == ActivationStep.STEP1)
                            mAnimator.slideOut(btnStep,displayMetrics, null, new ActionCallback() {
                                @Override
                                public void callback() {
                                    btnStep.setVisibility(View.INVISIBLE);
                                    processActionButtonClick(step);
                                }
                            });
                        else
                            processActionButtonClick(step);
                    }
                });
            }
        });

        // One-entry tint list holding the unpressed color, applied as the button's background
        // tint.
        int states[][] = {{0}};
        int colors[] = {getResources().getColor(R.color.buttonActivateColorUnpressed)};
        ColorStateList myList = new ColorStateList(states, colors);
        ViewCompat.setBackgroundTintList(btnStep, myList);


        // Repeats the base setup that is skipped here; the step 2 action needs inputMethodManager.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        currentTheme = ThemeManager.getInstance(getActivity()).getCurrentTheme();
        prefs = ThemeManager.getInstance(getActivity()).getThemePreferences();


        textViewPrivacyNotice = view.findViewById(R.id.txtMessagePrivacyPolicy);
        // Removes every occurrence of the link text from the sentence, trims the result and
        // appends the link as an anchor, so the link text always comes last.
        String txtbeforeLink = getString(R.string.fragment_activation_bottom_text);
        String txtLink =getString(R.string.PrivacyPolicy);
        txtbeforeLink = txtbeforeLink.replace(txtLink, "");
        txtbeforeLink = txtbeforeLink.trim();
        textViewPrivacyNotice.setText(Html.fromHtml(txtbeforeLink + " " + "<a href=http://www.vendor.example/privacy-policy>" + txtLink + "</a>"));
        // A click anywhere on the notice opens the policy page; if no activity can handle the view
        // intent, a short toast is shown instead.
        textViewPrivacyNotice.setOnClickListener(
                (v) -> {
                    final String url = "http://www.vendor.example/privacy-policy";
                    final Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    final PackageManager packageManager = requireContext().getPackageManager();
                    final boolean isOpenLiknPossible = packageManager.resolveActivity(openUrl, 0) != null;
                    if (isOpenLiknPossible) startActivity(openUrl);
                    else Toast.makeText(requireContext(), "No app to open this link", Toast.LENGTH_SHORT).show();
                }
        );

        // The frames are loaded into the drawable before startWaveAnimation attaches it to the
        // image view and starts it.
        animationDrawableWave = AnimationDrawableHelper.loadFramesWithOptions(
                animationDrawableWave, view.getContext(), AnimationDrawableHelper.BuiltInAnimations.WAVES_LARGE.getSpec(), false);
        startWaveAnimation(view);
        Log.d(TAG,"onViewCreated ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the fragment reference held for the activation screen when this fragment is
        // destroyed.
        Screen.Activation.setFragment(null);
    }

    @Override
    @Produce
    public void onInputMethodChanged(ActivationStep.InputMethodChangedEvent event) {
        final ActivationStep step = ActivationStep.getCurrentStep(getActivity());
        Log.d(TAG, "onInputMethodChanged " + step);
        setUI(step);
    }

    private void processActionButtonClick(ActivationStep step) {
        if (mAnimating) {
            return;
        }
        if (step == ActivationStep.STEP_INVALID)
            return;

        if (mHandler != null) {
            // Cancels every pending auto-open that setUI posted for step 2, so a click is not
            // followed by a second picker five seconds later.
            mHandler.removeCallbacks(mAutoOpenChooser);
        }
        switch (step) {
            //allows input and enables us as active input method
            case STEP1: {
                FragmentActivity activity = getActivity();
                if (activity == null)
                    break;
                if (imeCheckingThread != null)
                    imeCheckingThread.interrupt();
                // Any earlier poller is interrupted above; this one also stops polling once the
                // fragment is detached, because getActivity then returns null.
                imeCheckingThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (getActivity() != null) {
                                //wait until the keyboard becomes available or the fragment is detached
                                while (getActivity() != null && !ActivationStep.isKeyboardEnabled(getActivity())) {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        return;
                                    } catch (Exception e) {
                                        CrashLogger.recordException(e);
                                    }
                                }
                                if (getActivity() != null) {
                                    Navigator.openMainActivity(getActivity());
                                } else {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // The settings open first; the enable-keyboard screen follows only on this
                // instance's first step 1 action.
                Navigator.openInputMethodSettings(activity);
                if (mCanShowEnableActivity) {
                    //instruct the user to enable the input method, only once
                    mCanShowEnableActivity = false;
                    Navigator.openEnableKeyboard(activity);
                }
                imeCheckingThread.start();
                mCanSetUiInOnResume = false; //to avoid call of setUI in onResume
                // Makes the next step 1 setUI show the retry dialog once.
                mOpenedInputSettings = true;
                // The analytics label joins Clicked_ with the step label and the app's open
                // context.
                AnalyticsEvent.logCategorizedEvent("Flow", "Clicked_" + FlowStats.Labels.forStep(step), FlowStats.Labels.forContext(AppState.getInstance().openContext));
            }
            break;
            //allows selection of input method
            case STEP2:
                inputMethodManager.showInputMethodPicker();
                AnalyticsEvent.logCategorizedEvent("Flow", "Clicked_" + FlowStats.Labels.forStep(step), FlowStats.Labels.forContext(AppState.getInstance().openContext));
                break;
            //proceeds to main activity since setup is complete
            case STEP3:
                // An invisible button takes no further clicks; the action bar switches to the
                // drawer and the shared view model starts phase loading.
                btnStep.setVisibility(View.INVISIBLE);
                Screen.Activation.setActionBarConfig(ActionBarConfig.DRAWER);
                phaseViewModel.startPhaseLoading();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Completion is recorded twice: in the default-preferences flag and through
                // ActivationStep.markCompleted.
                prefs.edit().putBoolean(AppConfig.KEY_ACTIVATION_FINISHED, true).apply();
                ActivationStep.markCompleted(getContext());
                break;
            default:
                break;

        }
    }

    protected void startWaveAnimation(View view) {
        // A null view, which getView returns once the view is gone, is ignored; failures in the
        // lookup or the start are recorded rather than thrown.
        if (view == null) return;
        try {
            imageViewAnimation = view.findViewById(R.id.imgAnimation);
            imageViewAnimation.setImageDrawable(animationDrawableWave);
            if (animationDrawableWave != null)
                animationDrawableWave.start();
        } catch (Exception e) {
            CrashLogger.recordException(e);
        }
    }

    /**
     * Sets UI according to specified Activation Step.
     */
    @Override
    protected void setUI(final ActivationStep step) {
        Log.d(TAG, "setUI " + step);
        // Every call logs a Displayed_ event, including repeated calls for the same step.
        AnalyticsEvent.logCategorizedEvent("Flow", "Displayed_" + FlowStats.Labels.forStep(step), FlowStats.Labels.forContext(AppState.getInstance().openContext));

        switch (step) {
            case STEP1: {
                Screen.Activation.setActionBarConfig(ActionBarConfig.NONE);
                btnStep.setVisibility(View.VISIBLE);
                btnStep.setText(getResources().getString(R.string.fragment_activation_button_activate));
                mAnimator.startPulse(btnStep);
                startWaveAnimation(getView());
                // The retry dialog appears only on the first step 1 display after the settings
                // were opened; its button repeats the step 1 action.
                if (mOpenedInputSettings)  //shown only after the input settings were opened in step 1
                {
                    mOpenedInputSettings = false; //show only once for that suggestion
                    Navigator.showGenericDialog(getActivity(),
                            getString(R.string.notice_activation_heistant_title),
                            getString(R.string.notice_activation_heistant_body),
                            getString(R.string.fragment_activation_button_activate).toUpperCase(),
                            new ActionCallback() {
                                @Override
                                public void callback() {
                                    processActionButtonClick(step);
                                }
                            }, null);
                    AnalyticsEvent.logCategorizedEvent("Dialog","Show","NoticePrivacy");
                }
            }
            break;
            case STEP2: {
                Screen.Activation.setActionBarConfig(ActionBarConfig.NONE);
                btnStep.setVisibility(View.VISIBLE);
                btnStep.setText(getResources().getString(R.string.setup_step2_title,getResources().getString(R.string.app_name)));
                // Waits for layout so that btnStep.getLeft() has its laid-out value when passed to
                // slideIn; the pulse starts once the slide finishes.
                ViewUtils.runAfterLayout(btnStep, new Runnable() {
                    @Override
                    public void run() {
                        mAnimator.slideIn(btnStep,displayMetrics, btnStep.getLeft(), new ActionCallback() {
                            @Override
                            public void callback() {
                                mAnimator.startPulse(btnStep);
                            }
                        });
                    }
                });
                startWaveAnimation(getView());
                // Each step 2 display posts another copy; a click's removeCallbacks removes all
                // pending copies.
                mHandler.postDelayed(mAutoOpenChooser, 5000);
            }
            break;

            case STEP3: {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // An unset flag counts as true, so arriving at step 3 runs the step 3 action at
                // once.
                if (prefs.getBoolean(AppConfig.KEY_ACTIVATION_FINISHED, true)) {
                    processActionButtonClick(step);
                }
            }
            break;

            default:
                break;
        }
    }
}
