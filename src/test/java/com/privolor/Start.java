package com.privolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privolor.navigation.FragmentStackManager;
import com.privolor.navigation.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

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
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcherClass =
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("launcher: " + launcherClass.getName() + ", server: " + server.getUrl());

            Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
            print("first screen", activity);
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            print("after the startup phases", activity);
            screenshot(activity.getWindow().getDecorView(), new File("target/start.png"));
        } finally {
            server.stop();
        }
    }

    /** Prints the current Screen, asked the way the app asks it, and the visible texts. */
    private static void print(String moment, Activity activity) {
        final Screen[] top = new Screen[1];
        GlobalEventBus.getBus().post(new FragmentStackManager.TopScreenRequest(screen -> top[0] = screen));
        System.out.println("== " + moment + ": Screen " + top[0]);
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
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
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
