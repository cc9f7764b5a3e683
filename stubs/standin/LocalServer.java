/*
 * Stand-in for the library's servers (config server, template and image CDN, events endpoint), on
 * 127.0.0.1 for runs and tests. The setting prirara.server=<url()> sends the code's URLs here, with
 * the original host as the first path segment. It serves what it was given: the config and appinfo
 * JSON, encoded as the config protocol wants (Base64 of the UTF-8 text XORed with the key), and
 * files by path. Every request is recorded.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LocalServer {

    public static final String TEST_HOST = "test.adconfig.example";

    public static final String APPINFO_KEY = "YOUR_DECODE_SEED";

    /** The app key the config is encoded with (the app's APP_KEY). */
    public volatile String appKey = "";

    public volatile String config;

    public volatile String testConfig;

    public volatile String appInfo;

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());

    private final HttpServer server;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves data at /host/path (the original URL without its scheme and query). */
    public void putFile(String hostAndPath, byte[] data) {
        files.put("/" + hostAndPath.replaceFirst("^/+", ""), data);
    }

    /** Serves a zip at /host/path holding the files of pagesDir under the top folder given. */
    public void putZip(String hostAndPath, String folder, File pagesDir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (File page : pagesDir.listFiles()) {
            zip.putNextEntry(new ZipEntry(folder + "/" + page.getName()));
            zip.write(Files.readAllBytes(page.toPath()));
            zip.closeEntry();
        }
        zip.close();
        putFile(hostAndPath, bytes.toByteArray());
    }

    public void stop() {
        server.stop(0);
    }

    public static String encode(String text, String key) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] keyBytes = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; keyBytes.length > 0 && i < data.length; i++) {
            data[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return Base64.getEncoder().encodeToString(data);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        byte[] body = null;
        if (path.endsWith("/config")) {
            String json = path.startsWith("/" + TEST_HOST + "/") ? testConfig : config;
            body = json == null ? null : encode(json, appKey).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/appinfo")) {
            body = appInfo == null ? null : encode(appInfo, APPINFO_KEY).getBytes(StandardCharsets.UTF_8);
        } else {
            body = files.get(path);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        out.close();
    }
}
