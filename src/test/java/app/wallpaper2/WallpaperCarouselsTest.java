/*
 * Robolectric tests that open the wallpaper carousels in MainActivity and drive the download and
 * apply flow against a StubServer shared by the whole class. launch() prepares the app and builds
 * the activity, and settle() moves the main looper forward while running download services and
 * closing ads. top() asks the fragment stack for its top screen over the event bus. Each test
 * reaches a carousel, clicks the download button, lets the rewarded video pay out, checks the
 * files and the Apply label, then clicks again. It then checks the chooser intent and the stored
 * disk path. The static controller is written by launch() and read by settle().
 */
package app.wallpaper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.privolor.inappcontent.DownloadPackageService;
import com.privolor.keyboard.R;
import com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaper;
import com.privolor.navigation.FragmentStackManager;
import com.privolor.navigation.Screen;
import com.privolor.statistics.UserActivity;
import com.privolor.ui.activity.MainActivity;
import com.privolor.ui.activity.MainActivityTest;
import com.squareup.picasso.Picasso;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;

import app.navigation.Navigator;
import app.util.GlobalEventBus;
import app.wallpaper4.PreferenceStore;
import config.AppConfig;
import config.ServerUrl;
import stubserver.StubServer;

/**
 * The wallpaper carousels show the stub server's wallpapers and download the
 * one shown, once its rewarded video has unlocked it; a downloaded still image
 * then reads Apply, and Apply sets it through the live-wallpaper chooser; so does the
 * video carousel's Apply.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperCarouselsTest {
    /**
     * Started once before the first test and stopped after the last, so both tests read the same
     * served catalogue.
     */
    private static StubServer server;
    /**
     * Holds the activity from the latest launch(); settle() closes ads through it, so it must be
     * set before settle() is called.
     */
    static ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start();
        // Set only after start(), because the URL is known only once the server is running.
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so later test classes in the same process do not see the URL of a server that
        // has stopped.
        System.clearProperty(ServerUrl.PROPERTY);
    }

    /** Launches past the first run's activation and trial introduction, as a returning user. */
    public static MainActivity launch() {
        Application context = RuntimeEnvironment.getApplication();
        // Overlay and contacts permissions are granted before the activity is built, as a
        // returning user would already have them.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(context).grantPermissions("android.permission.READ_CONTACTS");
        // apply() writes to disk in the background, but the in-memory preference value changes at
        // once, so the activity built below already sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AppConfig.KEY_ACTIVATION_FINISHED, true).apply();
        UserActivity.getInstance(context).setSeenTrialFullscreen(true);
        try {
            // Picasso throws IllegalStateException when its singleton is already set, which
            // happens from the second launch in the same JVM onward.
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this process
        }
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        settle();
        return controller.get();
    }

    /**
     * Lets posted work and background threads finish; runs a download service the app started and
     * closes a full-screen ad shown meanwhile.
     */
    public static void settle() {
        Application context = RuntimeEnvironment.getApplication();
        // Twenty rounds, each moving the looper clock one simulated second and sleeping 50 ms of
        // real time so background threads can post their results; one call covers about 20
        // simulated seconds.
        for (int i = 0; i < 20; i++) {
            // Takes at most one started service per round; intents for other services are taken
            // from the queue and ignored.
            Intent service = shadowOf(context).getNextStartedService();
            if (service != null && DownloadPackageService.class.getName().equals(service.getComponent().getClassName())) {
                // Robolectric does not run started services by itself, so the download service is
                // created here and handed the intent with flags 0 and start id 1.
                Robolectric.buildService(DownloadPackageService.class, service).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            MainActivityTest.closeAd(controller);
        }
        // A last idle runs whatever the final sleep let other threads post, without moving the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Screen top() {
        // A one-element array, because the lambda can only capture effectively final locals; it
        // stays null unless the bus answers the request during post().
        final Screen[] top = new Screen[1];
        GlobalEventBus.getBus().post(new FragmentStackManager.TopScreenRequest(screen -> top[0] = screen));
        return top[0];
    }

    @Test
    public void videoCarouselShowsServedWallpapersDownloadsAndAppliesOne() {
        MainActivity activity = launch();
        Navigator.postScreen(Screen.HomeWallpapers);
        settle();
        assertEquals(Screen.HomeWallpapers, top());
        RecyclerView carousel = activity.findViewById(R.id.carousel);
        // The stub server serves two video wallpapers.
        assertEquals(2, carousel.getAdapter().getItemCount());

        TextView button = activity.findViewById(R.id.wallpaper_download);
        button.performClick();
        settle();
        // The rewarded video is watched in the carousel fragment, which is found by the name of
        // its screen used as a tag.
        MainActivityTest.watchVideo(activity.getSupportFragmentManager().findFragmentByTag(Screen.HomeWallpapers.name()));
        settle();
        File dir = new File(activity.getFilesDir(), "wallpapers/com.privolor.livewallpaper.neon_waves");
        // config.json in the package's folder under the files directory shows that the download
        // was unpacked.
        assertTrue(new File(dir, "config.json").isFile());
        assertEquals(activity.getString(R.string.apply), button.getText().toString());

        button.performClick();
        settle();
        // The second click, now reading Apply, is expected to start the live-wallpaper chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        // The chosen folder is stored under wallpaper_disk_path; if the key is missing, the
        // default "" fails the comparison.
        assertEquals(dir.getAbsolutePath(), PreferenceStore.getString(activity, "wallpaper_disk_path", ""));
    }

    /** Opens the Wallpapers tab's tile at the position, which opens the wallpaper carousel there. */
    public static void openWallpaperTile(MainActivity activity, int position) {
        ViewPager homePager = activity.findViewById(R.id.viewpagerTop);
        // Page 1 of the top pager holds the Wallpapers tab.
        homePager.setCurrentItem(1);
        settle();
        RecyclerView grid = homePager.findViewById(R.id.themes_list);
        // The grid is measured and laid out at 480 by 800 by hand, because
        // findViewHolderForAdapterPosition returns null for a position that has no bound view.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        // A tile click must replace the home screen with the carousel screen.
        assertEquals(Screen.WallpapersCarousel, top());
    }

    @Test
    public void wallpaperGridTapOpensCarouselAndImageDownloadsAndApplies() {
        MainActivity activity = launch();
        // Position 1 is the still-image wallpaper that the test then downloads.
        openWallpaperTile(activity, 1);
        RecyclerView carousel = activity.findViewById(R.id.carousel);
        assertEquals(2, carousel.getAdapter().getItemCount());
        // a locked wallpaper: its button offers the video, whose reward unlocks and downloads it
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_video_unlock).getVisibility());
        TextView button = activity.findViewById(R.id.wallpaper_download);
        button.performClick();
        settle();
        // The counter is read before watching, so the check below proves that exactly one ad was
        // closed during the reward.
        int adsClosed = MainActivityTest.adsClosed;
        MainActivityTest.watchVideo(activity.getSupportFragmentManager().findFragmentByTag(Screen.WallpapersCarousel.name()));
        settle();
        assertEquals(adsClosed + 1, MainActivityTest.adsClosed);
        File dir = new File(activity.getFilesDir(), "wallpapers/com.privolor.livewallpaper.sunset_sky");
        // A non-empty image file shows the download completed, not just that it started.
        assertTrue(new File(dir, "wallpaper.jpg").length() > 0);
        assertEquals(activity.getString(R.string.apply), button.getText().toString());

        button.performClick();
        settle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        // A still image is also applied through LibGdxLiveWallpaper, named in the chooser's
        // component extra.
        ComponentName service = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(LibGdxLiveWallpaper.class.getName(), service.getClassName());
        assertEquals(dir.getAbsolutePath(), PreferenceStore.getString(activity, "wallpaper_disk_path", ""));
    }
}
