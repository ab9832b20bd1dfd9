package com.pro.backups;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device state for the tests, standing in for the phone's own providers (contacts, SMS, call log, media store): one
 * plain table per URI path, each row with its _id. The contacts views the app reads (/contacts, /data/phones,
 * /phone_lookup/NUMBER) are made from the /raw_contacts and /data tables, as the platform's contacts provider
 * makes them, so contacts the app writes show up when it reads the device again.
 */
public class FakeDevice extends ContentProvider {
    private static final Pattern COLUMN_IS = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, Long> nextIds = new LinkedHashMap<>();

    /** Registers a new, empty device provider under the authority: "com.android.contacts", "sms", "call_log", "media". */
    public static FakeDevice install(String authority) {
        return Robolectric.setupContentProvider(FakeDevice.class, authority);
    }

    /** The device provider registered under the authority. */
    public static FakeDevice of(String authority) {
        return (FakeDevice) RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(authority).getLocalContentProvider();
    }

    /** Adds a row under the path, with a new _id unless one is given: add("/calls", "number", "138...", "date", 1L). */
    public FakeDevice add(String path, Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("_id", newId(path));
        for (int i = 0; i < keyValues.length; i += 2) row.put((String) keyValues[i], keyValues[i + 1]);
        rows(path).add(row);
        return this;
    }

    /** A contact as the contacts app saves one: a raw contact with a name row and a phone row. */
    public FakeDevice addContact(String name, String phone) {
        Object raw = lastId(add("/raw_contacts").rows("/raw_contacts"));
        add("/data", "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/name", "data1", name);
        return add("/data", "raw_contact_id", raw, "mimetype", "vnd.android.cursor.item/phone_v2", "data1", phone);
    }

    /** The rows stored under the path (the list itself: a test may change it). */
    public List<Map<String, Object>> rows(String path) {
        return tables.computeIfAbsent(path == null ? "" : path, k -> new ArrayList<>());
    }

    /** The rows a query of the path sees, before selection, order and projection. */
    public List<Map<String, Object>> view(String path) {
        if (path == null) path = "";
        List<String> seg = Uri.parse(path).getPathSegments();
        if (path.equals("/contacts")) return contacts(null, false);
        if (path.equals("/data/phones")) return contacts(null, true);
        if (seg.size() == 2 && seg.get(0).equals("phone_lookup")) return contacts(seg.get(1), true);
        return new ArrayList<>(rows(path));
    }

    private static Object lastId(List<Map<String, Object>> rows) {
        return rows.get(rows.size() - 1).get("_id");
    }

    private long newId(String path) {
        long id = nextIds.getOrDefault(path, 1L);
        nextIds.put(path, id + 1);
        return id;
    }

    /** One row per raw contact, or per phone number of a raw contact (only those equal to number, if given). */
    private List<Map<String, Object>> contacts(String number, boolean perPhone) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> raw : rows("/raw_contacts")) {
            Object id = raw.get("_id");
            Object name = null;
            List<Object> phones = new ArrayList<>();
            for (Map<String, Object> d : rows("/data")) {
                if (!String.valueOf(id).equals(String.valueOf(d.get("raw_contact_id")))) continue;
                String mimetype = String.valueOf(d.get("mimetype"));
                if (mimetype.endsWith("/name")) name = d.containsKey("data1") ? d.get("data1") : d.get("data2");
                else if (mimetype.endsWith("/phone_v2")) phones.add(d.get("data1"));
            }
            if (!perPhone) phones = java.util.Collections.singletonList(null);
            for (Object phone : phones) {
                if (number != null && !number.equals(phone)) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("_id", id);
                row.put("contact_id", id);
                row.put("raw_contact_id", id);
                row.put("display_name", name);
                if (perPhone) row.put("data1", phone);
                row.put("lookup", String.valueOf(id));
                out.add(row);
            }
        }
        return out;
    }

    /** The rows a selection picks: "column=?" compares with the first argument; any other selection picks all. */
    private static Predicate<Map<String, Object>> where(String selection, String[] args) {
        Matcher m = selection == null ? null : COLUMN_IS.matcher(selection);
        if (m == null || !m.matches()) return r -> true;
        return r -> String.valueOf(r.get(m.group(1))).equals(args[0]);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<Map<String, Object>> rows = view(uri.getPath());
        rows.removeIf(where(selection, args).negate());
        if (sortOrder != null) {
            String[] p = sortOrder.trim().split("\\s+");
            Comparator<Map<String, Object>> c = Comparator.comparing(r -> r.get(p[0]), Comparator.nullsFirst((x, y) ->
                    x instanceof Number && y instanceof Number ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                            : ((Comparable<Object>) x).compareTo(y)));
            rows.sort(p.length > 1 && p[1].equalsIgnoreCase("DESC") ? c.reversed() : c);
        }
        Set<String> cols = new LinkedHashSet<>();
        if (projection != null) for (String s : projection) cols.add(s);
        else for (Map<String, Object> r : rows) cols.addAll(r.keySet());
        // the platform's cursor window hands out a text column as bytes with the closing NUL
        MatrixCursor c = new MatrixCursor(cols.toArray(new String[0])) {
            @Override
            public byte[] getBlob(int column) {
                String s = getString(column);
                return s == null ? null : (s + "\0").getBytes(StandardCharsets.UTF_8);
            }
        };
        for (Map<String, Object> r : rows) {
            List<Object> values = new ArrayList<>();
            for (String col : cols) values.add(r.get(col));
            c.addRow(values);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Object[] kv = new Object[values.size() * 2];
        int i = 0;
        for (String k : values.keySet()) {
            kv[i++] = k;
            kv[i++] = values.get(k);
        }
        return ContentUris.withAppendedId(uri, Long.parseLong(String.valueOf(lastId(add(uri.getPath(), kv).rows(uri.getPath())))));
    }

    /** Deletes the rows a "column=?" selection picks, or a contact by its own uri (/raw_contacts/ID, /contacts/lookup/KEY). */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String path = uri.getPath();
        if (selection == null && (path.startsWith("/raw_contacts/") || path.startsWith("/contacts/lookup/"))) {
            String raw = uri.getLastPathSegment(); // the lookup key made here is the raw contact's id
            rows("/data").removeIf(d -> raw.equals(String.valueOf(d.get("raw_contact_id"))));
            return rows("/raw_contacts").removeIf(r -> raw.equals(String.valueOf(r.get("_id")))) ? 1 : 0;
        }
        if (selection == null || !COLUMN_IS.matcher(selection).matches()) return 0;
        List<Map<String, Object>> rows = rows(path);
        int before = rows.size();
        rows.removeIf(where(selection, args));
        return before - rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
