/*
 * Drives LatinIME in Robolectric as a user would: the service's input connection is wired to a
 * real EditText, the input view is created, started and laid out, and taps are MotionEvents sent
 * to the WokeKeyboardView at each key's centre. Tests then check the EditText's text, the editor
 * action, the layout name and height, the drawn theme, the vibration length, and the key clicks
 * counted by the KeyClicks audio shadow. The settings tests first launch MainActivity on a stub
 * server and open its advanced settings, toggling rows there before the keyboard is started;
 * stopServer acts only when such a server was started.
 */
package com.privolor.keyboard.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;

import com.privolor.helper.ThemeSwitcher;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.InputViewController;
import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.Keyboard;
import com.privolor.keyboard.woke.WokeKeyboardView;
import com.privolor.navigation.events.ReinitEvent;
import com.privolor.ui.activity.MainActivity;
import com.privolor.ui.activity.MainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;

import app.settings.ThemeManager;
import app.settings.ThemeManager2;
import app.theme.ThemeApp;
import app.util.GlobalEventBus;
import config.ServerUrl;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The keyboard service typing into a real EditText through the keyboard view's touch handling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LatinIMETest.KeyClicks.class)
public class LatinIMETest {
    private Context context;
    private LatinIME ime;
    private EditText editText;
    private View inputView;
    private WokeKeyboardView keyboardView;
    /**
     * Stays -1 unless the editor's action listener fires; only the enter test reads it.
     */
    private int editorAction = -1;
    /**
     * Null unless advancedSettings started one, which is why stopServer checks it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The controller is a process-wide singleton that keeps the themed context of the first
        // service it saw; each test has a new application, so it must not keep the last test's.
        ReflectionHelpers.setField(InputViewController.getInstance(), "themedContext", null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
            System.clearProperty(ServerUrl.PROPERTY);
        }
    }

    /** Counts the key clicks the keyboard asks the system to play. */
    @Implements(AudioManager.class)
    public static class KeyClicks extends ShadowAudioManager {
        /**
         * Static, so it carries over between tests; a test that counts clicks resets it first.
         */
        static int played;

        @Implementation
        protected void playSoundEffect(final int effectType, final float volume) {
            // Counts the request instead of playing a sound.
            played++;
        }
    }

    /** The app launched from the start, its advanced settings opened from the options menu. */
    private MainActivity advancedSettings() throws Exception {
        // Started only here; stopServer stops it and clears the property after the test.
        server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        // A new process: the theme singletons start from this test's application.
        ThemeManager.init(context);
        // Launches the main activity as from the start screen, opens advanced settings through the
        // options menu and lets the screen settle.
        final MainActivity activity = MainActivityTest.launch(new Intent(context, MainActivity.class));
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        MainActivityTest.settle();
        return activity;
    }

