/*
 * Stands in for the app's backend server (the cityShop HTTP API that http/IRetrofitServer calls)
 * and for the image storage the qiniu SDK uploads to. It listens on 127.0.0.1, keeps its state in
 * memory, seeded on every start from stubs/backend/seed.json (system property backend.seed
 * overrides the path), and answers each path in the HttpBaseBean envelope {code, success, info,
 * data}. Run alone: java backend.BackendServer [port]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final long SMS_TTL_MS = 5 * 60 * 1000L;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String host;
    final JsonObject db;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Object[]> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, Long> upTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ShopRoutes shopRoutes;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        host = "http://127.0.0.1:" + http.getAddress().getPort();
        db = new JsonObject();
        seed();
        shopRoutes = new ShopRoutes(this);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return host + "/cityShop/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Back to the seeded state, as a new start would be (the tests share one server). */
    public synchronized void reset() {
        try {
            tokens.clear();
            smsCodes.clear();
            lastSms.clear();
            upTokens.clear();
            files.clear();
            for (String key : new java.util.ArrayList<>(db.keySet())) {
                db.remove(key);
            }
            seed();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void seed() throws IOException {
        String seedPath = System.getProperty("backend.seed", "stubs/backend/seed.json");
        String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        JsonObject fresh = new JsonParser().parse(seed.replace("{files}/", host + "/files/")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : fresh.entrySet()) {
            db.add(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("files").entrySet()) {
            files.put(e.getKey(), fileBytes(e.getKey(), e.getValue().getAsString()));
        }
    }

    /** The last SMS code sent to a phone, of any type, or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.startsWith("/cityShop/")) {
                api(ex, path.substring("/cityShop/".length()));
            } else if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
                byte[] b;
                synchronized (this) {
                    b = files.get(path.substring("/files/".length()));
                }
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(b), b);
            } else if ("POST".equals(ex.getRequestMethod())) {
                upload(ex);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String contentType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        return "application/octet-stream";
    }

    /** A seed file: "#RRGGBB" makes a small solid PNG of that colour, anything else is its text. */
    private static byte[] fileBytes(String key, String spec) throws IOException {
        if (!spec.startsWith("#")) return spec.getBytes(StandardCharsets.UTF_8);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(spec).getRGB();
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Req r = new Req(path);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.query);
        byte[] raw = readAll(ex.getRequestBody());
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) r.body = new JsonParser().parse(text).getAsJsonObject();
        String token = ex.getRequestHeaders().getFirst("token");
        if ("api/open/v1/protocol_webView".equals(path)) {
            String html;
            synchronized (this) {
                html = agreement(r.str("type"));
            }
            send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                    (html == null ? "<html><body>协议不存在</body></html>" : html).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject out = new JsonObject();
        synchronized (this) {
            try {
                Integer uid = token == null ? null : tokens.get(token);
                r.acct = uid == null ? null : find(list(db, "accounts"), "uid", uid);
                if (r.acct == null && !path.startsWith("api/open/")) {
                    throw new Fail("1001", "登录已失效，请重新登录");
                }
                JsonElement data = route(r);
                out.addProperty("code", "0000");
                out.addProperty("success", true);
                out.addProperty("info", r.info);
                if (data != null) out.add("data", data);
            } catch (Fail f) {
                out.addProperty("code", f.code);
                out.addProperty("success", false);
                out.addProperty("info", f.getMessage());
            }
        }
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    // ---------------------------------------------------------------- request, errors, JSON helpers

    /** A business error answered in the envelope. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String info) {
            this("2001", info);
        }

        Fail(String code, String info) {
            super(info);
            this.code = code;
        }
    }

    /** One API request: body fields (JSON) win over query fields. */
    static final class Req {
        final String path;
        final Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        JsonObject acct;
        String info = "操作成功";

        Req(String path) {
            this.path = path;
        }

        JsonElement el(String k) {
            JsonElement e = body.get(k);
            if (e != null && !e.isJsonNull()) return e;
            String v = query.get(k);
            return v == null ? null : new JsonPrimitive(v);
        }

        String str(String k) {
            JsonElement e = el(k);
            if (e == null) return null;
            return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        String need(String k, String msg) {
            String v = str(k);
            if (v == null || v.isEmpty()) throw new Fail(msg);
            return v;
        }

        boolean has(String k) {
            return el(k) != null;
        }

        int integer(String k, int def) {
            try {
                return (int) Double.parseDouble(str(k));
            } catch (RuntimeException e) {
                return def;
            }
        }

        double dbl(String k, double def) {
            try {
                return Double.parseDouble(str(k));
            } catch (RuntimeException e) {
                return def;
            }
        }

        boolean bool(String k, boolean def) {
            String v = str(k);
            return v == null ? def : "true".equalsIgnoreCase(v) || "1".equals(v);
        }

        JsonArray arr(String k) {
            JsonElement e = el(k);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
        }
    }

    static JsonArray list(JsonObject o, String k) {
        JsonArray a = o.getAsJsonArray(k);
        if (a == null) {
            a = new JsonArray();
            o.add(k, a);
        }
        return a;
    }

    static JsonObject find(JsonArray a, String k, Object v) {
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsString().equals(String.valueOf(v))) return o;
        }
        return null;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    static int nextId(JsonArray a, String k) {
        int max = 0;
        for (JsonElement e : a) max = Math.max(max, i(e.getAsJsonObject(), k));
        return max + 1;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sorted by createTime, newest first. */
    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, "createTime")).reversed());
        return rows;
    }

    /** A page of a list: pageNo counts from 1. */
    static JsonObject page(JsonArray all, Req r) {
        int size = Math.max(1, r.integer("pageSize", 10));
        int from = (Math.max(1, r.integer("pageNo", 1)) - 1) * size;
        JsonArray out = new JsonArray();
        for (int k = from; k < Math.min(all.size(), from + size); k++) out.add(all.get(k));
        JsonObject o = new JsonObject();
        o.add("data", out);
        return o;
    }

    // ---------------------------------------------------------------- routes: accounts and open paths

    private JsonElement route(Req r) {
        switch (r.path) {
            case "api/open/v1/send_sms":
                return sendSms(r);
            case "api/open/v1/login":
                return login(r);
            case "api/open/v1/register":
                return register(r);
            case "api/open/v1/forget_password":
                return forgetPassword(r);
            case "api/open/v1/third_bind":
                return thirdBind(r);
            case "api/open/v1/conf":
                return db.get("conf");
            case "api/open/v1/version":
                return version();
            case "api/open/v1/bank":
                return db.get("banks");
            case "api/open/v1/shop_type":
                return shopType(r);
            case "api/open/v1/qn_upload":
                return qnUpload(r);
            case "api/settled/v1/info":
                return settledInfo(owner(r.acct));
            case "api/settled/v1/submit_save":
                return submitSettled(r);
            case "api/mine/v1/edit_password":
                return editPassword(r);
            case "api/son_account/v1/list":
                return subAccounts(r);
            case "api/son_account/v1/add":
                return addSubAccount(r);
            case "api/son_account/v1/del":
                return delSubAccount(r);
            case "api/finance/v1/send_sms":
                return bindSms(r);
            default:
                if (r.path.startsWith("api/open/")) throw new Fail("1404", "接口不存在：" + r.path);
                return shopRoutes.route(r);
        }
    }

    private JsonObject account(String phone) {
        return find(list(db, "accounts"), "phone", phone);
    }

    /** The main account a sub-account belongs to, or the account itself. */
    JsonObject owner(JsonObject acct) {
        int parent = i(acct, "parentUid");
        return parent == 0 ? acct : find(list(db, "accounts"), "uid", parent);
    }

    private static String checkPhone(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return phone;
    }

    private void sendCode(String phone, int type) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        smsCodes.put(phone + "#" + type, new Object[]{code, System.currentTimeMillis() + SMS_TTL_MS});
        lastSms.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    void checkCode(String phone, int type, String code) {
        if (empty(code)) throw new Fail("请输入验证码");
        Object[] sent = smsCodes.get(phone + "#" + type);
        if (sent == null || (Long) sent[1] < System.currentTimeMillis()) throw new Fail("验证码已过期，请重新获取");
        if (!sent[0].equals(code)) throw new Fail("验证码错误");
        smsCodes.remove(phone + "#" + type);
    }

    /** Types: 3101 register / sub-account, 3102 forgotten password, 3103 login, 3104 WeChat binding. */
    private JsonElement sendSms(Req r) {
        String phone = checkPhone(r);
        int type = r.integer("type", 0);
        if (type < 3101 || type > 3104) throw new Fail("验证码类型错误");
        boolean known = account(phone) != null;
        if (type == 3101 && known) throw new Fail("该手机号已注册");
        if (type != 3101 && !known) throw new Fail("该手机号未注册");
        sendCode(phone, type);
        r.info = "验证码已发送";
        return null;
    }

    private JsonElement bindSms(Req r) {
        int type = r.integer("type", 0);
        if (type < 3107 || type > 3109) throw new Fail("验证码类型错误");
        sendCode(s(r.acct, "phone"), type);
        r.info = "验证码已发送至" + s(r.acct, "phone");
        return null;
    }

    private JsonObject loginAnswer(JsonObject acct) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, i(acct, "uid"));
        JsonObject o = new JsonObject();
        o.addProperty("uid", i(acct, "uid"));
        o.addProperty("settleStatus", i(owner(acct), "settleStatus"));
        o.addProperty("token", token);
        o.addProperty("thirdLoginSuccess", !empty(s(acct, "wxAppOpenId")));
        o.addProperty("record", s(acct, "record"));
        o.addProperty("phone", s(acct, "phone"));
        return o;
    }

    private JsonElement login(Req r) {
        String openId = r.str("wxAppOpenId");
        if (!empty(openId)) {
            JsonObject acct = find(list(db, "accounts"), "wxAppOpenId", openId);
            String unionid = r.str("unionid");
            if (acct == null && !empty(unionid)) acct = find(list(db, "accounts"), "unionid", unionid);
            if (acct == null) {
                JsonObject o = new JsonObject();
                o.addProperty("thirdLoginSuccess", false);
                r.info = "该微信尚未绑定账号";
                return o;
            }
            r.info = "登录成功";
            return loginAnswer(acct);
        }
        String phone = checkPhone(r);
        JsonObject acct = account(phone);
        if (acct == null) throw new Fail("该手机号未注册");
        if (r.has("code")) {
            checkCode(phone, 3103, r.str("code"));
        } else {
            String pwd = r.need("md5Password", "请输入密码");
            if (!pwd.equalsIgnoreCase(s(acct, "password"))) throw new Fail("密码错误");
        }
        r.info = "登录成功";
        return loginAnswer(acct);
    }

    /** A new account for the request's phone, password and SMS code (type 3101). */
    private JsonObject newAccount(Req r) {
        String phone = checkPhone(r);
        if (account(phone) != null) throw new Fail("该手机号已注册");
        String pwd = r.need("password", "请输入密码");
        checkCode(phone, 3101, r.str("code"));
        JsonArray accounts = list(db, "accounts");
        JsonObject acct = new JsonObject();
        acct.addProperty("uid", nextId(accounts, "uid"));
        acct.addProperty("phone", phone);
        acct.addProperty("password", pwd.toLowerCase(Locale.US));
        accounts.add(acct);
        return acct;
    }

    private JsonElement register(Req r) {
        JsonObject acct = newAccount(r);
        acct.addProperty("settleStatus", 1000);
        if (!empty(r.str("recommendCode"))) acct.addProperty("recommendCode", r.str("recommendCode"));
        r.info = "注册成功";
        return null;
    }

    private JsonElement forgetPassword(Req r) {
        String phone = checkPhone(r);
        JsonObject acct = account(phone);
        if (acct == null) throw new Fail("该手机号未注册");
        String pwd = r.need("password", "请输入新密码");
        checkCode(phone, 3102, r.str("code"));
        acct.addProperty("password", pwd.toLowerCase(Locale.US));
        r.info = "密码已重置";
        return null;
    }

    private JsonElement thirdBind(Req r) {
        String phone = checkPhone(r);
        String openId = r.need("wxAppOpenId", "微信授权信息缺失");
        JsonObject acct = account(phone);
        if (acct == null) throw new Fail("该手机号未注册");
        JsonObject other = find(list(db, "accounts"), "wxAppOpenId", openId);
        if (other != null && other != acct) throw new Fail("该微信已绑定其他账号");
        checkCode(phone, 3104, r.str("code"));
        acct.addProperty("wxAppOpenId", openId);
        for (String k : new String[]{"unionid", "nickname", "headImg"}) {
            if (r.str(k) != null) acct.addProperty(k, r.str(k));
        }
        r.info = "绑定成功";
        return loginAnswer(acct);
    }

    private JsonElement version() {
        JsonObject v = db.getAsJsonObject("version").deepCopy();
        v.addProperty("downloadUrl", host + "/files/" + s(v, "file"));
        v.remove("file");
        return v;
    }

    private String agreement(String type) {
        JsonObject a = db.getAsJsonObject("agreements").getAsJsonObject(String.valueOf(type));
        if (a == null) return null;
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(s(a, "title")).append("</title></head><body><h3>").append(s(a, "title")).append("</h3>");
        for (JsonElement p : a.getAsJsonArray("paragraphs")) sb.append("<p>").append(p.getAsString()).append("</p>");
        return sb.append("</body></html>").toString();
    }

    JsonObject shopType(int objId) {
        return objId <= 0 ? null : find(list(db, "shopTypes"), "objId", objId);
    }

    /** Categories (pid 0) of a run type (1101 take-out, 1201 group-buy, 1301 both), or the children of pid. */
    private JsonElement shopType(Req r) {
        int pid = r.integer("pid", 0);
        int shopType = r.integer("shopType", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : list(db, "shopTypes")) {
            JsonObject t = e.getAsJsonObject();
            if (i(t, "pid") != pid) continue;
            if (pid == 0 && shopType != 0 && !t.getAsJsonArray("shopTypes").contains(new JsonPrimitive(shopType))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("objId", i(t, "objId"));
            o.addProperty("name", s(t, "name"));
            o.addProperty("iconUrl", s(t, "iconUrl"));
            out.add(o);
        }
        return out;
    }

    JsonObject region(int areaId) {
        return areaId <= 0 ? null : find(list(db, "regions"), "areaId", areaId);
    }

    // ---------------------------------------------------------------- uploads

    private JsonElement qnUpload(Req r) {
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "mptcstore");
        policy.addProperty("deadline", deadline);
        Base64.Encoder enc = Base64.getUrlEncoder();
        byte[] sign = new byte[20];
        random.nextBytes(sign);
        String token = "standin-ak:" + enc.encodeToString(sign) + ":"
                + enc.encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        upTokens.put(token, deadline);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("folderPath", "shop/" + (r.acct == null ? "guest" : i(owner(r.acct), "uid")) + "/");
        o.addProperty("visitPrefix", host + "/files/");
        return o;
    }

    /**
     * The form upload of the qiniu SDK: multipart fields token, key, file (and crc32). A key that
     * already holds other bytes is refused with 614 "file exists", as the storage service does.
     */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        Map<String, byte[]> parts = type == null || !type.contains("boundary=") ? new HashMap<String, byte[]>()
                : multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        byte[] file = parts.get("file");
        JsonObject out = new JsonObject();
        int status = 200;
        synchronized (this) {
            // An upload token is accepted here only if this server issued it and its deadline, in
            // seconds, has not passed. The signature part that qnUpload builds is random bytes and
            // is never verified in this stub. The storage service instead checks that part as an
            // HMAC-SHA1 of the encoded policy under the secret key.
            Long deadline = token == null ? null : upTokens.get(token);
            if (deadline == null || deadline < System.currentTimeMillis() / 1000) {
                status = 401;
                out.addProperty("error", "bad token");
            } else if (file == null) {
                status = 400;
                out.addProperty("error", "file is missing");
            } else {
                CRC32 crc = new CRC32();
                crc.update(file);
                // In this stub the hash is the URL-safe Base64 of the MD5 hex text of the bytes,
                // not the storage service's SHA-1 based etag. Returned hashes, and the keys taken
                // from them when no key is sent, therefore differ from the real service's.
                String hash = Base64.getUrlEncoder().encodeToString(md5(new String(file, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.UTF_8));
                String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
                if (parts.containsKey("crc32") && !new String(parts.get("crc32"), StandardCharsets.UTF_8).equals(String.valueOf(crc.getValue()))) {
                    status = 406;
                    out.addProperty("error", "crc32 not match");
                } else if (files.containsKey(key) && !Arrays.equals(files.get(key), file)) {
                    status = 614;
                    out.addProperty("error", "file exists");
                } else {
                    files.put(key, file);
                    out.addProperty("key", key);
                    out.addProperty("hash", hash);
                }
            }
        }
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        send(ex, status, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                int from = headEnd + 4;
                int to = Math.max(from, next - 2);
                byte[] value = new byte[to - from];
                System.arraycopy(body, from, value, 0, value.length);
                parts.put(name, value);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = from; k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) if (hay[k + j] != needle[j]) continue outer;
            return k;
        }
        return -1;
    }

    // ---------------------------------------------------------------- onboarding

    private static final String[] FORM = {"shopName", "areaId", "latitude", "longitude", "address", "runTypeId", "dutyName",
            "dutyPhone", "dutyCardFront", "dutyCardReverse", "licenseName", "licenseNo", "licenseImg", "recommend"};

    private JsonElement settledInfo(JsonObject acct) {
        JsonObject form = acct.has("settled") ? acct.getAsJsonObject("settled") : new JsonObject();
        JsonObject o = form.deepCopy();
        o.addProperty("settledStatus", i(acct, "settleStatus"));
        o.addProperty("settledRemark", s(acct, "settledRemark"));
        o.add("settledGuideRecord", acct.has("settledGuideRecord") ? acct.get("settledGuideRecord") : new JsonArray());
        JsonObject region = region(i(form, "areaId"));
        if (region != null) o.add("regionRecord", region);
        JsonObject type = shopType(i(form, "runTypeId"));
        if (type != null) o.addProperty("runTypeName", s(type, "name"));
        return o;
    }

    private JsonElement submitSettled(Req r) {
        JsonObject acct = owner(r.acct);
        int status = i(acct, "settleStatus");
        if (status == 1201 || status == 1202) throw new Fail("入驻资料审核中，请勿重复提交");
        if (status == 1401) throw new Fail("店铺已入驻");
        boolean save = r.bool("save", false);
        JsonObject form = acct.has("settled") ? acct.getAsJsonObject("settled") : new JsonObject();
        acct.add("settled", form);
        for (String k : FORM) {
            if (r.has(k)) form.add(k, r.el(k));
        }
        if (save) {
            if (status == 1000) acct.addProperty("settleStatus", 1101);
            r.info = "保存成功";
            return null;
        }
        String[][] required = {{"shopName", "请填写店铺名称"}, {"areaId", "请选择店铺地址"}, {"address", "请填写店铺地址"},
                {"runTypeId", "请选择经营类型"}, {"dutyName", "请填写负责人姓名"}, {"dutyPhone", "请填写负责人联系手机"},
                {"dutyCardFront", "请上传负责人身份证正面照"}, {"dutyCardReverse", "请上传负责人身份证反面照"},
                {"licenseName", "请填写执照名称"}, {"licenseNo", "请填写执照社会统一代码"}, {"licenseImg", "请上传营业执照照片"}};
        for (String[] q : required) {
            if (empty(s(form, q[0]))) throw new Fail(q[1]);
        }
        if (region(i(form, "areaId")) == null) throw new Fail("请选择店铺地址");
        JsonObject type = shopType(i(form, "runTypeId"));
        if (type == null || i(type, "pid") != 0) throw new Fail("请选择经营类型");
        acct.addProperty("settleStatus", 1201);
        acct.remove("settledRemark");
        acct.add("settledGuideRecord", new JsonArray());
        r.info = "提交成功，请等待审核";
        return null;
    }

    // ---------------------------------------------------------------- settings

    private JsonElement editPassword(Req r) {
        String old = r.need("oldPassword", "请输入原密码");
        String pwd = r.need("newPassword", "请输入新密码");
        if (!old.equalsIgnoreCase(s(r.acct, "password"))) throw new Fail("原密码错误");
        r.acct.addProperty("password", pwd.toLowerCase(Locale.US));
        r.info = "密码修改成功";
        return null;
    }

    private JsonObject mainAccount(Req r) {
        if (i(r.acct, "parentUid") != 0) throw new Fail("子账号无权管理子账号");
        if (i(r.acct, "shopId") == 0) throw new Fail("店铺尚未入驻");
        return r.acct;
    }

    private JsonElement subAccounts(Req r) {
        JsonObject main = mainAccount(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : list(db, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (i(a, "parentUid") != i(main, "uid")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("uid", i(a, "uid"));
            o.addProperty("phone", s(a, "phone"));
            o.addProperty("record", s(a, "record"));
            o.addProperty("settleStatus", i(main, "settleStatus"));
            out.add(o);
        }
        return out;
    }

    private JsonElement addSubAccount(Req r) {
        JsonObject main = mainAccount(r);
        JsonObject a = newAccount(r);
        a.addProperty("parentUid", i(main, "uid"));
        a.addProperty("shopId", i(main, "shopId"));
        a.addProperty("record", r.str("record") == null ? "" : r.str("record"));
        r.info = "添加成功";
        return null;
    }

    private JsonElement delSubAccount(Req r) {
        JsonObject main = mainAccount(r);
        JsonObject a = account(r.need("phone", "请选择子账号"));
        if (a == null || i(a, "parentUid") != i(main, "uid")) throw new Fail("子账号不存在");
        list(db, "accounts").remove(a);
        tokens.values().removeIf(uid -> uid == i(a, "uid"));
        r.info = "删除成功";
        return null;
    }
}
