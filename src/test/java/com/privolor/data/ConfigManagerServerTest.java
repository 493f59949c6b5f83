/*
 * Tests ConfigManager.getResponse against the stub server and against a socket that never answers.
 * Callbacks fill a result holder while the test idles the main looper and sleeps, because delivery
 * reaches the main thread. The first test checks the parsed config and what it stores: the saved
 * premium app and the CDN URL. The second counts HTTP errors and records whether each one arrives
 * on the main thread.
 */
package com.privolor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import config.ServerUrl;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerServerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerUrl.PROPERTY);
        server.stop();
    }

    @Test
    public void configFromTheServerIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array that the anonymous callback can fill; a null after the wait means no
        // answer came.
        final ConfigResponse[] result = new ConfigResponse[1];

        ConfigManager.getResponse(context, new ConfigManager.Callback() {
            @Override
            public void onSuccess(ConfigResponse configResponse) {
                result[0] = configResponse;
            }

            @Override
            public void onHttpError() {
                fail("http error");
            }

            @Override
            public void onDataError() {
                fail("data error");
            }
        });
        long end = System.currentTimeMillis() + 15000;
        // Up to 15 s of real time, idling the main looper so callbacks posted to it run.
        while (result[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertNotNull("no config answer", result[0]);
        // application and the recommended list come from the served config.
        assertEquals("neon_night", result[0].application.shortname);
        assertEquals("ocean_calm", result[0].recommended[0].shortname);
        // The saved premium app equals the first recommended entry, so the answer is stored as
        // well as returned.
        assertEquals("ocean_calm", ConfigManager.getSavedPremiumApp(context).shortname);
        // The CDN URL stored from the config equals the stub server's own URL.
        assertEquals(server.getUrl(), ServerUrl.getCdnUrl(context));
    }

    /** A server that takes the request and never answers: after 8 s one HTTP error, on the main thread. */
    @Test
    public void silentServerGivesOneHttpErrorOnTheMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<Boolean> errorsOnMainThread = new ArrayList<>();
        // Port 0 binds any free port; connections wait in the backlog with no reply, and
        // try-with-resources closes the socket after the wait.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Overrides the URL set in setUp; tearDown still clears it.
            System.setProperty(ServerUrl.PROPERTY, "http://localhost:" + silent.getLocalPort() + "/");
            ConfigManager.getResponse(context, new ConfigManager.Callback() {
                @Override
                public void onSuccess(ConfigResponse configResponse) {
                    fail("answer from a silent server");
                }

                @Override
                public void onHttpError() {
                    errorsOnMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                }

                @Override
                public void onDataError() {
                    fail("data error");
                }
            });
            long end = System.currentTimeMillis() + 12000;
            // Waits the full 12 s even after an error, longer than the 8 s limit, so a second
            // error would be seen too.
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        }
        // Exactly one error, delivered on the main thread.
        assertEquals(Collections.singletonList(true), errorsOnMainThread);
    }
}
