// Stand-in servers' entry point for tests and the run command: starts the stand-in server (all hosts of
// SERVERS.md), the scanner stand-in and the URL handler, and gives tests the servers' state.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * Stand-in servers of SERVERS.md, seeded from stubs/server-data.json (system property stubs.server.data
 * may name another file).
 *
 * <p>API: {@link #start()} once or often (idempotent per JVM, any Robolectric sandbox); {@link #reset()} back
 * to the seed (sessions, cloud files, stored scores, records cleared); {@link #received(String, String)} /
 * {@link #awaitReceived} the parameters (query + form body; for the scanner: "body") of each request to a
 * host + path, oldest first, e.g. {@code received("www.score-hub.example", "/highscores/app_resource.php")},
 * {@code received(SCANNER, "/printraw")}; {@link #state()} the live state (lock it while reading);
 * {@link #newSession(String)} a valid session {sida, sidb} for an account. State lives in JDK collections
 * under a System property, so every class loader sees the same one.
 *
 * <p>Seed: accounts (un / pw, membership pre, billing bl): colonist / red-planet-42 (premium "1", picture
 * colonist.png, bl "0"), settler / dust-and-domes (pre "0", no picture "0", bl "7"), exampledev / studio-dev-1
 * (pre "1", bl "3"; AvatarFetcher's user). Store apps (appid, key): 42 dusthaven "Dust Haven" (versions up to
 * 1.2.0, Strategy + Simulation, not a house ad), 43-50 others (house ads: 43 Colony Miner, 44 Star Post without
 * Google Play id); apps can be named by appid or key. Score game id "dusthaven": boards (gamemode) "1" Largest
 * Population, "2" Most Credits; trophies "1" (counter 1), "2" (counter 5), "3" (counter 1); unlocked trophies
 * for colonist (1, 2) and settler (1). Scanner at 127.0.0.1:2734 "Office Scan Server", raw print "Label
 * Printer", scanners scan-1 (feeder + flatbed), scan-2 (flatbed), scan-3 (neither, so the app drops it).
 *
 * <p>State keys: accounts, apps, games.{id}.{leaderboards,trophies,scores.{board}[{n,s}],unlocks.{user},
 * reports[{t,n,time}]}, scanner, sessions ("sida sidb" -> user), cloud ("user/appId/appName" -> {name ->
 * base64 content}), feedback, stats, hits (lists of the posted fields), received.
 */
public final class StubServers {

    /** The host name under which the scanner stand-in's requests are recorded. */
    public static final String SCANNER = "127.0.0.1:" + ScannerStandIn.PORT;

    private static final String PORT = "stubs.server.port";
    private static final String STATE = "stubs.server.state";

    private StubServers() {
    }

    public static void start() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.getProperty(PORT) != null) return;
            try {
                state();
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                server.createContext("/", new StandInServer());
                server.setExecutor(Executors.newFixedThreadPool(4, StubServers::daemon));
                server.start();
                ScannerStandIn.start();
                props.setProperty(PORT, Integer.toString(server.getAddress().getPort()));
                LoopbackUrlHandlers.install();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("stand-in servers did not start", e);
            }
        }
    }

    /** The stand-in server's port on 127.0.0.1 (after start). */
    public static int port() {
        return Integer.parseInt(System.getProperty(PORT));
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> state() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.get(STATE) == null) props.put(STATE, seed());
            return (Map<String, Object>) props.get(STATE);
        }
    }

    public static void reset() {
        Map<String, Object> fresh = seed();
        Map<String, Object> st = state();
        synchronized (st) {
            st.clear();
            st.putAll(fresh);
        }
    }

    public static List<Map<String, String>> received(String host, String path) {
        Map<String, Object> st = state();
        synchronized (st) {
            List<Map<String, String>> out = new ArrayList<>();
            @SuppressWarnings("unchecked")
            List<Map<String, String>> got = (List<Map<String, String>>) StandInServer.map(st.get("received")).get(host + path);
            if (got != null) for (Map<String, String> params : got) out.add(new LinkedHashMap<>(params));
            return out;
        }
    }

    /** Waits up to timeoutMs for at least count requests to host + path; returns what arrived. */
    public static List<Map<String, String>> awaitReceived(String host, String path, int count, long timeoutMs)
            throws InterruptedException {
        for (long waited = 0; received(host, path).size() < count && waited < timeoutMs; waited += 20) Thread.sleep(20);
        return received(host, path);
    }

    /** A new valid session {sida, sidb} for the account, as a sign-in would make. */
    public static String[] newSession(String user) {
        Map<String, Object> st = state();
        synchronized (st) {
            return StandInServer.newSession(st, StandInServer.account(st, user));
        }
    }

    static void record(Map<String, Object> st, String host, String path, Map<String, String> params) {
        StandInServer.list(StandInServer.map(st.get("received"))
                .computeIfAbsent(host + path, k -> new ArrayList<Object>())).add(new LinkedHashMap<>(params));
    }

    private static Map<String, Object> seed() {
        File file = new File(System.getProperty("stubs.server.data", "stubs/server-data.json"));
        try {
            Map<String, Object> st = StandInServer.map(Json.parse(Files.readString(file.toPath(), StandardCharsets.UTF_8)));
            st.remove("_comment");
            for (String key : new String[] {"sessions", "cloud", "received"}) st.put(key, new LinkedHashMap<String, Object>());
            for (String key : new String[] {"feedback", "stats", "hits"}) st.put(key, new ArrayList<Object>());
            return st;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stand-in seed " + file.getAbsolutePath(), e);
        }
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    }

    /** The run command: starts the stand-ins and keeps them up. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in servers on 127.0.0.1:" + port() + ", scanner stand-in on " + SCANNER);
        Thread.currentThread().join();
    }
}
