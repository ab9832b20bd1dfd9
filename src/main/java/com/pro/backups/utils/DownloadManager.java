/*
 * Downloads cloud files one at a time with its own OkHttp client: start works out the save path,
 * marks it as downloading, streams the body into a .tmp file beside it and renames that file only
 * when every byte is written. Progress, completion and failure are posted to the main thread. The
 * downloadingPaths set and the pendingRecoveries map, guarded by this object's lock, link start to
 * the addRecovery* methods: a record for a file still downloading is parked and written on
 * success, or dropped on failure.
 */
package com.pro.backups.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.pro.backups.MyApplication;
import com.pro.backups.bean.RecoveryBean;
import com.pro.backups.db.DbManagerForRecovery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 云端文件下载（单例）。
 * 一次下载一个文件：调用方先 setProgressListener 再 start，在 progressCompleted 里接着下一个。
 * 照片、视频保存到 FileUtils.getPicFilePath()，其它文件保存到 FileUtils.getCacheFilePath()，
 * 文件名用传入的文件名解码后的名字（上传时做过 URLEncoder 编码，只取最后一段）。先写临时文件，完成后再改名，所以目标文件存在即表示已下载完整。
 * 进度和完成都回调在主线程。
 * addRecovery* 往 DbManagerForRecovery 写恢复记录。
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    private static volatile DownloadManager mInstance;

    /**
     * Every listener call and failure toast is posted through this handler, since OkHttp callbacks
     * arrive on its worker threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Has no interceptors, so downloads go out without the Authorization header that
     * RetrofitHelper adds.
     */
    private final OkHttpClient client;

    private ProgressListener progressListener;

    // 正在下载的目标路径
    private final Set<String> downloadingPaths = new HashSet<>();

    // 下载还没完成时登记的恢复记录，下载完成后再写入数据库（路径 -> 记录）
    private final Map<String, PendingRecovery> pendingRecoveries = new HashMap<>();

    private DownloadManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static DownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (DownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new DownloadManager();
                }
            }
        }
        return mInstance;
    }

    public interface ProgressListener {
        /**
         * 下载进度 0~100
         */
        void progressChanged(int progress);

        /**
         * 下载完成，参数为保存后的完整路径
         */
        void progressCompleted(String filePath);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 保存用的文件名：上传时文件名做过 URLEncoder 编码，这里解码（解不开就保持原样），只取最后一段
     */
    public static String getSaveName(String fileName) {
        if (fileName == null) {
            return null;
        }
        try {
            // URLDecoder turns %XX sequences into characters and + into a space, e.g. my+photo.jpg
            // becomes my photo.jpg; a malformed sequence throws, and the raw name is kept.
            fileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "文件名解码失败>" + fileName);
        }
        // getName drops any directory part, e.g. ../../a.jpg and dir%2Fa.jpg both end as a.jpg,
        // keeping the file inside the chosen folder.
        return new File(fileName).getName();
    }

    /**
     * 文件保存路径：照片、视频放图片目录，其它放缓存目录；文件名解码后只取最后一段，不会落到目录外面
     */
    public static String getSavePath(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = getSaveName(fileName);
        // An empty name, . or .. would point at the folder itself or its parent, so these return
        // null and start reports an address error.
        if (name.length() == 0 || name.equals(".") || name.equals("..")) {
            return null;
        }
        String dir;
        String type = FileUtils.getFileTypeForWq(name);
        // Only the two media categories go to the picture folder; every other type, including
        // unknown ones, goes to the cache folder.
        if (type.equals("picture") || type.equals("video")) {
            dir = FileUtils.getPicFilePath();
        } else {
            dir = FileUtils.getCacheFilePath();
        }
        if (dir == null) {
            return null;
        }
        return dir + name;
    }

    /**
     * 开始下载
     *
     * @param url      文件地址
     * @param fileName 保存的文件名
     */
    public void start(String url, String fileName) {
        // The listener and path are fixed here, so all callbacks for this download go to the
        // listener that was set before start.
        final ProgressListener listener = progressListener;
        final String savePath = getSavePath(fileName);
        Log.e(TAG, "开始下载>" + url + " 保存到>" + savePath);
        // A null savePath means nothing was registered yet, so downloadFailed gets null and only
        // closes the waiting view and shows the toast.
        if (savePath == null || url == null || url.length() == 0) {
            downloadFailed(null, "文件地址错误");
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            downloadFailed(null, "文件地址错误");
            return;
        }
        synchronized (this) {
            // Registered before enqueue, so an addRecovery* call made right after start finds the
            // path busy and parks its record for later.
            downloadingPaths.add(savePath);
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "下载失败>" + e.getMessage());
                downloadFailed(savePath, "下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Bytes go to a sibling .tmp file, so the real path only appears once the download
                // is complete.
                File tempFile = new File(savePath + ".tmp");
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        Log.e(TAG, "下载失败，响应码>" + response.code());
                        response.close();
                        downloadFailed(savePath, "下载失败");
                        return;
                    }
                    // contentLength is -1 when the server sends no length; in that case the loop
                    // posts no progress, and only the final 100 below is sent.
                    long total = body.contentLength();
                    long loaded = 0;
                    int lastProgress = -1;
                    InputStream is = body.byteStream();
                    OutputStream os;
                    try {
                        // If the temp file cannot be opened, the response is closed here before
                        // the exception goes on to the outer catch.
                        os = new FileOutputStream(tempFile);
                    } catch (IOException e) {
                        response.close();
                        throw e;
                    }
                    try {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            loaded += len;
                            if (total > 0) {
                                // Multiplies before dividing in long arithmetic, e.g. 4096 of 8192
                                // bytes gives 409600 / 8192 = 50; posting only on a change caps
                                // the updates.
                                int progress = (int) (loaded * 100 / total);
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    postProgress(listener, progress);
                                }
                            }
                        }
                        os.flush();
                    } finally {
                        os.close();
                        is.close();
                        response.close();
                    }
                    File saveFile = new File(savePath);
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }
                    if (!tempFile.renameTo(saveFile)) {
                        throw new IOException("重命名失败 " + tempFile.getPath());
                    }
                    // Sends 100 when the loop did not, e.g. when the length is unknown.
                    if (lastProgress != 100) {
                        postProgress(listener, 100);
                    }
                    scanMedia(savePath);
                    Log.e(TAG, "下载完成>" + savePath);
                    // finishPending and progressCompleted run in one main-thread task, so a parked
                    // record is written before the listener can start the next download.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishPending(savePath);
                            if (listener != null) {
                                listener.progressCompleted(savePath);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any error, including a failed rename, deletes the temp file and reports
                    // failure; a record parked for this path is then discarded.
                    Log.e(TAG, "下载异常>" + e.getMessage());
                    tempFile.delete();
                    downloadFailed(savePath, "下载失败");
                }
            }
        });
    }

    private void postProgress(final ProgressListener listener, final int progress) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.progressChanged(progress);
            }
        });
    }

    /**
     * 下载失败：丢掉这个文件待写的恢复记录，关闭等待框并提示
     */
    private void downloadFailed(final String savePath, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removal runs under the same lock as addRecord, so no record can be parked for
                // this download after it is cleared.
                if (savePath != null) {
                    synchronized (DownloadManager.this) {
                        downloadingPaths.remove(savePath);
                        pendingRecoveries.remove(savePath);
                    }
                }
                WaitingView.getInstance().closeWaitingView();
                Context context = MyApplication.getAppContext();
                if (context != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 照片、视频下载后加入媒体库
     */
    private void scanMedia(String savePath) {
        String type = FileUtils.getFileTypeForWq(savePath);
        Context context = MyApplication.getAppContext();
        if (context != null && (type.equals("picture") || type.equals("video"))) {
            try {
                MediaScannerConnection.scanFile(context, new String[]{savePath}, null, null);
            } catch (Exception e) {
                Log.e(TAG, "加入媒体库失败>" + e.getMessage());
            }
        }
    }

    /**
     * 添加恢复记录（文件保存路径与 start 相同）
     */
    public void addRecovery(Context context, int menuId, String fileName) {
        // Uses the same getSavePath as start, so the record path matches the downloaded file; a
        // size of -1 makes save() read the file length.
        String savePath = getSavePath(fileName);
        if (savePath == null) {
            return;
        }
        addRecord(context, savePath, new File(savePath).getName(), menuId, -1);
    }

    /**
     * 添加文档的恢复记录，大小用云端记录的文件大小
     */
    public void addRecoveryForFile(Context context, int menuId, String fileName, long fileSize) {
        String savePath = getSavePath(fileName);
        if (savePath == null) {
            return;
        }
        addRecord(context, savePath, new File(savePath).getName(), menuId, fileSize);
    }

    /**
     * 添加应用的恢复记录，名称为 "应用名 图标地址"（恢复记录列表按空格拆开显示）
     */
    public void addRecoveryForApp(Context context, int menuId, String apkPath, String iconUrl) {
        if (apkPath == null) {
            return;
        }
        String label = new File(apkPath).getName();
        if (label.toLowerCase().endsWith(".apk")) {
            // Trace: /d/My%20App.APK becomes My%20App (the .apk check ignores case), then My App
            // after decoding, then MyApp once whitespace is removed; apkPath itself is used
            // unchanged as the record path.
            label = label.substring(0, label.length() - 4);
        }
        try {
            label = URLDecoder.decode(label, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "应用名解码失败>" + label);
        }
        label = label.replaceAll("\\s", "");
        addRecord(context, apkPath, label + " " + iconUrl, menuId, -1);
    }

    /**
     * 文件已在本地就直接写入；还在下载就等下载完成后写入。同一路径只记一次。
     */
    private void addRecord(Context context, String path, String name, int menuId, long size) {
        // Prefers the application context so that a parked record does not keep an Activity alive.
        Context appContext = context != null ? context.getApplicationContext() : MyApplication.getAppContext();
        if (appContext == null) {
            appContext = context;
        }
        PendingRecovery record = new PendingRecovery(appContext, path, name, menuId, size);
        synchronized (this) {
            // Checked under the lock shared with finishPending and downloadFailed; a second record
            // for an already-parked path replaces the first.
            if (downloadingPaths.contains(path)) {
                pendingRecoveries.put(path, record);
                return;
            }
        }
        // When the path is not downloading, the file must already exist; otherwise the record is
        // dropped with only a log line.
        if (new File(path).exists()) {
            record.save();
        } else {
            Log.e(TAG, "文件不存在，不添加恢复记录>" + path);
        }
    }

    private void finishPending(String savePath) {
        PendingRecovery record;
        synchronized (this) {
            downloadingPaths.remove(savePath);
            record = pendingRecoveries.remove(savePath);
        }
        if (record != null) {
            record.save();
        }
    }

    private static class PendingRecovery {
        private final Context context;
        private final String path;
        private final String name;
        private final int type;
        private final long size;

        PendingRecovery(Context context, String path, String name, int type, long size) {
            this.context = context;
            this.path = path;
            this.name = name;
            this.type = type;
            this.size = size;
        }

        void save() {
            DbManagerForRecovery db = DbManagerForRecovery.getInstance(context);
            // Skips any path the recovery database already lists, so repeated calls add one row
            // per path.
            if (db.isExistRecovery(path)) {
                Log.e(TAG, "恢复记录已存在>" + path);
                return;
            }
            RecoveryBean bean = new RecoveryBean();
            bean.setPath(path);
            bean.setName(name);
            // A new SimpleDateFormat is made per save, since that class is not thread-safe; the
            // time recorded is when the record is written.
            bean.setLastModifiedTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
            bean.setType(type);
            // A known size such as 2048 is stored as the string 2048; -1 means the length of the
            // file on disk at save time.
            bean.setSize(String.valueOf(size >= 0 ? size : new File(path).length()));
            db.addRecoveryBean(bean);
        }
    }
}
