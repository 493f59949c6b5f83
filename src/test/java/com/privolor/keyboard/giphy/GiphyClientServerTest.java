/*
 * Calls GiphyClient.searchGifs against a local stub server and checks the answer passed to its
 * callback. The callback appends each answer to a list, and the test idles the main looper until
 * one arrives or 15 s pass, then checks the ids, their order and an image URL.
 */
package com.privolor.keyboard.giphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import config.ServerUrl;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GiphyClientServerTest {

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
    public void searchAnswersWithTheMatchingServerGifs() throws Exception {
        final List<List<GiphyModel.GifElement>> answers = new ArrayList<>();
        GiphyClient client = new GiphyClient(RuntimeEnvironment.getApplication(), answers::add);

        client.searchGifs("happy");
        long end = System.currentTimeMillis() + 15000;
        // Idling the main looper lets the response posted back from Volley reach the callback.
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        // Exactly one answer, so the search called back once.
        assertEquals(1, answers.size());
        List<GiphyModel.GifElement> gifs = answers.get(0);
        assertNotNull("request failed", gifs);
        // Two server GIFs match happy, with dog_happy first.
        assertEquals(2, gifs.size());
        assertEquals("dog_happy", gifs.get(0).getId());
        assertEquals("party_time", gifs.get(1).getId());
        // The fixed-width downsampled image URL is built on the stub server's base URL.
        assertEquals(server.getUrl() + "gifs/dog_happy.gif",
                gifs.get(0).getImages().getFixedWidthDownsampled().getUrl());
    }
}
