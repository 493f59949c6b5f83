package com.privolor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.privolor.ad.AdManager;
import com.privolor.keyboard.R;
import com.privolor.navigation.Screen;
import com.privolor.navigation.ScreenLayer;
import com.privolor.statistics.UserActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.EnumSet;

import app.navigation.Navigator;
import config.AppConfig;
import config.ServerUrl;
import stubserver.StubServer;

/**
 * The shell as a returning user meets it: launch to Home, a CONTENT screen and back, the drawer,
 * and a screen asked for by the launch intent.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static StubServer server;
    /** The last launched activity's, for settle. */
    static ActivityController<MainActivity> controller;
    /** Full-screen ads closed so far by closeAd. */
    public static int adsClosed;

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

    /**
     * Launches past the first run's activation and trial introduction, with the permissions the
     * startup asks for already given, and runs the startup phases. The shell's other tests launch through it too.
     */
    public static MainActivity launch(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AppConfig.KEY_ACTIVATION_FINISHED, true).apply();
        UserActivity.getInstance(context).setSeenTrialFullscreen(true);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this process
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    /** Lets posted work and background threads finish; a full-screen ad shown meanwhile is closed. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            closeAd(controller);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Closes a full-screen ad (the stand-ins' "Ad" view over the whole window) as a user does, with a
     * tap; the activity it covered, paused meanwhile as under a real ad, comes back to the front.
     */
    public static boolean closeAd(ActivityController<? extends Activity> controller) {
        if (controller == null) return false;
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof TextView && "Ad".contentEquals(((TextView) child).getText())) {
                controller.pause();
                child.performClick();
                controller.resume();
                adsClosed++;
                return true;
            }
        }
        return false;
    }

    /** Accepts the video a locked item offers (UnlockWithVideoDialog) on this screen. */
    public static void watchVideo(Fragment screen) {
        DialogFragment offer = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("UnlockWithVideoDialog");
        offer.getDialog().findViewById(R.id.btnPositive).performClick();
    }

    private static Screen top(MainActivity activity) {
        return activity.fragmentStackManager.getTopScreen();
    }

    /** The start reaches Home and prints no exception on the way. */
    @Test
    public void launchesToHome() {
        PrintStream err = System.err;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setErr(new PrintStream(output, true));
        MainActivity activity;
        try {
            activity = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        } finally {
            System.setErr(err);
        }
        assertEquals(Screen.Home, top(activity));
        assertFalse(output.toString(), output.toString().contains("Exception"));
    }

    @Test
    public void contentScreenOpensAndBackReturns() {
        MainActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Navigator.postScreen(Screen.CategoryNames);
        settle();
        assertEquals(Screen.CategoryNames, top(activity));

        activity.onBackPressed();
        settle();
        assertEquals(Screen.Home, top(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawerOpensAndItsItemOpensScreen() {
        MainActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        activity.drawerLayout.openDrawer(activity.navigationView, false);
        settle();
        assertTrue(activity.isDrawerOpen());

        activity.navigationView.getMenu().performIdentifierAction(R.id.drawer_categories, 0);
        settle();
        assertEquals(Screen.CategoryNames, top(activity));
    }

    @Test
    public void fragmentNameExtraOpensSoundSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("extra_fragment_name", "SoundSettingFragment");
        MainActivity activity = launch(intent);
        assertEquals(Screen.SettingsSound, top(activity));
    }

    @Test
    public void purchaseSkuExtraStartsTheRemoveAdsPurchaseWhichEndsUnpaid() {
        // as the keyboard's remove-ads prompt opens the app
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("extra_launch_purchase_sku", "ad_free_v3");
        MainActivity activity = launch(intent);
        // BillingManager hands the activity a fresh intent as it opens the store's purchase screen
        assertFalse(activity.getIntent().hasExtra("extra_launch_purchase_sku"));
        assertFalse(AdManager.getInstance().isAdFree(activity));
        assertEquals(Screen.Home, top(activity));
    }

    /** Screens whose callers always hand them arguments; their own tests open them so. */
    private static final EnumSet<Screen> OPENED_WITH_ARGUMENTS = EnumSet.of(Screen.CategoryThemes,
            Screen.DetailTheme, Screen.PresentDialog, Screen.WallpapersCarousel, Screen.WallpaperPreview);

    @Test
    public void everyScreenWhoseFragmentExistsOpens() {
        MainActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        for (Screen screen : Screen.values()) {
            if (screen.getFragmentClass() == null || OPENED_WITH_ARGUMENTS.contains(screen)) {
                continue;
            }
            activity.fragmentStackManager.closeFragmentsToLayer(ScreenLayer.MAIN);
            Navigator.postScreen(screen);
            settle();
            assertEquals(screen, top(activity));
        }
    }
}
