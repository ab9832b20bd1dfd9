// Stand-in for the app's backend (and its OSS bucket and the WeChat sign-in server), which can't
// be had: the server's state. Users, tokens, SMS codes, file rows (bytes on disk under the store
// dir), feedback, messages, orders and OSS objects live here; menu, banners, FAQ, rules, plans,
// version, share and the phone-prefix table come from data.json. Every public method is for tests
// (in-process), which may read the state and mark an order paid; nothing over HTTP marks one paid.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Store {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static final class User {
        public int userId;
        public String username;          // phone; null for a third-party account not yet bound
        public String passwordHash, salt;
        public String nickName, avatar;  // avatar: absolute URL, or a path on this server
        public final Set<String> authKeys = new LinkedHashSet<>(); // "wx:<unionid|openid>", "qq:<openid>"
        public String createTime;
        public int levelId;              // 0 = never a member
        public String memberName = "";
        public LocalDateTime expTime;    // membership end, null if never a member
        public long extraBytes;          // bought with the "other" plans
    }

    public static final class FileRow {
        public int id, userId, settingId, dataNum;
        public String path, fileName, fileUrl, remark, createTime, channelName;
        public long fileSize;
        public File stored;              // bytes uploaded here (null for an OSS row)
        public String servedPath;        // "/files/..." for bytes uploaded here
    }

    public static final class Feedback {
        public int id, userId;
        public String content, image, phone, createTime;
        public final List<JsonObject> records = new ArrayList<>();
        public boolean answered;
    }

    public static final class Message {
        public int id, userId;
        public String title, content, createTime;
        public boolean read;
    }

    public static final class Order {
        public int id, userId, type, relationId;
        public String orderNo, title, price, status = "0", payType = "", createTime, payTime = "";
    }

    static final class OssObject {
        File file;
        String etag, contentType;
        long crc64;
    }

    final File dir;
    final JsonObject seed;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, FileRow> rows = new LinkedHashMap<>();
    final Map<Integer, Feedback> feedback = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<String, String[]> smsCodes = new HashMap<>();       // phone -> {code, expiry millis}
    final Map<String, OssObject> oss = new HashMap<>();           // "<bucket>/<key>"
    final Map<String, String[]> wxTokens = new HashMap<>();       // access_token -> {openid, unionid}
    int nextUser = 10001, nextRow = 1, nextFeedback = 1, nextMessage = 1, nextOrder = 1, nextPic = 1;

    Store(File dir, JsonObject seed) throws IOException {
        this.dir = dir;
        this.seed = seed;
        Files.createDirectories(dir.toPath());
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ---------------------------------------------------------------- seed data

    JsonArray seedArray(String k) {
        return seed.has(k) ? seed.getAsJsonArray(k) : new JsonArray();
    }

    JsonObject seedObject(String k) {
        return seed.has(k) ? seed.getAsJsonObject(k) : new JsonObject();
    }

    String seedString(JsonObject o, String k, String def) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    JsonObject findSeed(String array, String idKey, int id) {
        for (JsonElement e : seedArray(array)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(idKey) && o.get(idKey).getAsInt() == id) return o;
        }
        return null;
    }

    static long unitBytes(String unit) {
        switch (unit == null ? "" : unit.trim().toUpperCase(Locale.ROOT)) {
            case "KB": return 1L << 10;
            case "MB": return 1L << 20;
            case "GB": return 1L << 30;
            case "TB": return 1L << 40;
            default: return 1L;
        }
    }

    static long planBytes(JsonObject plan) {
        return plan.get("panSize").getAsLong() * unitBytes(plan.has("unit") ? plan.get("unit").getAsString() : "");
    }

    // ---------------------------------------------------------------- users and space

    public synchronized User findUser(String username) {
        for (User u : users.values()) if (username != null && username.equals(u.username)) return u;
        return null;
    }

    User byToken(String token) {
        Integer id = token == null || token.isEmpty() ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    String issueToken(User u) {
        String t = Gen.randomHex(24);
        tokens.put(t, u.userId);
        return t;
    }

    User newUser(String username, String nickName, String avatar) {
        User u = new User();
        u.userId = nextUser++;
        u.username = username;
        u.createTime = now();
        u.nickName = nickName;
        u.avatar = avatar != null && !avatar.isEmpty() ? avatar
                : "/img/avatar" + u.userId + "_" + String.format("%06X", Gen.RND.nextInt(0x1000000)) + ".png";
        users.put(u.userId, u);
        for (JsonElement e : seedArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            addMessage(u.userId, m.get("title").getAsString(), m.get("content").getAsString());
        }
        return u;
    }

    void setPassword(User u, String password) {
        u.salt = Gen.randomHex(8);
        u.passwordHash = Gen.digest("SHA-256", u.salt + ":" + password);
    }

    boolean checkPassword(User u, String password) {
        return u.passwordHash != null && u.passwordHash.equals(Gen.digest("SHA-256", u.salt + ":" + password));
    }

    boolean isMember(User u) {
        return u.levelId > 0 && u.expTime != null && u.expTime.isAfter(LocalDateTime.now());
    }

    /** Cloud space in bytes: the level's space while a member (free space otherwise) plus bought space. */
    public synchronized long panSize(User u) {
        long base = seed.has("freeSpace") ? seed.get("freeSpace").getAsLong() : 100L << 20;
        if (isMember(u)) {
            JsonObject level = findSeed("levels", "memberId", u.levelId);
            if (level != null) base = planBytes(level);
        }
        return base + u.extraBytes;
    }

    /** Space used in bytes: the sum of the user's file rows. */
    public synchronized long usedSpace(int userId) {
        long used = 0;
        for (FileRow r : rows.values()) if (r.userId == userId) used += Math.max(0, r.fileSize);
        return used;
    }

    public synchronized List<FileRow> rowsOf(int userId) {
        List<FileRow> l = new ArrayList<>();
        for (FileRow r : rows.values()) if (r.userId == userId) l.add(r);
        return l;
    }

    void removeRow(FileRow r) {
        rows.remove(r.id);
        if (r.stored != null && !r.stored.delete()) r.stored.deleteOnExit();
    }

    // ---------------------------------------------------------------- SMS

    /** The last code sent to this phone (the server log shows it too), or null. */
    public synchronized String getSmsCode(String phone) {
        String[] c = smsCodes.get(phone);
        return c == null ? null : c[0];
    }

    String sendSms(String phone) {
        String code = String.format("%06d", Gen.RND.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + 5 * 60_000L)});
        System.out.println("[SMS] to " + phone + ": 您的验证码是" + code + "，5分钟内有效。");
        return code;
    }

    /** null when the code is right (and then spends it), else the message to show. */
    String checkSms(String phone, String code) {
        String[] c = smsCodes.get(phone);
        if (c == null || code == null || !c[0].equals(code.trim())) return "验证码错误";
        if (System.currentTimeMillis() > Long.parseLong(c[1])) {
            smsCodes.remove(phone);
            return "验证码已过期，请重新获取";
        }
        smsCodes.remove(phone);
        return null;
    }

    // ---------------------------------------------------------------- messages, feedback

    Message addMessage(int userId, String title, String content) {
        Message m = new Message();
        m.id = nextMessage++;
        m.userId = userId;
        m.title = title;
        m.content = content;
        m.createTime = now();
        messages.put(m.id, m);
        return m;
    }

    /** A reply from customer service (there is no staff console; tests may call this). */
    public synchronized boolean staffReply(int feedbackId, String content) {
        Feedback f = feedback.get(feedbackId);
        if (f == null) return false;
        f.records.add(Api.obj("serverName", "客服", "content", content, "img", "", "replyTime", now()));
        f.answered = true;
        addMessage(f.userId, "您的反馈有新回复", content);
        return true;
    }

    // ---------------------------------------------------------------- orders

    public synchronized Order getOrder(int orderId) {
        return orders.get(orderId);
    }

    /** Marks an order paid with the pay type chosen at toPay ("1" Alipay if none) and applies its plan. */
    public synchronized boolean markPaid(int orderId) {
        Order o = orders.get(orderId);
        return o != null && markPaid(orderId, o.payType.isEmpty() ? "1" : o.payType);
    }

    /** Marks an order paid (only tests call this: pay stands in unpaid) and applies its plan to the user. */
    public synchronized boolean markPaid(int orderId, String payType) {
        Order o = orders.get(orderId);
        if (o == null || "1".equals(o.status)) return false;
        User u = users.get(o.userId);
        if (u == null) return false;
        o.status = "1";
        o.payType = payType;
        o.payTime = now();
        if (o.type == 1) {
            JsonObject level = findSeed("levels", "memberId", o.relationId);
            if (level == null) return false;
            LocalDateTime from = isMember(u) ? u.expTime : LocalDateTime.now();
            u.levelId = o.relationId;
            u.memberName = level.get("memberName").getAsString();
            u.expTime = from.plusDays(level.has("days") ? level.get("days").getAsInt() : 31).withNano(0);
        } else {
            JsonObject other = findSeed("others", "id", o.relationId);
            if (other == null) return false;
            u.extraBytes += planBytes(other);
        }
        addMessage(u.userId, "订单支付成功", "您的订单" + o.orderNo + "（" + o.title + "）已支付成功。");
        return true;
    }
}
