/*
 * Launches MainActivity through MainActivityTest's launch and settle helpers and checks which
 * Screen each entry point puts on top. The StubServer's URL is published through a system property
 * for the whole class. Navigation goes through the options menu, a SettingsCardAll click handler,
 * the drawer menu and a tab. Results are read from the fragment stack manager, from the fragment
 * in the CONTENT container, from a fresh LatinIME view and from bitmaps of the window. The
 * languages test swaps DictionaryProvider's metadata file and restores it in a finally block, so
 * later tests see the normal list again.
 */
package com.privolor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.privolor.data.SettingsCardAll;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.dictionarypack.DictionaryProvider;
import com.privolor.keyboard.inputmethod.dictionarypack.WordListPreference;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.navigation.Screen;
import com.privolor.navigation.ScreenLayer;
import com.privolor.ui.fragment.ColorSettingsFragment;
import com.privolor.ui.fragment.EffectsFragment;
import com.privolor.ui.fragment.FontsListSettingsFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import config.ServerUrl;
import stubserver.StubServer;

/**
 * Settings screens open from where the program opens them: the options menu, the
 * keyboard's quick-menu card and the drawer; the colours tab's choice reaches the keyboard.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsNavigationTest {
    /**
     * Shared by every test in the class: started once before the first test and stopped once after
     * the last.
     */
    private static StubServer server;
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start();
        // The URL is read from the server after start and handed to the app through
        // ServerUrl.PROPERTY.
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property stops later classes in the same process from picking up the URL of
        // a stopped server.
        System.clearProperty(ServerUrl.PROPERTY);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the drawer item's action straight on the menu, without opening the drawer, then settles
     * and returns the screen now on top for the caller to compare.
     */
    private static Screen fromDrawer(MainActivity activity, int itemId) {
        activity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        MainActivityTest.settle();
        return activity.fragmentStackManager.getTopScreen();
    }

    /** The options menu and the keyboard's "more settings" card open advanced settings. */
    @Test
    public void optionsMenuAndKeyboardCardOpenAdvancedSettings() {
        MainActivity activity = MainActivityTest.launch(new Intent(context, MainActivity.class));
        // clickMenuItem routes action_settings through the activity's options-item handling, as a
        // menu tap would.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        MainActivityTest.settle();
        assertEquals(Screen.SettingsAdvanced, activity.fragmentStackManager.getTopScreen());

        // The card's handler is called with a throwaway View. What it starts is read from the
        // application's shadow rather than the activity's, and that intent is then launched as a
        // new MainActivity.
        SettingsCardAll.MoreSettings.getOnClick().onClick(new View(context));
        Intent fromKeyboard = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Screen.SettingsAdvanced, MainActivityTest.launch(fromKeyboard).fragmentStackManager.getTopScreen());
    }

    /** The drawer opens my data, and the customization screen with its three tabs. */
    @Test
    public void drawerOpensMyDataAndCustomizationTabs() {
        MainActivity activity = MainActivityTest.launch(new Intent(context, MainActivity.class));
        assertEquals(Screen.MyData, fromDrawer(activity, R.id.drawer_my_data));
        assertEquals(Screen.SettingsCustomization, fromDrawer(activity, R.id.drawer_customization));

        Set<Class<?>> tabs = new HashSet<>();
        // The tabs are child fragments of the shown fragment; only the set of their classes is
        // checked, not their order.
        for (Fragment tab : shown(activity).getChildFragmentManager().getFragments()) {
            tabs.add(tab.getClass());
        }
        assertTrue(tabs.contains(FontsListSettingsFragment.class));
        assertTrue(tabs.contains(ColorSettingsFragment.class));
        assertTrue(tabs.contains(EffectsFragment.class));
    }

    /** The key font colour picked on the colours tab is the one the keyboard's view draws. */
    @Test
    public void colourTabChoiceIsReadByKeyboard() {
        MainActivity activity = MainActivityTest.launch(new Intent(context, MainActivity.class));
        fromDrawer(activity, R.id.drawer_customization);
        Fragment pager = shown(activity);
        ((TabLayout) pager.requireView().findViewById(R.id.tab_layoutCustomize)).getTabAt(1).select();
        MainActivityTest.settle();
        // colours stays null if no ColorSettingsFragment is among the children, and the click
        // below would then throw a NullPointerException.
        View colours = null;
        for (Fragment tab : pager.getChildFragmentManager().getFragments()) {
            if (tab instanceof ColorSettingsFragment) {
                colours = tab.requireView();
            }
        }

        // rlColorCustom is clicked first, and the font colour swatch then opens the picker dialog
        // that is latest when the OK button is pressed.
        colours.findViewById(R.id.rlColorCustom).performClick();
        colours.findViewById(R.id.imageViewFontColor).performClick();
        // The picker opens on black; OK keeps it.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivityTest.settle();

        // A newly created LatinIME service builds its view from what was stored, and fontColor is
        // read from it by reflection.
        View keyboard = Robolectric.buildService(LatinIME.class).create().get().onCreateInputView();
        int fontColor = ReflectionHelpers.getField(keyboard.findViewById(R.id.woke_keyboard_view), "fontColor");
        // Since the picker starts on black and OK keeps it, the keyboard view must hold
        // Color.BLACK.
        assertEquals(Color.BLACK, fontColor);
    }

    /** A screenshot of Customization (as the start takes one) is the same with Home behind it or not. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customizationCoversHome() {
        MainActivity activity = MainActivityTest.launch(new Intent(context, MainActivity.class));
        fromDrawer(activity, R.id.drawer_customization);
        // The decor view spans the whole window, and with it every screen layer's container.
        View window = activity.getWindow().getDecorView();
        // the first picture still has the list's fading scrollbar
        screenshot(window);
        Bitmap overHome = screenshot(window);
        // Hiding the MAIN layer's container takes Home out from behind. If Customization left any
        // part of the window uncovered, the bitmap drawn next would differ from overHome.
        activity.findViewById(ScreenLayer.MAIN.getContainerId()).setVisibility(View.INVISIBLE);
        assertTrue(overHome.sameAs(screenshot(window)));
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size. The view must already be laid
     * out, because createBitmap throws on a zero width or height.
     */
    private static Bitmap screenshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The drawer's Languages item lists the dictionary pack's word lists, closest to the
     * device locale (en_US) first, a word list with two versions as installed; with the
     * pack's metadata file emptied, the "no dictionaries" row.
     */
    @Test
    public void drawerLanguagesListsWordLists() throws Exception {
        MainActivity activity = MainActivityTest.launch(new Intent(context, MainActivity.class));
        assertEquals(Screen.SettingsInputLanguage, fromDrawer(activity, R.id.drawer_languages));
        // The titles are compared in exact order, as read from the rows of the shown screen's
        // list.
        assertEquals(Arrays.asList("English (US)", "English (UK)", "Deutsch", "Español", "Français"),
                wordLists(activity));
        // Deutsch comes in two versions, v10 installed (status 3) and v11 available: it shows as installed.
        WordListPreference deutsch = (WordListPreference) ((ListView) shown(activity).requireView()
                .findViewById(R.id.availableDictLayout)).getAdapter().getItem(2);
        // Item 2 is Deutsch in the order asserted above. Its version and status must be those of
        // the installed v10 entry (10, 3), not of v11.
        assertEquals(Arrays.asList(10, 3), Arrays.asList(deutsch.version, deutsch.status));

        // Back leaves the languages screen, so the next drawer action opens it again after the
        // metadata file has been swapped.
        activity.onBackPressed();
        MainActivityTest.settle();
        // createTempFile makes an empty file, which serves as the emptied metadata that should
        // yield only the no_dictionaries_available row.
        File emptied = File.createTempFile("metadata", ".json");
        DictionaryProvider.setMetadataFileForTest(emptied);
        try {
            assertEquals(Screen.SettingsInputLanguage, fromDrawer(activity, R.id.drawer_languages));
            assertEquals(Collections.singletonList(context.getString(R.string.no_dictionaries_available)),
                    wordLists(activity));
        } finally {
            // Resetting to null in finally keeps the override from reaching later tests even when
            // an assertion above fails.
            DictionaryProvider.setMetadataFileForTest(null);
            emptied.delete();
        }
    }

    /**
     * Collects the title of each row in the shown screen's availableDictLayout list; each row is
     * cast to a Preference, so any other row type would throw ClassCastException.
     */
    private static List<String> wordLists(MainActivity activity) {
        ListAdapter rows = ((ListView) shown(activity).requireView()
                .findViewById(R.id.availableDictLayout)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((Preference) rows.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /**
     * The fragment currently in the CONTENT layer's container, which is where the drawer and menu
     * screens are shown.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ScreenLayer.CONTENT.getContainerId());
    }
}
