/*
 * Drives the main activity to the keyboard-and-wallpaper pair carousel against a stub server,
 * unlocks the pair, and works the two download buttons of its sheet. The first test downloads both
 * halves, checks their files on disk, then taps the wallpaper button again to apply it. The second
 * pauses and resumes the screen mid-download. Each test starts the server and sets the URL
 * property itself and undoes both in finally, so a failed assertion does not leave them set.
 */
package app.wallpaper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privolor.data.AppAttrib;
import com.privolor.keyboard.R;
import com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaper;
import com.privolor.navigation.Screen;
import com.privolor.ui.activity.MainActivity;
import com.privolor.ui.activity.MainActivityTest;
import com.privolor.ui.fragment.BaseDetailFragment;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import app.content.ApiClient;
import app.navigation.Navigator;
import app.wallpaper4.PreferenceStore;
import config.ServerUrl;
import stubserver.StubServer;

/**
 * A keyboard with its paired wallpaper, from the stub server's keyboard list: the
 * pair sheet downloads both halves and applies the wallpaper through the live-wallpaper chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyPairSheetTest {
    /**
     * Package names of the paired halves; they also name the download folders checked on disk.
     */
    private static final String KEYBOARD = "com.privolor.keyboard.theme.neon_night";
    private static final String WALLPAPER = "com.privolor.livewallpaper.neon_waves";

    @Test
    public void pairSheetDownloadsAndAppliesBothHalves() throws Exception {
        StubServer server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        try {
            ApplyPairSheet sheet = openPairSheet(server);
            MainActivity activity = (MainActivity) sheet.requireActivity();
            TextView wallpaperButton = sheet.getDialog().findViewById(R.id.btnDownloadCard1);
            TextView keyboardButton = sheet.getDialog().findViewById(R.id.btnDownloadCard2);
            // The first tap on each button starts its download; settle lets the download finish
            // before the next step.
            wallpaperButton.performClick();
            WallpaperCarouselsTest.settle();
            keyboardButton.performClick();
            WallpaperCarouselsTest.settle();
            // Each half lands in its own folder under the files directory: the wallpaper's
            // config.json and the keyboard's resources.json.
            assertTrue(new File(activity.getFilesDir(), "wallpapers/" + WALLPAPER + "/config.json").isFile());
            assertTrue(new File(activity.getFilesDir(), "downloadedThemes/" + KEYBOARD + "/resources.json").isFile());

            // A second tap on the downloaded wallpaper applies it: the live-wallpaper chooser is
            // started for the libGDX service, and the wallpaper's folder path is stored in
            // preferences.
            wallpaperButton.performClick();
            WallpaperCarouselsTest.settle();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
            ComponentName service = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
            assertEquals(LibGdxLiveWallpaper.class.getName(), service.getClassName());
            assertTrue(PreferenceStore.getString(activity, "wallpaper_disk_path", "").endsWith(WALLPAPER));
        } finally {
            server.stop();
            System.clearProperty(ServerUrl.PROPERTY);
        }
    }

    @Test
    public void downloadingButtonStaysDisabledWhenTheScreenPausesAndResumes() throws Exception {
        StubServer server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        try {
            ApplyPairSheet sheet = openPairSheet(server);
            TextView wallpaperButton = sheet.getDialog().findViewById(R.id.btnDownloadCard1);
            wallpaperButton.performClick();
            // The screen pauses and resumes while the download service has not finished.
            WallpaperCarouselsTest.controller.pause().resume();
            assertEquals(sheet.getString(R.string.apply_pair_downloading), wallpaperButton.getText().toString());
            assertFalse("button enabled mid-download", wallpaperButton.isEnabled());
            // Lets the download finish before the server is stopped.
            WallpaperCarouselsTest.settle();
        } finally {
            server.stop();
            System.clearProperty(ServerUrl.PROPERTY);
        }
    }

    /** Opens the pair carousel on the keyboard that has a paired wallpaper and unlocks its pair sheet. */
    private static ApplyPairSheet openPairSheet(StubServer server) throws Exception {
        MainActivity activity = WallpaperCarouselsTest.launch();
        // The list is fetched directly so its entries can be edited and then passed to the
        // carousel.
        List<AppAttrib> keyboards = ApiClient.createService(ApiClient.ContentApi.class).getKeyboardList().blockingGet();
        // The stub catalogue has no preview videos, which the pair cards bind as given.
        for (AppAttrib keyboard : keyboards) {
            keyboard.preview_video = server.getUrl() + "videos/" + keyboard.shortname + ".mp4";
            if (keyboard.wallpaper != null) {
                keyboard.wallpaper.preview_video = server.getUrl() + "videos/" + keyboard.wallpaper.shortname + ".mp4";
            }
        }
        // Opens the carousel on the chosen keyboard with the edited list; after settling, the pair
        // carousel must be the top screen.
        Navigator.openKeyboardWallpaperCarousel(activity, KEYBOARD, BaseDetailFragment.DetailSource.ARGS, 0,
                "args", true, keyboards);
        WallpaperCarouselsTest.settle();
        assertEquals(Screen.KeyboardWallpaperPairCarousel, WallpaperCarouselsTest.top());

        // Swiped to the keyboard that has a paired wallpaper.
        DiscreteScrollView pairs = activity.findViewById(R.id.carousel);
        // Scrolls to each keyboard that has a wallpaper in turn, so the view ends on the last such
        // entry.
        for (int i = 0; i < keyboards.size(); i++) {
            if (keyboards.get(i).wallpaper != null) {
                pairs.smoothScrollToPosition(i);
            }
        }
        WallpaperCarouselsTest.settle();
        // Tapping download on a locked pair asks for its video first, which watchVideo completes;
        // the sheet is then looked up by tag among the carousel's child fragments.
        activity.findViewById(R.id.wallpaper_download).performClick();
        WallpaperCarouselsTest.settle();
        Fragment carousel = activity.getSupportFragmentManager().findFragmentByTag(Screen.KeyboardWallpaperPairCarousel.name());
        // the pair is locked: its video is watched first
        MainActivityTest.watchVideo(carousel);
        WallpaperCarouselsTest.settle();
        return (ApplyPairSheet) carousel.getChildFragmentManager().findFragmentByTag("ApplyWallpaperSheet");
    }
}
