package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers (config, theme catalogue, packages, images, the GIF API, boom-text
 * backgrounds, VFX), on a free localhost port. Answers are computed from the data folder
 * (stubs/server/data) on each request; see {@link Catalog}. Point the app at {@link #getUrl()}
 * with the system property privolor.server.
 * <pre>
 * GET /api/config[?local=a,b]            config (recommended leaves out the local themes)
 * GET /getconfig.php                     the same config
 * GET /api/new, /api/top [page, size]    themes, newest first / most popular first
 * GET /api/keyboards [page, size]        themes, most popular first, with preview_thumb and the
 *                                        paired wallpaper (wallpaper)
 * GET /api/getsimilar.php?t=SHORTNAME    the other themes of its category
 * GET /api/categories/keyboards|wallpapers   [{title, image, items}]
 * GET /api/wallpapers[/new|/top] [page, size]  wallpapers (default: most popular first)
 * GET /api/livewallpapers                the config's livewallpapers: image names as written
 * GET /api/boomtexts                     boom-text backgrounds [{image, type, thumb}]
 * GET /api/configs                       {"cdn.lw_community": address}
 * GET /api/res/vfx                       VFX entries [{title, vfx_icon, vfx_res, premium}]
 * GET /v1/gifs|stickers/trending?limit=N, /v1/gifs|stickers/search?q=Q&amp;limit=N
 * GET /res/PACKAGE.zip, /vfx/TITLE.zip   packages, zipped from their folders
 * GET /images/FILE, /gifs/FILE           placeholder images and GIFs
 * GET /videos/FILE                       sample movies
 * </pre>
 */
public class StubServer {

    private final Catalog catalog;
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(Path dataDir) {
        this.catalog = new Catalog(dataDir);
    }

    /** Uses {@link #defaultDataDir()}. */
    public StubServer() {
        this(defaultDataDir());
    }

    /**
     * The property stubserver.data if set, else the first stubs/server/data found from the working
     * directory upwards.
     */
    public static Path defaultDataDir() {
        String property = System.getProperty("stubserver.data");
        if (property != null) {
            return Paths.get(property);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path data = dir.resolve("stubs").resolve("server").resolve("data");
            if (Files.isDirectory(data)) {
                return data;
            }
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dstubserver.data=DIR");
    }

    /** Starts on a free localhost port. */
    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to give the app, ending in "/". */
    public String getUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(args.length > 0 ? Paths.get(args[0]) : defaultDataDir()).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("Stub server at " + stub.getUrl() + " (data " + stub.catalog.getDataDir() + ")");
        System.out.println("Point the app at it with -Dprivolor.server=" + stub.getUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            route(exchange);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String root = root(exchange);
        int page = integer(query.get("page"), 0);
        int size = integer(query.get("size"), 0);

        switch (path) {
            case "/api/config":
            case "/getconfig.php":
                Set<String> local = new HashSet<>();
                if (query.get("local") != null) {
                    local.addAll(Arrays.asList(query.get("local").split(",")));
                }
                json(exchange, catalog.config(root, local));
                return;
            case "/api/new":
                json(exchange, Catalog.page(Catalog.newest(catalog.themes(root)), page, size));
                return;
            case "/api/top":
                json(exchange, Catalog.page(Catalog.top(catalog.themes(root)), page, size));
                return;
            case "/api/keyboards":
                json(exchange, Catalog.page(catalog.keyboards(root), page, size));
                return;
            case "/api/getsimilar.php":
                json(exchange, catalog.similar(root, query.getOrDefault("t", "")));
                return;
            case "/api/categories/keyboards":
                json(exchange, catalog.categories(root, false));
                return;
            case "/api/categories/wallpapers":
                json(exchange, catalog.categories(root, true));
                return;
            case "/api/wallpapers":
            case "/api/wallpapers/top":
                json(exchange, Catalog.page(Catalog.top(catalog.wallpaperList(root)), page, size));
                return;
            case "/api/wallpapers/new":
                json(exchange, Catalog.page(Catalog.newest(catalog.wallpaperList(root)), page, size));
                return;
            case "/api/livewallpapers":
                json(exchange, Catalog.top(catalog.wallpapers(root)));
                return;
            case "/api/boomtexts":
                json(exchange, catalog.boomTexts(root));
                return;
            case "/api/configs":
                Map<String, Object> configs = new HashMap<>();
                configs.put("cdn.lw_community", root);
                json(exchange, configs);
                return;
            case "/api/res/vfx":
                json(exchange, catalog.vfx(root));
                return;
            case "/v1/gifs/trending":
            case "/v1/stickers/trending":
                json(exchange, catalog.gifs(root, null, integer(query.get("limit"), 0)));
                return;
            case "/v1/gifs/search":
            case "/v1/stickers/search":
                json(exchange, catalog.gifs(root, query.getOrDefault("q", ""), integer(query.get("limit"), 0)));
                return;
            default:
                break;
        }
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.startsWith("/res/") && path.endsWith(".zip")) {
            body = catalog.packageZip(path.substring("/res/".length(), path.length() - ".zip".length()));
            type = "application/zip";
        } else if (path.startsWith("/vfx/") && path.endsWith(".zip")) {
            body = catalog.vfxZip(path.substring("/vfx/".length(), path.length() - ".zip".length()));
            type = "application/zip";
        } else if (path.startsWith("/images/") || path.startsWith("/gifs/") || path.startsWith("/videos/")) {
            String folder = path.substring(1, path.indexOf('/', 1));
            Path file = catalog.file(folder, path.substring(folder.length() + 2));
            if (file != null) {
                body = Files.readAllBytes(file);
                String name = file.getFileName().toString();
                type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".mp4") ? "video/mp4" : "image/png";
            }
        }
        if (body == null) {
            send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, body);
        }
    }

    /** The address the client used (its Host header), ending in "/". */
    private String root(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + getPort()) + "/";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static int integer(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void json(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    /** Always with a Content-Length (the app's downloader refuses chunked answers). */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
