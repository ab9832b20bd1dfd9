/*
 * Error logger that sends each message to Logcat and also appends it as one timestamped line,
 * "time tag msg", to log.txt in the directory given by FileUtils.getCacheFilePath.
 */
package com.pro.backups.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志同时写到 Logcat 和 SD 卡上的日志文件（PhoneBackups/Backups/log.txt），写文件失败不影响调用方
 */
public class LogToFileUtil {

    private static final String LOG_FILE_NAME = "log.txt";

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.e.
        Log.e(tag, String.valueOf(msg));
        writeToFile(tag, msg);
    }

    /**
     * synchronized keeps lines from concurrent callers from interleaving; the file is opened in
     * append mode and closed on every call, and catching Throwable keeps any file failure away
     * from the caller.
     */
    private static synchronized void writeToFile(String tag, String msg) {
        try {
            String dir = FileUtils.getCacheFilePath();
            // With no directory available the message goes only to Logcat.
            if (dir == null) {
                return;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, LOG_FILE_NAME), true), "UTF-8");
            try {
                writer.write(time + " " + tag + " " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (Throwable t) {
            Log.e("LogToFileUtil", "写日志文件失败>" + t.getMessage());
        }
    }
}
