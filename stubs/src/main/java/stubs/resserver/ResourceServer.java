package stubs.resserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.sqlite.SQLiteDataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the maker's resource server (DownloadPaths.baseUrl), which can't be had: an HTTP
 * server on 127.0.0.1 that serves the photo editor's online configs, their version files,
 * previews and resource files from a data folder it holds (by default stubs/resserver-data).
 * <p>
 * The configs are made from the folder as it is at each request:
 * <ul>
 * <li>config/resource_editor_lib.json: "backgrounds" and "stickers" from backgrounds/GROUP/ and
 * stickers/GROUP/; config/decorate.json: "decorates" from decorates/GROUP/. A group's cover.png is
 * its preview; its other images are its items.</li>
 * <li>config/template_new_editor_lib.json: templates/TYPE/NAME/ (preview.png, and the poster's
 * image "frame"), each with one photo slot (the whole template) and downloadable as
 * templates/TYPE/NAME.zip.</li>
 * <li>config/font_lib.db: the font library, an SQLite database (written with sqlite-jdbc) whose
 * table "font" has a row per font folder fonts/NAME/ (language, thumb: its PNG "preview", width and
 * height: the preview's size, path: the font's zip). Font folders are served as fonts/NAME.zip.</li>
 * <li>Border patterns of the canvas tool (border/NAME/, as in the app's assets/border_pattern.json)
 * are likewise served as border/NAME.zip, their thumbnails as the files border/NAME_thumb.png.</li>
 * <li>Cutout backgrounds (cutout/NAME/, as in the app's assets/cutout_background.json, each with
 * "thumb" and "picture") are likewise served as cutout/NAME.zip, their thumbnails as the files
 * cutout/NAME_thumb.png.</li>
 * <li>Frames are asked for by the names of the app's own list (assets/frame.json) at the top of
 * the base URL: NAME.png is the zip of frames/NAME/ (the image NAME.png and "preview"), other top
 * files (NAME_preview.png) are the files of frames/.</li>
 * <li>Each version file is "code&amp;interval": the code is the newest modification time (in
 * seconds) of the files the config is made from, the interval the server's setting.</li>
 * </ul>
 * Any other path is served as the file of that path under the data folder, or 404.
 * Run: java stubs.resserver.ResourceServer [port [dataDir]] (port 8765 by default, the app's
 * default base URL).
 */
public class ResourceServer {

    public static final int DEFAULT_PORT = 8765;

    private static ResourceServer shared;

    private final File root;
    private final HttpServer server;
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private volatile long intervalMillis = 86400000L;

    public ResourceServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * One server for the whole process, on a free port, serving the given folder.
     */
    public static synchronized ResourceServer startShared(File root) throws IOException {
        if (shared == null) {
            shared = new ResourceServer(root, 0);
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File root = new File(args.length > 1 ? args[1] : "stubs/resserver-data");
        ResourceServer server = new ResourceServer(root, port);
        System.out.println("Resource server on " + server.getBaseUrl() + " serving " + root.getAbsolutePath());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public File getRoot() {
        return root;
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * How often a path (without the leading "/") has been asked for.
     */
    public int getRequestCount(String path) {
        Integer count = requests.get(path);
        return count == null ? 0 : count;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.merge(path, 1, Integer::sum);
        byte[] body;
        try {
            body = respond(path);
        } catch (IOException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(path));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] respond(String path) throws IOException {
        switch (path) {
            case "config/resource_editor_lib.json":
                return utf8(resourceConfig());
            case "config/resource_version_editor_lib.txt":
                return version("backgrounds", "stickers");
            case "config/decorate.json":
                return utf8(decorateConfig());
            case "config/decorate_version.txt":
                return version("decorates");
            case "config/template_new_editor_lib.json":
                return utf8(templateConfig());
            case "config/template_new_version_editor_lib.txt":
                return version("templates");
            case "config/font_lib_version.txt":
                return version("fonts");
            case "config/font_lib.db":
                return fontLibrary();
            default:
                break;
        }
        if (path.contains("..")) {
            return null;
        }
        File file = new File(root, path);
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        if (path.endsWith(".zip")) {
            File folder = new File(root, path.substring(0, path.length() - 4));
            if (folder.isDirectory()) {
                return zip(folder);
            }
        }
        if (!path.isEmpty() && !path.contains("/")) {
            File frames = new File(root, "frames");
            File folder = new File(frames, path.substring(0, path.lastIndexOf('.') > 0 ? path.lastIndexOf('.') : path.length()));
            if (new File(frames, path).isFile()) {
                return Files.readAllBytes(new File(frames, path).toPath());
            } else if (folder.isDirectory()) {
                return zip(folder);
            }
        }
        return null;
    }

    private String resourceConfig() {
        JsonObject json = new JsonObject();
        json.add("backgrounds", groups("backgrounds"));
        json.add("stickers", groups("stickers"));
        return new Gson().toJson(json);
    }

    private String decorateConfig() {
        JsonObject json = new JsonObject();
        json.add("decorates", groups("decorates"));
        return new Gson().toJson(json);
    }

    private JsonArray groups(String kind) {
        JsonArray array = new JsonArray();
        for (File group : sorted(new File(root, kind))) {
            if (!group.isDirectory()) {
                continue;
            }
            String base = kind + "/" + group.getName() + "/";
            JsonObject bean = new JsonObject();
            bean.addProperty("group_name", group.getName());
            bean.addProperty("group_bg_url", base + "cover.png");
            bean.addProperty("preview_bg_url", base + "cover.png");
            JsonArray items = new JsonArray();
            long size = 0;
            float ratio = 0;
            for (File item : sorted(group)) {
                if (item.isFile() && !item.getName().equals("cover.png")) {
                    JsonObject data = new JsonObject();
                    data.addProperty("url", base + item.getName());
                    items.add(data);
                    size += item.length();
                    if (ratio == 0) {
                        ratio = pngRatio(item);
                    }
                }
            }
            bean.add("dataList", items);
            bean.addProperty("previewRatio", ratio);
            bean.addProperty("light", 0);
            bean.addProperty("newTag", 0);
            bean.addProperty("totalSize", String.valueOf(size));
            bean.addProperty("uploadTime", group.lastModified());
            array.add(bean);
        }
        return array;
    }

    private String templateConfig() {
        JsonObject json = new JsonObject();
        JsonArray types = new JsonArray();
        JsonArray templates = new JsonArray();
        for (File type : sorted(new File(root, "templates"))) {
            if (!type.isDirectory()) {
                continue;
            }
            JsonObject typeJson = new JsonObject();
            typeJson.addProperty("type", type.getName());
            types.add(typeJson);
            for (File template : sorted(type)) {
                if (!template.isDirectory()) {
                    continue;
                }
                String base = "templates/" + type.getName() + "/" + template.getName();
                File preview = new File(template, "preview.png");
                int[] size = pngSize(preview);
                JsonObject t = new JsonObject();
                t.addProperty("template", base + ".zip");
                t.addProperty("preview", base + "/preview.png");
                t.addProperty("type", type.getName());
                t.addProperty("hot", false);
                JsonArray slot = new JsonArray();
                slot.add(0);
                slot.add(0);
                slot.add(1);
                slot.add(1);
                JsonArray location = new JsonArray();
                location.add(slot);
                t.add("location", location);
                t.addProperty("width", size[0]);
                t.addProperty("height", size[1]);
                templates.add(t);
            }
        }
        json.add("types", types);
        json.add("templates", templates);
        return new Gson().toJson(json);
    }

    /**
     * The font library database, written to a temporary file and served as its bytes.
     */
    private byte[] fontLibrary() throws IOException {
        File file = File.createTempFile("font_lib", ".db");
        try {
            SQLiteDataSource source = new SQLiteDataSource();
            source.setUrl("jdbc:sqlite:" + file.getAbsolutePath());
            try (Connection connection = source.getConnection();
                 Statement create = connection.createStatement()) {
                create.execute("CREATE TABLE font (_id INTEGER PRIMARY KEY AUTOINCREMENT, language TEXT, thumb TEXT, "
                        + "width INTEGER, height INTEGER, path TEXT)");
                try (PreparedStatement insert = connection.prepareStatement(
                        "INSERT INTO font (language, thumb, width, height, path) VALUES (?, ?, ?, ?, ?)")) {
                    for (File font : sorted(new File(root, "fonts"))) {
                        if (!font.isDirectory()) {
                            continue;
                        }
                        String base = "fonts/" + font.getName();
                        int[] size = pngSize(new File(font, "preview"));
                        insert.setString(1, "Latin");
                        insert.setString(2, base + "/preview");
                        insert.setInt(3, size[0]);
                        insert.setInt(4, size[1]);
                        insert.setString(5, base + ".zip");
                        insert.executeUpdate();
                    }
                }
            }
            return Files.readAllBytes(file.toPath());
        } catch (SQLException e) {
            throw new IOException(e);
        } finally {
            file.delete();
        }
    }

    private byte[] version(String... kinds) {
        long newest = 0;
        for (String kind : kinds) {
            newest = Math.max(newest, newestModified(new File(root, kind)));
        }
        return utf8((newest / 1000) + "&" + intervalMillis);
    }

    private static long newestModified(File file) {
        long newest = file.lastModified();
        if (file.isDirectory()) {
            for (File child : sorted(file)) {
                newest = Math.max(newest, newestModified(child));
            }
        }
        return newest;
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        for (File file : sorted(folder)) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static List<File> sorted(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    /**
     * Width and height from a PNG's header, or 0 and 0.
     */
    private static int[] pngSize(File file) {
        try {
            byte[] b = Files.readAllBytes(file.toPath());
            if (b.length >= 24 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
                int w = ((b[16] & 0xff) << 24) | ((b[17] & 0xff) << 16) | ((b[18] & 0xff) << 8) | (b[19] & 0xff);
                int h = ((b[20] & 0xff) << 24) | ((b[21] & 0xff) << 16) | ((b[22] & 0xff) << 8) | (b[23] & 0xff);
                return new int[]{w, h};
            }
        } catch (IOException ignored) {
            // not readable: no size
        }
        return new int[]{0, 0};
    }

    private static float pngRatio(File file) {
        int[] size = pngSize(file);
        return size[1] == 0 ? 0 : size[0] / (float) size[1];
    }

    private static String contentType(String path) {
        if (path.endsWith(".json")) {
            return "application/json";
        } else if (path.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        } else if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
