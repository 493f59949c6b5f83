package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The answers of the stub server, computed from the data folder on every call:
 * themes/NAME/theme.properties (+ package/), wallpapers/NAME/wallpaper.properties (+ package/),
 * vfx/NAME/vfx.properties (+ package/), gifs/*.properties, boomtexts/*.properties,
 * config.properties, and the files in images/, gifs/ and videos/.
 * <p>
 * {@code root} is the server address the client used, ending in "/". A property value that starts
 * with "/" is answered as an absolute URL on that address.
 */
final class Catalog {

    static final String THEME_PACKAGE_PREFIX = "com.privolor.keyboard.theme.";

    private final Path dataDir;

    Catalog(Path dataDir) {
        this.dataDir = dataDir;
    }

    Path getDataDir() {
        return dataDir;
    }

    // ---- theme and wallpaper catalogue ----

    /** Themes in folder-name order. */
    List<Map<String, Object>> themes(String root) throws IOException {
        return entries("themes", "theme.properties", root);
    }

    /** Wallpapers in folder-name order, image names as written (as the config gives them). */
    List<Map<String, Object>> wallpapers(String root) throws IOException {
        return entries("wallpapers", "wallpaper.properties", root);
    }

    /**
     * Wallpapers for the wallpaper lists: preview, cover and icon as absolute URLs, since the
     * wallpaper grid loads preview as is.
     */
    List<Map<String, Object>> wallpaperList(String root) throws IOException {
        List<Map<String, Object>> wallpapers = wallpapers(root);
        for (Map<String, Object> wallpaper : wallpapers) {
            for (String key : new String[]{"preview", "cover", "icon"}) {
                if (wallpaper.containsKey(key)) {
                    wallpaper.put(key, absolute(root, "images/", text(wallpaper, key)));
                }
            }
        }
        return wallpapers;
    }

    /**
     * Themes for the keyboard list (most popular first), each with preview_thumb (its preview as
     * an absolute URL) and wallpaper: its paired wallpaper from {@link #wallpaperList}, with
     * preview_thumb too, when it has one.
     */
    List<Map<String, Object>> keyboards(String root) throws IOException {
        List<Map<String, Object>> wallpapers = wallpaperList(root);
        List<Map<String, Object>> themes = top(themes(root));
        for (Map<String, Object> theme : themes) {
            theme.put("preview_thumb", absolute(root, "images/", text(theme, "preview")));
            Map<String, Object> wallpaper = find(wallpapers, text(theme, "paired_livewallpaper"));
            if (wallpaper != null) {
                wallpaper.put("preview_thumb", text(wallpaper, "preview"));
                theme.put("wallpaper", wallpaper);
            }
        }
        return themes;
    }

