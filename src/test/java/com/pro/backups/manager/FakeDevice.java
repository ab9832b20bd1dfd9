package com.pro.backups.manager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Device state for the tests: one plain table per URI path (contacts, SMS, call log, media), inserts kept. */
public class FakeDevice extends ContentProvider {
    final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();

    public FakeDevice add(String path, Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) row.put((String) keyValues[i], keyValues[i + 1]);
        rows(path).add(row);
        return this;
    }

    List<Map<String, Object>> rows(String path) {
        return tables.computeIfAbsent(path == null ? "" : path, k -> new ArrayList<>());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<Map<String, Object>> rows = rows(uri.getPath());
        Set<String> cols = new LinkedHashSet<>();
        if (projection != null) for (String p : projection) cols.add(p);
        else for (Map<String, Object> r : rows) cols.addAll(r.keySet());
        MatrixCursor c = new MatrixCursor(cols.toArray(new String[0]));
        for (Map<String, Object> r : rows) {
            Object[] values = new Object[cols.size()];
            int i = 0;
            for (String col : cols) values[i++] = r.get(col);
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
        Map<String, Object> row = new LinkedHashMap<>();
        for (String k : values.keySet()) row.put(k, values.get(k));
        List<Map<String, Object>> rows = rows(uri.getPath());
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
