// Stand-in for a scanner server on the local network (a device, plain http on 127.0.0.1:2734), answering
// ScannerDiscovery from the shared state's "scanner" entry.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

final class ScannerStandIn implements HttpHandler {

    static final int PORT = 2734;

    /** Binds 127.0.0.1:2734, waiting up to 10 s for another process to free it. */
    static void start() throws IOException, InterruptedException {
        for (int attempt = 1; ; attempt++) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
                server.createContext("/", new ScannerStandIn());
                server.setExecutor(Executors.newFixedThreadPool(2, StubServers::daemon));
                server.start();
                return;
            } catch (BindException e) {
                if (attempt == 20) {
                    System.err.println("scanner stand-in: 127.0.0.1:" + PORT + " is taken by another process; no scanner here");
                    return;
                }
                Thread.sleep(500);
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> st = StubServers.state();
        String answer;
        try {
            synchronized (st) {
                StubServers.record(st, StubServers.SCANNER, path, Map.of("body", body));
                answer = answer(StandInServer.map(st.get("scanner")), path, body);
            }
        } catch (Exception e) {
            answer = "error: " + e;
        }
        StandInServer.send(ex, answer == null ? 404 : 200, "text/plain; charset=utf-8",
                (answer == null ? "no page " + path : answer).getBytes(StandardCharsets.UTF_8));
    }

    private static String answer(Map<String, Object> scanner, String path, String body) throws IOException {
        switch (path) {
            case "/":
                return StandInServer.str(scanner.get("server"));
            case "/capabilities": {
                Map<String, Object> out = new LinkedHashMap<>();
                for (String key : new String[] {"server", "rawPrint", "rawPrintName", "rawPrintConfig"}) out.put(key, scanner.get(key));
                List<Object> scanners = new ArrayList<>();
                for (Map<String, Object> s : StandInServer.maps(scanner.get("scanners"))) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    for (String key : new String[] {"name", "id", "hasFeeder", "hasFlatbed"}) entry.put(key, s.get(key));
                    scanners.add(entry);
                }
                out.put("scanners", scanners);
                return Json.write(out);
            }
            case "/scanimage": {
                Map<String, Object> request = StandInServer.map(Json.parse(body));
                String id = StandInServer.str(request.get("scanner")), source = StandInServer.str(request.get("source"));
                for (Map<String, Object> s : StandInServer.maps(scanner.get("scanners"))) {
                    if (!id.equals(s.get("id"))) continue;
                    boolean flatbed = Boolean.TRUE.equals(s.get("hasFlatbed")), feeder = Boolean.TRUE.equals(s.get("hasFeeder"));
                    boolean ok = source.equals("flatbed") ? flatbed : source.equals("feeder") ? feeder
                            : source.equals("default") && (flatbed || feeder);
                    if (!ok) return "error: " + s.get("name") + " cannot scan from " + source;
                    int page = Integer.parseInt(StandInServer.str(s.get("page")).replace("#", ""), 16);
                    return "data:image/png;base64," + Base64.getEncoder().encodeToString(StandInServer.png(page, 17, 22));
                }
                return "error: no scanner " + id;
            }
            case "/printraw":
                if (!Boolean.TRUE.equals(scanner.get("rawPrint"))) return "error: raw printing is not supported";
                return "printed " + body.getBytes(StandardCharsets.UTF_8).length + " bytes on " + scanner.get("rawPrintName");
            default:
                return null;
        }
    }
}
