/*
 * Stand-in for the image-search backend behind Global.BASE_URL (retrofit/ApiService), which can't
 * be had. A small HTTP server on 127.0.0.1 that uses only the JDK:
 *   POST /searchImage (form field search_string; the query string, e.g. XDEBUG_SESSION_START, is
 *        ignored) answers {"items":[{"link":"http://127.0.0.1:<port>/images/<file>"}, ...]} for the
 *        pictures of its folder whose file names contain the search text (case ignored), or
 *        {"items":[]}; a blank or missing search_string gets 400 with a ServerError body.
 *   GET  /images/<file> serves that picture (the app's download, ApiService.downloadFileWithDynamicUrl).
 * Run: java stubs/backend/ImageSearchServer.java <port> [imagesDir]   (default stubs/backend/images)
 * Tests: new ImageSearchServer(port, dir).start() ... stop(); port 0 picks a free port (getPort()).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

public class ImageSearchServer {

    private final File imagesDir;
    private final HttpServer server;

    public ImageSearchServer(int port, File imagesDir) throws IOException {
        this.imagesDir = imagesDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File dir = new File(args.length > 1 ? args[1] : "stubs/backend/images");
        ImageSearchServer s = new ImageSearchServer(port, dir);
        s.start();
        System.out.println("Image search stand-in on http://127.0.0.1:" + s.getPort() + "/ serving " + dir.getAbsolutePath());
    }

    public ImageSearchServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/searchImage")) {
                if (!ex.getRequestMethod().equals("POST")) {
                    sendError(ex, 405, "Method not allowed", "Methode nicht erlaubt");
                } else {
                    search(ex);
                }
            } else if (path.startsWith("/images/") && ex.getRequestMethod().equals("GET")) {
                File f = new File(imagesDir, path.substring("/images/".length()));
                if (f.getName().isEmpty() || !f.getParentFile().equals(imagesDir) || !f.isFile()) {
                    sendError(ex, 404, "Image not found", "Bild nicht gefunden");
                } else {
                    String type = Files.probeContentType(f.toPath());
                    send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
                }
            } else {
                sendError(ex, 404, "Not found", "Nicht gefunden");
            }
        } finally {
            ex.close();
        }
    }

    private void search(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String term = null;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("search_string"))
                term = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim().toLowerCase(Locale.ROOT);
        }
        if (term == null || term.isEmpty()) {
            sendError(ex, 400, "No search term given", "Kein Suchbegriff angegeben");
            return;
        }
        String[] names = imagesDir.list();
        if (names == null)
            names = new String[0];
        Arrays.sort(names);
        StringBuilder json = new StringBuilder("{\"items\":[");
        String base = "http://127.0.0.1:" + getPort() + "/images/";
        for (String name : names) {
            if (name.toLowerCase(Locale.ROOT).contains(term)) {
                if (json.charAt(json.length() - 1) != '[')
                    json.append(',');
                json.append("{\"link\":\"").append(base)
                        .append(URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20")).append("\"}");
            }
        }
        json.append("]}");
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void sendError(HttpExchange ex, int status, String message, String messageDE) throws IOException {
        String json = "{\"message\":\"" + message + "\",\"messageDE\":\"" + messageDE
                + "\",\"exceptionMessage\":\"HTTP " + status + " " + ex.getRequestURI().getPath() + "\"}";
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
