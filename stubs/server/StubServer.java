// Stand-in for the app's own web server (GlobalConfig.BASE_URL), which can't be had here. Written
// from the app's calls alone: it knows the users it is started with (id:username:email:password),
// refuses requests without its API key, answers ping, checks logins and issues tokens, and signs a
// user in at /login/token with the token issued to that uid.
// Run: java stubs/server/StubServer.java PORT API_KEY id:username:email:password ...

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {
    private final String apiKey;
    private final String[][] users;
    private final Map<String, String> tokens = new HashMap<>();

    public StubServer(String apiKey, String... users) {
        this.apiKey = apiKey;
        this.users = new String[users.length][];
        for (int i = 0; i < users.length; i++) {
            this.users[i] = users[i].split(":", 4);
        }
    }

    /** Starts on the loopback at port (0 for any free one) and returns the port. */
    public int start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String key = path.equals("/login/token") ? query.get("key") : exchange.getRequestHeaders().getFirst("key");
        int status = 200;
        String type = "application/json";
        String body;
        if (!apiKey.equals(key)) {
            status = 403;
            body = json(false, "Invalid API key", null);
        } else if (path.equals("/api/mobile/ping")) {
            body = json(true, "OK", null);
        } else if (path.equals("/api/mobile/login")) {
            Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String[] user = find(fields.get("username"), 1, 2);
            if (user != null && user[3].equals(fields.get("password"))) {
                tokens.put(user[0], UUID.randomUUID().toString());
                body = json(true, "Welcome " + user[1], user);
            } else {
                body = json(false, "Username atau Kata Kunci salah", null);
            }
        } else if (path.equals("/login/token")) {
            String issued = tokens.get(query.get("uid"));
            String[] user = issued != null && issued.equals(query.get("token")) ? find(query.get("uid"), 0, 0) : null;
            type = "text/html; charset=utf-8";
            if (user != null) {
                body = "<html><body>Signed in as " + escape(user[1]) + "</body></html>";
            } else {
                status = 403;
                body = "<html><body>Invalid token</body></html>";
            }
        } else {
            status = 404;
            body = json(false, "Not found", null);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The first user with value in one of the columns from..to (0 id, 1 username, 2 email). */
    private String[] find(String value, int from, int to) {
        for (String[] user : users) {
            for (int column = from; column <= to; column++) {
                if (user[column].equals(value)) {
                    return user;
                }
            }
        }
        return null;
    }

    private String json(boolean success, String message, String[] user) {
        String json = "{\"success\":" + success + ",\"message\":\"" + escape(message) + "\"";
        if (user != null) {
            json += ",\"user\":{\"id\":\"" + escape(user[0]) + "\",\"username\":\"" + escape(user[1])
                + "\",\"email\":\"" + escape(user[2]) + "\",\"token\":\"" + tokens.get(user[0]) + "\"}";
        }
        return json + "}";
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        String[] users = java.util.Arrays.copyOfRange(args, 2, args.length);
        int port = new StubServer(args[1], users).start(Integer.parseInt(args[0]));
        System.out.println("Listening on http://localhost:" + port);
    }
}
