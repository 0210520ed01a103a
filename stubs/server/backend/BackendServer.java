// A stand-in for the company backend that the app's screens call, written from the app's own calls.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * In-memory backend: tables of JSON rows loaded from backend/seed.json, one route per API path.
 * Every API answer is HTTP 200 JSON with the outcome in "status"; on a version gate, maintenance
 * or unknown key the answer keeps the endpoint's empty shape (its template).
 */
public class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String LIST = "{data:[]}", NONE = "{data:null}";
    private static final String PAGE_ERR = "{error:{birth_year:null,birth_month:null,birth_day:null,gender:null,join_year:null,join_month:null,memo:null},data:null}";
    private static final String FAMILY_ERR = "{error:{img_ext:null,img_size:null,name:null,relation:null,gender:null,birth_year:null,birth_month:null,birth_day:null}}";
    private static final String[] FAMILY = {"id", "web_admin_id", "user_id", "name", "relation", "gender", "birth_year", "birth_month", "birth_day", "img_name", "created", "modified"};
    private static final int ALL = Integer.MAX_VALUE, MAX_IMAGE = 5 * 1024 * 1024;

    private interface Handler { JsonObject handle(Req r, JsonObject me) throws Exception; }

    private static final class Route {
        final String empty; final boolean auth; final Handler h;
        Route(String empty, boolean auth, Handler h) { this.empty = empty; this.auth = auth; this.h = h; }
    }

    /** Posted fields (form, multipart text parts and query) plus the optional "img" file part. */
    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] img;
        HttpExchange ex;
        String s(String k) { return p.get(k); }
        String text(String k) { return p.get(k) == null ? "" : p.get(k).trim(); }
        Integer n(String k) { try { return Integer.valueOf(text(k)); } catch (NumberFormatException e) { return null; } }
    }

    private final Map<String, List<JsonObject>> db = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private JsonObject settings;
    private HttpServer http;
    private ExecutorService pool;

    public static BackendServer start() {
        try {
            BackendServer b = new BackendServer();
            b.load();
            b.routes();
            b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            b.http.createContext("/", b::serve);
            b.pool = Executors.newCachedThreadPool();
            b.http.setExecutor(b.pool);
            b.http.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public int port() { return http.getAddress().getPort(); }

    /** Sends every request of the client to this server, keeping path, query, method and body. */
    public okhttp3.Interceptor interceptor() {
        return chain -> {
            okhttp3.Request q = chain.request();
            okhttp3.HttpUrl url = q.url().newBuilder().scheme("http").host("127.0.0.1").port(port()).build();
            return chain.proceed(q.newBuilder().url(url).build());
        };
    }

    public synchronized void setMinAppVersion(String v) { settings.addProperty("min_app_version", v); }

    public synchronized void setMaintenance(String messageOrNull) { settings.addProperty("maintenance", messageOrNull); }

    /** The live rows of a store table. */
    public synchronized List<JsonObject> table(String name) { return db.computeIfAbsent(name, k -> new ArrayList<>()); }

    // ---------------------------------------------------------------- store

    private void load() throws IOException {
        JsonObject seed;
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"), UTF_8)) {
            seed = new JsonParser().parse(in).getAsJsonObject();
        }
        settings = seed.remove("settings").getAsJsonObject();
        String now = now();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            List<JsonObject> rows = table(e.getKey());
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                JsonObject row = el.getAsJsonObject();
                if (!row.has("created")) row.addProperty("created", now);
                if (!row.has("modified")) row.add("modified", row.get("created"));
                rows.add(row);
            }
        }
        for (JsonObject u : table("users")) u.addProperty("password", hash(u.remove("password").getAsString()));
        for (String[] t : new String[][]{{"users", "img_name"}, {"families", "img_name"}, {"articles", "img_name"}, {"slides", "img_name_slide"}})
            for (JsonObject row : table(t[0]))
                if (str(row, t[1]) != null) images.put(t[0] + "/" + id(row), png(t[0] + id(row)));
    }

    private static byte[] png(String seed) throws IOException {
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int i = 0; i < 16; i++) img.setRGB(i % 4, i / 4, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private List<JsonObject> t(String name) { return table(name); }

    private Stream<JsonObject> scoped(String table, JsonObject me) { return t(table).stream().filter(x -> same(x, me)); }

    private JsonObject byId(String table, Integer id) {
        return id == null ? null : t(table).stream().filter(x -> is(x, "id", id)).findFirst().orElse(null);
    }

    private int nextId(String table) { return t(table).stream().mapToInt(BackendServer::id).max().orElse(0) + 1; }

    private static boolean same(JsonObject row, JsonObject me) { return Objects.equals(num(row, "web_admin_id"), num(me, "web_admin_id")); }

    private static boolean is(JsonObject row, String k, Integer v) { return Objects.equals(num(row, k), v); }

    /** Filter on an optional id: null or 0 means any. */
    private static boolean match(JsonObject row, String k, Integer v) { return v == null || v == 0 || is(row, k, v); }

    private static Integer num(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : null; }

    private static int id(JsonObject o) { return num(o, "id"); }

    private static String str(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }

    private static JsonObject pick(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, row != null && row.has(k) ? row.get(k) : JsonNull.INSTANCE);
        return o;
    }

    /** Sets key/value pairs (String, Number, JsonElement or null) on the row. */
    private static JsonObject set(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonArray list(Stream<JsonObject> rows, Function<JsonObject, JsonObject> f) {
        JsonArray a = new JsonArray();
        rows.map(f).forEach(a::add);
        return a;
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static JsonElement orNull(JsonArray a) { return a.size() == 0 ? JsonNull.INSTANCE : a; }

    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    /** "2019-05-01 09:00:00" shown as "2019{sep}05{sep}01". */
    private static String cast(String date, String sep) { return date == null ? null : date.substring(0, 10).replace("-", sep); }

    private static String hash(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(("backend:" + s).getBytes(UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private JsonObject userByKey(String key) {
        JsonObject k = key == null ? null : t("api_keys").stream().filter(x -> key.equals(str(x, "key"))).findFirst().orElse(null);
        return k == null ? null : byId("users", num(k, "user_id"));
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = parse(ex);
            Matcher img = Pattern.compile("/api/(accountSettings|families|articles)/data|/img/(\\d+)/slides/(\\d+)/[^/]+").matcher(path);
            Route route = routes.get(path);
            if (img.matches()) {
                image(ex, r, img);
            } else if (route == null) {
                send(ex, 404, "application/json; charset=utf-8", "{\"status\":\"404\",\"message\":\"not found\"}".getBytes(UTF_8));
            } else if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "application/json; charset=utf-8", "{\"status\":\"405\",\"message\":\"POST only\"}".getBytes(UTF_8));
            } else {
                JsonObject res;
                synchronized (this) { res = dispatch(route, r); }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(res).getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && b.find()) multipart(r, body, b.group(1));
        else form(r, new String(body, UTF_8));
        return r;
    }

    private static void form(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            r.p.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
        }
    }

    /** Text parts become fields; the file part "img" is kept as bytes (its Content-Type is not trusted). */
    private static void multipart(Req r, byte[] body, String boundary) {
        Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\""), file = Pattern.compile(";\\s*filename=\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep), content = part.substring(sep + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher m = name.matcher(head);
            if (!m.find()) continue;
            byte[] bytes = content.getBytes(ISO_8859_1);
            if (file.matcher(head).find()) { if (m.group(1).equals("img")) r.img = bytes; }
            else r.p.put(m.group(1), new String(bytes, UTF_8));
        }
    }

    private void image(HttpExchange ex, Req r, Matcher m) throws IOException {
        byte[] b = null;
        synchronized (this) {
            if (m.group(1) == null) {
                JsonObject slide = byId("slides", Integer.valueOf(m.group(3)));
                if (slide != null && is(slide, "web_admin_id", Integer.valueOf(m.group(2)))) b = images.get("slides/" + id(slide));
            } else {
                String table = m.group(1).equals("accountSettings") ? "users" : m.group(1);
                JsonObject me = userByKey(r.s("key")), row = byId(table, r.n("id"));
                if (me != null && row != null && same(row, me)) b = images.get(table + "/" + id(row));
            }
        }
        if (b == null) send(ex, 404, "text/plain", "no image".getBytes(UTF_8));
        else send(ex, 200, "image/" + imageType(b).replace("jpg", "jpeg"), b);
    }

    /** Image type from the content: png, jpg or gif, else null. */
    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "jpg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') return "gif";
        return null;
    }

    // ---------------------------------------------------------------- dispatch and envelopes

    private JsonObject dispatch(Route rt, Req r) throws Exception {
        JsonObject res = new JsonParser().parse(rt.empty).getAsJsonObject();
        res.addProperty("message", "");
        String v = r.s("app_version");
        if (v != null && older(v, str(settings, "min_app_version"))) return fail(res, "426", "アプリを最新バージョンに更新してください");
        if (str(settings, "maintenance") != null) return fail(res, "503", str(settings, "maintenance"));
        JsonObject me = null;
        if (rt.auth && (me = userByKey(r.s("key"))) == null) return fail(res, "401", "ログインしてください");
        for (Map.Entry<String, JsonElement> e : rt.h.handle(r, me).entrySet()) res.add(e.getKey(), e.getValue());
        return res;
    }

    private static boolean older(String v, String min) {
        String[] a = v.split("\\."), b = min == null ? new String[0] : min.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = part(a, i), y = part(b, i);
            if (x != y) return x < y;
        }
        return false;
    }

    private static int part(String[] p, int i) {
        try { return i < p.length ? Integer.parseInt(p[i].trim()) : 0; } catch (NumberFormatException e) { return 0; }
    }

    private static JsonObject fail(JsonObject res, String status, String message) { return set(res, "status", status, "message", message); }

    private static JsonObject fail(String status, String message) { return fail(new JsonObject(), status, message); }

    private static JsonObject ok(String key, Object value) { return set(fail("200", ""), key, value); }

    /** An error object with every given field null. */
    private static JsonObject errs(String... keys) { return pick(null, keys); }

    private static boolean bad(JsonObject err) { return err.entrySet().stream().anyMatch(e -> !e.getValue().isJsonNull()); }

    private static JsonObject invalid(JsonObject err) {
        return set(fail("400", "入力内容に誤りがあります"), "error", err);
    }

    /** Optional (or required) int field within min..max; "" or absent means unset. */
    private static Integer field(Req r, String k, int min, int max, boolean required, JsonObject err, String msg) {
        Integer n = r.n(k);
        if (r.text(k).isEmpty()) {
            if (required) err.addProperty(k, msg);
            return null;
        }
        if (n == null || n < min || n > max) { err.addProperty(k, msg); return null; }
        return n;
    }

    private static void date(Integer y, Integer m, Integer d, JsonObject err) {
        if (m != null && d != null && !YearMonth.of(y == null ? 2000 : y, m).isValidDay(d)) err.addProperty("birth_day", "存在しない日付です");
    }

    /** Checks the uploaded image; returns its type or null. */
    private static String upload(Req r, JsonObject err) {
        if (r.img == null) return null;
        String type = imageType(r.img);
        if (type == null) err.addProperty("img_ext", "jpg,png,gifのみ");
        else if (r.img.length > MAX_IMAGE) err.addProperty("img_size", "5MB以下の画像を選択してください");
        return type;
    }

    // ---------------------------------------------------------------- routes

    private void on(String path, String empty, boolean auth, Handler h) { routes.put("/api/" + path, new Route(empty, auth, h)); }

    private void routes() {
        on("users/login", "{key:null,user_id:0}", false, this::login);
        on("users/loginCheckAndroid", "{key:null,user_id:0}", true, (r, me) -> set(ok("key", r.s("key")), "user_id", id(me)));
        on("pass-reminders/getReminderResult", "{}", false, this::reminder);
        on("companies/index", "{id:0,company_name:null,color:null,sub_color:null,agreement_start:null,agreement_end:null}", true, (r, me) ->
                set(pick(byId("companies", num(me, "web_admin_id")), "id", "company_name", "color", "sub_color", "agreement_start", "agreement_end"), "status", "200"));
        on("user-pages/index", PAGE_ERR, true, (r, me) -> {
            JsonObject u = byId("users", r.n("id"));
            return u == null || !same(u, me) ? fail("404", "ユーザー情報が見つかりません") : ok("data", one(page(u)));
        });
        on("user-pages/update", PAGE_ERR, true, this::updatePage);
        on("questionnaires/index", NONE, true, this::questionnaires);
        on("numbers/index", LIST, true, (r, me) -> ok("data", list(scoped("numbers", me).sorted(Comparator.comparing(BackendServer::id)), x -> pick(x, "id", "number"))));
        on("categories/index", LIST, true, (r, me) -> ok("data", list(scoped("categories", me), x -> pick(x, "id", "category"))));
        on("departments/index", LIST, true, (r, me) -> ok("data", list(scoped("departments", me), x -> pick(x, "id", "department"))));
        on("articles/index", LIST, true, (r, me) -> ok("data", list(published(me)
                .filter(a -> match(a, "number_id", r.n("number_id")) && match(a, "category_id", r.n("category_id"))), a -> top(a, me))));
        on("article-searches/index", LIST, true, (r, me) -> {
            String word = r.text("keyword").toLowerCase();
            return ok("data", list(published(me).filter(a -> match(a, "category_id", r.n("category_id"))
                    && (str(a, "title") + "\n" + str(a, "subtitle") + "\n" + str(a, "body")).toLowerCase().contains(word)), a -> top(a, me)));
        });
        on("rankings/getArticleViewRanking/index", LIST, true, (r, me) -> ranking(r, me, "view_count_sum"));
        on("rankings/getArticleFavoriteRanking/index", LIST, true, (r, me) -> ranking(r, me, "favorite_count_sum"));
        on("slides/index", LIST, true, (r, me) -> ok("data", list(scoped("slides", me).filter(s -> match(s, "number_id", r.n("number_id"))),
                s -> pick(s, "id", "number_id", "web_admin_id", "img_name_slide", "url", "modified", "title", "date_str"))));
        on("topics/index", LIST, true, (r, me) -> {
            String now = now();
            return ok("data", list(scoped("topics", me).filter(x -> str(x, "start_period").compareTo(now) <= 0
                            && (str(x, "end_period") == null || str(x, "end_period").compareTo(now) >= 0))
                    .sorted(Comparator.comparing((JsonObject x) -> str(x, "start_period")).reversed()), x -> set(pick(x, "id", "web_admin_id", "title", "topic", "end_period", "created", "modified", "deleted"),
                    "casted_start_period", cast(str(x, "start_period"), "/"))));
        });
        on("folders/index", LIST, true, (r, me) -> ok("data", list(scoped("folders", me), f -> set(pick(f, "id", "folder"),
                "files", list(t("files").stream().filter(x -> is(x, "folder_id", id(f))), x -> pick(x, "id", "file", "folder_id"))))));
        on("files/index", LIST, true, (r, me) -> {
            JsonObject f = byId("folders", r.n("folder_id"));
            return ok("data", list(t("files").stream().filter(x -> f != null && same(f, me) && is(x, "folder_id", id(f))), x -> pick(x, "id", "file")));
        });
        on("inquiries/send", "{error:{inquiry:null}}", true, this::inquiry);
        on("families/add", FAMILY_ERR, true, (r, me) -> saveFamily(r, me, null));
        on("families/editAndroid", FAMILY_ERR, true, (r, me) -> {
            JsonObject f = ownFamily(r, me);
            return f == null ? fail("404", "家族情報が見つかりません") : saveFamily(r, me, f);
        });
        on("families/delete", FAMILY_ERR, true, (r, me) -> {
            JsonObject f = ownFamily(r, me);
            if (f == null) return fail("404", "家族情報が見つかりません");
            t("families").remove(f);
            images.remove("families/" + id(f));
            return set(pick(f, FAMILY), "status", "200", "message", "削除しました", "error", null);
        });
        on("histories/index", NONE, true, this::histories);
        on("threads/index", NONE, true, this::threads);
        on("passwords/save", "{error:{password_old:null,password_new:null,password_conf:null}}", true, this::password);
        on("accountSettings/saveAndroid", "{error:{img_ext:null,img_size:null,color1:null,color2:null}}", true, this::accountSettings);
        on("user-searches/index", LIST, true, this::userSearch);
    }

    private JsonObject login(Req r, JsonObject none) {
        JsonObject c = t("companies").stream().filter(x -> r.text("company_code").equals(str(x, "code"))).findFirst().orElse(null);
        String pw = hash(r.p.getOrDefault("password", ""));
        JsonObject u = c == null ? null : scoped("users", set(new JsonObject(), "web_admin_id", id(c))).filter(x -> r.text("username").equals(str(x, "username")) && pw.equals(str(x, "password")))
                .findFirst().orElse(null);
        if (u == null) return fail("401", "会社コード、ログインID、またはパスワードが違います");
        JsonObject k = set(new JsonObject(), "key", token(), "user_id", id(u), "cookie", token(), "created", now());
        t("api_keys").add(k);
        if (r.s("object_id") != null) u.addProperty("object_id", r.s("object_id"));
        r.ex.getResponseHeaders().add("Set-Cookie", "SID=" + str(k, "cookie") + "; Path=/; HttpOnly");
        return set(ok("key", k.get("key")), "user_id", id(u), "message", null);
    }

    private JsonObject reminder(Req r, JsonObject none) {
        String mail = r.text("email");
        if (mail.isEmpty()) return fail("400", "メールアドレスを入力してください");
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("400", "メールアドレスの形式が正しくありません");
        JsonObject u = t("users").stream().filter(x -> mail.equalsIgnoreCase(str(x, "email"))).findFirst().orElse(null);
        if (u == null) return fail("404", "登録されていないメールアドレスです");
        t("reminders").add(set(new JsonObject(), "id", nextId("reminders"), "user_id", id(u), "email", mail, "token", token(), "created", now()));
        return fail("200", "パスワード再設定のご案内をメールでお送りしました");
    }

    // ---- profile and families

    private JsonObject page(JsonObject u) {
        return set(pick(u, "id", "staffname", "department_id", "birth_year", "birth_month", "birth_day", "gender", "join_year", "join_month",
                "memo", "img_name", "color1", "color2", "modified"), "families", families(u));
    }

    private JsonArray families(JsonObject u) { return list(t("families").stream().filter(f -> is(f, "user_id", id(u))), f -> pick(f, FAMILY)); }

    private JsonObject updatePage(Req r, JsonObject me) {
        JsonObject e = errs("birth_year", "birth_month", "birth_day", "gender", "join_year", "join_month", "memo");
        int year = LocalDateTime.now().getYear();
        Integer by = field(r, "birth_year", 1900, year, false, e, "生年月日が正しくありません");
        Integer bm = field(r, "birth_month", 1, 12, false, e, "生年月日が正しくありません");
        Integer bd = field(r, "birth_day", 1, 31, false, e, "生年月日が正しくありません");
        Integer gender = field(r, "gender", 0, 2, false, e, "性別が正しくありません");
        Integer jy = field(r, "join_year", 1900, year, false, e, "入社年月が正しくありません");
        Integer jm = field(r, "join_month", 1, 12, false, e, "入社年月が正しくありません");
        String memo = r.s("memo") == null ? "" : r.s("memo");
        if ((bm == null) != (bd == null) && !bad(e)) e.addProperty(bm == null ? "birth_month" : "birth_day", "誕生日は月と日を両方選択してください");
        if (by != null && bm == null && !bad(e)) e.addProperty("birth_month", "誕生日は月と日を両方選択してください");
        date(by, bm, bd, e);
        if ((jy == null) != (jm == null)) e.addProperty(jy == null ? "join_year" : "join_month", "入社年月は年と月を両方選択してください");
        if (memo.length() > 200) e.addProperty("memo", "200文字以内で入力してください");
        if (bad(e)) return invalid(e);
        set(me, "birth_year", by, "birth_month", bm, "birth_day", bd, "gender", gender, "join_year", jy, "join_month", jm, "memo", memo, "modified", now());
        return ok("data", one(page(me)));
    }

    private JsonObject ownFamily(Req r, JsonObject me) {
        JsonObject f = byId("families", r.n("id"));
        return f != null && is(f, "user_id", id(me)) ? f : null;
    }

    private JsonObject saveFamily(Req r, JsonObject me, JsonObject f) {
        JsonObject e = errs("img_ext", "img_size", "name", "relation", "gender", "birth_year", "birth_month", "birth_day");
        String name = r.text("name");
        if (name.isEmpty()) e.addProperty("name", "名前を入力してください");
        else if (name.length() > 50) e.addProperty("name", "50文字以内で入力してください");
        Integer relation = field(r, "relation", 0, 9, true, e, "続柄を選択してください");
        Integer gender = field(r, "gender", 0, 2, false, e, "性別が正しくありません");
        Integer by = field(r, "birth_year", 1900, LocalDateTime.now().getYear(), false, e, "生年月日が正しくありません");
        Integer bm = field(r, "birth_month", 1, 12, true, e, "誕生日を選択してください");
        Integer bd = field(r, "birth_day", 1, 31, true, e, "誕生日を選択してください");
        date(by, bm, bd, e);
        String type = upload(r, e);
        if (bad(e)) return invalid(e);
        boolean add = f == null;
        if (add) t("families").add(f = set(new JsonObject(), "id", nextId("families"), "web_admin_id", me.get("web_admin_id"), "user_id", id(me),
                "img_name", null, "created", now()));
        set(f, "name", name, "relation", relation, "gender", gender, "birth_year", by, "birth_month", bm, "birth_day", bd, "modified", now());
        if (type != null) {
            images.put("families/" + id(f), r.img);
            set(f, "img_name", id(f) + "." + type);
        }
        return set(pick(f, FAMILY), "status", add ? "201" : "200", "message", add ? "登録しました" : "保存しました", "error", null);
    }

    private JsonObject password(Req r, JsonObject me) {
        if (r.n("user_id") != null && r.n("user_id") != id(me)) return fail("403", "このユーザーのパスワードは変更できません");
        JsonObject e = errs("password_old", "password_new", "password_conf");
        String old = r.s("password_old"), pw = r.s("password_new"), conf = r.s("password_conf");
        if (old == null || old.isEmpty()) e.addProperty("password_old", "現在のパスワードを入力してください");
        else if (!hash(old).equals(str(me, "password"))) e.addProperty("password_old", "現在のパスワードが違います");
        if (pw == null || pw.isEmpty()) e.addProperty("password_new", "新しいパスワードを入力してください");
        else if (pw.length() > 64) e.addProperty("password_new", "64文字以内で入力してください");
        if (pw != null && !pw.equals(conf)) e.addProperty("password_conf", "新しいパスワードと一致しません");
        if (bad(e)) return invalid(e);
        set(me, "password", hash(pw), "modified", now());
        return fail("200", "パスワードを変更しました");
    }

    private JsonObject accountSettings(Req r, JsonObject me) {
        if (r.n("user_id") != null && r.n("user_id") != id(me)) return fail("403", "このユーザーの設定は変更できません");
        JsonObject e = errs("img_ext", "img_size", "color1", "color2");
        String c1 = r.text("color1"), c2 = r.text("color2").isEmpty() ? null : r.text("color2");
        if (!c1.matches("#[0-9a-fA-F]{6}")) e.addProperty("color1", "#RRGGBB形式で指定してください");
        if (c2 != null && !c2.matches("#[0-9a-fA-F]{6}")) e.addProperty("color2", "#RRGGBB形式で指定してください");
        String type = upload(r, e);
        if (bad(e)) return invalid(e);
        set(me, "color1", c1, "color2", c2, "modified", now());
        if (type != null) {
            images.put("users/" + id(me), r.img);
            set(me, "img_name", id(me) + "." + type);
        }
        return set(fail("200", "保存しました"), "error", null);
    }

    private JsonObject userSearch(Req r, JsonObject me) {
        String name = r.text("staffname").replaceAll("[\\s\u3000]", "");
        return ok("data", list(scoped("users", me).filter(u -> String.valueOf(str(u, "staffname")).replaceAll("[\\s\u3000]", "").contains(name)
                && match(u, "department_id", r.n("department_id")) && match(u, "birth_month", r.n("birth_month"))
                && match(u, "join_year", r.n("join_year")) && match(u, "join_month", r.n("join_month"))), u -> {
            JsonObject o = pick(u, "id", "web_admin_id", "department_id", "staffname", "gender", "email", "staff_number", "role", "memo", "img_name",
                    "birth_year", "birth_month", "birth_day", "join_year", "join_month", "color1", "color2", "created", "modified", "deleted");
            byte[] img = images.get("users/" + id(u));
            Integer y = num(u, "birth_year"), m = num(u, "birth_month"), d = num(u, "birth_day"), jy = num(u, "join_year"), jm = num(u, "join_month");
            return set(o, "img_ext", img == null ? null : imageType(img), "img_size", img == null ? null : img.length,
                    "birthday", y == null || m == null || d == null ? null : String.format("%04d-%02d-%02d", y, m, d),
                    "join_date", jy == null || jm == null ? null : String.format("%04d-%02d-01", jy, jm), "families", families(u));
        }));
    }

    private JsonObject inquiry(Req r, JsonObject me) {
        String text = r.text("inquiry");
        JsonObject e = errs("inquiry");
        if (text.isEmpty()) e.addProperty("inquiry", "ご意見を入力してください");
        else if (text.length() > 1000) e.addProperty("inquiry", "1000文字以内で入力してください");
        if (bad(e)) return invalid(e);
        t("inquiries").add(set(new JsonObject(), "id", nextId("inquiries"), "web_admin_id", me.get("web_admin_id"), "user_id", id(me),
                "inquiry", r.s("inquiry"), "created", now()));
        return fail("201", "送信しました");
    }

    // ---- articles

    private Stream<JsonObject> published(JsonObject me) {
        String now = now();
        return scoped("articles", me).filter(a -> str(a, "start_period").compareTo(now) <= 0)
                .sorted(Comparator.comparing((JsonObject a) -> str(a, "start_period")).reversed());
    }

    private JsonObject category(JsonObject article) { return pick(byId("categories", num(article, "category_id")), "category"); }

    /** Views of an article in the last {@code days} days. */
    private int views(int article, int days) {
        return t("article_views").stream().filter(v -> is(v, "article_id", article) && num(v, "days_ago") < days).mapToInt(v -> num(v, "count")).sum();
    }

    private int favorites(int article, int days) {
        return (int) t("histories").stream().filter(h -> is(h, "article_id", article) && is(h, "favorited", 1) && num(h, "days_ago") < days).count();
    }

    private JsonObject articleBase(JsonObject a) {
        return set(pick(a, "id", "title", "subtitle", "img_name", "start_period"), "category", category(a), "casted_start_period", cast(str(a, "start_period"), "."));
    }

    private JsonObject top(JsonObject a, JsonObject me) {
        JsonArray logs = new JsonArray();
        int v = views(id(a), ALL);
        if (v > 0) logs.add(set(new JsonObject(), "article_id", id(a), "view_count", v));
        return set(articleBase(a), "article_logs", logs, "histories", list(t("histories").stream()
                .filter(h -> is(h, "user_id", id(me)) && is(h, "article_id", id(a))), h -> pick(h, "id", "user_id", "article_id", "favorited")));
    }

    private JsonObject ranking(Req r, JsonObject me, String by) {
        Integer flag = r.n("ranking_flag");
        int days = flag == null ? ALL : flag == 0 ? 7 : flag == 1 ? 30 : ALL;
        Function<JsonObject, Integer> count = o -> o.getAsJsonObject("article_logs").get(by).getAsInt();
        return ok("data", list(published(me).map(a -> set(articleBase(a), "article_logs",
                set(new JsonObject(), "favorite_count_sum", favorites(id(a), days), "view_count_sum", views(id(a), days)))).filter(o -> count.apply(o) > 0).sorted(Comparator.comparing(count).reversed().thenComparing(BackendServer::id)).limit(10), o -> o));
    }

    private JsonObject histories(Req r, JsonObject me) {
        return ok("data", orNull(list(t("histories").stream().filter(h -> is(h, "user_id", id(me)) && is(h, "favorited", 1)
                        && byId("articles", num(h, "article_id")) != null).sorted(Comparator.comparing(h -> num(h, "days_ago"))), h -> {
            JsonObject a = byId("articles", num(h, "article_id"));
            return set(pick(h, "id", "user_id", "article_id", "favorited"), "casted_start_period", cast(str(a, "start_period"), "."),
                    "article", set(pick(a, "id", "title", "img_name"), "category", category(a), "view_sum", views(id(a), ALL)));
        })));
    }

    // ---- questionnaires and threads

    private JsonObject questionnaires(Req r, JsonObject me) {
        Integer flag = r.n("my_page_flag");
        if (flag != null && flag == 1) {
            JsonArray rows = new JsonArray();
            t("answers").stream().filter(a -> is(a, "user_id", id(me))).sorted(Comparator.comparing((JsonObject a) -> str(a, "created")).reversed()).forEach(a -> {
                JsonObject q = byId("questionnaires", num(a, "questionnaire_id"));
                if (q != null && same(q, me)) rows.add(set(pick(a, "id", "start", "end"), "title", q.get("title"),
                        "casted_created", cast(str(a, "created"), "/"), "questionnaire", pick(q, "id", "title")));
            });
            return ok("data", orNull(rows));
        }
        String today = now().substring(0, 10);
        return ok("data", orNull(list(scoped("questionnaires", me).filter(q -> str(q, "start").compareTo(today) <= 0 && str(q, "end").compareTo(today) >= 0
                && t("answers").stream().noneMatch(a -> is(a, "questionnaire_id", id(q)) && is(a, "user_id", id(me)))), q -> {
            String start = cast(str(q, "start"), "/");
            return set(pick(q, "id", "title", "questionnaire"), "casted_created", start, "start", start, "end", cast(str(q, "end"), "/"));
        })));
    }

    private JsonObject threads(Req r, JsonObject me) {
        Integer uid = r.n("user_id");
        return ok("data", orNull(list(scoped("threads", me).filter(x -> uid == null || is(x, "user_id", uid))
                .sorted(Comparator.comparing((JsonObject x) -> str(x, "created")).reversed()), x -> {
            List<JsonObject> cs = new ArrayList<>();
            t("comments").stream().filter(c -> is(c, "thread_id", id(x))).sorted(Comparator.comparing(c -> str(c, "created"))).forEach(cs::add);
            JsonObject last = cs.isEmpty() ? new JsonObject() : pick(cs.get(cs.size() - 1), "id", "user_id", "thread_id", "comment", "created", "modified", "deleted");
            return set(pick(x, "id", "web_admin_id", "thread", "thread_detail", "created", "modified", "deleted", "user_id"),
                    "user", pick(byId("users", num(x, "user_id")), "id", "img_name", "staffname"),
                    "boards", set(last, "comment_num", cs.size()), "comment_created", cs.isEmpty() ? null : str(last, "created"));
        })));
    }
}
