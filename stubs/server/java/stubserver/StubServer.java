// Stand-in for the app's backend, its Alibaba OSS bucket and the WeChat sign-in server
// (api.weixin.qq.com), none of which can be had. One loopback HTTP server (JDK httpserver):
//   /prod-api/restApi/...           the backend endpoints of URLConst (see Api), JSON {code,msg,data}
//   /sns/oauth2/access_token, /sns/userinfo   WeChat sign-in (query or form/multipart fields)
//   PUT /<bucket>/<key>             OSS PutObject; GET /<bucket>/<key> and GET /<key> serve it
//   GET /files/...                  uploaded files, uploadPic images, the update APK
//   GET /img/<name>_<RRGGBB>.png    solid-colour images for banners and avatars; GET /share.html
// The login token travels in the Authorization header, raw (no scheme).
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.api = new Api(store);
        this.pool = Executors.newFixedThreadPool(16, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1:port (0 = a free port), keeping uploaded bytes under storeDir. */
    public static StubServer start(int port, File storeDir) throws IOException {
        Store store = new Store(storeDir, loadSeed());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StubServer s = new StubServer(http, store);
        http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public Store getStore() {
        return store;
    }

    /** args: [port] [storeDir] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("stubserver").toFile();
        StubServer s = start(port, dir);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("StubServer listening on http://127.0.0.1:" + s.getPort() + " (store " + dir.getAbsolutePath() + ")");
    }

    /** data.json: the class-path resource stubserver/data.json, else the file stubs/server/data.json. */
    static JsonObject loadSeed() throws IOException {
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stubserver/data.json");
        if (in == null) {
            File f = new File("stubs/server/data.json");
            if (!f.isFile()) throw new IOException("stubserver/data.json not on the class path and " + f.getAbsolutePath() + " missing");
            in = Files.newInputStream(f.toPath());
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            String p = r.path;
            if (p.startsWith("/prod-api/restApi/") || p.startsWith("/restApi/")) {
                String name = p.substring(p.indexOf("/restApi/") + "/restApi/".length());
                JsonObject reply = api.dispatch(r, name);
                int status = reply == null ? 404 : 200;
                if (reply == null) reply = Api.fail(404, "接口不存在");
                System.out.println("[api] " + r.method + " " + p + " -> " + reply.get("code"));
                sendJson(ex, status, reply);
            } else if (p.equals("/sns/oauth2/access_token")) {
                sendJson(ex, 200, wxAccessToken(r));
            } else if (p.equals("/sns/userinfo")) {
                sendJson(ex, 200, wxUserInfo(r));
            } else if (r.method.equals("PUT")) {
                ossPut(r);
            } else if (p.startsWith("/files/")) {
                serveFile(r, p.substring("/files/".length()));
            } else if (p.startsWith("/img/") && p.endsWith(".png")) {
                send(ex, 200, "image/png", Gen.png(Gen.colourOf(p.substring(5)), 64, 64));
            } else if (p.equals("/share.html")) {
                send(ex, 200, "text/html;charset=UTF-8", sharePage().getBytes(StandardCharsets.UTF_8));
            } else if (r.method.equals("GET") || r.method.equals("HEAD")) {
                ossGet(r);
            } else {
                sendJson(ex, 404, Api.fail(404, "Not Found"));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                sendJson(ex, 200, Api.fail(501, "服务器内部错误：" + t));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
    }

    static void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[] t = {"png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif", "webp", "image/webp",
                "mp4", "video/mp4", "3gp", "video/3gpp", "avi", "video/x-msvideo", "mov", "video/quicktime",
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "amr", "audio/amr", "wav", "audio/wav", "aac", "audio/aac",
                "xls", "application/vnd.ms-excel", "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "doc", "application/msword", "pdf", "application/pdf", "txt", "text/plain;charset=UTF-8",
                "vcf", "text/x-vcard", "zip", "application/zip", "apk", "application/vnd.android.package-archive"};
        for (int i = 0; i < t.length; i += 2) TYPES.put(t[i], t[i + 1]);
    }

    static String typeOf(String name) {
        int i = name.lastIndexOf('.');
        String t = i < 0 ? null : TYPES.get(name.substring(i + 1).toLowerCase(Locale.ROOT));
        return t == null ? "application/octet-stream" : t;
    }

    private void serveFile(Req r, String rel) throws IOException {
        String apk = store.seedString(store.seedObject("version"), "apkName", "update.apk");
        if (rel.equals("app/" + apk)) {
            send(r.ex, 200, typeOf(apk), Gen.apk(apk, store.seedString(store.seedObject("version"), "no", "")));
            return;
        }
        File root = new File(store.dir, "files").getCanonicalFile();
        File f = new File(root, rel).getCanonicalFile();
        if (!f.toPath().startsWith(root.toPath()) || !f.isFile()) {
            sendJson(r.ex, 404, Api.fail(404, "文件不存在"));
            return;
        }
        send(r.ex, 200, typeOf(f.getName()), Files.readAllBytes(f.toPath()));
    }

    private String sharePage() {
        JsonObject sh = store.seedObject("share");
        String title = esc(store.seedString(sh, "title", "")), content = esc(store.seedString(sh, "content", ""));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
                + "</h2><p>" + content + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- OSS

    private String bucket() {
        return store.seedString(store.seedObject("oss"), "bucket", "backups-oss");
    }

    private void ossError(HttpExchange ex, int status, String code, String msg) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + esc(msg)
                + "</Message><RequestId>" + Gen.randomHex(12).toUpperCase() + "</RequestId></Error>";
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** PUT /<bucket>/<key>: any Authorization / x-oss-security-token is taken as it comes. */
    private void ossPut(Req r) throws IOException {
        String p = r.path.substring(1);
        int i = p.indexOf('/');
        String bucket = i < 0 ? p : p.substring(0, i), key = i < 0 ? "" : p.substring(i + 1);
        if (!bucket.equals(bucket())) {
            ossError(r.ex, 404, "NoSuchBucket", "The specified bucket does not exist.");
            return;
        }
        if (key.isEmpty()) {
            ossError(r.ex, 400, "InvalidObjectName", "The object name is empty.");
            return;
        }
        File dir = new File(store.dir, "oss");
        Files.createDirectories(dir.toPath());
        Store.OssObject o = new Store.OssObject();
        o.file = new File(dir, Gen.digest("SHA-1", bucket + "/" + key));
        Files.write(o.file.toPath(), r.body);
        // The MD5 of the body becomes the ETag, but no Content-MD5 request header is ever compared
        // with it in this stub, unlike OSS, which rejects a mismatching upload with BadDigest.
        o.etag = Gen.digest("MD5", r.body).toUpperCase(Locale.ROOT);
        o.crc64 = Gen.crc64(r.body);
        String ct = r.ex.getRequestHeaders().getFirst("Content-Type");
        o.contentType = ct == null || ct.isEmpty() ? typeOf(key) : ct;
        synchronized (store) {
            store.oss.put(bucket + "/" + key, o);
        }
        System.out.println("[oss] PUT " + bucket + "/" + key + " (" + r.body.length + " bytes)");
        r.ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
        r.ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(o.crc64));
        r.ex.getResponseHeaders().set("x-oss-request-id", Gen.randomHex(12).toUpperCase(Locale.ROOT));
        r.ex.sendResponseHeaders(200, -1);
    }

    /** GET /<bucket>/<key>, or GET /<key> (the public URL the OSS SDK makes for a custom host). */
    private void ossGet(Req r) throws IOException {
        // GET serves any stored object with no signature or Authorization check in this stub,
        // unlike a private OSS bucket, which answers an unsigned read with AccessDenied.
        String p = r.path.substring(1), b = bucket();
        Store.OssObject o;
        synchronized (store) {
            o = store.oss.get(p);
            if (o == null) o = store.oss.get(b + "/" + p);
        }
        if (o == null || !o.file.isFile()) {
            ossError(r.ex, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        }
        r.ex.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
        r.ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(o.crc64));
        send(r.ex, 200, o.contentType, Files.readAllBytes(o.file.toPath()));
    }

    // ---------------------------------------------------------------- WeChat sign-in

    private static JsonObject wxError(int code, String msg) {
        return Api.obj("errcode", code, "errmsg", msg);
    }

    /**
     * appid, secret, code, grant_type=authorization_code → access_token, openid, unionid.
     * The stand-in WeChat's code is "<user>.<random>": a new code at every sign-in, the same WeChat user
     * (so the same openid for an appid, the same unionid) for the same install.
     */
    private JsonObject wxAccessToken(Req r) {
        // Only emptiness is checked here: any appid and secret pass in this stub, unlike WeChat,
        // which rejects an appid or secret that does not belong to a registered app.
        if (r.get("appid").isEmpty()) return wxError(41002, "appid missing");
        if (r.get("secret").isEmpty()) return wxError(41004, "appsecret missing");
        if (r.get("code").isEmpty()) return wxError(41008, "missing code");
        if (!r.get("grant_type").equals("authorization_code")) return wxError(40002, "invalid grant_type");
        // The code is neither spent nor aged in this stub, so the same code yields a fresh token
        // each time it is sent, unlike WeChat, whose code works once and lapses after about five
        // minutes.
        String user = r.get("code").split("\\.")[0];
        String openid = "o" + Gen.digest("SHA-1", r.get("appid") + "|" + user).substring(0, 27);
        String unionid = "u" + Gen.digest("SHA-1", "union|" + user).substring(0, 27);
        String token = Gen.randomAlnum(64);
        synchronized (store) {
            // Tokens stay in the map for the life of the store, so the expires_in of 7200 seconds
            // is never enforced here, unlike WeChat, whose access_token stops working after two
            // hours; the refresh_token is random and no endpoint here accepts it.
            store.wxTokens.put(token, new String[]{openid, unionid});
        }
        return Api.obj("access_token", token, "expires_in", 7200, "refresh_token", Gen.randomAlnum(64),
                "openid", openid, "scope", "snsapi_userinfo", "unionid", unionid);
    }

    /** access_token, openid → openid, nickname, sex, province, city, country, headimgurl, privilege, unionid. */
    private JsonObject wxUserInfo(Req r) {
        String[] who;
        synchronized (store) {
            who = store.wxTokens.get(r.get("access_token"));
        }
        if (who == null) return wxError(40001, "invalid credential, access_token is invalid or not latest");
        if (!who[0].equals(r.get("openid"))) return wxError(40003, "invalid openid");
        return Api.obj("openid", who[0], "nickname", "微信用户" + who[0].substring(who[0].length() - 4), "sex", 0,
                "language", "zh_CN", "province", "", "city", "", "country", "CN",
                "headimgurl", r.base() + "/img/wx" + who[0].substring(1, 9) + "_" + who[0].substring(1, 7).toUpperCase(Locale.ROOT) + ".png",
                "privilege", new com.google.gson.JsonArray(), "unionid", who[1]);
    }
}
