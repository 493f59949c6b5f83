/*
 * Fetches the stub server's /api/top list through VolleyManager and parses it as the theme lists
 * do, with json-simple and ReadTopNewJson.generateList. It then checks the order, the fields and
 * the lookups the ReadTopNewJson singleton keeps. setUp and tearDown give each test its own server
 * and clear the URL property.
 */
package com.privolor.WebReadPack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.privolor.data.AppAttrib;
import com.privolor.data.PackageName;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.settings.ThemeManager;
import config.ServerUrl;
import network.volley.VolleyManager;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReadTopNewJsonServerTest {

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

    /** The top list fetched and parsed as the theme lists do it (NetworkAppList's Volley branch). */
    @Test
    public void topListFromTheServerIsOrderedByPopularity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The URL is the base URL, the /api/top path and the query that ThemeManager builds.
        String url = ServerUrl.getBaseUrl() + "/api/top" + ThemeManager.getInstance(context).buildThemeQueryParams();
        // Receives the parsed list, a parse exception or the Volley error; any of them ends the
        // wait below.
        final Object[] result = new Object[1];

        VolleyManager.requestString(url, context,
                response -> {
                    try {
                        JSONArray array = (JSONArray) new JSONParser().parse(response);
                        result[0] = ReadTopNewJson.GetInstance().generateList(array, ReadTopNewJson.Source.TOP);
                    } catch (Exception e) {
                        result[0] = e;
                    }
                },
                error -> result[0] = error,
                "/api/top");
        long end = System.currentTimeMillis() + 15000;
        // Polls for up to 15 s of real time, idling the main looper each round so a response
        // posted to the main thread gets delivered.
        while (result[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertNotNull("no answer", result[0]);
        List<AppAttrib> top = ReadTopNewJson.GetInstance().topTheme;
        // The returned list is the same object stored as topTheme.
        assertSame(result[0], top);
        // Ordered by popularity: ocean_calm with 95 comes first, then neon_night, with forest_leaf
        // last of the four.
        assertEquals(4, top.size());
        assertEquals("ocean_calm", top.get(0).shortname);
        assertEquals("neon_night", top.get(1).shortname);
        assertEquals("forest_leaf", top.get(3).shortname);
        assertEquals(95f, top.get(0).popularity, 0.001f);
        // getNextApp returns the entry that follows in the list.
        assertSame(top.get(1), ReadTopNewJson.GetInstance().getNextApp(top.get(0)));
        // Looked up by full package name; resource and paired_livewallpaper come straight from the
        // served entry.
        AppAttrib neon = ReadTopNewJson.getThemeAllSources(PackageName.from("com.privolor.keyboard.theme.neon_night"));
        assertEquals("res/com.privolor.keyboard.theme.neon_night.zip", neon.resource);
        assertEquals("neon_waves", neon.paired_livewallpaper);
    }
}