    /** Taps the advanced settings row with the title, as a finger on the list does. */
    private static void tapRow(final MainActivity activity, final int titleId) {
        final ListView list = activity.findViewById(android.R.id.list);
        // Only rows the list has laid out are children, so a row outside the visible area is not
        // found; every child showing the title is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            final ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, activity.getString(titleId), View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // Children cover only the visible rows, so the adapter position adds the first
                // visible position, e.g. child 2 with row 3 on top is position 5.
                final int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
            }
        }
        // Lets the click's work run before the test goes on.
        MainActivityTest.settle();
    }

    /** Creates the service, starts it on a fresh EditText of the given type and lays out its view. */
    private void start(final int inputType, final int imeOptions) {
        // A new service and a new EditText on each call.
        ime = Robolectric.buildService(LatinIME.class).create().get();
        editText = new EditText(context);
        editText.setInputType(inputType);
        editText.setImeOptions(imeOptions);
        // Records the action id and returns true, so the editor treats the action as handled.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            editorAction = actionId;
            return true;
        });
        final EditorInfo info = new EditorInfo();
        final InputConnection ic = editText.onCreateInputConnection(info);
        // Private framework fields set directly so the service commits into editText's connection
        // without a real client binding.
        ReflectionHelpers.setField(android.inputmethodservice.InputMethodService.class, ime, "mStartedInputConnection", ic);
        ReflectionHelpers.setField(android.inputmethodservice.InputMethodService.class, ime, "mInputEditorInfo", info);

        // Created, started and then laid out, so the keyboard view has its size before any touch
        // is mapped onto it.
        inputView = ime.onCreateInputView();
        ime.onStartInput(info, false);
        ime.onStartInputView(info, false);
        layout();
        keyboardView = inputView.findViewById(R.id.woke_keyboard_view);
        // Fails early if starting input loaded no keyboard.
        assertNotNull(keyboardView.getKeyboard());
    }

    private void layout() {
        final int width = context.getResources().getDisplayMetrics().widthPixels;
        // Exactly the screen width and at most 2000 px high, so the view takes the height it needs
        // up to that limit.
        inputView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
    }

    private Key key(final int code) {
        // Looks the key up by its code; a missing key fails with the keyboard in the message.
        final Key key = keyboardView.getKeyboard().getKey(code);
        assertNotNull("no key " + code + " on " + keyboardView.getKeyboard(), key);
        return key;
    }

    private void touch(final int action, final Key key) {
        final Keyboard keyboard = keyboardView.getKeyboard();
        final float x = key.getX() + key.getWidth() / 2f;
        // The view maps its y to keyboard y by adding (keyboard height - view height).
        final float y = key.getY() + key.getHeight() / 2f - (keyboard.mOccupiedHeight - keyboardView.getHeight());
        final long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and no meta keys are held; the event is recycled
        // once dispatched.
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        keyboardView.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(final int code) {
        final Key key = key(code);
        touch(MotionEvent.ACTION_DOWN, key);
        touch(MotionEvent.ACTION_UP, key);
        // Down and up are sent back to back, then the main looper runs whatever the key posted
        // before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(final String text) {
        for (int i = 0; i < text.length(); i++) {
            // Each character is used as the key code, so this suits keys whose code is their
            // character.
            tap(text.charAt(i));
        }
    }

    private String text() {
        return editText.getText().toString();
    }

    @Test
    public void tappingKeysTypesHi() {
        start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        type("hi");
        assertEquals("hi", text());
    }

    @Test
    public void shiftCapitalisesTheNextLetterOnly() {
        start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        tap(-1);
        tap('H');
        tap('i');
        assertEquals("Hi", text());
    }

    @Test
    public void deleteRemovesTheLastLetter() {
        start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        type("hi");
        tap(-5);
        assertEquals("h", text());
    }

    @Test
    public void enterPerformsTheFieldsAction() {
        start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH);
        type("hi");
        // Code 10 is the newline character; on a search field it runs the action instead of adding
        // a line, so the text stays hi.
        tap(10);
        assertEquals(EditorInfo.IME_ACTION_SEARCH, editorAction);
        assertEquals("hi", text());
    }

    @Test
    public void symbolsKeySwitchesLayout() {
        start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        // The same key code -3 switches to symbols and back to qwerty.
        tap(-3);
        assertEquals("symbols", keyboardView.getKeyboard().mId.mName);
        tap('1');
        assertEquals("1", text());
        tap(-3);
        assertEquals("qwerty", keyboardView.getKeyboard().mId.mName);
    }

    @Test
    public void phoneFieldGetsThePhonePad() {
        start(InputType.TYPE_CLASS_PHONE, EditorInfo.IME_ACTION_NONE);
        assertEquals("phone", keyboardView.getKeyboard().mId.mName);
    }

    @Test
    public void longPressCommitsAnAccentedLetter() {
        start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        final Key e = key('e');
        touch(MotionEvent.ACTION_DOWN, e);
        // Holds the key down while the looper's clock moves 600 ms, so the long press opens the
        // more-keys panel before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(keyboardView.isShowingMoreKeysPanel());
        touch(MotionEvent.ACTION_UP, e);
        shadowOf(Looper.getMainLooper()).idle();
        // Lifting on the key commits é, the more-keys choice under the finger.
        assertEquals("\u00e9", text());
    }

    @Test
    public void keyboardHeightFollowsResizeSetting() {
        start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        final int height = keyboardView.getKeyboard().mOccupiedHeight;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("resize_keyboard_height", 1.2f).commit();
        ime.refreshKeyboard();
        // Expected height is the keyboard_height dimension times the stored factor, cut to an int,
        // e.g. 200 px gives 240.
        assertEquals((int) (context.getResources().getDimensionPixelSize(R.dimen.keyboard_height) * 1.2f),
                keyboardView.getKeyboard().mOccupiedHeight);
        assertTrue(keyboardView.getKeyboard().mOccupiedHeight > height);
    }

    @Test
    public void selectedDownloadedThemeIsDrawnAfterAThemeChange() throws Exception {
        // The theme singletons start from this test's application before the keyboard is created.
        ThemeManager.init(context);
        start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        // A theme folder as the store downloads it: resources, background and preview image.
        final File dir = new File(context.getFilesDir(), "downloadedThemes/com.privolor.keyboard.theme.neon");
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "resources.json"))) {
            // resources.json holds only a shortName.
            writer.write("{\"shortName\":\"neon\"}");
        }
        // A 24 by 12 all-red bitmap stored as both the background and the preview image.
        final Bitmap red = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        for (final String name : new String[]{"background.png", "preview_img.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                red.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The theme list is reloaded to see the new folder, the theme applied and the reinit event
        // posted; idling then runs the event's handlers before the checks.
        ThemeManager2.getInstance().reload("test");
        new ThemeSwitcher(context).applyThemeByPackage("com.privolor.keyboard.theme.neon");
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
        shadowOf(Looper.getMainLooper()).idle();

        final ThemeApp theme = ThemeManager.getInstance(context).getCurrentTheme();
        assertEquals("com.privolor.keyboard.theme.neon", theme.packageName);
        // assertSame checks the view shows the very Drawable the theme returns, not an equal copy.
        assertSame(theme.getKeyboardBackground(), inputView.findViewById(R.id.wholeView).getBackground());
        // The keyboard view's private theme field holds the same theme object.
        assertSame(theme, ReflectionHelpers.getField(keyboardView, "theme"));
    }

    @Test
    public void keyTapVibratesAsTheSettingsSay() {
        // Vibration is switched on with a 30 ms length before the keyboard is started.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("vibrate_on", true).putInt("vibrate_duration", 30).commit();
        start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        tap('h');
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow vibrator reports the length of the last vibration.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
    }

    /** Sounds on the advanced screen is what key taps go by: checked at first, off, on. */
    @Test
    public void advancedSoundsSettingIsHeardOnKeyTaps() throws Exception {
        final MainActivity activity = advancedSettings();
        // Reset after the settings screen has run, so only the taps below are counted.
        KeyClicks.played = 0;
        start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        tap('h');
        // Sounds starts checked, so the first tap clicks once; each tapRow toggles it, off and
        // then on again.
        assertEquals(1, KeyClicks.played);
        tapRow(activity, R.string.sounds);
        tap('h');
        assertEquals(1, KeyClicks.played);
        tapRow(activity, R.string.sounds);
        tap('h');
        assertEquals(2, KeyClicks.played);
    }

    /** Popup on keypress turned off on the advanced screen; a newly opened keyboard previews no key. */
    @Test
    public void advancedPopupOffLeavesANewKeyboardWithoutPreviews() throws Exception {
        // Popup on keypress is turned off before this keyboard is started.
        tapRow(advancedSettings(), R.string.popup_on_keypress);
        start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        touch(MotionEvent.ACTION_DOWN, key('h'));
        // Holds the key down for 200 ms, during which a preview would be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Reads the overlay view and its popup flag by reflection, as neither is public.
        final Object overlay = ReflectionHelpers.getField(keyboardView, "overlayView");
        assertFalse(ReflectionHelpers.<Boolean>getField(overlay, "keyPopupVisible"));
    }
}
