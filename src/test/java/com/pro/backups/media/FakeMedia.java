package com.pro.backups.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Device state for the media tests: the media store's tables (images, video, audio, files) as plain rows. */
public class FakeMedia extends ContentProvider {
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private long nextId = 1;

    public void add(String path, Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("_id", nextId++);
        for (int i = 0; i < keyValues.length; i += 2) row.put((String) keyValues[i], keyValues[i + 1]);
        tables.computeIfAbsent(path, k -> new ArrayList<>()).add(row);
    }

    public List<Map<String, Object>> rows(String path) {
        return tables.getOrDefault(path, new ArrayList<>());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<Map<String, Object>> rows = new ArrayList<>(rows(uri.getPath()));
        if (sortOrder != null) {
            String[] p = sortOrder.trim().split("\\s+");
            Comparator<Map<String, Object>> c = Comparator.comparing(r -> (Comparable<Object>) r.get(p[0]));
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
        add(uri.getPath(), kv);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (!"_id=?".equals(selection)) return 0;
        List<Map<String, Object>> rows = rows(uri.getPath());
        int before = rows.size();
        rows.removeIf(r -> String.valueOf(r.get("_id")).equals(args[0]));
        return before - rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
