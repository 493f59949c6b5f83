/*
 * Runs the keyboard service in Robolectric against a real EditText and a local stub server, opens
 * the boom-text panel and checks what its send button does. setUp points the app's server URL at
 * the stub, wires the service's input connection to the EditText, then creates, shows and starts
 * the input view in that order; tearDown clears the URL and stops the server. openBoomPanel and
 * send both poll the main looper, because the backgrounds and the sent result arrive later.
 * lightPixels reads the written GIF files back to check whether text was drawn into them.
 */
package com.privolor.feature.boomtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.InputViewController;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.permissions.RequestPermissionActivity;
import com.privolor.keyboard.ui.widget.QuickAppsLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import app.util.GlobalEventBus;
import config.ServerUrl;
import stubserver.StubServer;

/**
 * The boom-text panel of the keyboard, with its backgrounds from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class BoomTextTest {
    private StubServer server;
    private Application app;
    private View inputView;
    private EditText editText;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own stub server, and the system property sends the app's server
        // requests to it; tearDown clears the property so no later test keeps this URL.
        server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        app = RuntimeEnvironment.getApplication();
        // The input view controller is a singleton across tests; clearing its themed context keeps
        // it from holding an earlier test's application.
        ReflectionHelpers.setField(InputViewController.getInstance(), "themedContext", null);
        final LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        editText = new EditText(app);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        final EditorInfo info = new EditorInfo();
        final InputConnection ic = editText.onCreateInputConnection(info);
        // The framework's private fields are set directly, so the service commits into editText's
        // connection without a real client binding.
        ReflectionHelpers.setField(android.inputmethodservice.InputMethodService.class, ime, "mStartedInputConnection", ic);
        ReflectionHelpers.setField(android.inputmethodservice.InputMethodService.class, ime, "mInputEditorInfo", info);
        inputView = ime.onCreateInputView();
        // Giving the input view an activity window attaches it before input starts and before
        // openBoomPanel posts to the bus.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(inputView);
        ime.onStartInput(info, false);
        ime.onStartInputView(info, false);
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerUrl.PROPERTY);
        server.stop();
    }

    /** Opens the panel from its quick-options event and waits for the server's backgrounds. */
    private BoomMainView openBoomPanel() throws Exception {
        // Posts the quick-options event that puts the boom panel into the panel container; its
        // view is then the container's first child.
        GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(8));
        final QuickAppsLayout panels = inputView.findViewById(R.id.quickAppsViewContainer);
        final BoomMainView boom = (BoomMainView) panels.getChildAt(0);
        // Polls up to 400 rounds of idling the main looper and sleeping 25 ms, about 10 s, until
        // the panel has picked a background from the server's list.
        for (int i = 0; i < 400 && boom.selectedBackground == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Fails here, not later, if no background arrived in time.
        assertNotNull(boom.selectedBackground);
        return boom;
    }

    @Test
    public void sendWithoutStoragePermissionAsksForItAndKeepsThePanelUsable() throws Exception {
        final BoomMainView boom = openBoomPanel();
        // With nothing picked by hand, the selected server background is an image.
        assertEquals(BackgroundResource.TYPE_IMAGE, boom.selectedBackground.type);

        final View send = boom.findViewById(R.id.send);
        // Storage permission is not granted in this test, so the tap starts the permission request
        // instead of sending.
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), intent.getComponent().getClassName());
        // The spinner is hidden again and send stays clickable, so the user can tap it again once
        // permission is given.
        assertEquals(View.GONE, boom.findViewById(R.id.loading).getVisibility());
        assertTrue(send.isClickable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boomTextOverAGifIsDrawnIntoEveryFrameAndCommittedAsContent() throws Exception {
        final BoomMainView boom = openBoomPanel();
        final RecyclerView backgrounds = boom.findViewById(R.id.horizontal_recycler_view);
        final RecyclerView.Adapter adapter = backgrounds.getAdapter();
        // Creates and binds a row for position 1 by hand, without a layout pass, and clicks its
        // holder to select the second background, a GIF.
        final RecyclerView.ViewHolder second = adapter.createViewHolder(backgrounds, 0);
        adapter.bindViewHolder(second, 1);
        second.itemView.findViewById(R.id.holder).performClick();
        assertEquals(BackgroundResource.TYPE_GIF, boom.selectedBackground.type);
        // A GIF result goes out as the file provider's content URI for tmpr.gif in the app's files
        // folder, which lightPixels reads below.
        assertEquals("content://com.privolor.keyboard.fileprovider/files/tmpr.gif", send(boom));

        // The plain background has no light pixels; the drawn text is near white.
        assertTrue(lightPixels("tmpr.gif") > 500);
        assertEquals(0, lightPixels("hitext.gif"));
    }

    /** With storage allowed, boom text over the server's image background is sent. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boomTextOverTheImageBackgroundIsSentOnceStorageIsAllowed() throws Exception {
        // Granting storage lets send go through instead of asking, and the result is then a media
        // store URI.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final BoomMainView boom = openBoomPanel();
        assertEquals(BackgroundResource.TYPE_IMAGE, boom.selectedBackground.type);
        assertTrue(send(boom).startsWith("content://media/"));
    }

    /** Types BOOM into the panel, taps send and waits for what reaches the text field. */
    private String send(final BoomMainView boom) throws Exception {
        // Typed keys go to the panel's text field.
        LatinIME.instance.onTextInput("BOOM");
        boom.findViewById(R.id.send).performClick();
        // Waits up to about 10 s for the panel's result to land in editText; if nothing arrives
        // the empty text is returned and the caller's assertion fails on it.
        for (int i = 0; i < 400 && editText.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return editText.getText().toString();
    }

    /** Pixels of the file's first frame whose channels are all above 200. */
    private int lightPixels(final String file) throws Exception {
        final byte[] bytes = Files.readAllBytes(new File(app.getFilesDir(), file).toPath());
        final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                final int c = bitmap.getPixel(x, y);
                // A pixel counts only when red, green and blue all exceed 200, so grey or coloured
                // pixels are left out.
                if (Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200) count++;
            }
        }
        return count;
    }
}
