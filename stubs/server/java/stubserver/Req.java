// Stand-in for the app's backend (and its OSS bucket and the WeChat sign-in server), which can't
// be had: one parsed HTTP request. Text fields come from the query string and from the body
// (multipart/* of any subtype, x-www-form-urlencoded or JSON); parts with a filename are files.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Parses everything in the constructor: the query string first, then the body by Content-Type, so
 * a body field replaces a query field of the same name; a PUT body is kept only as raw bytes. get,
 * any, token and base then read the parsed fields and headers, and a missing text field reads as
 * an empty string.
 */
final class Req {
    static final class Part {
        String name, filename, contentType;
        byte[] data;
    }

    final HttpExchange ex;
    final String method;
    final String path;                                   // decoded path
    final byte[] body;
    final Map<String, String> p = new LinkedHashMap<>(); // text fields
    final Map<String, Part> files = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        this.path = ex.getRequestURI().getPath();
        this.body = readAll(ex.getRequestBody());
        parseForm(ex.getRequestURI().getRawQuery());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String lct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
        if (body.length > 0 && !"PUT".equals(method)) {
            if (lct.startsWith("multipart/")) parseMultipart(param(ct, "boundary"));
            else if (lct.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8));
            else if (lct.contains("json")) parseJson();
        }
    }

    /** A text field, or "" when absent. */
    String get(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    /** The first non-empty of several field names. */
    String any(String... keys) {
        for (String k : keys) if (!get(k).isEmpty()) return get(k);
        return "";
    }

    /** The login token: the raw value of the Authorization header ("Bearer " is tolerated). */
    String token() {
        String t = ex.getRequestHeaders().getFirst("Authorization");
        if (t == null) return "";
        t = t.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
        return t;
    }

    /** "http://<Host>" as the client addressed this server. */
    String base() {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        return "http://" + host;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseJson() {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            p.put(en.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    /** A header parameter such as boundary=...; quotes removed. */
    static String param(String header, String name) {
        for (String part : header.split(";")) {
            String t = part.trim();
            int i = t.indexOf('=');
            if (i > 0 && t.substring(0, i).trim().equalsIgnoreCase(name)) {
                String v = t.substring(i + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private void parseMultipart(String boundary) {
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        if (pos < 0) return;
        pos += delim.length;
        // Each round skips the CRLF after a boundary, takes the headers up to the blank line and
        // the data up to the next CRLF and boundary; "--" right after a boundary ends the body,
        // and a missing marker stops parsing with the parts found so far.
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            if (body[pos] == '\r' && body[pos + 1] == '\n') pos += 2;
            int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (he < 0) return;
            String headers = new String(body, pos, he - pos, StandardCharsets.UTF_8);
            int start = he + 4, end = indexOf(body, next, start);
            if (end < 0) return;
            Part part = new Part();
            part.data = java.util.Arrays.copyOfRange(body, start, end);
            for (String h : headers.split("\r\n")) {
                int c = h.indexOf(':');
                if (c < 0) continue;
                String hn = h.substring(0, c).trim(), hv = h.substring(c + 1).trim();
                if (hn.equalsIgnoreCase("Content-Disposition")) {
                    part.name = param(hv, "name");
                    part.filename = param(hv, "filename");
                } else if (hn.equalsIgnoreCase("Content-Type")) {
                    part.contentType = hv;
                }
            }
            if (part.name != null) {
                if (part.filename != null) files.put(part.name, part);
                else p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
            pos = end + next.length;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
