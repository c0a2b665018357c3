package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

import org.json.JSONObject;

/**
 * Stand-in for the servers the feedback SDK and the cloud config call, which can't be had here:
 * the feedback CDN (GET .../apps/{appId}/feedback.json), the feedback API (POST /v2/auth, POST
 * /v2/feedback) and the cloud config CDN (GET .../cloud-configs/{appId}.json). Requests arrive as
 * {@code /<host>/<path>} (see {@code app.ixtafen.ServerBase}); a GET is answered with the file
 * {@code <root>/<host>/<path>}. Auth gives a token for the one known app id and secret; a feedback
 * post is taken only with such a token, and what it carried is kept.
 * Run: {@code java standin.VendorServer <root> <appId> <secret> <port>}.
 */
public final class VendorServer {
    /** One received feedback post: its text fields and its files by file name. */
    public static final class Feedback {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final File root;
    private final String appId;
    private final String secret;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final List<Feedback> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public VendorServer(File root, String appId, String secret) {
        this.root = root;
        this.appId = appId;
        this.secret = secret;
    }

    /** Starts on 127.0.0.1 (port 0: any free one) and returns the base URL for the setting. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Feedback> getFeedbacks() {
        return feedbacks;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                File file = new File(root, path);
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, error(404, "not found"));
                }
            } else if (path.endsWith("/v2/auth")) {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (appId.equals(body.optString("app_id")) && secret.equals(body.optString("app_secret"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    send(exchange, 200, ("{\"data\":{\"access_token\":\"" + token + "\"}}").getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 401, error(401, "unknown app id or secret"));
                }
            } else if (path.endsWith("/v2/feedback")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                    send(exchange, 401, error(401, "invalid token"));
                    return;
                }
                feedbacks.add(readFeedback(exchange));
                send(exchange, 200, ("{\"data\":{\"id\":" + feedbacks.size() + "}}").getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, error(404, "not found"));
            }
        } catch (Exception e) {
            send(exchange, 400, error(400, String.valueOf(e.getMessage())));
        }
    }

    private static Feedback readFeedback(HttpExchange exchange) throws IOException {
        String boundary = MediaType.get(exchange.getRequestHeaders().getFirst("Content-Type")).parameter("boundary");
        Feedback feedback = new Feedback();
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                Matcher name = NAME.matcher(disposition);
                Matcher fileName = FILE_NAME.matcher(disposition);
                byte[] data = part.body().readByteArray();
                if (fileName.find()) {
                    feedback.files.put(fileName.group(1), data);
                } else if (name.find()) {
                    feedback.fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
        }
        return feedback;
    }

    private static byte[] error(int status, String message) {
        return ("{\"error\":{\"status\":" + status + ",\"message\":" + JSONObject.quote(message) + "}}")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        String base = new VendorServer(new File(args[0]), args[1], args[2]).start(Integer.parseInt(args[3]));
        System.out.println("Serving on " + base + "; run the app with -Dixtafen.server=" + base);
    }
}
