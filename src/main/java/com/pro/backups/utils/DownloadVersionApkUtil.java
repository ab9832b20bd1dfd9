/*
 * Downloads one file per call with its own OkHttp client into destFileDir/destFileName, reporting
 * whole-percent progress, success or failure straight to the listener on OkHttp's worker thread,
 * so callers switch threads themselves before touching views.
 */
package com.pro.backups.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载新版本安装包，回调在后台线程
 */
public class DownloadVersionApkUtil {

    private static final String TAG = "DownloadVersionApkUtil";

    private static DownloadVersionApkUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    public static DownloadVersionApkUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadVersionApkUtil();
        }
        return downloadUtil;
    }

    private DownloadVersionApkUtil() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * @param url          下载连接
     * @param destFileDir  下载的文件储存目录
     * @param destFileName 下载文件名称
     * @param listener     下载监听
     */
    public void download(final String url, final String destFileDir, final String destFileName, final OnDownloadListener listener) {
        Request request;
        try {
            // A url that cannot be parsed throws while the request is built; that failure is
            // reported synchronously on the caller's thread.
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            listener.onDownloadFailed(e);
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "下载失败>" + e.getMessage());
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body is closed and reported, with the status code
                // in the exception message.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    listener.onDownloadFailed(new IOException("下载失败 HTTP " + response.code()));
                    return;
                }
                File dir = new File(destFileDir);
                // If the folder cannot be made, opening the FileOutputStream below throws and the
                // catch reports it.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // FileOutputStream truncates any existing file of this name, so an older package
                // is overwritten.
                File file = new File(dir, destFileName);
                byte[] buf = new byte[8192];
                int len;
                long total = body.contentLength();
                try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                    long sum = 0;
                    int lastProgress = -1;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Example: 3 MB of a 12 MB package gives 300 / 12 = 25; the
                            // lastProgress check sends each percent once.
                            int progress = (int) (sum * 100 / total);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.onDownloading(progress);
                            }
                        }
                    }
                    fos.flush();
                } catch (Exception e) {
                    Log.e(TAG, "保存文件失败>" + e.getMessage());
                    listener.onDownloadFailed(e);
                    return;
                } finally {
                    // Runs on both the failure return and a normal exit, closing the response
                    // after the streams.
                    response.close();
                }
                // With no known length the loop sent nothing, so 100 is sent once before success.
                if (total <= 0) {
                    listener.onDownloading(100);
                }
                Log.e(TAG, "下载完成>" + file.getAbsolutePath());
                listener.onDownloadSuccess(file);
            }
        });
    }

    /**
     * Called on OkHttp's worker thread, except after a failed request build, which runs on the
     * caller's thread.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }
}
