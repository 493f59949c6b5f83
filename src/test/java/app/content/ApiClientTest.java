/*
 * Checks that the content API client, pointed at a local stub server through a system property,
 * fetches and parses the keyboard categories with their items and screens.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.privolor.data.KeyboardCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import config.ServerUrl;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        // Set before the service is created, so the client resolves its base URL to the stub
        // server; tearDown clears it so later tests are unaffected.
        System.setProperty(ServerUrl.PROPERTY, server.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerUrl.PROPERTY);
        server.stop();
    }

    @Test
    public void keyboardCategoriesComeFromTheServer() {
        List<KeyboardCategory> categories = ApiClient.createService(ApiClient.ContentApi.class)
                .getKeyboardCategories()
                .blockingGet();

        assertEquals(2, categories.size());
        assertEquals("Nature", categories.get(0).title);
        assertEquals("Neon", categories.get(1).title);
        // The image path comes back prefixed with the stub server URL.
        assertEquals(server.getUrl() + "images/theme_neon_night.png", categories.get(1).image);
        assertEquals("neon_night", categories.get(1).items.get(0).shortname);
        assertFalse(categories.get(1).items.get(0).screens.isEmpty());
    }
}
