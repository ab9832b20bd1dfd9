// Stand-in for the app's backend, which can't be had: the restApi/... endpoints of URLConst.
// Every reply is {"code":int,"msg":string,"data":...}: 200 ok, 500 login expired (missing or
// unknown token) or cloud space used up, 400 for other refusals (the app toasts msg).
// Replies are computed from what the app sent and from the Store; nothing is canned.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Api {
    interface Handler {
        JsonObject handle(Req r, Store.User u, String arg) throws IOException;
    }

    private static final String EXPIRED = "登录已过期，请重新登录";
    private static final String NO_SPACE = "云端空间不足，请开通会员或购买扩容";

    private final Store s;
    private final Map<String, Handler> open = new HashMap<>();   // no login needed
    private final Map<String, Handler> login = new HashMap<>();  // token required

    Api(Store s) {
        this.s = s;
        open.put("appUser/sendSms", (r, u, a) -> sendSms(r));
        open.put("appUser/accountRegister", (r, u, a) -> register(r));
        open.put("appUser/accountLogin", (r, u, a) -> accountLogin(r));
        open.put("appUser/authLogin", (r, u, a) -> authLogin(r));
        open.put("appUser/forgetPwd", (r, u, a) -> forgetPwd(r));
        open.put("setting/getSetting", (r, u, a) -> ok("获取成功", s.seedArray("settings").deepCopy()));
        open.put("advertising/getImg", (r, u, a) -> getImg(r));
        open.put("rule/getRule/", (r, u, a) -> getRule(a));
        open.put("version/getDetail", (r, u, a) -> getVersion(r));
        open.put("share/getShare", (r, u, a) -> getShare(r));
        open.put("question/getQuestion", (r, u, a) -> getQuestion());
        open.put("question/detail/", (r, u, a) -> getQuestionDetail(a));
        open.put("city/byTel", (r, u, a) -> byTel(r));
        open.put("level/getAll", (r, u, a) -> ok("获取成功", s.seedArray("levels").deepCopy()));
        open.put("level/getOther", (r, u, a) -> ok("获取成功", s.seedArray("others").deepCopy()));

        login.put("appUser/getUser", (r, u, a) -> ok("获取成功", userJson(r, u)));
        login.put("appUser/delUser", (r, u, a) -> delUser(u));
        login.put("appUser/bingUsername", this::bindPhone);
        login.put("upload", this::uploadPic);
        login.put("userFile/upload", this::upload);
        login.put("userFile/uploadBefore", this::uploadBefore);
        login.put("userFile/uploadSts", this::uploadSts);
        login.put("userFile/getUserFile", this::getUserFile);
        login.put("userFile/delUserFile", this::delUserFile);
        login.put("userFile/updateUserFile", (r, u, a) -> updateRow(r, u, "remark"));
        login.put("userFile/updatePath", (r, u, a) -> updateRow(r, u, "path"));
        login.put("userFile/updateFileName", (r, u, a) -> updateRow(r, u, "fileName"));
        login.put("userFile/download/", this::getUrl);
        login.put("userFile/getSecurityToken", (r, u, a) -> securityToken());
        login.put("order/createOrder", this::createOrder);
        login.put("pay/toPay", this::toPay);
        login.put("order/history", (r, u, a) -> history(u));
        login.put("feedback/add", this::addFeedback);
        login.put("feedback/getHistory", this::feedbackHistory);
        login.put("feedback/detail/", this::feedbackDetail);
        login.put("feedback/reply", this::reply);
        login.put("message/getMsg", this::getMsg);
        login.put("message/detail/", this::msgDetail);
        login.put("message/del", this::delMsg);
        login.put("message/isHasMsg", (r, u, a) -> isHasMsg(u));
    }

    /** name: the path after "restApi/"; null when no such endpoint. */
    JsonObject dispatch(Req r, String name) throws IOException {
        String arg = null;
        Handler h = open.get(name);
        boolean needLogin = false;
        if (h == null && (h = login.get(name)) != null) needLogin = true;
        if (h == null) {
            int slash = name.lastIndexOf('/');
            String prefix = name.substring(0, slash + 1);
            arg = name.substring(slash + 1);
            h = open.get(prefix);
            if (h == null && (h = login.get(prefix)) != null) needLogin = true;
            if (h == null || arg.isEmpty()) return null;
        }
        synchronized (s) {
            Store.User u = s.byToken(r.token());
            if (needLogin && u == null) return fail(500, EXPIRED);
            return h.handle(r, u, arg);
        }
    }

    // ---------------------------------------------------------------- reply helpers

    static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    /** A JSON object from key/value pairs (String, Number, Boolean or JsonElement values). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static String abs(String base, String s) {
        return s != null && s.startsWith("/") ? base + s : s == null ? "" : s;
    }

    static boolean isPhone(String s) {
        return s.matches("1\\d{10}");
    }

    static Integer parseInt(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Long parseLong(String s) {
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Pages a list by pageNum (from 1) and pageSize when both are given; else the whole list. */
    static <T> List<T> page(Req r, List<T> all) {
        Integer num = parseInt(r.get("pageNum")), size = parseInt(r.get("pageSize"));
        if (num == null || size == null || num < 1 || size < 1) return all;
        long from = (long) (num - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    static JsonObject paged(int total, JsonArray rows) {
        return obj("total", total, "rows", rows);
    }

    static Set<Integer> ids(String s) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String t : s.split(",")) {
            if (t.trim().isEmpty()) continue;
            Integer id = parseInt(t);
            if (id == null) return null;
            ids.add(id);
        }
        return ids;
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject sendSms(Req r) {
        String phone = r.get("username").trim();
        if (!isPhone(phone)) return fail(400, "请输入正确的手机号");
        s.sendSms(phone);
        return ok("验证码已发送", null);
    }

    private JsonObject register(Req r) {
        String phone = r.get("username").trim(), pwd = r.get("password");
        if (!isPhone(phone)) return fail(400, "请输入正确的手机号");
        if (pwd.length() < 6) return fail(400, "密码不能少于6位");
        if (!pwd.equals(r.get("confirmPwd"))) return fail(400, "两次输入的密码不一致");
        if (s.findUser(phone) != null) return fail(400, "该手机号已注册");
        String bad = s.checkSms(phone, r.get("code"));
        if (bad != null) return fail(400, bad);
        Store.User u = s.newUser(phone, "用户" + phone.substring(7), null);
        s.setPassword(u, pwd);
        System.out.println("[account] registered " + phone + " as user " + u.userId + " (originate " + r.get("originate") + ")");
        return ok("注册成功", null);
    }

    private JsonObject accountLogin(Req r) {
        Store.User u = s.findUser(r.get("username").trim());
        if (u == null) return fail(400, "账号不存在，请先注册");
        if (!s.checkPassword(u, r.get("password"))) return fail(400, "密码错误");
        return ok("登录成功", new JsonPrimitive(s.issueToken(u)));
    }

    /** Third-party sign-in. Keys: type ("1"/"wx" WeChat, "2"/"qq" QQ), unionid or openid, nickName, avatar. */
    private JsonObject authLogin(Req r) {
        String type = r.any("type", "loginType", "authType").toLowerCase();
        String kind = type.equals("2") || type.equals("qq") ? "qq" : "wx";
        String id = r.any("unionid", "unionId", "openid", "openId", "uid");
        if (id.isEmpty()) return fail(400, "授权信息缺失");
        String key = kind + ":" + id;
        Store.User found = null;
        for (Store.User u : s.users.values()) if (u.authKeys.contains(key)) found = u;
        if (found == null) {
            String nick = r.any("nickName", "nickname");
            found = s.newUser(null, nick.isEmpty() ? (kind.equals("qq") ? "QQ用户" : "微信用户") : nick,
                    r.any("avatar", "headimgurl", "figureurl"));
            found.authKeys.add(key);
            System.out.println("[account] new " + kind + " account " + id + " as user " + found.userId);
        }
        return ok("登录成功", new JsonPrimitive(s.issueToken(found)));
    }

    private JsonObject forgetPwd(Req r) {
        String phone = r.get("username").trim(), pwd = r.get("password");
        Store.User u = s.findUser(phone);
        if (u == null) return fail(400, "账号不存在");
        if (pwd.length() < 6) return fail(400, "密码不能少于6位");
        if (!pwd.equals(r.get("confirmPwd"))) return fail(400, "两次输入的密码不一致");
        String bad = s.checkSms(phone, r.get("code"));
        if (bad != null) return fail(400, bad);
        s.setPassword(u, pwd);
        return ok("密码修改成功", null);
    }

    private JsonObject bindPhone(Req r, Store.User u, String a) {
        String phone = r.get("username").trim();
        if (!isPhone(phone)) return fail(400, "请输入正确的手机号");
        Store.User other = s.findUser(phone);
        if (other != null && other != u) return fail(400, "该手机号已绑定其他账号");
        String bad = s.checkSms(phone, r.get("code"));
        if (bad != null) return fail(400, bad);
        u.username = phone;
        return ok("绑定成功", null);
    }

    private JsonObject delUser(Store.User u) {
        for (Store.FileRow row : s.rowsOf(u.userId)) s.removeRow(row);
        s.messages.values().removeIf(m -> m.userId == u.userId);
        s.tokens.values().removeIf(id -> id == u.userId);
        s.users.remove(u.userId);
        return ok("账号已注销", null);
    }

    JsonObject userJson(Req r, Store.User u) {
        long pan = s.panSize(u), used = s.usedSpace(u.userId);
        boolean member = s.isMember(u);
        return obj("userId", u.userId, "username", u.username == null ? "" : u.username, "nickName", u.nickName,
                "avatar", abs(r.base(), u.avatar), "type", member ? "1" : "0", "levelId", member ? u.levelId : 0,
                "memberName", member ? u.memberName : "普通用户",
                "expTime", u.expTime == null ? "" : u.expTime.format(Store.TIME),
                "panSize", pan, "panAvailable", Math.max(0, pan - used), "usedSize", used, "createTime", u.createTime);
    }

    // ---------------------------------------------------------------- files

    private static String ext(String sentName) {
        String n = sentName;
        try {
            n = URLDecoder.decode(sentName, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            // not URL-encoded: use as sent
        }
        int i = n.lastIndexOf('.');
        String e = i < 0 ? "" : n.substring(i);
        return e.matches("\\.[A-Za-z0-9]{1,10}") ? e : "";
    }

    private Integer settingId(Req r) {
        Integer id = parseInt(r.get("settingId"));
        return id != null && s.findSeed("settings", "id", id) != null ? id : null;
    }

    private boolean fits(Store.User u, long more) {
        return s.usedSpace(u.userId) + more <= s.panSize(u);
    }

    private Store.FileRow newRow(Req r, Store.User u, int settingId) {
        Store.FileRow row = new Store.FileRow();
        row.id = s.nextRow++;
        row.userId = u.userId;
        row.settingId = settingId;
        Integer n = parseInt(r.get("dataNum"));
        row.dataNum = n == null ? 1 : n;
        row.path = r.get("path");
        row.remark = "";
        row.channelName = r.get("channelName");
        row.createTime = Store.now();
        return row;
    }

    private String fileUrl(Req r, Store.FileRow row) {
        return row.servedPath != null ? r.base() + row.servedPath : row.fileUrl;
    }

    JsonObject rowJson(Req r, Store.FileRow row) {
        return obj("id", row.id, "userId", row.userId, "settingId", row.settingId, "path", row.path,
                "fileName", row.fileName, "fileUrl", fileUrl(r, row), "fileSize", row.fileSize, "dataNum", row.dataNum,
                "remark", row.remark, "channelName", row.channelName, "createTime", row.createTime);
    }

    private File save(String sub, String name, byte[] data) throws IOException {
        File d = new File(s.dir, "files/" + sub);
        Files.createDirectories(d.toPath());
        File f = new File(d, name);
        Files.write(f.toPath(), data);
        return f;
    }

    private JsonObject uploadBefore(Req r, Store.User u, String a) {
        Long size = parseLong(r.get("size"));
        if (size == null || size < 0) return fail(400, "文件大小参数错误");
        if (settingId(r) == null) return fail(400, "备份类型参数错误");
        if (!fits(u, size)) return fail(500, NO_SPACE);
        return ok("可以上传", obj("panSize", s.panSize(u), "panAvailable", s.panSize(u) - s.usedSpace(u.userId)));
    }

    private JsonObject upload(Req r, Store.User u, String a) throws IOException {
        Req.Part f = r.files.get("file");
        if (f == null) return fail(400, "请选择要上传的文件");
        Integer sid = settingId(r);
        if (sid == null) return fail(400, "备份类型参数错误");
        if (!fits(u, f.data.length)) return fail(500, NO_SPACE);
        Store.FileRow row = newRow(r, u, sid);
        row.fileName = f.filename;
        row.fileSize = f.data.length;
        String name = row.id + ext(f.filename);
        row.stored = save("u" + u.userId, name, f.data);
        row.servedPath = "/files/u" + u.userId + "/" + name;
        s.rows.put(row.id, row);
        return ok("上传成功", new JsonPrimitive(row.id));
    }

    private JsonObject uploadSts(Req r, Store.User u, String a) {
        Integer sid = settingId(r);
        if (sid == null) return fail(400, "备份类型参数错误");
        String url = r.get("fileUrl").trim();
        if (url.isEmpty()) return fail(400, "文件地址不能为空");
        Long size = parseLong(r.get("size"));
        if (size == null || size < 0) return fail(400, "文件大小参数错误");
        if (!fits(u, size)) return fail(500, NO_SPACE);
        Store.FileRow row = newRow(r, u, sid);
        row.fileName = r.get("fileName");
        row.fileUrl = ossUrl(r, url);
        row.fileSize = size;
        s.rows.put(row.id, row);
        return ok("上传成功", new JsonPrimitive(row.id));
    }

    /**
     * The OSS SDK's public URL for a custom endpoint is http://<host>/<key> without the port. When
     * such a loopback URL names an object held here, keep it with this server's address instead.
     */
    private String ossUrl(Req r, String url) {
        try {
            java.net.URI u = java.net.URI.create(url);
            boolean loopback = "127.0.0.1".equals(u.getHost()) || "localhost".equals(u.getHost());
            String key = u.getPath() == null ? "" : u.getPath().replaceFirst("^/", "");
            String bucket = s.seedString(s.seedObject("oss"), "bucket", "backups-oss");
            if (loopback && u.getPort() == -1 && (s.oss.containsKey(bucket + "/" + key) || s.oss.containsKey(key)))
                return r.base() + u.getRawPath();
        } catch (IllegalArgumentException ignored) {
            // not a URI: keep as sent
        }
        return url;
    }

    private JsonObject uploadPic(Req r, Store.User u, String a) throws IOException {
        Req.Part f = r.files.get("file");
        if (f == null) return fail(400, "请选择要上传的文件");
        String name = (s.nextPic++) + "_" + Gen.randomHex(4) + ext(f.filename);
        save("pic", name, f.data);
        String url = r.base() + "/files/pic/" + name;
        JsonObject o = ok("上传成功", new JsonPrimitive(url));
        o.addProperty("url", url); // UploadPicBean reads a top-level url
        return o;
    }

    private JsonObject getUserFile(Req r, Store.User u, String a) {
        String sidText = r.get("settingId").trim();
        Integer sid = sidText.isEmpty() ? null : parseInt(sidText);
        if (!sidText.isEmpty() && sid == null) return fail(400, "备份类型参数错误");
        List<Store.FileRow> all = new ArrayList<>();
        for (Store.FileRow row : s.rowsOf(u.userId)) if (sid == null || row.settingId == sid) all.add(row);
        all.sort(Comparator.comparing((Store.FileRow x) -> x.createTime).thenComparingInt(x -> x.id).reversed());
        JsonArray rows = new JsonArray();
        for (Store.FileRow row : page(r, all)) rows.add(rowJson(r, row));
        return ok("查询成功", paged(all.size(), rows));
    }

    private JsonObject delUserFile(Req r, Store.User u, String a) {
        Set<Integer> ids = ids(r.get("ids"));
        if (ids == null || ids.isEmpty()) return fail(400, "请选择要删除的文件");
        int n = 0;
        for (int id : ids) {
            Store.FileRow row = s.rows.get(id);
            if (row != null && row.userId == u.userId) {
                s.removeRow(row);
                n++;
            }
        }
        return n == 0 ? fail(400, "文件不存在") : ok("删除成功", new JsonPrimitive(n));
    }

    private Store.FileRow ownRow(Req r, Store.User u) {
        Integer id = parseInt(r.get("id"));
        Store.FileRow row = id == null ? null : s.rows.get(id);
        return row != null && row.userId == u.userId ? row : null;
    }

    private JsonObject updateRow(Req r, Store.User u, String field) {
        Store.FileRow row = ownRow(r, u);
        if (row == null) return fail(400, "文件不存在");
        String v = r.get(field);
        if (field.equals("remark")) row.remark = v;
        else if (v.trim().isEmpty()) return fail(400, field.equals("path") ? "路径不能为空" : "文件名不能为空");
        else if (field.equals("path")) row.path = v;
        else row.fileName = v;
        return ok("修改成功", null);
    }

    private JsonObject getUrl(Req r, Store.User u, String a) {
        Integer id = parseInt(a);
        Store.FileRow row = id == null ? null : s.rows.get(id);
        if (row == null || row.userId != u.userId) return fail(400, "文件不存在");
        return ok("获取成功", new JsonPrimitive(fileUrl(r, row)));
    }

    private JsonObject securityToken() {
        int secs = s.seedObject("oss").has("stsSeconds") ? s.seedObject("oss").get("stsSeconds").getAsInt() : 3600;
        // Random strings shaped like Aliyun STS credentials ("STS." key id, secret, "CAIS" token,
        // UTC expiration ending in Z); since STS did not issue them, Aliyun OSS itself would
        // refuse them.
        JsonObject c = obj("accessKeyId", "STS." + Gen.randomAlnum(24), "accessKeySecret", Gen.randomAlnum(40),
                "securityToken", "CAIS" + Gen.randomAlnum(200),
                "expiration", LocalDateTime.now(ZoneOffset.UTC).plusSeconds(secs).withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "Z");
        return ok("获取成功", obj("credentials", c, "bucket", s.seedString(s.seedObject("oss"), "bucket", "backups-oss")));
    }

    // ---------------------------------------------------------------- content

    private JsonObject getImg(Req r) {
        String type = r.get("type").trim();
        if (type.isEmpty()) return fail(400, "type参数错误");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.seedArray("images")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (!type.equals(o.get("type").getAsString())) continue;
            o.addProperty("img", abs(r.base(), s.seedString(o, "img", "")));
            o.addProperty("url", abs(r.base(), s.seedString(o, "url", "")));
            out.add(o);
        }
        return ok("获取成功", out);
    }

    private JsonObject getRule(String type) {
        Integer t = parseInt(type);
        JsonObject rule = t == null ? null : s.findSeed("rules", "type", t);
        return rule == null ? fail(400, "内容不存在") : ok("获取成功", rule.deepCopy());
    }

    private JsonObject getVersion(Req r) {
        JsonObject v = s.seedObject("version").deepCopy();
        v.addProperty("url", r.base() + "/files/app/" + s.seedString(v, "apkName", "update.apk"));
        return ok("获取成功", v);
    }

    private JsonObject getShare(Req r) {
        JsonObject v = s.seedObject("share").deepCopy();
        v.addProperty("url", abs(r.base(), s.seedString(v, "url", "")));
        v.addProperty("logo", abs(r.base(), s.seedString(v, "logo", "")));
        return ok("获取成功", v);
    }

    private JsonObject getQuestion() {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.seedArray("questions")) {
            out.add(obj("id", e.getAsJsonObject().get("id"), "title", e.getAsJsonObject().get("title")));
        }
        return ok("获取成功", out);
    }

    private JsonObject getQuestionDetail(String id) {
        Integer n = parseInt(id);
        JsonObject q = n == null ? null : s.findSeed("questions", "id", n);
        return q == null ? fail(400, "问题不存在") : ok("获取成功", q.deepCopy());
    }

    /** Place of each number by the longest matching prefix in telPrefixes ("未知" if none). */
    private JsonObject byTel(Req r) {
        JsonObject table = s.seedObject("telPrefixes");
        JsonArray out = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (String t : r.get("tels").split(",")) {
            String tel = t.trim();
            if (tel.isEmpty() || !seen.add(tel)) continue;
            String digits = tel.replaceAll("\\D", "");
            if (digits.startsWith("0086")) digits = digits.substring(4);
            else if (digits.startsWith("86") && digits.length() == 13) digits = digits.substring(2);
            String place = "未知";
            for (int len = digits.length(); len > 0; len--) {
                JsonElement p = table.get(digits.substring(0, len));
                if (p != null) {
                    place = p.getAsString();
                    break;
                }
            }
            out.add(obj("phone", tel, "address", place));
        }
        return ok("查询成功", out);
    }

    // ---------------------------------------------------------------- orders and pay

    private JsonObject createOrder(Req r, Store.User u, String a) {
        Integer type = parseInt(r.get("type")), rel = parseInt(r.get("relationId"));
        if (type == null || rel == null || (type != 1 && type != 2)) return fail(400, "参数错误");
        JsonObject plan = type == 1 ? s.findSeed("levels", "memberId", rel) : s.findSeed("others", "id", rel);
        if (plan == null) return fail(400, "套餐不存在");
        if (type == 2 && !s.isMember(u)) return fail(400, "请先开通会员");
        Store.Order o = new Store.Order();
        o.id = s.nextOrder++;
        o.userId = u.userId;
        o.type = type;
        o.relationId = rel;
        o.orderNo = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", o.id % 10000);
        o.title = type == 1 ? plan.get("memberName").getAsString()
                : "云空间扩容" + plan.get("panSize").getAsString() + plan.get("unit").getAsString();
        o.price = plan.get("price").getAsString();
        o.createTime = Store.now();
        s.orders.put(o.id, o);
        return ok("下单成功", new JsonPrimitive(o.id));
    }

    /** The pay payload goes in msg: an Alipay order string, or WeChat Pay's JSON parameters. */
    private JsonObject toPay(Req r, Store.User u, String a) {
        Integer id = parseInt(r.get("orderId"));
        Store.Order o = id == null ? null : s.orders.get(id);
        if (o == null || o.userId != u.userId) return fail(400, "订单不存在");
        if ("1".equals(o.status)) return fail(400, "订单已支付");
        String payType = r.get("payType").trim();
        if (!payType.equals("1") && !payType.equals("2")) return fail(400, "支付方式错误");
        o.payType = payType;
        JsonObject pay = s.seedObject("pay");
        String payload;
        if (payType.equals("1")) {
            JsonObject biz = obj("out_trade_no", o.orderNo, "total_amount", o.price, "subject", o.title,
                    "product_code", "QUICK_MSECURITY_PAY", "timeout_express", "30m");
            Map<String, String> p = new TreeMap<>();
            p.put("app_id", s.seedString(pay, "alipayAppId", ""));
            p.put("biz_content", biz.toString());
            p.put("charset", "utf-8");
            p.put("format", "json");
            p.put("method", "alipay.trade.app.pay");
            p.put("sign_type", "RSA2");
            p.put("timestamp", Store.now());
            p.put("version", "1.0");
            StringBuilder plain = new StringBuilder(), enc = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) {
                plain.append(plain.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
                enc.append(enc.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
            // Not an RSA signature: the stand-in has no merchant key; Alipay here never pays.
            String sign = Base64.getEncoder().encodeToString(Gen.digest("SHA-256", plain.toString()).getBytes(StandardCharsets.UTF_8));
            payload = enc + "&sign=" + URLEncoder.encode(sign, StandardCharsets.UTF_8);
        } else {
            Map<String, String> p = new TreeMap<>();
            p.put("appid", s.seedString(pay, "wxAppId", ""));
            p.put("partnerid", s.seedString(pay, "wxPartnerId", ""));
            // The prepay id is made here from the time and random hex instead of coming from
            // WeChat Pay's unified-order call, so WeChat Pay would not recognise it even though
            // the MD5 sign over the sorted fields and key follows its rules.
            p.put("prepayid", "wx" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("ddHHmmss")) + Gen.randomHex(12));
            p.put("package", "Sign=WXPay");
            p.put("noncestr", Gen.randomAlnum(32));
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder plain = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
            plain.append("key=").append(s.seedString(pay, "wxApiKey", ""));
            JsonObject j = new JsonObject();
            for (Map.Entry<String, String> e : p.entrySet()) j.addProperty(e.getKey(), e.getValue());
            j.addProperty("sign", Gen.digest("MD5", plain.toString()).toUpperCase());
            payload = j.toString();
        }
        return ok(payload, new JsonPrimitive(o.orderNo));
    }

    private JsonObject history(Store.User u) {
        List<Store.Order> list = new ArrayList<>();
        for (Store.Order o : s.orders.values()) if (o.userId == u.userId) list.add(o);
        list.sort(Comparator.comparingInt((Store.Order o) -> o.id).reversed());
        JsonArray out = new JsonArray();
        for (Store.Order o : list) {
            out.add(obj("id", o.id, "orderNo", o.orderNo, "type", String.valueOf(o.type), "relationId", o.relationId,
                    "title", o.title, "price", o.price, "status", o.status, "payType", o.payType,
                    "createTime", o.createTime, "payTime", o.payTime));
        }
        return ok("查询成功", out);
    }

    // ---------------------------------------------------------------- feedback

    private static String displayName(Store.User u) {
        return u.nickName != null && !u.nickName.isEmpty() ? u.nickName : u.username == null ? "用户" : u.username;
    }

    private JsonObject addFeedback(Req r, Store.User u, String a) {
        String content = r.get("content").trim();
        if (content.isEmpty()) return fail(400, "请填写反馈内容");
        Store.Feedback f = new Store.Feedback();
        f.id = s.nextFeedback++;
        f.userId = u.userId;
        f.content = content;
        f.image = r.get("image");
        f.phone = r.get("phone");
        f.createTime = Store.now();
        f.records.add(obj("userName", displayName(u), "content", content, "img", f.image, "replyTime", f.createTime));
        s.feedback.put(f.id, f);
        return ok("提交成功，感谢您的反馈", new JsonPrimitive(f.id));
    }

    private Store.Feedback ownFeedback(String id, Store.User u) {
        Integer n = parseInt(id);
        Store.Feedback f = n == null ? null : s.feedback.get(n);
        return f != null && f.userId == u.userId ? f : null;
    }

    private JsonObject feedbackHistory(Req r, Store.User u, String a) {
        List<Store.Feedback> all = new ArrayList<>();
        for (Store.Feedback f : s.feedback.values()) if (f.userId == u.userId) all.add(f);
        all.sort(Comparator.comparingInt((Store.Feedback f) -> f.id).reversed());
        JsonArray rows = new JsonArray();
        for (Store.Feedback f : page(r, all)) {
            rows.add(obj("id", f.id, "content", f.content, "image", f.image, "createTime", f.createTime,
                    "status", f.answered ? "2" : "1"));
        }
        return ok("查询成功", paged(all.size(), rows));
    }

    private JsonObject feedbackDetail(Req r, Store.User u, String a) {
        Store.Feedback f = ownFeedback(a, u);
        if (f == null) return fail(400, "反馈不存在");
        JsonArray recs = new JsonArray();
        for (JsonObject rec : f.records) recs.add(rec.deepCopy());
        return ok("获取成功", obj("id", f.id, "content", f.content, "createTime", f.createTime,
                "status", f.answered ? "2" : "1", "records", recs));
    }

    private JsonObject reply(Req r, Store.User u, String a) {
        Store.Feedback f = ownFeedback(r.get("feedbackId"), u);
        if (f == null) return fail(400, "反馈不存在");
        String content = r.get("content").trim(), img = r.get("img");
        if (content.isEmpty() && img.isEmpty()) return fail(400, "请填写回复内容");
        f.records.add(obj("userName", displayName(u), "content", content, "img", img, "replyTime", Store.now()));
        return ok("回复成功", null);
    }

    // ---------------------------------------------------------------- messages

    private JsonObject getMsg(Req r, Store.User u, String a) {
        List<Store.Message> all = new ArrayList<>();
        for (Store.Message m : s.messages.values()) if (m.userId == u.userId) all.add(m);
        all.sort(Comparator.comparingInt((Store.Message m) -> m.id).reversed());
        JsonArray rows = new JsonArray();
        for (Store.Message m : page(r, all)) {
            rows.add(obj("id", m.id, "title", m.title, "content", m.content, "createTime", m.createTime,
                    "isRead", m.read ? "1" : "0"));
        }
        return ok("查询成功", paged(all.size(), rows));
    }

    private JsonObject msgDetail(Req r, Store.User u, String a) {
        Integer id = parseInt(a);
        Store.Message m = id == null ? null : s.messages.get(id);
        if (m == null || m.userId != u.userId) return fail(400, "消息不存在");
        m.read = true;
        return ok("获取成功", obj("id", m.id, "title", m.title, "content", m.content, "createTime", m.createTime));
    }

    private JsonObject delMsg(Req r, Store.User u, String a) {
        Set<Integer> ids = ids(r.get("ids"));
        if (ids == null || ids.isEmpty()) return fail(400, "请选择要删除的消息");
        int n = 0;
        for (int id : ids) {
            Store.Message m = s.messages.get(id);
            if (m != null && m.userId == u.userId) {
                s.messages.remove(id);
                n++;
            }
        }
        return n == 0 ? fail(400, "消息不存在") : ok("删除成功", new JsonPrimitive(n));
    }

    private JsonObject isHasMsg(Store.User u) {
        boolean unread = false;
        for (Store.Message m : s.messages.values()) if (m.userId == u.userId && !m.read) unread = true;
        return ok("查询成功", new JsonPrimitive(unread));
    }
}
