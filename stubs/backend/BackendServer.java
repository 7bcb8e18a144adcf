// Stand-in for the app's placeholder servers (app-api.example, settings-api.example, filter-api.example,
// chat.service.example, monitor-api.example):
// a small HTTP server on 127.0.0.1 that does their work from its data folder, stubs/backend/data. It lists
// the catalogue files really in the folder with their md5s and serves them, stores posted feedback and
// uploaded images (served back under /uploads/), returns
// the settings document and the art-filter style list it holds, and answers /prisma with the posted image
// recoloured by a per-style operation (the real style transfer is a server that is not rebuilt); it gives the
// monitor its config and keeps the monitor reports posted to it.
// start() points the placeholder hosts at it through the system property RetrofitUtils reads.
package backend;

import com.bytedance.ttnet.utils.RetrofitUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

public class BackendServer {
    /** The data folder, relative to the project root (the working directory of the tests and the start). */
    public static final File DATA = new File("stubs/backend/data");
    /** The feedback posted to /eyeu/feedback/, one map of form fields per post. */
    public static final List<Map<String, List<String>>> FEEDBACK = new CopyOnWriteArrayList<>();
    /** The monitor reports posted to /monitor/collect/, each as posted: {"header": ..., "data": [...]}. */
    public static final List<String> MONITOR_REPORTS = new CopyOnWriteArrayList<>();
    private static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** Starts the server once on a free port and sets the setting to it; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(RetrofitUtils.BACKEND_PROPERTY, url);
        return url;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> query = form(ex.getRequestURI().getRawQuery());
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            boolean post = "POST".equals(ex.getRequestMethod());
            if (path.equals("/eyeu/file/list/")) {
                json(ex, fileList(host, first(query, "style_name")).toString());
            } else if (path.startsWith("/files/")) {
                File file = new File(DATA, path.substring("/files/".length()));
                boolean inside = file.getCanonicalPath().startsWith(DATA.getCanonicalPath() + File.separator);
                send(ex, inside && file.isFile() ? 200 : 404, URLConnection.guessContentTypeFromName(file.getName()),
                        inside && file.isFile() ? read(new FileInputStream(file)) : new byte[0]);
            } else if (path.equals("/eyeu/feedback/") && post) {
                FEEDBACK.add(form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
                json(ex, "{\"errcode\":0,\"message\":\"success\"}");
            } else if (path.equals("/im/image/upload/") && post) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] image = part(read(ex.getRequestBody()), type.substring(type.indexOf("boundary=") + 9), "file");
                UPLOADS.put(md5(image), image);
                json(ex, "{\"errcode\":0,\"data\":{\"image_url\":\"" + host + "/uploads/" + md5(image) + "\"}}");
            } else if (path.startsWith("/uploads/")) {
                byte[] image = UPLOADS.get(path.substring("/uploads/".length()));
                send(ex, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
            } else if (path.equals("/service/settings/v2/")) {
                json(ex, new String(read(new FileInputStream(new File(DATA, "settings.json"))), StandardCharsets.UTF_8));
            } else if (path.equals("/monitor/appmonitor/v2/settings")) {
                json(ex, new String(read(new FileInputStream(new File(DATA, "monitor_settings.json"))), StandardCharsets.UTF_8));
            } else if (path.equals("/monitor/collect/") && post) {
                InputStream body = ex.getRequestBody();
                boolean gzip = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"));
                MONITOR_REPORTS.add(new String(read(gzip ? new GZIPInputStream(body) : body), StandardCharsets.UTF_8));
                json(ex, "{\"message\":\"success\"}");
            } else if (path.equals("/style")) {
                json(ex, new String(read(new FileInputStream(new File(DATA, "style.json"))), StandardCharsets.UTF_8)
                        .replace("{host}", host));
            } else if (path.equals("/prisma") && post) {
                prisma(ex, first(query, "style"), first(query, "md5"));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The catalogue of one style folder; a png beside a file of the same name is that file's icon. */
    private static JsonObject fileList(String host, String style) throws Exception {
        JsonObject response = new JsonObject();
        File dir = new File(DATA, style == null ? "" : style);
        File metaFile = new File(dir, "meta.json");
        if (style == null || !metaFile.isFile() || !dir.getParentFile().equals(DATA)) {
            response.addProperty("errcode", 1);
            response.addProperty("message", "unknown style_name");
            return response;
        }
        JsonObject meta = JsonParser.parseReader(new InputStreamReader(new FileInputStream(metaFile),
                StandardCharsets.UTF_8)).getAsJsonObject();
        List<String> names = new ArrayList<>(Arrays.asList(dir.list()));
        names.remove("meta.json");
        names.sort(null);
        List<String> bases = new ArrayList<>();
        for (String name : names) {
            bases.add(name.substring(0, name.lastIndexOf('.')));
        }
        JsonArray files = new JsonArray();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            String base = bases.get(i);
            if (name.endsWith(".png") && bases.indexOf(base) != bases.lastIndexOf(base)) {
                continue;
            }
            JsonObject entry = meta.getAsJsonObject("files").has(name)
                    ? meta.getAsJsonObject("files").getAsJsonObject(name).deepCopy() : new JsonObject();
            entry.addProperty("path", style + "/" + base);
            entry.addProperty("md5", md5(read(new FileInputStream(new File(dir, name)))));
            entry.addProperty("url", host + "/files/" + style + "/" + name);
            entry.addProperty("type", style);
            entry.addProperty("pos", names.size() - i);
            if (new File(dir, base + ".png").isFile()) {
                entry.addProperty("icon", host + "/files/" + style + "/" + base + ".png");
            }
            files.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("delay_time", meta.get("delay_time"));
        data.add("files", files);
        response.addProperty("errcode", 0);
        response.addProperty("message", "success");
        response.add("data", data);
        return response;
    }

    /** The posted image (or the one uploaded before under that md5) recoloured for the style, as PNG. */
    private static void prisma(HttpExchange ex, String style, String md5) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] image = type != null && type.contains("boundary=")
                ? part(read(ex.getRequestBody()), type.substring(type.indexOf("boundary=") + 9), "image") : null;
        if (image != null) {
            UPLOADS.put(md5(image), image);
        } else if (md5 != null) {
            image = UPLOADS.get(md5);
        }
        BufferedImage source = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
        if (style == null || source == null) {
            send(ex, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The style picks a tint; each pixel becomes its brightness in that tint.
        int tint = style.hashCode() | 0x404040;
        BufferedImage out = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                int rgb = source.getRGB(x, y);
                int gray = (((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000;
                out.setRGB(x, y, (gray * ((tint >> 16) & 255) / 255) << 16
                        | (gray * ((tint >> 8) & 255) / 255) << 8 | gray * (tint & 255) / 255);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    /** The content of the named part of a multipart body. */
    private static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"" + name + "\"")) {
                return part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static Map<String, List<String>> form(String encoded) throws IOException {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return fields;
    }

    private static String first(Map<String, List<String>> fields, String name) {
        return fields.containsKey(name) ? fields.get(name).get(0) : null;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
