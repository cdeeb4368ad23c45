// Stand-in for the servers the app talks to, which can't be had here. Guide server: GET /programm?id=ID
// answers from schedule.txt by the current time, 404 for an unknown id. Stream server: GET /hls/NAME
// serves the playlists in stubs/hls, 404 for a missing one.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.Map;
import java.util.TreeMap;

public final class StubServer {
    private static final Path DIR = Paths.get("stubs");
    private static HttpServer server;

    public static void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/programm", StubServer::programm);
        server.createContext("/hls/", exchange -> {
            Path file = DIR.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(DIR.resolve("hls")) && Files.isRegularFile(file);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
        });
        server.start();
    }

    public static void stop() {
        server.stop(0);
    }

    /** Строки расписания "id|ЧЧ:ММ|передача": текущая, следующая и секунд до следующей. */
    private static void programm(HttpExchange exchange) throws IOException {
        String id = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^id=", "");
        TreeMap<Integer, String> day = new TreeMap<>();
        for (String line : Files.readAllLines(DIR.resolve("schedule.txt"), StandardCharsets.UTF_8)) {
            String[] entry = line.split("\\|");
            if (entry.length == 3 && entry[0].equals(id)) {
                day.put(LocalTime.parse(entry[1]).toSecondOfDay(), entry[2]);
            }
        }
        if (day.isEmpty()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        int now = LocalTime.now().toSecondOfDay();
        Map.Entry<Integer, String> current = day.floorEntry(now) != null ? day.floorEntry(now) : day.lastEntry();
        Map.Entry<Integer, String> next = day.higherEntry(now) != null ? day.higherEntry(now) : day.firstEntry();
        int untilNext = Math.floorMod(next.getKey() - now - 1, 86400) + 1;
        send(exchange, 200, new Gson().toJson(Map.of("current_programm", current.getValue(), "next_programm",
                next.getValue(), "time_start_next_programm", String.valueOf(untilNext))).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
