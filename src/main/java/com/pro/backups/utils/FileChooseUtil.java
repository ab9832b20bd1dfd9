/*
 * Turns a file path into an ACTION_VIEW intent carrying a shareable URI and a MIME type, which the
 * caller then starts. getMimeType tries Android's MimeTypeMap before falling back to a fixed
 * extension table.
 */
package com.pro.backups.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 用系统中能打开该类型的应用打开文件
 */
public class FileChooseUtil {

    private static final String TAG = "FileChooseUtil";

    private static FileChooseUtil mInstance;

    private Context context;

    private FileChooseUtil(Context context) {
        this.context = context;
    }

    /**
     * Stores only the application context, refreshed on each call, so the singleton never holds an
     * Activity.
     */
    public static FileChooseUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FileChooseUtil(context.getApplicationContext());
        } else {
            mInstance.context = context.getApplicationContext();
        }
        return mInstance;
    }

    /**
     * 生成打开文件的 Intent，文件不存在或无法共享时返回 null
     *
     * @param path 文件路径
     */
    public Intent openFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // Directories are rejected as well as missing paths; both return null instead of an
        // intent.
        if (!file.exists() || !file.isFile()) {
            Log.e(TAG, "文件不存在>" + path);
            return null;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(context, "com.pro.backups.provider", file);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "文件不在共享目录中>" + path);
                return null;
            }
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent be started from the application context rather than from an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, getMimeType(file.getName()));
        return intent;
    }

    /**
     * 按扩展名取 MIME 类型，未知类型为 *&#47;*
     */
    private static String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf(".");
        if (dot < 0) {
            return "*/*";
        }
        String ext = fileName.substring(dot + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // The table is consulted only when MimeTypeMap has no entry, so it fills gaps rather than
        // overriding the system mapping.
        if (type == null) {
            switch (ext) {
                case "txt":
                    return "text/plain";
                case "pdf":
                    return "application/pdf";
                case "doc":
                    return "application/msword";
                case "docx":
                    return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                case "xls":
                    return "application/vnd.ms-excel";
                case "xlsx":
                    return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                case "ppt":
                    return "application/vnd.ms-powerpoint";
                case "pptx":
                    return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                case "zip":
                    return "application/zip";
                case "mp3":
                    return "audio/mpeg";
                case "wav":
                    return "audio/x-wav";
                case "amr":
                    return "audio/amr";
                case "jpg":
                case "jpeg":
                    return "image/jpeg";
                case "png":
                    return "image/png";
                case "mp4":
                    return "video/mp4";
                default:
                    return "*/*";
            }
        }
        return type;
    }
}