    /** Newest first (by date), then by shortname. */
    static List<Map<String, Object>> newest(List<Map<String, Object>> items) {
        List<Map<String, Object>> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparing((Map<String, Object> m) -> text(m, "date")).reversed()
                .thenComparing(m -> text(m, "shortname")));
        return sorted;
    }

    /** Most popular first, then by shortname. */
    static List<Map<String, Object>> top(List<Map<String, Object>> items) {
        List<Map<String, Object>> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparingDouble((Map<String, Object> m) -> number(m, "popularity")).reversed()
                .thenComparing(m -> text(m, "shortname")));
        return sorted;
    }

    /** Page {@code page} of {@code size} items; a size below 1 means all. */
    static List<Map<String, Object>> page(List<Map<String, Object>> items, int page, int size) {
        if (size < 1) {
            return items;
        }
        int from = Math.min(items.size(), Math.max(0, page) * size);
        int to = Math.min(items.size(), from + size);
        return new ArrayList<>(items.subList(from, to));
    }

    /** The other themes of the same category as {@code shortname}, most popular first. */
    List<Map<String, Object>> similar(String root, String shortname) throws IOException {
        List<Map<String, Object>> themes = themes(root);
        String categ = null;
        for (Map<String, Object> theme : themes) {
            if (text(theme, "shortname").equals(shortname)) {
                categ = text(theme, "categ");
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> theme : top(themes)) {
            if (categ != null && categ.equals(text(theme, "categ")) && !text(theme, "shortname").equals(shortname)) {
                result.add(theme);
            }
        }
        return result;
    }

    /**
     * Categories by name: {title, image, items}; items most popular first, image is the first
     * item's preview.
     */
    List<Map<String, Object>> categories(String root, boolean wallpapers) throws IOException {
        Map<String, List<Map<String, Object>>> byTitle = new TreeMap<>();
        for (Map<String, Object> item : top(wallpapers ? wallpaperList(root) : themes(root))) {
            byTitle.computeIfAbsent(text(item, "categ"), k -> new ArrayList<>()).add(item);
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> entry : byTitle.entrySet()) {
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("title", entry.getKey());
            category.put("image", absolute(root, "images/", text(entry.getValue().get(0), "preview")));
            category.put("items", entry.getValue());
            result.add(category);
        }
        return result;
    }

    // ---- config ----

    /**
     * The config answer. Themes whose package's last segment is in {@code local} (installed on the
     * device) are left out of recommended.
     */
    Map<String, Object> config(String root, Set<String> local) throws IOException {
        Properties props = load(dataDir.resolve("config.properties"));
        List<Map<String, Object>> themes = top(themes(root));
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("application", find(themes, props.getProperty("application")));
        List<Map<String, Object>> recommended = new ArrayList<>();
        Set<String> categs = new LinkedHashSet<>();
        for (Map<String, Object> theme : themes) {
            String pkg = text(theme, "packageName");
            if (!local.contains(pkg.substring(pkg.lastIndexOf('.') + 1))) {
                recommended.add(theme);
            }
            categs.add(text(theme, "categ"));
        }
        config.put("recommended", recommended);
        config.put("livewallpapers", top(wallpapers(root)));
        config.put("categs", new ArrayList<>(categs));
        Map<String, Object> premium = find(themes, props.getProperty("premium_app"));
        if (premium != null) {
            Map<String, Object> premiumApp = new LinkedHashMap<>();
            premiumApp.put("shortname", premium.get("shortname"));
            premiumApp.put("preview", premium.get("preview"));
            config.put("premium_app", premiumApp);
        }
        config.put("cdn", root);
        config.put("res_cdn", root);
        List<Map<String, Object>> shop = new ArrayList<>();
        for (String[] item : split(props.getProperty("shop"))) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("sku", item[0]);
            entry.put("label", item[1]);
            entry.put("no_ads", Integer.parseInt(item[2]));
            shop.add(entry);
        }
        config.put("shop", shop);
        List<Map<String, Object>> adRatios = new ArrayList<>();
        for (String[] item : split(props.getProperty("adRatios"))) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("provider", item[0]);
            entry.put("chance", Integer.parseInt(item[1]));
            adRatios.add(entry);
        }
        config.put("adRatios", adRatios);
        config.put("waveNatives", new ArrayList<>());
        for (String key : new String[]{"gift_wallpaper_shortname", "defaultIconHome", "initialReward"}) {
            if (props.getProperty(key) != null) {
                config.put(key, props.getProperty(key));
            }
        }
        return config;
    }

    // ---- boom texts, VFX, GIFs ----

    /** Boom-text backgrounds {image, type, thumb} in file-name order. */
    List<Map<String, Object>> boomTexts(String root) throws IOException {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Path file : list(dataDir.resolve("boomtexts"), ".properties")) {
            result.add(toMap(load(file), root));
        }
        return result;
    }

    /** VFX entries {title, vfx_icon, vfx_res, premium}; vfx_res is "vfx/TITLE.zip". */
    List<Map<String, Object>> vfx(String root) throws IOException {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Path dir : list(dataDir.resolve("vfx"), "")) {
            Map<String, Object> entry = toMap(load(dir.resolve("vfx.properties")), root);
            entry.put("vfx_res", "vfx/" + entry.get("title") + ".zip");
            result.add(entry);
        }
        return result;
    }

    /**
     * The GIF API answer: {data, meta, pagination}. Trending order; a query keeps the GIFs whose
     * title or tags contain every word of it. At most {@code limit} items (all if below 1).
     */
    Map<String, Object> gifs(String root, String query, int limit) throws IOException {
        List<Properties> gifs = new ArrayList<>();
        for (Path file : list(dataDir.resolve("gifs"), ".properties")) {
            gifs.add(load(file));
        }
        gifs.sort(Comparator.comparingInt(p -> Integer.parseInt(p.getProperty("trending"))));
        String[] words = query == null ? new String[0] : query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<Map<String, Object>> data = new ArrayList<>();
        for (Properties gif : gifs) {
            String text = (gif.getProperty("title") + " " + gif.getProperty("tags").replace(',', ' ')).toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : words) {
                matches &= text.contains(word);
            }
            if (matches && (limit < 1 || data.size() < limit)) {
                data.add(gifElement(root, gif));
            }
        }
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("status", 200);
        meta.put("msg", "OK");
        meta.put("response_id", "stub");
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("count", data.size());
        pagination.put("offset", 0);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", data);
        answer.put("pagination", pagination);
        answer.put("meta", meta);
        return answer;
    }

    private Map<String, Object> gifElement(String root, Properties gif) throws IOException {
        String id = gif.getProperty("id");
        String url = root + "gifs/" + gif.getProperty("file");
        String size = String.valueOf(Files.size(dataDir.resolve("gifs").resolve(gif.getProperty("file"))));
        Map<String, Object> image = new LinkedHashMap<>();
        image.put("url", url);
        image.put("width", gif.getProperty("width"));
        image.put("height", gif.getProperty("height"));
        image.put("size", size);
        Map<String, Object> images = new LinkedHashMap<>();
        images.put("fixed_width_downsampled", image);
        images.put("fixed_width", image);
        images.put("original", image);
        Map<String, Object> element = new LinkedHashMap<>();
        element.put("type", "gif");
        element.put("id", id);
        element.put("slug", id);
        element.put("title", gif.getProperty("title"));
        element.put("url", url);
        element.put("embed_url", url);
        element.put("rating", "g");
        element.put("is_indexable", 0);
        element.put("trending_datetime", "");
        element.put("images", images);
        return element;
    }

    // ---- files and packages ----

    /** A file of images/, gifs/ or videos/, or null when there is none (or the name leaves the folder). */
    Path file(String folder, String name) {
        Path dir = dataDir.resolve(folder).normalize();
        Path file = dir.resolve(name).normalize();
        return file.startsWith(dir) && Files.isRegularFile(file) ? file : null;
    }

    /**
     * The zip of the theme or wallpaper with this package name, its files under a top folder named
     * after the package; null when there is none.
     */
    byte[] packageZip(String packageName) throws IOException {
        for (String[] kind : new String[][]{{"themes", "theme.properties"}, {"wallpapers", "wallpaper.properties"}}) {
            for (Path dir : list(dataDir.resolve(kind[0]), "")) {
                Properties props = load(dir.resolve(kind[1]));
                if (packageName.equals(packageName(props)) && Files.isDirectory(dir.resolve("package"))) {
                    return zip(dir.resolve("package"), packageName);
                }
            }
        }
        return null;
    }

    /** The zip of a VFX package, its files under a top folder named after its title. */
    byte[] vfxZip(String title) throws IOException {
        for (Path dir : list(dataDir.resolve("vfx"), "")) {
            if (title.equals(load(dir.resolve("vfx.properties")).getProperty("title"))) {
                return zip(dir.resolve("package"), title);
            }
        }
        return null;
    }

    static byte[] zip(Path folder, String top) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes);
             Stream<Path> walk = Files.walk(folder)) {
            for (Path path : walk.sorted().collect(Collectors.toList())) {
                String relative = folder.relativize(path).toString().replace('\\', '/');
                String name = top + "/" + relative;
                if (Files.isDirectory(path)) {
                    zip.putNextEntry(new ZipEntry(relative.isEmpty() ? top + "/" : name + "/"));
                } else {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(path));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    // ---- helpers ----

    private List<Map<String, Object>> entries(String folder, String fileName, String root) throws IOException {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Path dir : list(dataDir.resolve(folder), "")) {
            Properties props = load(dir.resolve(fileName));
            Map<String, Object> entry = toMap(props, root);
            entry.put("packageName", packageName(props));
            if (Files.isDirectory(dir.resolve("package"))) {
                entry.put("resource", "res/" + packageName(props) + ".zip");
            }
            result.add(entry);
        }
        return result;
    }

    /** The packageName property, else the shortname if it has a dot, else the theme prefix + it. */
    static String packageName(Properties props) {
        String packageName = props.getProperty("packageName");
        if (packageName != null) {
            return packageName;
        }
        String shortname = props.getProperty("shortname");
        return shortname.contains(".") ? shortname : THEME_PACKAGE_PREFIX + shortname;
    }

    private static Map<String, Object> toMap(Properties props, String root) {
        Map<String, Object> map = new TreeMap<>();
        for (String key : props.stringPropertyNames()) {
            String value = props.getProperty(key);
            if (key.equals("screens")) {
                map.put(key, Arrays.asList(value.split(",")));
            } else if (value.startsWith("/")) {
                map.put(key, root + value.substring(1));
            } else {
                map.put(key, value);
            }
        }
        return map;
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String shortname) {
        for (Map<String, Object> item : items) {
            if (text(item, "shortname").equals(shortname)) {
                return item;
            }
        }
        return null;
    }

    private static String absolute(String root, String folder, String value) {
        return value.startsWith("http://") || value.startsWith("https://") ? value : root + folder + value;
    }

    private static List<String[]> split(String list) {
        List<String[]> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (String item : list.split(",")) {
                result.add(item.trim().split(":"));
            }
        }
        return result;
    }

    static String text(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    private static double number(Map<String, Object> map, String key) {
        String value = text(map, key);
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    /** Sub-folders (suffix "") or files with the suffix, by name. */
    private static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) {
            return new ArrayList<>();
        }
        Set<Path> sorted = new TreeSet<>();
        try (Stream<Path> children = Files.list(dir)) {
            children.filter(p -> suffix.isEmpty() ? Files.isDirectory(p) : p.getFileName().toString().endsWith(suffix))
                    .forEach(sorted::add);
        }
        return new ArrayList<>(sorted);
    }

    private static Properties load(Path file) throws IOException {
        Properties props = new Properties();
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                props.load(reader);
            }
        }
        return props;
    }
}
