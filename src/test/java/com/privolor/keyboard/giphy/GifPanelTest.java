/*
 * Drives the keyboard service in Robolectric against a local stub server and checks its GIF panel:
 * the trending list, tag search, tapping a GIF, sending it as content, the recents list and
 * Volley's download threads. setUp creates the service and EditText once per test, while start
 * wires the service to the EditText and builds, shows and starts a new input view, so a test can
 * call it twice to reopen the keyboard. Results come back through Volley, so awaitGifs and the
 * content wait idle the main looper and sleep between checks.
 */
package com.privolor.keyboard.giphy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.InputViewController;
import com.privolor.keyboard.inputmethod.latin.LatinIME;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import config.ServerUrl;
import stubserver.StubServer;

/**
 * The GIF panel of the keyboard, filled from the stub server's GIF API.
 */
@RunWith(RobolectricTestRunner.class)
public class GifPanelTest {
    private StubServer server;
    private Application app;
    private LatinIME ime;
    private EditText editText;
    private View inputView;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        // The system property sends the app's server requests to this test's stub server; tearDown
        // clears it.
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
        app = RuntimeEnvironment.getApplication();
        // Clears the singleton's themed context left from an earlier test's application before the
        // service is created.
        ReflectionHelpers.setField(InputViewController.getInstance(), "themedContext", null);
        ime = Robolectric.buildService(LatinIME.class).create().get();
        editText = new EditText(app);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /** Starts the keyboard on the editor and shows its input view in a window. */
    private void start() {
        final EditorInfo info = new EditorInfo();
        final InputConnection ic = editText.onCreateInputConnection(info);
        // The framework's private fields are set directly, so the service's input goes to
        // editText's connection without a bound client.
        ReflectionHelpers.setField(android.inputmethodservice.InputMethodService.class, ime, "mStartedInputConnection", ic);
        ReflectionHelpers.setField(android.inputmethodservice.InputMethodService.class, ime, "mInputEditorInfo", info);
        inputView = ime.onCreateInputView();
        // The panels listen on the bus while attached, so the input view is shown in a window.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(inputView);
        ime.onStartInput(info, false);
        ime.onStartInputView(info, false);
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerUrl.PROPERTY);
        server.stop();
    }

    private GiphyRecyclerView gifs() {
        // Looked up again on each call, since start replaces inputView.
        return inputView.findViewById(R.id.giphy_recycler);
    }

    /** Runs the main looper until the panel shows {@code count} GIFs (Volley answers on its own threads). */
    private int awaitGifs(final int count) throws InterruptedException {
        // Up to 400 rounds of idling and 25 ms sleeps, about 10 s; the looper is idled before each
        // check so delivered responses reach the adapter.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (gifs() != null && gifs().getAdapter() != null && gifs().getAdapter().getItemCount() == count) {
                break;
            }
            Thread.sleep(25);
        }
        // Returns the count it reached even on timeout, so the caller's assertEquals shows the
        // actual number.
        return gifs().getAdapter().getItemCount();
    }

    @Test
    public void panelShowsTrendingGifsAndTagSearchNarrowsThem() throws Exception {
        start();
        InputViewController.getInstance().showEmojiPanel();
        // The stub server's trending list holds three GIFs; the party tag narrows it to one.
        assertEquals(3, awaitGifs(3));
        inputView.findViewWithTag("party").performClick();
        assertEquals(1, awaitGifs(1));
    }

    @Test
    public void tappingAGifCommitsItsUrl() throws Exception {
        start();
        tapFirstGif();
        // With no content listener on editText, the GIF goes in as the text of its URL.
        assertEquals(server.getUrl() + "gifs/cat_wave.gif", editText.getText().toString());
    }

    private void tapFirstGif() throws Exception {
        InputViewController.getInstance().showEmojiPanel();
        awaitGifs(3);
        final GiphyAdapter adapter = (GiphyAdapter) gifs().getAdapter();
        // Creates and binds the row for position 0 by hand, without a layout pass, and clicks it
        // as a tap would.
        final RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(gifs(), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
    }

    @Test
    public void aGifSentToAnEditorTakingGifsGoesAsContentAndIntoRecents() throws Exception {
        // FileProvider keeps each authority's roots in a static cache, made under an earlier
        // test's temporary folders.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // An array so the listener lambda can store the URI it is given.
        final Uri[] received = new Uri[1];
        // Accepting image/gif lets the keyboard send the GIF as content; returning null tells the
        // editor all of it was consumed.
        editText.setOnReceiveContentListener(new String[]{"image/gif"}, (view, payload) -> {
            received[0] = payload.getClip().getItemAt(0).getUri();
            return null;
        });
        start();
        tapFirstGif();
        // Waits up to about 10 s for the content to arrive.
        for (int i = 0; i < 400 && received[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("content://com.privolor.keyboard.fileprovider", received[0].toString().substring(0, 44));

        // The next keyboard lists it under recents.
        start();
        InputViewController.getInstance().showEmojiPanel();
        awaitGifs(3);
        inputView.findViewWithTag("recents").performClick();
        assertEquals(1, awaitGifs(1));
        assertEquals("spinner hidden over the recents", View.GONE,
                inputView.findViewById(R.id.progress_recyclerview).getVisibility());
    }

    /** GIFs sent one after another download through the same queue: no new threads for each. */
    @Test
    public void gifsSentOneAfterAnotherShareTheDownloadThreads() throws Exception {
        // The listener takes GIF content, so each tap downloads the file instead of committing a
        // URL.
        editText.setOnReceiveContentListener(new String[]{"image/gif"}, (view, payload) -> null);
        start();
        tapFirstGif();
        // Counts live Volley NetworkDispatcher threads after the first send; a second request
        // queue would start more of them.
        final long dispatchers = volleyDispatchers();
        tapFirstGif();
        assertEquals(dispatchers, volleyDispatchers());
    }

    private static long volleyDispatchers() {
        // getAllStackTraces covers every live thread; only NetworkDispatcher instances are
        // counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
