// Small working replacement for the app's backend server, which can't be had. It answers every
// request type the app's RunTime names over HTTP on 127.0.0.1, from data.json beside it: checks
// each request's sign, pages the galleries, picks the gallery for a time, keeps the decoded usage
// log batches, issues shop tokens, answers the auto-update check and serves the files it names.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class BackendServer {
    public static final int DEFAULT_PORT = 18080;
    private static final String SIGN_SECRET = "&YOUR_SIGN_SECRET";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final File dir;
    /** The data file's content; a caller may change it while the server runs. */
    public final JsonObject data;
    /** The decoded usage log batches, in the order they arrived. */
    public final List<JsonArray> logs = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public BackendServer(File dir) throws IOException {
        this.dir = dir;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new BackendServer(new File("stubs/server")).start(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + port);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") || path.startsWith("/dl/")) {
                serveFile(ex, new File(dir, "files/" + new File(path).getName()));
            } else if (path.equals("/update/check")) {
                send(ex, updateCheck(ex, params(ex.getRequestURI().getRawQuery())), false);
            } else {
                Map<String, String> params = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
                send(ex, answer(ex, path, params), accept != null && accept.contains("gzip"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(HttpExchange ex, String path, Map<String, String> params) {
        if (!signed(params)) {
            return result("1001", "签名错误", null);
        }
        switch (path) {
            case "/version/get":
                return result("0000", "", data.getAsJsonObject("version"));
            case "/ad/get":
                for (JsonElement e : data.getAsJsonArray("ads")) {
                    JsonObject ad = e.getAsJsonObject();
                    if (String.valueOf(ad.get("position").getAsInt()).equals(params.get("position"))) {
                        JsonObject out = new JsonObject();
                        out.addProperty("position", ad.get("position").getAsInt());
                        out.addProperty("image", ad.get("image").getAsString());
                        out.addProperty("url", base(ex) + "/dl/" + ad.get("package").getAsString());
                        return result("0000", "", out);
                    }
                }
                return result("1002", "广告位不存在", null);
            case "/gallery/list":
                return galleryList(params);
            case "/gallery/index":
                return galleryIndex(params.get("ddate"));
            case "/analytics/log":
                String json = new String(Base64.getDecoder().decode(params.get("log_data")), StandardCharsets.UTF_8);
                logs.add(JsonParser.parseString(json).getAsJsonArray());
                return result("0000", "", null);
            case "/youzan/token":
            case "/youzan/default_token":
                if (!data.get("shop_open").getAsBoolean()) {
                    return result("2001", "小卖部暂未开放", null);
                }
                boolean user = path.equals("/youzan/token");
                JsonObject token = new JsonObject();
                token.addProperty("access_token", UUID.randomUUID().toString());
                token.addProperty("cookie_key", user ? "yz_user" : "yz_guest");
                token.addProperty("cookie_value", user ? params.get("clientid") : "guest");
                return result("0000", "", token);
            default:
                return result("1004", "未知请求", null);
        }
    }

    /** md5 of the raw parameters but sign, sorted by name (stable), joined and followed by the secret. */
    private static boolean signed(Map<String, String> params) {
        List<Map.Entry<String, String>> sorted = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("sign")) sorted.add(e);
        }
        sorted.sort(Comparator.comparing(Map.Entry::getKey));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb + SIGN_SECRET).equals(params.get("sign"));
    }

    /** The galleries, newest first, each dated days_ago days before today. */
    private List<JsonObject> galleries() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("galleries")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("id", g.get("id").getAsString());
            out.addProperty("slogan", g.get("slogan").getAsString());
            out.addProperty("url", g.get("image").getAsString());
            out.addProperty("begin_time", LocalDate.now().minusDays(g.get("days_ago").getAsInt()).atStartOfDay().format(TIME));
            list.add(out);
        }
        list.sort(Comparator.comparing((JsonObject g) -> g.get("begin_time").getAsString()).reversed());
        return list;
    }

    private JsonObject galleryList(Map<String, String> params) {
        String from = params.get("ddate") + " 00:00:00";
        String to = params.get("edate") + " 23:59:59";
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : galleries()) {
            String begin = g.get("begin_time").getAsString();
            if (begin.compareTo(from) >= 0 && begin.compareTo(to) <= 0) rows.add(g);
        }
        int page = Integer.parseInt(params.get("page"));
        int size = Integer.parseInt(params.get("page_size"));
        if (page < 1 || size < 1) {
            return result("1005", "分页参数错误", null);
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) list.add(rows.get(i));
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("total_page", (rows.size() + size - 1) / size);
        out.addProperty("total_row", rows.size());
        return result("0000", "", out);
    }

    /** The newest gallery that has begun at the given time. */
    private JsonObject galleryIndex(String time) {
        LocalDateTime.parse(time, TIME);
        for (JsonObject g : galleries()) {
            if (g.get("begin_time").getAsString().compareTo(time) <= 0) return result("0000", "", g);
        }
        return result("1003", "暂无内容", null);
    }

    private JsonObject updateCheck(HttpExchange ex, Map<String, String> query) {
        JsonObject version = data.getAsJsonObject("version");
        JsonObject out = new JsonObject();
        boolean newer = version.get("version_code").getAsInt() > Integer.parseInt(query.get("version_code"));
        out.addProperty("update", newer);
        if (newer) {
            out.addProperty("version_code", version.get("version_code").getAsInt());
            out.addProperty("version_name", version.get("version_name").getAsString());
            out.addProperty("change_log", version.get("version_introduction").getAsString());
            out.addProperty("url", base(ex) + "/dl/" + version.get("url").getAsString());
        }
        return out;
    }

    private static JsonObject result(String code, String msg, JsonElement response) {
        JsonObject out = new JsonObject();
        out.addProperty("resultCode", code);
        out.addProperty("msg", msg);
        if (response != null) out.add("response", response);
        return out;
    }

    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    private static Map<String, String> params(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String name = i < 0 ? pair : pair.substring(0, i);
            params.put(name, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange ex, JsonObject body, boolean gzip) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(bytes);
            }
            bytes = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void serveFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.sendResponseHeaders(200, file.length());
        try (InputStream in = Files.newInputStream(file.toPath()); OutputStream out = ex.getResponseBody()) {
            in.transferTo(out);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
