/*
 * Runs the store's screens against a stub server whose address reaches the app through the
 * ServerUrl system property, set before the first test and cleared after the last. Each test goes
 * through launch(), which puts the app in a returning user's state, resets static state left by
 * earlier tests and builds MainActivity; settle() then drains the main looper and closes any
 * full-screen ad. The helpers search nested fragment managers for a resumed fragment, read package
 * names out of a list's adapter, walk view trees for the first shown view of a type, and ask the
 * event bus for the top Screen. Tests tap cards, tabs and navigation items and then check that
 * Screen, the arguments or the started intents.
 */
package com.privolor.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.*;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.*;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.app.AppState;
import com.privolor.gdpr.GDPRHelper;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.ui.search.ExploreGalleryFragment;
import com.privolor.navigation.*;
import com.privolor.statistics.UserActivity;
import com.privolor.ui.activity.MainActivity;
import com.privolor.ui.activity.MainActivityTest;
import com.privolor.ui.adapter.GenericAdapter;
import com.privolor.ui.cards.*;
import com.privolor.ui.view.ResizableImageView;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import app.navigation.Navigator;
import app.util.GlobalEventBus;
import app.wallpaper2.HomeWallpapersFragment;
import app.zalnovex.KeyboardCarouselFragment;
import config.*;
import dialogs.ConfirmApplyThemeDialog;
import gate.AdGate;
import stubserver.StubServer;

