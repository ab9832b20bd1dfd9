/*
 * Removes stale MediaStore rows: for the image, video, audio and generic files collections it
 * reads each row's ID and file path and deletes the rows whose path no longer exists on disk. Each
 * collection has its own try block, so a failed query or delete is logged and the loop moves on to
 * the next collection.
 */
package com.pro.backups.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * 删除本地文件后刷新媒体库：去掉文件已不存在的媒体记录
 */
public class RefreshMediaUtils {

    private static final String TAG = "RefreshMediaUtils";

    public static void updateMedia(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri[] uris = new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Files.getContentUri("external")};
        for (Uri uri : uris) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor == null) {
                    continue;
                }
                while (cursor.moveToNext()) {
                    // Columns are read by position, so indexes 1 and 0 must keep matching DATA and
                    // _ID in the projection; rows with a null path are left alone.
                    String path = cursor.getString(1);
                    if (path != null && !new File(path).exists()) {
                        // Deletes just that row by its ID and logs how many rows the provider
                        // reports removed.
                        int num = resolver.delete(uri, MediaStore.MediaColumns._ID + "=?", new String[]{String.valueOf(cursor.getLong(0))});
                        Log.e(TAG, "移除媒体记录>" + path + " " + num);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "刷新媒体库失败>" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
