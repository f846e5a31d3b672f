/*
 * Stand-in for the publisher's update/report servers, for runs and tests on this machine.
 * Not the publisher's code: a small JDK-only HTTP server that answers what the app's callers expect.
 *
 *   POST /app/version/check                    form gameid, appid, applicationversion, type[, cpu]
 *                                              -> is_new/update_url from the newest game-<version>.apk
 *                                                 in the folder, xwalk_url from xwalk-<cpu>.apk
 *   GET  /files/<name>                         file from the folder: ETag (quoted MD5), Content-Length,
 *                                              Range "bytes=N-" -> 206, If-Match mismatch -> 412
 *   POST /app/microTipsLogs/reportDeviceinfo   form info (AES/ECB/PKCS5Padding, Base64)
 *   POST /app/microTipsLogs/reportInstallapp   form list, info (same encryption)
 *   anything else                              404
 *
 * Run: java -cp target/classes server.StandInServer [port] [folder]   (defaults 80 and stubs/files)
 * with the app's JVM started with -Djdk.net.hosts.file=stubs/hosts. Tests use start(port, folder),
 * read `received`, then stop().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    /** The key the app encrypts reports with (GameMCPlugin.AES_KEY). */
    public static final String AES_KEY = "AES_KEY_16_BYTES";

    private static final Pattern GAME_FILE = Pattern.compile("game-(\\d+(?:\\.\\d+)*)\\.apk");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    /** One entry per handled request, e.g. "POST /app/microTipsLogs/reportDeviceinfo info={...}". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer http;
    private final ExecutorService executor;
    private final File folder;

    private StandInServer(HttpServer http, ExecutorService executor, File folder) {
        this.http = http;
        this.executor = executor;
        this.folder = folder;
    }

    public static StandInServer start(int port, File folder) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        StandInServer server = new StandInServer(http, executor, folder);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File folder = new File(args.length > 1 ? args[1] : "stubs/files");
        start(port, folder);
        System.out.println("StandInServer on http://127.0.0.1:" + port + "/ serving " + folder.getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try {
            if (method.equals("POST") && path.equals("/app/version/check")) {
                versionCheck(ex, method + " " + path);
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                file(ex, method + " " + path, path.substring("/files/".length()));
            } else if (method.equals("POST") && path.equals("/app/microTipsLogs/reportDeviceinfo")) {
                report(ex, method + " " + path, "info");
            } else if (method.equals("POST") && path.equals("/app/microTipsLogs/reportInstallapp")) {
                report(ex, method + " " + path, "list", "info");
            } else {
                record(method + " " + path + " 404");
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (Exception e) {
            record(method + " " + path + " 500 " + e);
            send(ex, 500, "text/plain; charset=utf-8", "error");
        } finally {
            ex.close();
        }
    }

    private void versionCheck(HttpExchange ex, String line) throws IOException {
        Map<String, String> form = form(ex);
        record(line + " " + form);
        String have = form.get("applicationversion");
        String newest = null;
        String newestFile = null;
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            Matcher m = GAME_FILE.matcher(f.getName());
            if (f.isFile() && m.matches() && (newest == null || compareVersions(m.group(1), newest) > 0)) {
                newest = m.group(1);
                newestFile = f.getName();
            }
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
        boolean isNew = newest != null && compareVersions(newest, have) > 0;
        String xwalkUrl = "";
        String cpu = form.get("cpu");
        if (cpu != null && new File(folder, "xwalk-" + cpu + ".apk").isFile()) {
            xwalkUrl = base + "xwalk-" + cpu + ".apk";
        }
        sendJson(ex, "{\"code\":0,\"message\":\"ok\",\"data\":{\"is_new\":" + (isNew ? 1 : 0)
                + ",\"update_url\":" + quote(isNew ? base + newestFile : "")
                + ",\"update_desc\":\"\",\"is_force\":0,\"xwalk_url\":" + quote(xwalkUrl) + "}}");
    }

    private void file(HttpExchange ex, String line, String name) throws Exception {
        File f = new File(folder, name);
        if (!f.isFile()) {
            record(line + " 404");
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        byte[] data = Files.readAllBytes(f.toPath());
        String etag = "\"" + hex(MessageDigest.getInstance("MD5").digest(data)) + "\"";
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String ifMatch = ex.getRequestHeaders().getFirst("If-Match");
        if (ifMatch != null && !ifMatch.equals(etag)) {
            record(line + " 412 If-Match=" + ifMatch);
            send(ex, 412, "text/plain; charset=utf-8", "precondition failed");
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        if (m == null || !m.matches()) {
            record(line + " 200 " + data.length + " bytes");
            send(ex, 200, type, data, 0, data.length);
            return;
        }
        int start = Integer.parseInt(m.group(1));
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
        record(line + " 206 " + range);
        send(ex, 206, type, data, start, data.length - start);
    }

    private void report(HttpExchange ex, String line, String... fields) throws IOException {
        Map<String, String> form = form(ex);
        StringBuilder sb = new StringBuilder(line);
        boolean ok = true;
        for (String field : fields) {
            String plain = decrypt(form.get(field));
            ok &= plain != null;
            sb.append(' ').append(field).append('=').append(plain != null ? plain : "<bad: " + form.get(field) + ">");
        }
        record(sb.toString());
        sendJson(ex, ok ? "{\"code\":0,\"msg\":\"ok\"}" : "{\"code\":1,\"msg\":\"bad info\"}");
    }

    /** AES/ECB/PKCS5Padding with the UTF-8 bytes of AES_KEY, Base64 text; null when it does not decrypt. */
    public static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Compares dotted numbers part by part ("1.0.10" > "1.0.9"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(Long.parseLong(i < x.length ? x[i] : "0"), Long.parseLong(i < y.length ? y[i] : "0"));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private void record(String line) {
        received.add(line);
        System.out.println(line);
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        send(ex, code, type, data, 0, data.length);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data, int off, int len) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, len == 0 ? -1 : len);
        if (len > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data, off, len);
            }
        }
    }

    private static String quote(String s) {
        return "\"" + s + "\"";
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