/** The store's screens from the start, against the stub server's four themes and two wallpapers. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {
    private static StubServer server;
    /**
     * Static so that the static settle() can close ads on the activity most recently launched;
     * each launch() replaces it.
     */
    private static ActivityController<MainActivity> controller;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The property must be set before any activity is built, so every launch reads the stub
     * server's address.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Clearing the property after stopping keeps it from pointing later code at a server that
        // is gone.
        server.stop();
        System.clearProperty(ServerUrl.PROPERTY);
    }

    /** Launches as a returning user and runs the startup phases to Home. */
    private MainActivity launch(Intent intent) throws Exception {
        // These grants and preferences are written before the activity is built, because setup()
        // runs the startup that reads them.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AppConfig.KEY_ACTIVATION_FINISHED, true).apply();
        UserActivity.getInstance(context).setSeenTrialFullscreen(true);
        try {
            // Picasso allows its singleton to be set only once per process, so when an earlier
            // test already set it the exception is swallowed and that instance stays.
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException setByAnEarlierTest) {
        }
        // What a new process starts without (statics outlive a test here): the theme lists, and
        // the view-model factory that would hand an earlier test's Application to view models.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // The field is private, so reflection opens it; setting it on a null receiver clears the
        // static, and the next factory request builds a new one.
        factory.setAccessible(true);
        factory.set(null, null);
        ReadTopNewJson.GetInstance().topTheme = ReadTopNewJson.GetInstance().newTheme = null;
        ReadTopNewJson.GetInstance().appMap = null;
        // setup() takes the activity through create, start and resume, so the startup phases run
        // before settle().
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        settle();
        return activity;
    }

    private MainActivity launch() throws Exception {
        return launch(new Intent(context, MainActivity.class));
    }

    /** Lets posted work finish; a full-screen ad shown meanwhile is closed as a user does. */
    private static void settle() throws InterruptedException {
        // Runs 20 rounds. Each round advances the main looper by one simulated second, closes any
        // ad, then sleeps 20 ms of real time, so work on other threads has a chance to post its
        // results. That adds up to 20 simulated seconds and about 400 ms of real time.
        for (int i = 0; i < 20; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            MainActivityTest.closeAd(controller);
        }
    }

    /** The top Screen, asked the way the app asks it. */
    private static Screen top() {
        // A one-slot array lets the lambda write the answer back. The value is read as soon as
        // post() returns, so this returns null unless the bus calls the callback during post().
        final Screen[] top = new Screen[1];
        GlobalEventBus.getBus().post(new FragmentStackManager.TopScreenRequest(screen -> top[0] = screen));
        return top[0];
    }

    /** The resumed fragment of this class anywhere in the activity's fragment tree. */
    private static <T extends Fragment> T find(MainActivity activity, Class<T> type) {
        // Breadth-first over fragment managers, starting at the activity's. Every added fragment
        // queues its child manager, even when it is itself the wrong type or not resumed. The
        // first resumed match in that order wins; if there is none the result is null.
        Deque<FragmentManager> managers = new ArrayDeque<>(Collections.singleton(activity.getSupportFragmentManager()));
        while (!managers.isEmpty()) {
            for (Fragment f : managers.pop().getFragments()) {
                if (type.isInstance(f) && f.isResumed()) return type.cast(f);
                if (f.isAdded()) managers.add(f.getChildFragmentManager());
            }
        }
        return null;
    }

    /** The package names of the theme cards a list shows, row by row. */
    private static List<String> themesShown(NetworkAppList list) {
        // Assumes the list's adapter view is a ListView backed by a GenericAdapter. Only
        // TwoColumnCardData rows add names, so ad rows are skipped. Each card row adds its cards
        // in order, so two rows of two cards give four names.
        GenericAdapter adapter = (GenericAdapter) ((ListView) list.getAdapterView()).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TwoColumnCardData) {
                for (AppCard card : ((TwoColumnCardData) adapter.getItem(i)).cards) names.add(card.getPackageName());
            }
        }
        return names;
    }

    private static <T extends View> T firstView(View view, Class<T> type) {
        // Depth-first, parent before children. A view of the right type that is not shown is
        // passed over, but its children are still searched.
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = firstView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> themes(String... shortnames) {
        List<String> names = new ArrayList<>();
        // For example, themes("neon_pink") gives ["com.privolor.keyboard.theme.neon_pink"].
        for (String shortname : shortnames) names.add("com.privolor.keyboard.theme." + shortname);
        return names;
    }

    @Test
    public void homeShowsServerThemesInBothTabs() throws Exception {
        MainActivity activity = launch();
        FragmentPopular popular = find(activity, FragmentPopular.class);
        assertEquals(themes("ocean_calm", "neon_night", "neon_pink", "forest_leaf"), themesShown(popular));
        assertNotNull(firstView(popular.requireView(), ResizableImageView.class).getDrawable());
        activity.findViewById(R.id.tab2).performClick();
        settle();
        // The second tab lists the same four themes as the first, in reverse order.
        assertEquals(themes("forest_leaf", "neon_pink", "neon_night", "ocean_calm"), themesShown(find(activity, FragmentAllNew.class)));

        ((ViewPager) activity.findViewById(R.id.viewpagerTop)).setCurrentItem(1);
        settle();
        RecyclerView grid = find(activity, HomeWallpapersFragment.class).requireView().findViewById(R.id.themes_list);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();
        settle();
        assertEquals(Screen.WallpapersCarousel, top());
    }

    @Test
    public void homeListShowsANativeAdRow() throws Exception {
        MainActivity activity = launch();
        FragmentPopular popular = find(activity, FragmentPopular.class);
        GenericAdapter adapter = (GenericAdapter) ((ListView) popular.getAdapterView()).getAdapter();
        // Row 1 is the ad row, so it sits after the first card row.
        assertTrue(adapter.getItem(1) instanceof LandscapeBannerAdData);
        assertNotNull(firstView(popular.requireView(), NativeAdView.class).getHeadlineView());
    }

    @Test
    public void cardTapOpensDetailForThatTheme() throws Exception {
        MainActivity activity = launch();
        Navigator.openCategoryThemes("Nature");
        settle();
        FragmentCategory category = find(activity, FragmentCategory.class);
        String firstCard = themesShown(category).get(0);
        // The first shown CardView is taken to be the card for the first name in the list.
        firstView(category.requireView(), CardView.class).performClick();
        settle();
        assertEquals(Screen.DetailTheme, top());
        assertEquals(firstCard, find(activity, KeyboardCarouselFragment.class).requireArguments().getString("themeName"));
    }

    /** A Home card opens its theme's detail, whose button sends the user to the theme's store page. */
    @Test
    public void homeCardButtonOpensItsStorePage() throws Exception {
        // the device's store app answers market: links
        ComponentName storeApp = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
        marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
        marketLinks.addDataScheme("market");
        // The store activity and its market filter are registered before launch, so an ACTION_VIEW
        // intent for a market: link resolves to it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(storeApp);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(storeApp, marketLinks);
        MainActivity activity = launch();
        FragmentPopular popular = find(activity, FragmentPopular.class);
        String firstCard = themesShown(popular).get(0);
        firstView(popular.requireView(), CardView.class).performClick();
        settle();
        assertEquals(Screen.DetailTheme, top());

        activity.findViewById(R.id.wallpaper_download).performClick();
        settle();
        // the theme is locked: its video is watched first
        MainActivityTest.watchVideo(find(activity, KeyboardCarouselFragment.class));
        settle();
        // The store page's market: link carries the theme's package name in its id query
        // parameter.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market", store.getData().getScheme());
        assertEquals(firstCard, store.getData().getQueryParameter("id"));
    }

    @Test
    public void detailCarouselShowsEveryPreviewAndItsButton() throws Exception {
        MainActivity activity = launch();
        firstView(find(activity, FragmentPopular.class).requireView(), CardView.class).performClick();
        settle();
        DiscreteScrollView carousel = activity.findViewById(R.id.carousel);
        for (int i = 0; i < carousel.getAdapter().getItemCount(); i++) {
            // Scrolling to each position and settling lays out that item. Without it,
            // findViewHolderForAdapterPosition could return null for items off screen.
            carousel.scrollToPosition(i);
            settle();
            View item = carousel.findViewHolderForAdapterPosition(i).itemView;
            assertNotNull(((ImageView) item.findViewById(R.id.item_carousel_image)).getDrawable());
            assertTrue(activity.findViewById(R.id.wallpaper_download).isShown());
        }
    }

    @Test
    public void categoryNamesListsCategoriesAndOneOpensItsThemes() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.main_floating_action_button).performClick();
        settle();
        assertEquals(Screen.CategoryNames, top());
        ListView names = find(activity, CategoryListFragment.class).mListView;
        assertEquals("Neon", ((TextView) names.getChildAt(0).findViewById(R.id.txtCategoryName)).getText().toString());
        assertEquals("Nature", ((TextView) names.getChildAt(1).findViewById(R.id.txtCategoryName)).getText().toString());

        // Clicks position 1 with id 1, which is the "Nature" row checked just above.
        names.performItemClick(names.getChildAt(1), 1, 1);
        settle();
        assertEquals(Screen.CategoryThemes, top());
        // Compared as sets because this category's order is not checked.
        assertEquals(new HashSet<>(themes("forest_leaf", "ocean_calm")), new HashSet<>(themesShown(find(activity, FragmentCategory.class))));
    }

    @Test
    public void bottomNavSavedFromCategoryNamesShowsSaved() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.main_floating_action_button).performClick();
        settle();
        assertEquals(Screen.CategoryNames, top());
        activity.findViewById(R.id.bottom_nav_saved).performClick();
        settle();
        assertEquals(Screen.Saved, top());
    }

    @Test
    public void exploreShowsTheCategories() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.bottom_nav_search).performClick();
        settle();
        assertEquals(Screen.Search, top());
        RecyclerView list = find(activity, ExploreGalleryFragment.class).requireView().findViewById(R.id.listView);
        // The stub server has two categories, so the explore list has two children.
        assertEquals(2, list.getChildCount());
        assertEquals("Nature", firstView(list, TextView.class).getText().toString());
        list.getChildAt(0).performClick();
        settle();
        assertEquals(Screen.DetailTheme, top());
    }

    @Test
    public void serverDownShowsNoConnection() throws Exception {
        // The server is stopped and the device reports no active network, so the first list can
        // only show its retry state.
        server.stop();
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        try {
            MainActivity activity = launch();
            View list = find(activity, FragmentPopular.class).requireView();
            TextView retryText = list.findViewById(R.id.retryText);
            assertTrue(retryText.isShown() && list.findViewById(R.id.retryButton).isShown());
            assertEquals(activity.getString(R.string.noInternetConnection), retryText.getText().toString());
        } finally {
            // Runs even when an assertion fails. It starts a new server and sets the property
            // again, because the new server's address may differ from the old one.
            startServer();
        }
    }

    /** A theme named by a launch that gives no list type: the Saved tab still opens. */
    @Test
    public void themeRequestedWithoutListTypeStillOpensSaved() throws Exception {
        // Carries only theme_name, with no intent_type.
        MainActivity activity = launch(new Intent(context, MainActivity.class).putExtra("theme_name", themes("neon_pink").get(0)));
        activity.findViewById(R.id.bottom_nav_saved).performClick();
        settle();
        assertEquals(Screen.Saved, top());
    }

    @Test
    public void themeRequestedByIntentAsksToConfirm() throws Exception {
        // The keyboard is on and chosen, and the policy accepted.
        GDPRHelper.setPolicyAccepted(context, true);
        // Along with the enabled and default keyboard below, this is the state the confirm dialog
        // expects.
        AdGate.setEnabled(context, true);
        shadowOf(context.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(context.getPackageName(), LatinIME.class.getName(), "ime", null)));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                context.getPackageName() + "/" + LatinIME.class.getName());

        // theme_name together with intent_type "new" makes FragmentPopular show the confirm dialog
        // under the tag "DownloadKeyboardDialog".
        MainActivity activity = launch(new Intent(context, MainActivity.class)
                .putExtra("theme_name", themes("neon_pink").get(0)).putExtra("intent_type", "new"));
        ConfirmApplyThemeDialog dialog = (ConfirmApplyThemeDialog) find(activity, FragmentPopular.class)
                .getChildFragmentManager().findFragmentByTag("DownloadKeyboardDialog");
        assertTrue(dialog.getDialog().isShowing());
        dialog.requireView().findViewById(R.id.btnApply).performClick();
        settle();
        assertFalse(dialog.isAdded());
        // Once the request is handled, handledRequestId catches up with pendingRequestId.
        assertEquals(AppState.getInstance().pendingRequestId, AppState.getInstance().handledRequestId);
    }
}
