/*
 * A single native-graphics Robolectric run that starts the app from its manifest launcher against
 * a fresh StubServer and logs what a user would see. It prints the current Screen and visible
 * texts at each stage, going past the splash, through up to six activation taps and through 30
 * seconds of startup ads. Between activation taps it plays the user's side: it enables and then
 * selects the keyboard, and it answers each activity the app opened. It ends with a PNG of the
 * window. The finally block stops the server even when a step throws.
 */
package com.privolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.navigation.FragmentStackManager;
import com.privolor.navigation.Screen;
import com.privolor.ui.activity.MainActivityTest;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;

import app.util.GlobalEventBus;
import config.ServerUrl;
import stubserver.StubServer;

/**
 * The start: with the stub server running and the app pointed at it, launches the manifest's
 * launcher activity as a user's tap does, lets the startup phases run, prints the screen shown and
 * its texts, and saves a screenshot to target/start.png.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The launch intent resolves the MAIN/LAUNCHER activity declared in the manifest;
            // asSubclass throws ClassCastException if that class is not an Activity.
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcherClass =
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // The providers the manifest declares start with the app, as on a device.
            Robolectric.setupContentProvider(PicassoProvider.class);
            System.out.println("launcher: " + launcherClass.getName() + ", server: " + server.getUrl());

            // setup() runs create, start and resume, so the first print shows the screen before
            // any delayed work.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcherClass, launcher).setup();
            Activity activity = controller.get();
            print("first screen", activity);
            // Five simulated seconds let the splash's posted work run before the next print.
            settle(5);
            print("after the splash", activity);
            // First run: the user taps the activation button, enables the keyboard in the system
            // settings it opens, comes back, taps again and picks the keyboard.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is described by package and service class; its getId() is the value
            // that step 2 writes as the default input method.
            InputMethodInfo keyboard = new InputMethodInfo(context.getPackageName(),
                    "com.privolor.keyboard.inputmethod.latin.LatinIME", "keyboard", null);
            // At first the keyboard is only listed as installed and is not enabled, as on a fresh
            // device.
            shadowOf(imm).setInputMethodInfoList(Collections.singletonList(keyboard));
            // Stops as soon as the top screen is no longer Activation, and after six taps at most,
            // so an activation that never ends cannot loop forever.
            for (int step = 1; step <= 6 && top() == Screen.Activation; step++) {
                TextView button = activity.findViewById(R.id.btnStep);
                System.out.println("tap \"" + button.getText() + "\"");
                button.performClick();
                settle(2);
                if (step == 1) {
                    // After the first tap the keyboard counts as enabled in settings; after the
                    // second it is also the default, as if the user had picked it.
                    shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
                } else if (step == 2) {
                    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
                }
                settle(2);
                // What the app opened, and the user's answer there.
                Intent back = null;
                // Empties the queue of started activities: overlay and runtime-permission requests
                // are granted, and a start of the launcher itself is kept to bring the app back.
                for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    System.out.println("  opens " + (started.getComponent() != null
                            ? started.getComponent().getShortClassName() : started.getAction()));
                    if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(started.getAction())) {
                        ShadowSettings.setCanDrawOverlays(true);
                    } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                                started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
                    } else if (started.getComponent() != null && launcherClass.getName().equals(started.getComponent().getClassName())) {
                        back = started;
                    }
                }
                // Pausing and resuming around newIntent mirrors a user coming back from settings;
                // Android calls onNewIntent while the activity is paused.
                controller.pause();
                if (back != null) {
                    controller.newIntent(back);
                }
                controller.resume();
                settle(3);
                print("after activation step " + step, activity);
            }
            // A full-screen startup ad, when one shows, is closed as a user does.
            for (int i = 0; i < 30; i++) {
                settle(1);
                if (MainActivityTest.closeAd(controller)) {
                    print("closed the startup ad", activity);
                }
            }
            print("after the startup phases", activity);
            screenshot(activity.getWindow().getDecorView(), new File("target/start.png"));
        } finally {
            server.stop();
        }
    }

    /**
     * Moves the main looper clock one second per round and sleeps 50 ms so background threads can
     * post; unlike the carousel test's settle it runs no services and closes no ads.
     */
    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Screen top() {
        final Screen[] top = new Screen[1];
        // The array stays null unless a subscriber answers while post() runs, so the prints may
        // show null.
        GlobalEventBus.getBus().post(new FragmentStackManager.TopScreenRequest(screen -> top[0] = screen));
        return top[0];
    }

    /** Prints the current Screen, asked the way the app asks it, and the visible texts. */
    private static void print(String moment, Activity activity) {
        System.out.println("== " + moment + ": Screen " + top());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // isShown() is false when the view or any ancestor is hidden, so the whole hidden subtree
        // is skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews, so their labels print too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void screenshot(View view, File file) throws Exception {
        // createBitmap throws IllegalArgumentException for a zero width or height, so the decor
        // view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The file is made absolute first, because getParentFile() of a relative name with no
        // folder returns null.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
