/*
 * Walks the gift flow from sharing to claiming the won theme. A one-entry catalogue is fed to
 * ReadTopNewJson, and GiftFragment is hosted in a plain AppCompatActivity with a "shortname"
 * argument. A Screens subscriber on GlobalEventBus records navigation. The GiftView then moves
 * through share plus a posted ResumeEvent (clickPresent), a tap (win), the host stopping the
 * video, and the claim. GiftStorage must then count one claimed gift, and the last screen opened
 * must be DetailTheme.
 */
package com.privolor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.keyboard.R;
import com.privolor.keyboard.data.GiftStorage;
import com.privolor.keyboard.ui.view.GiftView;
import com.privolor.navigation.Screen;
import com.privolor.ui.fragment.GiftFragment;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.events.Subscribe;
import app.navigation.NavigationEvent;
import app.util.GlobalEventBus;

/**
 * Gift: share, tap the present, and the claim after the win video stores the
 * gift as claimed and opens the won theme's detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftFragmentTest {

    /**
     * Records each NavigationEvent's screen in the order of arrival; the test reads only the last
     * one.
     */
    public static class Screens {
        final List<Screen> opened = new ArrayList<>();

        @Subscribe
        public void on(NavigationEvent event) {
            opened.add(event.getScreen());
        }
    }

    @Test
    public void claimAfterWinOpensThemeDetail() throws Exception {
        // The catalogue's short name is "neon", while the fragment's argument is the full package
        // name "com.privolor.keyboard.theme.neon".
        JSONArray catalogue = (JSONArray) new JSONParser().parse("[{\"shortname\":\"neon\",\"title\":\"Neon\"}]");
        ReadTopNewJson.GetInstance().generateList(catalogue, ReadTopNewJson.Source.TOP);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // The theme is set between buildActivity and setup, so it is in place before onCreate
        // runs.
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        GiftFragment fragment = new GiftFragment();
        Bundle args = new Bundle();
        args.putString("shortname", "com.privolor.keyboard.theme.neon");
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so requireView below already has a view.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Screens screens = new Screens();
        // The subscriber is registered after the fragment is added, so only navigation from the
        // gift flow is recorded.
        GlobalEventBus.register(screens);

        GiftView gift = fragment.requireView().findViewById(R.id.presentVideo);
        gift.findViewById(R.id.btnShare).performClick();
        // The view reaches clickPresent only once the share click is followed by this ResumeEvent
        // and the looper idles.
        GlobalEventBus.post(new BaseActivity.ResumeEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GiftView.State.clickPresent, gift.state);

        // The tap changes state synchronously, so win is checked without idling the looper.
        gift.performClick();
        assertEquals(GiftView.State.win, gift.state);
        // The win video ends (here: the host stops it), which shows the claim button.
        gift.curtainVideoView.onHostStop();
        gift.findViewById(R.id.btnClaim).performClick();
        // Idling lets the claim's posted work store the gift and post navigation before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, GiftStorage.read(activity).countGiftsClaimed());
        assertEquals(Screen.DetailTheme, screens.opened.get(screens.opened.size() - 1));
        GlobalEventBus.unregister(screens);
    }
}
