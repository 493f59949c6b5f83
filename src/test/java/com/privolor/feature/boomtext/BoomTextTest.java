package com.privolor.feature.boomtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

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
import org.robolectric.util.ReflectionHelpers;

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

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setField(InputViewController.getInstance(), "themedContext", null);
        final LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        final EditText editText = new EditText(app);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        final EditorInfo info = new EditorInfo();
        final InputConnection ic = editText.onCreateInputConnection(info);
        ReflectionHelpers.setField(android.inputmethodservice.InputMethodService.class, ime, "mStartedInputConnection", ic);
        ReflectionHelpers.setField(android.inputmethodservice.InputMethodService.class, ime, "mInputEditorInfo", info);
        inputView = ime.onCreateInputView();
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(inputView);
        ime.onStartInput(info, false);
        ime.onStartInputView(info, false);
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerUrl.PROPERTY);
        server.stop();
    }

    @Test
    public void sendWithoutStoragePermissionAsksForItAndKeepsThePanelUsable() throws Exception {
        GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(8));
        final QuickAppsLayout panels = inputView.findViewById(R.id.quickAppsViewContainer);
        final BoomMainView boom = (BoomMainView) panels.getChildAt(0);
        for (int i = 0; i < 400 && boom.selectedBackground == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull(boom.selectedBackground);
        assertEquals(BackgroundResource.TYPE_IMAGE, boom.selectedBackground.type);

        final View send = boom.findViewById(R.id.send);
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(View.GONE, boom.findViewById(R.id.loading).getVisibility());
        assertTrue(send.isClickable());
    }
}
