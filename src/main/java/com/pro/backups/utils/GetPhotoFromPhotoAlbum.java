/*
 * Turns an image Uri picked from a gallery into a path that java.io.File can open.
 * getRealPathFromUri chooses by scheme: a file Uri gives its own path. A content Uri below Android
 * 10 first tries the MediaStore DATA column through queryData, and otherwise falls back to
 * copyToCache. copyToCache names the copy via queryName or the MIME type and streams the bytes
 * into the app cache. Each failure is logged and surfaces as a null return.
 */
package com.pro.backups.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 从相册选择的图片 Uri 得到可用 File 打开的路径。
 * Android 10 起不能直接读其他应用的文件路径，这时把图片复制到应用缓存目录并返回复制后的路径。
 */
public class GetPhotoFromPhotoAlbum {

    private static final String TAG = "GetPhotoFromPhotoAlbum";

    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated like a bare file path, so its path part is returned
        // unchanged.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String path = queryData(context, uri);
                // The DATA value is used only when it is non-empty and the file is readable;
                // otherwise, and always on Android 10 and later, the content is copied instead.
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
            return copyToCache(context, uri);
        }
        // Any other scheme, such as http, has no local file behind it and yields null.
        return null;
    }

    private static String queryData(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor; an empty cursor, a missing column or a provider
        // exception all end in null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "查询图片路径失败 " + e.getMessage());
        }
        return null;
    }

    private static String queryName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "查询图片名称失败 " + e.getMessage());
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryName(context, uri);
        if (TextUtils.isEmpty(name)) {
            String type = null;
            try {
                type = context.getContentResolver().getType(uri);
            } catch (Exception e) {
                Log.e(TAG, "查询图片类型失败 " + e.getMessage());
            }
            // The MIME subtype becomes the extension, e.g. "image/png" gives "pic_<millis>.png"; a
            // missing or non-image type falls back to jpg.
            String ext = type != null && type.startsWith("image/") ? type.substring(6) : "jpg";
            name = "pic_" + System.currentTimeMillis() + "." + ext;
        }
        File dir = new File(context.getCacheDir(), "album");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Only the last path segment of the display name is kept, so the copy lands directly in
        // cache/album; a later copy with the same name overwrites the earlier one.
        File file = new File(dir, new File(name).getName());
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             FileOutputStream fos = new FileOutputStream(file)) {
            if (is == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "复制图片失败 " + e.getMessage());
            return null;
        }
    }
}
