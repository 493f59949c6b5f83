package com.privolor.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.app.AppState;
import com.privolor.inappcontent.DownloadPackageService;
import com.privolor.keyboard.R;
import com.privolor.statistics.UserActivity;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.settings.ThemeManager;
import config.AppConfig;
import config.ServerUrl;
import stubserver.StubServer;

/**
 * Shared start of the theme pipeline tests: the stub server runs, the app points at it, and
 * {@link #launch} starts MainActivity; {@link #waitFor} runs the main looper and starts
 * DownloadPackageService as the system does for the intents the app sends it.
 */
abstract class AppFromStart {
    static final String PACKAGE = "com.privolor.keyboard.theme.neon_night";
    static final String IME = "com.privolor.keyboard.inputmethod.latin.LatinIME";
    StubServer server;
    MainActivity activity;
    ActivityController<MainActivity> controller;
    Application context;
    private ServiceController<DownloadPackageService> service;
    private int startId;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(context).grantPermissions("android.permission.READ_CONTACTS");
        UserActivity.getInstance(context).setSeenTrialFullscreen(true);
        // a new process each test: the theme singletons start from this test's application, the
        // UI state (a theme switch's lock among it) afresh
        ThemeManager.init(context);
        ReflectionHelpers.setStaticField(AppState.class, "instance", null);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this process
        }
    }

    @After
    public void stopServer() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        System.clearProperty(ServerUrl.PROPERTY);
        server.stop();
    }

    /** Launches as a returning user (activation done) or as a first run, and lets the start settle. */
    void launch(boolean returningUser) {
        if (returningUser) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(AppConfig.KEY_ACTIVATION_FINISHED, true).apply();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> false, 20);
    }

    /** The keyboard enabled in the system settings; picked as the current one too if asked. */
    void enableKeyboard(boolean picked) {
        shadowOf(context.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(context.getPackageName(), IME, "Keyboard", null)));
        if (picked) {
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                    context.getPackageName() + "/" + IME);
        }
    }

    /** Runs the main looper and the download service until done or the seconds pass. */
    boolean waitFor(BooleanSupplier done, int seconds) {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            Intent intent;
            while ((intent = shadowOf(context).getNextStartedService()) != null) {
                if (DownloadPackageService.class.getName().equals(intent.getComponent().getClassName())) {
                    if (service == null) {
                        service = Robolectric.buildService(DownloadPackageService.class, intent).create();
                    }
                    service.withIntent(intent).startCommand(0, ++startId);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // a full-screen ad shown meanwhile is closed as a user does
            MainActivityTest.closeAd(controller);
        }
        return done.getAsBoolean();
    }

    /** The Saved grid's tile showing the name, scrolled into view; null if none. */
    View savedTile(String name) {
        RecyclerView grid = activity.findViewById(R.id.local_recycler_themes);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (name.contentEquals(((TextView) holder.itemView.findViewById(R.id.local_theme_name)).getText())) {
                return holder.itemView;
            }
        }
        return null;
    }
}
