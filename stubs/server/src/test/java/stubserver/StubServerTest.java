/*
 * Starts one stub server for the whole class, then checks each endpoint's JSON by pulling quoted
 * values out with regular expressions instead of parsing it, and checks zip and file downloads by
 * status, length and entry names.
 */
package stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Requests to each endpoint of the stub server against the data in stubs/server/data.
 */
public class StubServerTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StubServer().start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void catalogueIsOrderedAndFiltered() throws IOException {
        assertEquals(List.of("forest_leaf", "neon_pink", "neon_night", "ocean_calm"),
                values("shortname", text("api/new?local=x&v=310&page=0&size=1000&dev=0")));
        assertEquals(List.of("ocean_calm", "neon_night", "neon_pink", "forest_leaf"),
                values("shortname", text("api/top")));
        assertEquals(List.of("neon_pink", "forest_leaf"), values("shortname", text("api/top?page=1&size=2")));
        assertEquals(List.of("neon_pink"), values("shortname", text("api/getsimilar.php?t=neon_night")));
        assertEquals(List.of("Nature", "Neon"), categoryTitles(text("api/categories/keyboards")));
        assertEquals(List.of("sunset_sky", "neon_waves"), values("shortname", text("api/wallpapers/new?page=0&size=1000")));
        String wallpapers = text("api/wallpapers/top");
        assertEquals(List.of("neon_waves", "sunset_sky"), values("shortname", wallpapers));
        assertTrue(wallpapers.contains("\"preview\":\"" + server.getUrl() + "images/wp_neon_waves.png\""));
        assertTrue(wallpapers.contains("\"resource_img\":\"" + server.getUrl() + "images/wp_sunset_sky.png\""));
    }

    @Test
    public void configComesFromData() throws IOException {
        String config = text("api/config?local=ocean_calm");
        String recommended = config.substring(config.indexOf("\"recommended\""), config.indexOf("\"livewallpapers\""));
        assertEquals(List.of("neon_night", "neon_pink", "forest_leaf"), values("shortname", recommended));
        assertTrue(config.contains("\"cdn\":\"" + server.getUrl() + "\""));
        assertTrue(config.contains("\"res_cdn\":\"" + server.getUrl() + "\""));
        assertTrue(config.contains("\"premium_app\":{\"shortname\":\"ocean_calm\",\"preview\":\"theme_ocean_calm.png\"}"));
        assertTrue(config.contains("\"categs\":[\"Nature\",\"Neon\"]"));
        assertTrue(config.contains("\"paired_livewallpaper\":\"neon_waves\""));
        assertTrue(text("api/configs").contains("\"cdn.lw_community\":\"" + server.getUrl() + "\""));
    }

    @Test
    public void gifApiAppliesLimitAndQuery() throws IOException {
        assertEquals(List.of("cat_wave", "dog_happy"), values("id", text("v1/gifs/trending?&limit=2")));
        assertEquals(List.of("dog_happy", "party_time"), values("id", text("v1/gifs/search?q=happy&&limit=35")));
        assertEquals(List.of("cat_wave"), values("id", text("v1/stickers/search?q=hello+cat&&limit=35")));
        String gif = values("url", text("v1/gifs/search?q=party&&limit=35")).get(0);
        assertEquals(server.getUrl() + "gifs/party_time.gif", gif);
        assertArrayEquals("GIF89a".getBytes(StandardCharsets.US_ASCII), java.util.Arrays.copyOf(get(gif).body, 6));
    }

    @Test
    public void packagesAreZippedFromFolders() throws IOException {
        String theme = "com.privolor.keyboard.theme.neon_night";
        Response zip = get(server.getUrl() + "res/" + theme + ".zip");
        assertEquals(200, zip.status);
        assertEquals(zip.body.length, zip.length);
        List<String> names = entries(zip.body);
        assertTrue(names.contains(theme + "/resources.json"));
        assertTrue(names.contains(theme + "/preview_img.png"));
        assertTrue(names.stream().allMatch(name -> name.startsWith(theme + "/")));

        assertTrue(entries(get(server.getUrl() + "res/com.privolor.livewallpaper.neon_waves.zip").body)
                .contains("com.privolor.livewallpaper.neon_waves/config.json"));
        String vfx = text("api/res/vfx");
        assertEquals(List.of("vfx/sparkle.zip"), values("vfx_res", vfx));
        assertTrue(entries(get(server.getUrl() + "vfx/sparkle.zip").body).contains("sparkle/vfxconfig.json"));
        assertEquals(404, get(server.getUrl() + "res/com.privolor.keyboard.theme.missing.zip").status);
    }

    @Test
    public void boomTextsAndImages() throws IOException {
        String boomTexts = text("api/boomtexts");
        assertEquals(List.of("png", "gif"), values("type", boomTexts));
        String thumb = values("thumb", boomTexts).get(0);
        assertEquals(server.getUrl() + "images/boom_stripes_thumb.png", thumb);
        assertEquals(200, get(thumb).status);
        assertEquals(200, get(server.getUrl() + "images/theme_neon_night.png").status);
        // A path that climbs out of the images folder must give 404.
        assertEquals(404, get(server.getUrl() + "images/../config.properties").status);
    }

    private static List<String> categoryTitles(String categories) {
        // A category starts with its title and image; the items inside start with other keys.
        List<String> titles = new ArrayList<>();
        Matcher m = Pattern.compile("\\{\"title\":\"([^\"]*)\",\"image\"").matcher(categories);
        while (m.find()) {
            titles.add(m.group(1));
        }
        return titles;
    }

    /**
     * Collects the quoted string values of the key in first-seen order, keeping only the first of
     * any duplicates; values that are not quoted strings, or that contain a quote, are not
     * matched.
     */
    private static List<String> values(String key, String json) {
        List<String> values = new ArrayList<>();
        Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
        while (m.find()) {
            if (!values.contains(m.group(1))) {
                values.add(m.group(1));
            }
        }
        return values;
    }

    private static List<String> entries(byte[] zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        assertFalse(names.isEmpty());
        return names;
    }

    private static String text(String path) throws IOException {
        Response response = get(server.getUrl() + path);
        assertEquals(200, response.status);
        return new String(response.body, StandardCharsets.UTF_8);
    }

    private static Response get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Response response = new Response();
        response.status = connection.getResponseCode();
        response.length = connection.getContentLengthLong();
        // For error statuses the body comes from the error stream, which may be null, so the body
        // is then left empty.
        try (InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            response.body = in == null ? new byte[0] : in.readAllBytes();
        }
        return response;
    }

    private static class Response {
        int status;
        long length;
        byte[] body;
    }
}
