/*
 * Downloads a URL into the cache directory on a background thread while showing progress, then
 * hands the saved path and the icon URL to DownloadDialogInterface. The worker talks to the UI
 * through mUpdateProgressHandler. Message 1 follows every read and refreshes the bar, 2 at end of
 * stream dismisses and reports, and 3 on any exception dismisses with a toast. cancel() sets
 * isCancel, which the loop checks before each read. The download starts as soon as onCreate runs,
 * that is, when the dialog is first shown.
 */
package com.pro.backups.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.pro.backups.R;
import com.pro.backups.utils.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadDialog extends AppCompatDialog {

    private Context context;
    private String url;
    private String fileName;
    private String iconUrl;
    private DownloadDialogInterface listener;

    private TextView tv_title;
    private TextView tv_details;
    private ProgressBar mProgressBar; // 进度条
    /**
     * Volatile so the worker thread sees a cancel made on the UI thread without other locking.
     */
    private volatile boolean isCancel = false; // 是否取消下载
    /**
     * A percentage from 0 to 100, written by the worker and read by the handler.
     */
    private int mProgress = 0; // 下载进度
    /**
     * The content length reported by the server, or -1 when the response gives none. In that case
     * the percentage and the size text are never updated.
     */
    private int fileLength;


    public DownloadDialog(Context context, DownloadDialogInterface listener, int themeId, String url, String fileName, String iconUrl) {
        super(context, themeId);
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.iconUrl = iconUrl;
        this.listener = listener; // 供外部获取下载结果的接口
        //去掉点击Dialog外面关闭
        setCanceledOnTouchOutside(false);
    }


    public interface DownloadDialogInterface {
        //下载完成接口
        void downloadFinish(String filePath, String iconUrl);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);

        tv_title = dialogView.findViewById(R.id.tv_title);
        tv_details = dialogView.findViewById(R.id.tv_details);
        // The views are looked up before the download thread starts, because the handler uses them
        // when the first message arrives.
        mProgressBar = dialogView.findViewById(R.id.id_progress);//下载进度条

        downloadAPK(url, fileName);

        setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


    }

    @Override
    public void cancel() {
        isCancel = true;
        super.cancel();
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void downloadAPK(final String url, final String fileName) {
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // The cache path and the file name are joined as plain strings. Any earlier
                    // file with the same name is deleted and recreated empty.
                    File file = new File(FileUtils.getCacheFilePath() + fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();

                    URL url1 = new URL(url);

                    conn = (HttpURLConnection) url1.openConnection();

                    conn.connect();

                    is = conn.getInputStream();
                    fileLength = conn.getContentLength();

                    fileOutputStream = new FileOutputStream(file);

                    byte[] buf = new byte[1024];
                    int ch;

                    int loadedSize = 0;

                    // The loop ends on cancel, at end of stream, or on an exception. After a
                    // cancel, message 2 is not sent, so the listener is not called and the partial
                    // file stays on disk.
                    while (true) {
                        //判断是否取消了下载
                        if (isCancel) {
                            break;
                        }
                        ch = is.read(buf);

                        // read returns -1 at end of stream, and that -1 is not added to the
                        // loaded size.
                        if (ch > 0) {
                            loadedSize += ch;
                        }

                        Log.e("DownloadDialog", "总长度 " + fileLength);
                        Log.e("DownloadDialog", "当前长度 " + loadedSize);

                        if (fileLength > 0) {
                            // Float division keeps the ratio from truncating to 0: 512 of 2048
                            // bytes gives 25.
                            mProgress = (int) (loadedSize / (float) fileLength * 100);
                        }

                        // Sent after every read, including the final -1 read, so the bar shows the
                        // last percentage before completion is handled.
                        mUpdateProgressHandler.sendEmptyMessage(1);

                        if (ch < 0) {
                            // 发送信息-下载完成
                            mUpdateProgressHandler.sendEmptyMessage(2);
                            break;
                        }

                        fileOutputStream.write(buf, 0, ch);
                    }

                    fileOutputStream.close();
                    is.close();
                } catch (Exception e) {
                    // On any failure message 3 closes the dialog with a toast. Message 2 is never
                    // sent, so the listener is not called.
                    e.printStackTrace();
                    mUpdateProgressHandler.sendEmptyMessage(3);
                } finally {
                    closeQuietly(fileOutputStream);
                    closeQuietly(is);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            }
        }).start();
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that builds the
     * dialog. That thread must have a Looper, normally the UI thread.
     */
    private Handler mUpdateProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.e("DownloadDialog", "下载进度 " + mProgress);
                    mProgressBar.setProgress(mProgress);
                    tv_title.setText(fileName + " 下载中");
                    if (fileLength > 0) {
                        tv_details.setText(FileUtils.fileSizeConvert(fileLength) + "(" + mProgress + "%)");
                    }
                    break;
                case 2:
                    // Checked again here because a cancel can arrive after message 2 was already
                    // queued.
                    if (isCancel) {
                        break;
                    }
                    dismiss();
                    listener.downloadFinish(FileUtils.getCacheFilePath() + fileName, iconUrl);
                    break;
                case 3:
                    dismiss();
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };


}
