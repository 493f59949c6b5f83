package com.privolor.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.keyboard.R;
import com.privolor.keyboard.ui.search.ExploreGalleryFragment;
import com.privolor.navigation.FragmentStackManager;
import com.privolor.navigation.Screen;
import com.privolor.statistics.UserActivity;
import com.privolor.ui.activity.MainActivity;
import com.privolor.ui.adapter.GenericAdapter;
import com.privolor.ui.cards.AppCard;
import com.privolor.ui.cards.TwoColumnCardData;
import com.squareup.picasso.Picasso;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.navigation.Navigator;
import app.util.GlobalEventBus;
import app.zalnovex.KeyboardCarouselFragment;
import app.wallpaper2.HomeFragment;
import app.wallpaper2.HomeWallpapersFragment;
import config.AppConfig;
import config.ServerUrl;
import stubserver.StubServer;

/** The store's screens from the start, against the stub server's four themes and two wallpapers. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {
    private static final String PREFIX = "com.privolor.keyboard.theme.";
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

    /** Launches MainActivity as a returning user and runs the startup phases to Home. */
    private static MainActivity launch() throws Exception {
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
        // What a new process starts without (statics outlive a test here): the theme lists, and
        // the view-model factory that would hand an earlier test's Application to view models.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        ReadTopNewJson.GetInstance().topTheme = null;
        ReadTopNewJson.GetInstance().newTheme = null;
        ReadTopNewJson.GetInstance().appMap = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class)).setup().get();
        settle();
        return activity;
    }

    private static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The top Screen, asked the way the app asks it. */
    private static Screen top() {
        final Screen[] top = new Screen[1];
        GlobalEventBus.getBus().post(new FragmentStackManager.TopScreenRequest(screen -> top[0] = screen));
        return top[0];
    }

    /** The resumed fragment of this class anywhere in the activity's fragment tree. */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isResumed()) {
                return type.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The package names of the theme cards a list fragment shows, row by row. */
    private static List<String> themesShown(NetworkAppList list) {
        GenericAdapter adapter = (GenericAdapter) ((ListView) list.getAdapterView()).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TwoColumnCardData) {
                for (AppCard card : ((TwoColumnCardData) adapter.getItem(i)).cards) {
                    names.add(card.getPackageName());
                }
            }
        }
        return names;
    }

    private static <T extends View> T firstView(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    private static List<String> themes(String... shortnames) {
        List<String> names = new ArrayList<>();
        for (String shortname : shortnames) {
            names.add(PREFIX + shortname);
        }
        return names;
    }

    @Test
    public void homeShowsServerThemesInBothTabs() throws Exception {
        MainActivity activity = launch();
        FragmentManager fm = activity.getSupportFragmentManager();
        assertEquals(themes("ocean_calm", "neon_night", "neon_pink", "forest_leaf"),
                themesShown(find(fm, FragmentPopular.class)));

        activity.findViewById(R.id.tab2).performClick();
        settle();
        assertEquals(themes("forest_leaf", "neon_pink", "neon_night", "ocean_calm"),
                themesShown(find(fm, FragmentAllNew.class)));

        ((ViewPager) activity.findViewById(R.id.viewpagerTop)).setCurrentItem(1);
        settle();
        HomeWallpapersFragment wallpapers = find(fm, HomeWallpapersFragment.class);
        RecyclerView grid = wallpapers.requireView().findViewById(R.id.themes_list);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void cardTapOpensDetailForThatTheme() throws Exception {
        MainActivity activity = launch();
        FragmentManager fm = activity.getSupportFragmentManager();
        Navigator.openCategoryThemes("Nature");
        settle();
        FragmentCategory category = find(fm, FragmentCategory.class);
        assertEquals(themes("forest_leaf", "ocean_calm"), sorted(themesShown(category)));

        String firstCard = themesShown(category).get(0);
        firstView(category.requireView(), CardView.class).performClick();
        settle();
        assertEquals(Screen.DetailTheme, top());
        assertEquals(firstCard,
                find(fm, KeyboardCarouselFragment.class).requireArguments().getString("themeName"));
    }

    @Test
    public void categoryNamesListsCategoriesAndOneOpensItsThemes() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.main_floating_action_button).performClick();
        settle();
        assertEquals(Screen.CategoryNames, top());
        ListView names = find(activity.getSupportFragmentManager(), CategoryListFragment.class).mListView;
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < names.getChildCount(); i++) {
            shown.add(((TextView) names.getChildAt(i).findViewById(R.id.txtCategoryName)).getText().toString());
        }
        assertEquals(Arrays.asList("Neon", "Nature"), shown);

        names.performItemClick(names.getChildAt(1), 1, 1);
        settle();
        assertEquals(Screen.CategoryThemes, top());
        assertEquals(themes("forest_leaf", "ocean_calm"),
                sorted(themesShown(find(activity.getSupportFragmentManager(), FragmentCategory.class))));
    }

    @Test
    public void exploreShowsTheCategories() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.bottom_nav_search).performClick();
        settle();
        assertEquals(Screen.Search, top());
        ExploreGalleryFragment gallery = find(activity.getSupportFragmentManager(), ExploreGalleryFragment.class);
        RecyclerView list = gallery.requireView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Nature", ((TextView) firstView(list, TextView.class)).getText().toString());
    }

    @Test
    public void serverDownShowsNoConnection() throws Exception {
        server.stop();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        try {
            MainActivity activity = launch();
            FragmentPopular popular = find(activity.getSupportFragmentManager(), FragmentPopular.class);
            TextView retryText = popular.requireView().findViewById(R.id.retryText);
            assertTrue(retryText.isShown());
            assertEquals(activity.getString(R.string.noInternetConnection), retryText.getText().toString());
            assertTrue(popular.requireView().findViewById(R.id.retryButton).isShown());
            assertFalse(activity.isFinishing());
        } finally {
            startServer();
        }
    }
}
