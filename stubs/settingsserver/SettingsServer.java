// Stand-in for the settings server that com.valnera.util.NetUtil.serverDataUrl names. It runs on
// this machine (127.0.0.1) and answers GET .../queryByDataKey?dataKey=K with the record it holds for
// K: the file <records>/<K>.json, which holds the "result" object of ServerResult
// ({dataKey, version, dataDefinition}), sent as {"code":200,"result":<file>}. An unknown key gets
// HTTP 404 with {"code":404,...}. Point the app at it by setting NetUtil.serverDataUrl to
// url(port) + "?dataKey=" (a plain JDK program; no Android classes).
// Start: java -cp target/classes settingsserver.SettingsServer [port] [records folder]
package settingsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class SettingsServer {

    /** The path the app's URL names, below the host. */
    private static final String PATH = "/jeecg-boot/app/appMeta/queryByDataKey";

    private SettingsServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path records = Paths.get(args.length > 1 ? args[1] : "stubs/settingsserver/records");
        HttpServer server = start(port, records);
        System.out.println("Settings server: " + url(server.getAddress().getPort()) + "?dataKey=<key>, records in "
                + records.toAbsolutePath());
    }

    /** Starts serving the records folder on 127.0.0.1; port 0 takes any free port (see getAddress()). */
    public static HttpServer start(int port, final Path records) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            try {
                answer(exchange, records);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** The query URL (without "?dataKey=") of a server on the given port. */
    public static String url(int port) {
        return "http://127.0.0.1:" + port + PATH;
    }

    private static void answer(HttpExchange exchange, Path records) throws IOException {
        String key = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("dataKey=")) {
                    key = URLDecoder.decode(pair.substring(8), "UTF-8");
                }
            }
        }
        Path file = key == null ? null : records.resolve(key + ".json");
        // Only a plain file directly in the records folder is a record; no other path is served.
        if (!"GET".equals(exchange.getRequestMethod()) || key == null || key.isEmpty()
                || !records.equals(file.getParent()) || !Files.isRegularFile(file)) {
            send(exchange, 404, "{\"code\":404,\"message\":\"no record for dataKey\",\"result\":null}");
            return;
        }
        String record = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        send(exchange, 200, "{\"code\":200,\"result\":" + record.trim() + "}");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
