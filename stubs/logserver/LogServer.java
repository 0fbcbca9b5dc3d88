// Replaces the error-log server behind DoAsync.sendLogToServer: listens on 127.0.0.1, takes
// POST /api/log/mobile with the form log=…&type=…, prints and keeps each report, and answers 200.
// Run: java -cp target/classes logserver.LogServer [port]
package logserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class LogServer {
    public final BlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public LogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/log/mobile", exchange -> {
            Map<String, String> report = null;
            if ("POST".equals(exchange.getRequestMethod())) {
                report = new HashMap<>();
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : form.split("&")) {
                    String[] field = pair.split("=", 2);
                    report.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                            field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
                }
                System.out.println("[" + report.get("type") + "] " + report.get("log"));
            }
            exchange.sendResponseHeaders(report == null ? 405 : 200, -1);
            exchange.close();
            if (report != null) {
                reports.add(report);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/log/mobile";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Listening at " + new LogServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }
}
