// Stand-in for the web services the kiosk calls: the reverse phone directory (kiosk-api.example), the
// weather service (api.openweathermap.org), the action log (actions.example), the update server
// (updates.example) and the vehicle images (download.kiosk-vendor.example). The repair-information
// hosts are answered by RepairInfoStandIn. Plain HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with
// the same handlers, dispatching on the Host header; data files are read from stubs/ (the project root
// is the working directory; -Dstubs.dir overrides it).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebStandIn {
    static final Path STUBS = Path.of(System.getProperty("stubs.dir", "stubs"));
    private static final String[] DIRECTORY_FIELDS = {"Company", "FirstName", "LastName", "Address", "City", "State", "Zip", "PhoneType"};

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[0]))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        RepairInfoStandIn repairInfo = new RepairInfoStandIn();
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", exchange -> handle(exchange, repairInfo));
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        // The action log is there from the start, empty until the first action.
        Files.createDirectories(STUBS.resolve("target"));
        Files.write(STUBS.resolve("target/actions.log"), new byte[0], StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println("Web stand-in ready");
    }

    private static void handle(HttpExchange exchange, RepairInfoStandIn repairInfo) {
        try (exchange) {
            String host = Objects.requireNonNullElse(exchange.getRequestHeaders().getFirst("Host"), "").replaceFirst(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String scheme = exchange instanceof HttpsExchange ? "https://" : "http://";
            System.out.println(exchange.getRequestMethod() + " " + scheme + host + exchange.getRequestURI());
            switch (host) {
                case "kiosk-api.example" -> reversePhone(exchange, path, query);
                case "api.openweathermap.org" -> weather(exchange, path, query);
                case "actions.example" -> action(exchange, path, query);
                case "updates.example" -> update(exchange, path);
                case "download.kiosk-vendor.example" -> image(exchange, path);
                default -> repairInfo.handle(exchange, host, path, query);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** The number searched (input) is looked up in directory.txt; a number not listed gets an empty body. */
    private static void reversePhone(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.equals("/api/api.aspx") || !"reversephone".equals(query.get("request"))) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        String digits = query.getOrDefault("input", "").replaceAll("\\D", "");
        String answer = "";
        for (String[] entry : rows("directory.txt")) {
            if (entry[0].equals(digits)) {
                List<String> fields = new ArrayList<>();
                for (int i = 0; i < DIRECTORY_FIELDS.length; i++)
                    fields.add(quote(DIRECTORY_FIELDS[i]) + ":" + quote(entry[i + 1]));
                answer = "{" + String.join(",", fields) + "}";
            }
        }
        send(exchange, 200, "application/json", answer);
    }

    /** Today's conditions for the city (q) from weather.txt, in the weather service's JSON; unknown city -> 404. */
    private static void weather(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String city = query.getOrDefault("q", "").trim();
        for (String[] entry : rows("weather.txt")) {
            // Only q is read: appid is not checked and units is ignored, so the temperature goes
            // out as written in weather.txt, while OpenWeatherMap answers 401 to a missing or bad
            // key and gives Kelvin unless units asks for another scale.
            if (path.equals("/data/2.5/weather") && entry[0].equalsIgnoreCase(city)) {
                String falling = entry[3].equals("-") ? "" : "," + quote(entry[3]) + ":{\"1h\":" + entry[4] + "}";
                send(exchange, 200, "application/json", "{\"name\":" + quote(entry[0]) + ",\"main\":{\"temp\":" + entry[1]
                        + "},\"weather\":[{\"description\":" + quote(entry[2]) + "}]" + falling + "}");
                return;
            }
        }
        send(exchange, 404, "application/json", "{\"cod\":\"404\",\"message\":\"city not found\"}");
    }

    /** Each action reported is appended to target/actions.log. */
    private static void action(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String shopPhone = query.getOrDefault("ShopPhone", "");
        String actionType = query.getOrDefault("ActionTypeID", "");
        if (!path.equals("/bot/web/app/kioskaction.asp") || shopPhone.isEmpty() || actionType.isEmpty()) {
            send(exchange, 400, "text/plain", "Bad request");
            return;
        }
        String line = "ShopPhone=" + shopPhone + " ActionTypeID=" + actionType;
        synchronized (WebStandIn.class) {
            Files.writeString(STUBS.resolve("target/actions.log"), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        System.out.println("Action: " + line);
        send(exchange, 200, "text/plain", "OK");
    }

    private static void update(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/updates/welcomestation-mitchell.txt"))
            send(exchange, 200, "text/plain", rows("update/version.txt").get(0)[0]);
        else if (path.equals("/updates/welcomestation-mitchell.apk"))
            send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(STUBS.resolve("update/welcomestation-mitchell.apk")));
        else
            send(exchange, 404, "text/plain", "Not found");
    }

    private static void image(HttpExchange exchange, String path) throws IOException {
        Path image = STUBS.resolve("images").resolve(path.replaceFirst("^/images/", ""));
        if (path.matches("/images/[A-Za-z0-9_-]+\\.png") && Files.isRegularFile(image))
            send(exchange, 200, "image/png", Files.readAllBytes(image));
        else
            send(exchange, 404, "text/plain", "Not found");
    }

    /** The tab-separated lines of a data file in stubs/, without blank lines and # comments. */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(STUBS.resolve(file)))
            if (!line.isBlank() && !line.startsWith("#"))
                rows.add(line.split("\t", -1));
        return rows;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.putIfAbsent(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            exchange.getResponseBody().write(body);
    }
}
