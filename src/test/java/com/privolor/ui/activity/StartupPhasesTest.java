/*
 * Launches MainActivity as a returning user, with the keyboard installed and enabled, activation
 * marked finished and the startup permissions granted, against a class-wide StubServer, and checks
 * which screen each startup phase ends on. The launched controller is stored in
 * MainActivityTest.controller, next to that class's settle and adsClosed. Some tests change the
 * remote config defaults or the consent status, and both are put back after every test. Each test
 * therefore starts with no remote values and with consent not required.
 */
package com.privolor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.R;
import com.privolor.navigation.Screen;
import com.privolor.statistics.UserActivity;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import config.AppConfig;
import config.ServerUrl;
import stubserver.StubServer;

/**
 * The startup phases as MainActivity runs them: the startup ad phase, and the trial introduction
 * a returning user meets once.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupPhasesTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(ServerUrl.PROPERTY);
    }

    @After
    public void clearRemoteConfig() {
        // An empty map as defaults removes the startup ad type that one test sets.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(new HashMap<>());
    }

    @After
    public void answerConsentNotRequired() {
        // Sets consent back to NOT_REQUIRED and resets the stored consent information, so a
        // REQUIRED status cannot carry into the next test.
        UserMessagingPlatform.setStatusForTest(ConsentInformation.ConsentStatus.NOT_REQUIRED);
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).reset();
    }

    /** A returning user: keyboard activated and enabled, the startup's permissions given. */
    private static MainActivity launch(boolean seenTrial) {
        Context context = RuntimeEnvironment.getApplication();
        // Overlay drawing and READ_CONTACTS are granted up front, so startup does not stop to ask
        // for them.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        // The keyboard is registered as both an installed and an enabled input method, under this
        // app's package and LatinIME's class name.
        InputMethodInfo keyboard = new InputMethodInfo(context.getPackageName(),
                "com.privolor.keyboard.inputmethod.latin.LatinIME", "keyboard", null);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(keyboard));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
        // Storing activation as finished is part of what makes the launch a returning user.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AppConfig.KEY_ACTIVATION_FINISHED, true).apply();
        // seenTrial decides whether the trial introduction is still due; false makes the app show
        // it.
        UserActivity.getInstance(context).setSeenTrialFullscreen(seenTrial);
        try {
            // Picasso lets its singleton be set only once per process and throws
            // IllegalStateException after that, which is caught and ignored.
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this process
        }
        // setup runs create, start and resume, and settle then lets the startup phases run before
        // the activity is returned.
        MainActivityTest.controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class)).setup();
        MainActivityTest.settle();
        return MainActivityTest.controller.get();
    }

    @Test
    public void startupAdIsShownAndClosedThenHome() {
        // the remote config's answer names an interstitial as the startup ad (its in-app defaults
        // name none, and then no startup ad is loaded)
        HashMap<String, Object> remote = new HashMap<>();
        remote.put("confad_startup_ad_type", "Interstitial");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        // adsClosed is a static counter, so its value is captured before launch and the test
        // requires exactly one more close rather than a fixed total.
        int adsClosed = MainActivityTest.adsClosed;

        MainActivity activity = launch(true);

        assertEquals(adsClosed + 1, MainActivityTest.adsClosed);
        assertEquals(Screen.Home, activity.fragmentStackManager.getTopScreen());
        // ViewModelProvider returns the activity's own MainActivityViewModel, and blockingFirst
        // takes the first fullscreen state it emits, which must be SHOWN.
        MainActivityViewModel viewModel = new ViewModelProvider(activity).get(MainActivityViewModel.class);
        assertEquals(MainActivityViewModel.FullscreenNativeState.SHOWN, viewModel.observeFullscreenState().blockingFirst());
    }

    @Test
    public void trialIntroductionComesOnceBeforeHome() {
        MainActivity activity = launch(false);
        // With the trial not yet seen, startup stops on TrialIntroduction instead of Home.
        assertEquals(Screen.TrialIntroduction, activity.fragmentStackManager.getTopScreen());

        // Declining the trial must lead on to Home and record that the trial screen was seen, so
        // it comes only once.
        activity.findViewById(R.id.fragment_trial_intro_no_thanks).performClick();
        MainActivityTest.settle();

        assertEquals(Screen.Home, activity.fragmentStackManager.getTopScreen());
        assertTrue(UserActivity.getInstance(activity).hasSeenTrialFullscreen());
    }

    /** The consent stand-in's forms over the window. */
    private static ArrayList<View> consentForms(MainActivity activity) {
        ArrayList<View> forms = new ArrayList<>();
        // findViewsWithText matches, case-insensitively, any view in the window whose text
        // contains Consent.
        activity.getWindow().getDecorView().findViewsWithText(forms, "Consent", View.FIND_VIEWS_WITH_TEXT);
        return forms;
    }

    @Test
    public void consentFormShowsWhenRequiredAndItsAnswerGoesOnToHome() {
        // the consent service answers that this user must be asked
        UserMessagingPlatform.setStatusForTest(ConsentInformation.ConsentStatus.REQUIRED);
        MainActivity activity = launch(true);
        // Exactly one form must be shown when consent is required.
        assertEquals(1, consentForms(activity).size());

        // Clicking the form answers it; after settling, no such view may remain, and startup must
        // reach Home.
        consentForms(activity).get(0).performClick();
        MainActivityTest.settle();

        assertTrue(consentForms(activity).isEmpty());
        assertEquals(Screen.Home, activity.fragmentStackManager.getTopScreen());
    }
}
