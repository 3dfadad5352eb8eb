/*
 * Stand-in for the ad server, which can't be had here: a small HTTP server on 127.0.0.1 that serves
 * the ads of a data file gzip-compressed, a placeholder image for every image link, and takes click
 * and polling reports (ad requests of type 0), printing each request it gets.
 *
 * Run it from the project's root: java stubs/server/adserver/AdServer.java [port]
 *
 * The data file holds a JSON array with one ad object a line; "{server}" in a line stands for this
 * server's own address.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class AdServer {
    public static final int PORT = 8910;
    public static final Path ADS = Paths.get("stubs", "ads.json");
    private static final Path IMAGE = Paths.get("stubs", "placeholder.png");
    private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*(\\d+)");
    /** The request type of a polling report. */
    private static final String POLLING = "0";

    private final HttpServer server;
    private final Path ads;
    private final String address;
    /** Every request received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private AdServer(int port, Path ads) throws IOException {
        this.ads = ads;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/ads", this::ads);
        server.createContext("/click", exchange -> answer(exchange, "text/plain", "ok".getBytes(StandardCharsets.UTF_8), false));
        server.createContext("/img/", exchange -> answer(exchange, "image/png", Files.readAllBytes(IMAGE), false));
        server.start();
    }

    public static AdServer start(int port, Path ads) throws IOException {
        return new AdServer(port, ads);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AdServer adServer = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, ADS);
        System.out.println("Ad server on " + adServer.address);
    }

    /**
     * Answers an ad request with the ads of its type, and a polling report with none.
     */
    private void ads(HttpExchange exchange) throws IOException {
        String type = query(exchange).getOrDefault("type", "");
        StringJoiner answer = new StringJoiner(",\n", "[", "]");
        if (!type.equals(POLLING)) {
            for (String line : Files.readAllLines(ads, StandardCharsets.UTF_8)) {
                line = line.trim();
                Matcher matcher = TYPE.matcher(line);
                if (line.startsWith("{") && matcher.find() && matcher.group(1).equals(type)) {
                    answer.add(line.replaceAll(",$", "").replace("{server}", address));
                }
            }
        }
        answer(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8), true);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private void answer(HttpExchange exchange, String contentType, byte[] body, boolean gzip) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        System.out.println("ad server got " + exchange.getRequestURI());
        if (gzip) {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(compressed)) {
                out.write(body);
            }
            body = compressed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
