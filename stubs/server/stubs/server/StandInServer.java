// Stand-in for the app's web servers (store, accounts, cloud, market, analytics, score hub, licence server):
// one HTTP handler on 127.0.0.1 answering every host of SERVERS.md from the shared in-memory state.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Requests arrive as /host/path?query (see LoopbackUrlHandlers); answers are computed from StubServers.state(). */
final class StandInServer implements HttpHandler {

    static final Set<String> HOSTS = Set.of("store.example", "market.northwind.example", "accounts.northwind.example",
            "accounts.samplestudio.example", "tokens.samplestudio.example", "cloud.samplestudio.example",
            "www.score-hub.example", "accounts.score-hub.example", "www.google-analytics.com",
            "activation.nimbuslabs.example");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            String full = ex.getRequestURI().getPath();
            int slash = full.indexOf('/', 1);
            String host = slash < 0 ? full.substring(1) : full.substring(1, slash);
            String path = slash < 0 ? "/" : full.substring(slash);
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Map<String, Object> st = StubServers.state();
            synchronized (st) {
                StubServers.record(st, host, path, params);
                answer = answer(st, host, path, params);
            }
            if (answer == null) {
                status = 404;
                answer = "no page " + path + " at " + host;
            }
        } catch (Exception e) {
            status = 500;
            answer = "stand-in error: " + e;
        }
        boolean image = answer instanceof byte[];
        send(ex, status, image ? "image/png" : "text/plain; charset=utf-8",
                image ? (byte[]) answer : ((String) answer).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> out = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static Object answer(Map<String, Object> st, String host, String path, Map<String, String> p) throws IOException {
        switch (host + path) {
            case "store.example/app_resources/tv_ad_native.php": return houseAds(st, p);
            case "store.example/app_resources/new_check_for_updates.php": return updateCheck(st, p);
            case "accounts.northwind.example/api.php":
            case "accounts.samplestudio.example/api.php":
                if ("3".equals(p.get("f"))) return login(st, p);
                return "1".equals(p.get("f")) ? validate(st, p) : "-1";
            case "tokens.samplestudio.example/api.php": return token(st, p.get("un"));
            case "cloud.samplestudio.example/": return cloud(st, p);
            case "market.northwind.example/app_resources/feedback.php": return feedback(st, p);
            case "market.northwind.example/app_resources/get-category.php": return category(st, p.get("cat"));
            case "market.northwind.example/app_resources/log_stats.php": return stats(st, p);
            // Google's collect endpoint answers every hit with a small GIF image; this one answers
            // with text counting the hits kept in the state.
            case "www.google-analytics.com/collect":
                list(st.get("hits")).add(new LinkedHashMap<>(p));
                return "hit " + list(st.get("hits")).size() + " recorded";
            case "www.score-hub.example/highscores/app_resource.php": return scores(st, p);
            case "activation.nimbuslabs.example/app_resources/activate_product.php":
            case "activation.nimbuslabs.example/app_resources/volume_activation.php": return refuseLicence(p);
            default:
                return isImagePath(path) ? png(known(st, imageName(path, p)) ? colourOf(imageName(path, p)) : 0xCCCCCC, 16, 16) : null;
        }
    }

    // ---- store.example ----

    private static String houseAds(Map<String, Object> st, Map<String, String> p) {
        Map<String, Object> self = app(st, p.get("a"));
        List<Object> ads = new ArrayList<>();
        for (Map<String, Object> app : maps(st.get("apps"))) {
            if (Boolean.TRUE.equals(app.get("house_ad")) && app != self && inStore(app, p.get("p"))) {
                ads.add(pick(app, "appid", "app_name", "description", "icon", "apk_file", "androidmarket", "amazon_market", "feature"));
            }
        }
        return Json.write(ads);
    }

    /** Platform "2" Google Play, "3" Amazon, "7" SlideMe: the app needs an id in that store. */
    private static boolean inStore(Map<String, Object> app, String platform) {
        String field = "2".equals(platform) ? "androidmarket" : "3".equals(platform) ? "amazon_market"
                : "7".equals(platform) ? "android_slideme_package" : null;
        return field == null || str(app.get(field)).trim().length() > 4;
    }

    private static String updateCheck(Map<String, Object> st, Map<String, String> p) {
        Map<String, Object> app = app(st, p.get("a"));
        if (app == null || p.get("v") == null) return "fail";
        String newest = "0";
        for (Object v : list(app.get("versions"))) {
            if (compareVersions(str(v), newest) > 0) newest = str(v);
        }
        if (compareVersions(p.get("v"), newest) >= 0) return "current";
        return "https://store.example/download.php?app=" + app.get("appid") + "&plat=" + p.get("p") + "&v=" + newest;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static long num(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    // ---- accounts and tokens ----

    private static String login(Map<String, Object> st, Map<String, String> p) {
        String name = unbase64(p.get("r")).trim(), password = unbase64(p.get("x"));
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> account = account(st, name);
        String reason = null;
        if (name.isEmpty() || password.isEmpty()) reason = "Enter your username and password.";
        else if (account == null) reason = "No account is registered as " + name + ".";
        else if (!password.equals(account.get("pw"))) reason = "The password for " + account.get("un") + " is not correct.";
        out.put("success", reason == null);
        if (reason != null) {
            out.put("reason", reason);
        } else {
            String[] session = newSession(st, account);
            out.put("sida", session[0]);
            out.put("sidb", session[1]);
        }
        return Json.write(out);
    }

    static String[] newSession(Map<String, Object> st, Map<String, Object> account) {
        String a = UUID.randomUUID().toString().replace("-", ""), b = UUID.randomUUID().toString().replace("-", "");
        map(st.get("sessions")).put(a + " " + b, account.get("un"));
        return new String[] {a, b};
    }

    private static Map<String, Object> session(Map<String, Object> st, String a, String b) {
        Object user = map(st.get("sessions")).get(a + " " + b);
        return user == null ? null : account(st, str(user));
    }

    private static String validate(Map<String, Object> st, Map<String, String> p) {
        Map<String, Object> account = session(st, p.get("s1"), p.get("s2"));
        return account == null ? "-1" : Json.write(List.of(pick(account, "un", "em", "bd", "pre", "pp", "dt", "bl")));
    }

    private static String token(Map<String, Object> st, String user) {
        Map<String, Object> account = account(st, user);
        if (account == null) return "[]";
        account.putIfAbsent("token", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        return Json.write(List.of(pick(account, "token")));
    }

    // ---- cloud.samplestudio.example:2728 ----

    private static String cloud(Map<String, Object> st, Map<String, String> p) {
        Map<String, Object> account = session(st, p.get("a"), p.get("b"));
        if (account == null) return cloudFail("Your session has expired. Please sign in again.");
        Map<String, Object> request;
        try {
            request = map(Json.parse(unbase64(p.get("r"))));
        } catch (RuntimeException e) {
            return cloudFail("The request could not be read.");
        }
        String m = str(request.get("m")), n = str(request.get("n")), c = str(request.get("c"));
        Map<String, Object> files = map(map(st.get("cloud")).computeIfAbsent(
                account.get("un") + "/" + p.get("m") + "/" + p.get("n"), k -> new TreeMap<String, Object>()));
        Object data;
        if (m.equals("s")) {
            if (n.trim().isEmpty()) return cloudFail("A file name is needed.");
            files.put(n, c);
            data = n;
        } else if (m.equals("l")) {
            data = new ArrayList<>(files.keySet());
        } else if (m.equals("o") || m.equals("d")) {
            if (!files.containsKey(n)) return cloudFail("There is no file named " + n + ".");
            data = Base64.getEncoder().encodeToString(
                    Json.write(Map.of("c", files.get(n))).getBytes(StandardCharsets.UTF_8));
        } else {
            return cloudFail("Unknown request " + m + ".");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", "success");
        out.put("data", data);
        out.put("time", Instant.now().toEpochMilli());
        return Json.write(out);
    }

    private static String cloudFail(String reason) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", "fail");
        out.put("reason", reason);
        return Json.write(out);
    }

    // ---- market.northwind.example ----

    private static String feedback(Map<String, Object> st, Map<String, String> p) {
        if (p.getOrDefault("c", "").trim().isEmpty()) return "No feedback was sent.";
        Map<String, Object> entry = new LinkedHashMap<>(p);
        entry.put("time", now());
        list(st.get("feedback")).add(entry);
        Map<String, Object> app = app(st, p.get("ape"));
        return "Thank you! Feedback #" + list(st.get("feedback")).size() + " for "
                + (app == null ? p.get("a") : app.get("app_name")) + " was received.";
    }

    private static String category(Map<String, Object> st, String cat) {
        List<Map<String, Object>> apps = new ArrayList<>();
        for (Map<String, Object> app : maps(st.get("apps"))) {
            boolean inCategory = cat == null;
            for (Object c : list(app.get("categories"))) inCategory |= cat != null && str(c).equalsIgnoreCase(cat.trim());
            if (inCategory) apps.add(app);
        }
        apps.sort(Comparator.comparing((Map<String, Object> a) -> str(a.get("updated"))).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> app : apps) {
            out.add(pick(app, "appid", "icon", "app_name", "description", "website", "androidmarket", "amazon_market", "android_slideme_package"));
        }
        return Json.write(out);
    }

    private static String stats(Map<String, Object> st, Map<String, String> p) {
        String event = p.getOrDefault("e", "");
        if (!Set.of("install", "error", "sale").contains(event)) return "fail: unknown event " + event;
        Map<String, Object> entry = new LinkedHashMap<>(p);
        entry.put("time", now());
        list(st.get("stats")).add(entry);
        return "logged " + event + " #" + list(st.get("stats")).size();
    }

    // ---- www.score-hub.example ----

    private static String scores(Map<String, Object> st, Map<String, String> p) {
        String f = p.getOrDefault("f", "");
        Map<String, Object> game = map(map(st.get("games")).get(p.getOrDefault("g", "")));
        if (game == null) return Set.of("7", "8", "11").contains(f) ? "[]" : "fail: unknown game " + p.get("g");
        switch (f) {
            case "8": return Json.write(game.get("leaderboards"));
            case "7": return Json.write(game.get("trophies"));
            case "11": return Json.write(map(game.get("unlocks")).getOrDefault(p.getOrDefault("u", ""), List.of()));
            case "5":
            case "12": {
                List<Map<String, Object>> board = new ArrayList<>(maps(map(game.get("scores")).getOrDefault(p.get("m"), List.of())));
                board.sort(Comparator.comparingDouble((Map<String, Object> s) -> ((Number) s.get("s")).doubleValue()).reversed());
                StringBuilder out = new StringBuilder();
                for (int i = (int) Math.max(0, num(p.getOrDefault("i", "0"))); i < board.size(); i++) {
                    out.append(out.length() == 0 ? "" : "&").append(board.get(i).get("n")).append(':').append(board.get(i).get("s"));
                }
                return out.toString();
            }
            case "6":
            case "9": {
                Map<String, Object> mode = find(maps(game.get("leaderboards")), "gamemode", p.get("m"));
                String name = p.getOrDefault("n", "").trim(), score = p.getOrDefault("s", "").trim();
                if (mode == null) return "fail: unknown leaderboard " + p.get("m");
                if (name.isEmpty() || !score.matches("-?\\d+(\\.\\d+)?")) return "fail: a name and a numeric score are needed";
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("n", name);
                entry.put("s", score.contains(".") ? (Object) Double.valueOf(score) : (Object) Long.valueOf(score));
                maps(map(game.get("scores")).computeIfAbsent(p.get("m"), k -> new ArrayList<>())).add(entry);
                return "ok: " + name + " scored " + score + " on " + mode.get("modename");
            }
            case "10": {
                Map<String, Object> trophy = find(maps(game.get("trophies")), "trophyid", p.get("t"));
                if (trophy == null) return "fail: unknown trophy " + p.get("t");
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("t", p.get("t"));
                entry.put("n", p.get("n"));
                entry.put("time", now());
                list(game.get("reports")).add(entry);
                return "ok: " + trophy.get("trophyname") + " recorded";
            }
            default: return "fail: unknown function " + f;
        }
    }

    // ---- activation.nimbuslabs.example: the licence server always refuses ----

    private static String refuseLicence(Map<String, String> p) {
        String id = p.getOrDefault("id", ""), key = p.getOrDefault("key", "");
        if (key.trim().isEmpty()) return "No licence key was sent.";
        if (p.containsKey("phrase")) {
            return "Volume licence phrase " + p.get("phrase") + " is not registered for product " + id + ".";
        }
        return "Licence key " + key + " was not issued for product " + id + ".";
    }

    // ---- images ----

    private static boolean isImagePath(String path) {
        return path.startsWith("/features/") || path.startsWith("/app_icons/") || path.startsWith("/images/")
                || path.startsWith("/highscores/gameicons/") || path.equals("/gettoken.php") || path.equals("/getavatar.php");
    }

    private static String imageName(String path, Map<String, String> p) {
        if (path.equals("/gettoken.php")) return p.getOrDefault("p", "");
        if (path.equals("/getavatar.php")) return p.getOrDefault("u", "");
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** True when the name is an icon, banner, picture, token or user of the state (else the placeholder is drawn). */
    private static boolean known(Object node, String name) {
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                if (!"received".equals(e.getKey()) && known(e.getValue(), name)) return true;
            }
            return false;
        }
        if (node instanceof List) {
            for (Object item : (List<?>) node) if (known(item, name)) return true;
            return false;
        }
        return !name.isEmpty() && name.equals(node);
    }

    private static int colourOf(String name) {
        return Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65535f, 0.6f, 0.85f) & 0xFFFFFF;
    }

    static byte[] png(int rgb, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- state helpers ----

    static Map<String, Object> account(Map<String, Object> st, String name) {
        for (Map<String, Object> account : maps(st.get("accounts"))) {
            if (str(account.get("un")).equalsIgnoreCase(name == null ? "" : name.trim())) return account;
        }
        return null;
    }

    /** An app of the store by its number (appid) or its key. */
    private static Map<String, Object> app(Map<String, Object> st, String id) {
        for (Map<String, Object> app : maps(st.get("apps"))) {
            if (str(app.get("appid")).equals(id) || str(app.get("key")).equals(id)) return app;
        }
        return null;
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
        for (Map<String, Object> item : items) if (str(item.get(key)).equals(value)) return item;
        return null;
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) out.put(key, from.get(key));
        return out;
    }

    private static String unbase64(String value) {
        try {
            return new String(Base64.getDecoder().decode(value == null ? "" : value.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object o) {
        return (List<Map<String, Object>>) o;
    }
}
