package com.privolor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.privolor.data.theme.ColorThemeResource;
import com.privolor.data.theme.StringThemeResource;
import com.privolor.data.theme.ThemeResourceFile;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.woke.WokeKeyboardView;
import com.privolor.navigation.Screen;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.util.Collections;

import app.settings.ThemeManager;
import config.ServerUrl;
import stubserver.StubServer;

/**
 * The theme editor from the Saved screen's "create theme" tile: the preview keyboard,
 * a picked and cropped background, keys, font, save, and applying the saved theme.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeEditorActivityTest {
    private static StubServer server;
    private Context context;
    private ActivityController<ThemeEditorActivity> editorController;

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

    /** A returning user whose keyboard is enabled and selected, as the editor's entry asks. */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ComponentName ime = new ComponentName(context, LatinIME.class);
        InputMethodInfo info = new InputMethodInfo(context.getPackageName(), LatinIME.class.getName(), "Keyboard", null);
        shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.flattenToString());
    }

    private static RecyclerView savedGrid(MainActivity main) {
        main.getBottomNavigation().setSelectedItemId(R.id.bottom_nav_saved);
        MainActivityTest.settle();
        assertEquals(Screen.Saved, main.fragmentStackManager.getTopScreen());
        return main.findViewById(R.id.local_recycler_themes);
    }

    /** Taps the Saved screen's "create theme" tile and starts the activity it asks for. */
    private ThemeEditorActivity openEditor() {
        MainActivity main = MainActivityTest.launch(new Intent(context, MainActivity.class));
        savedGrid(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeEditorActivity.class.getName(), started.getComponent().getClassName());
        editorController = Robolectric.buildActivity(ThemeEditorActivity.class, started).setup();
        ThemeEditorActivity editor = editorController.get();
        MainActivityTest.settle();
        return editor;
    }

    /**
     * The editor opens from Saved with the keyboard preview showing in the window and the
     * wizard's buttons above it, and a tap on back leaves it.
     */
    @Test
    public void editorOpensFromSavedWithPreviewBelowWizardAndBackLeaves() {
        ThemeEditorActivity editor = openEditor();
        WokeKeyboardView keys = editor.keyboardPreview.findViewById(R.id.woke_keyboard_view);
        assertNotNull(keys.getKeyboard());
        int[] at = new int[2];
        keys.getLocationInWindow(at);
        assertTrue(keys.getHeight() > 0 && at[1] + keys.getHeight() <= editor.getWindow().getDecorView().getHeight());
        int[] preview = new int[2];
        editor.keyboardPreview.getLocationInWindow(preview);
        for (int id : new int[]{R.id.browse_button, R.id.browse_button_video, R.id.back, R.id.next}) {
            View button = editor.findViewById(id);
            button.getLocationInWindow(at);
            assertTrue(button.getHeight() > 0 && at[1] + button.getHeight() <= preview[1]);
        }

        tapOnScreen(editor, editor.backButton);
        assertTrue(editor.isFinishing());
    }

    /** The system picker, opened by the last tap, answers with the uri; the editor resumes. */
    private void pickAnswers(ThemeEditorActivity editor, Uri picked) {
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        editorController.pause().resume();
        MainActivityTest.settle();
    }

    /** A video picked first moves the editor to its next step. */
    @Test
    public void videoPickedFirstMovesOn() {
        ThemeEditorActivity editor = openEditor();
        editor.findViewById(R.id.browse_button_video).performClick();
        pickAnswers(editor, Uri.parse("content://media/external/video/media/3"));
        assertEquals(2, editor.currentStep);
    }

    /**
     * Image, keys, font, save; Saved lists the theme and applying it selects it. The
     * wizard's buttons are tapped where they show on the screen.
     */
    @Test
    public void savedThemeIsListedAndAppliedWithItsBackground() throws Exception {
        ThemeEditorActivity editor = openEditor();
        Bitmap image = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(png.toByteArray()));

        tapOnScreen(editor, editor.browseButton);
        pickAnswers(editor, picked);
        assertEquals(2, editor.currentStep);
        assertGreen(editor.keyboardPreview.findViewById(R.id.wholeView).getBackground());

        // Keys: the third shape with a border, red fill; font: Pacifico, orange.
        tap(editor.buttonsChooser, R.id.shapes_layout, 5);
        tap(editor.buttonsChooser, R.id.color_layout_button, 2);
        tap(editor.buttonsChooser, R.id.button_stroke_colors, 3);
        // Each pick shows the spinner until the preview has redrawn its keys.
        assertEquals(View.GONE, editor.loadingProgress.getVisibility());
        tapOnScreen(editor, editor.nextButton);
        assertEquals(3, editor.currentStep);
        tap(editor.fontChooser, R.id.font_row2, 1);
        tap(editor.fontChooser, R.id.font_colors, 9);

        editor.findViewById(R.id.next).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivityTest.settle();
        assertTrue(editor.isFinishing());
        Intent relaunch = shadowOf(editor).getNextStartedActivity();
        String name = relaunch.getStringExtra("theme_name");

        File dir = new File(context.getFilesDir(), "customThemes/" + name);
        ThemeResourceFile saved;
        try (FileReader reader = new FileReader(new File(dir, "resources.json"))) {
            saved = new Gson().fromJson(reader, ThemeResourceFile.class);
        }
        assertEquals(Color.parseColor("#FF9800"), ((ColorThemeResource) saved.getMap().get("keyTextColor")).intValue());
        // Red fill at the fill bar's starting 10% (0x19) alpha.
        assertEquals(0x19F44336, ((ColorThemeResource) saved.getMap().get("color_key_bottom_layer")).intValue());
        assertEquals("Pacifico.ttf", ((StringThemeResource) saved.getMap().get("font")).value);
        assertTrue(new File(dir, "preview_img.jpg").length() > 0);

        // Back in the app as the editor relaunches it (which returns to Home once), Saved lists
        // the theme first among the themes; tapping it applies it.
        MainActivity main = MainActivityTest.launch(relaunch);
        main.getBottomNavigation().setSelectedItemId(R.id.bottom_nav_saved);
        MainActivityTest.settle();
        savedGrid(main).findViewHolderForAdapterPosition(2).itemView.performClick();
        MainActivityTest.settle();
        assertEquals(name, ThemeManager.getInstance(context).getCurrentTheme().packageName);

        // The keyboard service's view shows the picked image as its background.
        View keyboard = Robolectric.buildService(LatinIME.class).create().get().onCreateInputView();
        assertGreen(keyboard.findViewById(R.id.wholeView).getBackground());
    }

    /** A finger's tap at the middle of the view, through the window as the screen delivers it. */
    private static void tapOnScreen(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        MainActivityTest.settle();
    }

    private static void tap(View chooser, int rowId, int index) {
        ((ViewGroup) chooser.findViewById(rowId)).getChildAt(index).performClick();
        MainActivityTest.settle();
    }

    /** The picked image is green; saved as a jpg it comes back only nearly exact. */
    private static void assertGreen(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertTrue(Color.green(pixel) > 240 && Color.red(pixel) < 16);
    }
}
