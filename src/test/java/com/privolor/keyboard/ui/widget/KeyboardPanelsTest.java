/*
 * Drives the keyboard's panels through a real LatinIME service whose input view sits in an
 * activity window, typing into an EditText that stands for the field being edited. setUp builds
 * the service and hands it the EditText's input connection and editor info by setting the
 * framework's private fields. It then creates and attaches the input view, starts input and runs a
 * layout pass. Tests open panels either by tapping a quick-options icon found by tag or by posting
 * a QuickAppsLayout.TypeEvent on the global bus. They read results back from the EditText,
 * recorded intents or default shared preferences; only tests that call startServer leave a server
 * for the @After method to stop.
 */
package com.privolor.keyboard.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.privolor.keyboard.R;
import com.privolor.keyboard.favoritesbar.FavoritesAdapter;
import com.privolor.keyboard.favoritesbar.FavoritesView;
import com.privolor.keyboard.inputmethod.keyboard.InputViewController;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.woke.WokeKeyboardView;
import com.privolor.ui.activity.MainActivity;
import com.privolor.ui.activity.MainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import app.util.GlobalEventBus;
import config.ServerUrl;
import pelnozo.PremiumIconHandler;
import quickmenu.QuickMenuDialog;
import stubserver.StubServer;

/**
 * The keyboard's panels (quick-options bar, clipboard, web search, quick menu) used through the
 * keyboard service's input view.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPanelsTest {
    private Application app;
    private LatinIME ime;
    /**
     * The field whose input connection the service writes into; pasted and typed text is read back
     * from it.
     */
    private EditText editText;
    private View inputView;
    /**
     * Null unless a test called startServer; stopServer relies on that to skip cleanup.
     */
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // InputViewController is a singleton that outlives each test, so its themedContext is
        // cleared here; otherwise the value from a previous test would still be in the field when
        // the new input view is created.
        ReflectionHelpers.setField(InputViewController.getInstance(), "themedContext", null);
        ime = Robolectric.buildService(LatinIME.class).create().get();
        editText = new EditText(app);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        final EditorInfo info = new EditorInfo();
        // Creating the connection also fills info from the EditText, such as its text input type,
        // so the service sees a plain text field.
        final InputConnection ic = editText.onCreateInputConnection(info);
        // These fields are declared on InputMethodService, so the declaring class is named;
        // setting them points the service's current connection and editor info at this EditText
        // without an IME binding.
        ReflectionHelpers.setField(android.inputmethodservice.InputMethodService.class, ime, "mStartedInputConnection", ic);
        ReflectionHelpers.setField(android.inputmethodservice.InputMethodService.class, ime, "mInputEditorInfo", info);
        inputView = ime.onCreateInputView();
        // The panels listen on the bus while attached, so the input view is shown in a window.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(inputView);
        ime.onStartInput(info, false);
        ime.onStartInputView(info, false);
        layout();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
            System.clearProperty(ServerUrl.PROPERTY);
        }
    }

    private void startServer() throws Exception {
        server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
    }

    /** The system shows or hides the keyboard's window: the window manager's app-visibility call. */
    private void showWindow(final boolean shown) {
        // dispatchAppVisibility is hidden, so it is called by reflection on the view's
        // ViewRootImpl, which exists only because setUp attached the input view to a window.
        ReflectionHelpers.callInstanceMethod(inputView.getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, shown));
        MainActivityTest.settle();
    }

    /** Taps the quick-options bar's promo icon; returns the promo panel it opens. */
    private PremiumAppLayout tapPromoIcon() {
        inputView.findViewById(R.id.menu_icons).findViewWithTag("pre_app").performClick();
        MainActivityTest.settle();
        assertTrue(panels().premiumLayout.isShown());
        return panels().premiumLayout;
    }

    /** The name of the stub server's video that the panel plays: "neon_waves" for videos/neon_waves.mp4. */
    private String serverVideo(final PremiumAppLayout panel) {
        final String url = ((PlayerView) panel.findViewById(R.id.video)).getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
        // The prefix and suffix check keeps the substring below from cutting at the wrong places;
        // the URL itself is the failure message.
        assertTrue(url, url.startsWith(server.getUrl() + "videos/") && url.endsWith(".mp4"));
        return url.substring((server.getUrl() + "videos/").length(), url.length() - ".mp4".length());
    }

    private void layout() {
        inputView.requestLayout();
        // requestLayout only schedules a pass; idling the main looper runs it and anything else
        // posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private QuickAppsLayout panels() {
        return inputView.findViewById(R.id.quickAppsViewContainer);
    }

    @Test
    public void clipboardIconOpensTheClipboardPanel() {
        final View icon = inputView.findViewById(R.id.menu_icons).findViewWithTag("clipboard");
        assertNotNull(icon);
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panels().getVisibility());
        assertTrue(panels().getChildAt(0) instanceof ClipboardLayout);
    }

    @Test
    public void storedClipboardTextIsPastedOnTap() {
        // commit() writes synchronously, so the stored JSON array of one string is present before
        // the event below opens the panel.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("clipboard_items", "[\"copied words\"]").commit();
        // Posting TypeEvent(7) opens the clipboard panel without tapping its icon, and the panel
        // then lists the single stored item.
        GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(7));
        final ViewGroup items = panels().findViewById(R.id.elements_holder);
        assertEquals(1, items.getChildCount());
        final ClipboardElement element = (ClipboardElement) items.getChildAt(0);
        element.performClick();
        element.findViewById(R.id.paste_icon).performClick();
        assertEquals("copied words", editText.getText().toString());
    }

    @Test
    public void webSearchQueryLeavesAsWebSearchIntent() {
        // TypeEvent(3) opens the web search panel; the layout pass runs before its static
        // searchEditText is written.
        GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(3));
        layout();
        WebSearchLayout.searchEditText.setText("neon keyboard");
        GlobalEventBus.getBus().post(new WebSearchLayout.SearchRequest());
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, intent.getAction());
        assertEquals("neon keyboard", intent.getStringExtra("query"));
    }

    @Test
    public void quickMenuSoundsOpensSoundSettings() {
        final QuickMenuDialog dialog = new QuickMenuDialog(ime, false);
        dialog.findViewById(R.id.buttonSounds).performClick();
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SoundSettingFragment", intent.getStringExtra("extra_fragment_name"));
    }

    @Test
    public void addedBookmarkIsTypedOnTap() {
        // The field's text is what firstButton adds as a new bookmark.
        editText.setText("privolor.example");
        final FavoritesView favorites = inputView.findViewById(R.id.favoritesView);
        favorites.findViewById(R.id.firstButton).performClick();
        final FavoritesAdapter adapter = (FavoritesAdapter) ((RecyclerView) favorites.findViewById(R.id.myRecycler)).getAdapter();
        // The four predefined bookmarks, then the added one.
        assertEquals(5, adapter.getItemCount());
        // Zero-based index of the fifth item, the one just added.
        final int added = 4;
        editText.setText("");
        // The holder is created and bound by hand at that index rather than taken from the
        // RecyclerView, so the tap runs the adapter's click handling for that item without laying
        // out the list.
        final RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(favorites, 0);
        adapter.onBindViewHolder((FavoritesAdapter.FavoritesViewHolder) holder, added);
        holder.itemView.performClick();
        // Enter follows the text: a new line, or the field's own action.
        assertEquals("privolor.example", editText.getText().toString().trim());
    }

    @Test
    public void settingsCardToggleStoresItsPrefAndReinitialisesTheKeyboard() {
        inputView.findViewById(R.id.imageButtonLogo).performClick();
        layout();
        // The settings page's cards scroll sideways; the popup toggle is in the third block.
        final ViewGroup settingsPage = (ViewGroup) ((ViewGroup) inputView.findViewById(R.id.viewPager)).getChildAt(0);
        ((RecyclerView) settingsPage.getChildAt(1)).scrollToPosition(2);
        layout();
        final ArrayList<View> titles = new ArrayList<>();
        // Matching is on the displayed string of R.string.popup_on_keypress, so the scroll above
        // must have brought that card into the laid-out views before titles.get(0).
        inputView.findViewsWithText(titles, app.getString(R.string.popup_on_keypress), View.FIND_VIEWS_WITH_TEXT);
        View card = titles.get(0);
        // Climbs from the title text to its nearest ancestor with a click listener, taken as the
        // card.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        // The card's switch shows the stored value (popup on) before the tap.
        assertTrue(((Switch) card.findViewById(R.id.switchCompat)).isChecked());
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default true means a missing key also fails the check; only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("popup_on", true));
        final WokeKeyboardView keyboardView = inputView.findViewById(R.id.woke_keyboard_view);
        // The keyboard view's key preview follows the stored setting, showing the keyboard was set
        // up again.
        assertFalse(keyboardView.isKeyPreviewEnabled());
    }

    @Test
    public void copiedTextAppearsInTheClipboardPanelAndIsPastedOnTap() {
        final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "copied words"));
        // Idling lets clipboard listeners run on the main looper before the panel is opened, so
        // the copied clip is listed.
        shadowOf(Looper.getMainLooper()).idle();
        inputView.findViewById(R.id.menu_icons).findViewWithTag("clipboard").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ViewGroup items = panels().findViewById(R.id.elements_holder);
        assertEquals(1, items.getChildCount());
        final ClipboardElement element = (ClipboardElement) items.getChildAt(0);
        element.performClick();
        element.findViewById(R.id.paste_icon).performClick();
        assertEquals("copied words", editText.getText().toString());
    }

    // Keyboards that earlier tests left attached still hear the bus and take turns in the same
    // rotation, so either of the server's wallpapers (or keyboards) may come first here.

    /** Online, a new user's keyboard shows the promo icon, keeps it when shown again; a tap plays the server wallpaper's video. */
    @Test
    public void promoIconStaysAndItsPanelPlaysTheServerWallpaperVideo() throws Exception {
        startServer();
        // Shown once to see the icon appear, then hidden and shown again; tapPromoIcon checks the
        // icon still opens its panel after the second showing.
        showWindow(true);
        assertNotNull(inputView.findViewById(R.id.menu_icons).findViewWithTag("pre_app"));
        showWindow(false);
        showWindow(true);
        final PremiumAppLayout panel = tapPromoIcon();
        assertEquals("Amazing New Live Wallpaper Available", ((TextView) panel.findViewById(R.id.title_text_view)).getText().toString());
        assertTrue(Arrays.asList("neon_waves", "sunset_sky").contains(serverVideo(panel)));
        final Player player = ((PlayerView) panel.findViewById(R.id.video)).getPlayer();
        // Up to ten settles while the duration is still C.TIME_UNSET; the loop stops as soon as
        // the player knows it.
        for (int i = 0; i < 10 && player.getDuration() == C.TIME_UNSET; i++) {
            MainActivityTest.settle();
        }
        // The stub server's one-second sample movie.
        assertEquals(1000, player.getDuration());
    }

    /** Once the case has moved on (as the 24-hour cooldown moves it), the icon is for a keyboard from the server. */
    @Test
    public void advancedCaseShowsAnIconForAServerKeyboard() throws Exception {
        startServer();
        // Moves the icon's case on directly instead of waiting out the cooldown, before the window
        // is first shown.
        PremiumIconHandler.advanceCase(app);
        showWindow(true);
        assertTrue(Arrays.asList("ocean_calm", "neon_night", "neon_pink", "forest_leaf").contains(serverVideo(tapPromoIcon())));
    }
}
