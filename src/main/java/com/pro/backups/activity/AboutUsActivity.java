/*
 * About screen whose rows open AboutUsSecondActivity with a POSITION code that selects which text
 * to show, plus one row that asks the server for a newer version. On the update path, getVersion
 * shows a dialog; if the user confirms, downFile writes new_version.apk into the cache path while
 * a progress dialog tracks the download. installApk then hands that file to the system installer.
 * A shared WaitingView spinner is shown before the request and closed in both callbacks.
 */
package com.pro.backups.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.BuildConfig;
import com.pro.backups.R;
import com.pro.backups.bean.VersionBean;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.DownloadVersionApkUtil;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.SureDialogNoTitle;
import com.pro.backups.view.VersionDialog;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * rel_04 triggers the version check; the other three rows map to POSITION codes.
     */
    private RelativeLayout rel_01,rel_02,rel_03,rel_04;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        rel_01 = (RelativeLayout) findViewById(R.id.rel_01);
        rel_02 = (RelativeLayout) findViewById(R.id.rel_02);
        rel_03 = (RelativeLayout) findViewById(R.id.rel_03);
        rel_04 = (RelativeLayout) findViewById(R.id.rel_04);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rel_01.setOnClickListener(this);
        rel_02.setOnClickListener(this);
        rel_03.setOnClickListener(this);
        rel_04.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("关于我们");
    }

    @Override
    public void onClick(View v) {
        // The intent is built on every click but started only by the three text rows. The POSITION
        // values 3, 2 and 1 match the codes AboutUsSecondActivity reads.
        Intent intent = new Intent(AboutUsActivity.this,AboutUsSecondActivity.class);
        switch (v.getId())
        {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.rel_01://关于我们
                intent.putExtra("POSITION",3);
                startActivity(intent);
                break;
            case R.id.rel_02://隐私政策
                intent.putExtra("POSITION",2);
                startActivity(intent);
                break;
            case R.id.rel_03://用户协议
                intent.putExtra("POSITION",1);
                startActivity(intent);
                break;
            case R.id.rel_04:
                getVersion();
                break;
        }
    }

    /**
     * 获取版本号
     */
    private void getVersion() {
        WaitingView.getInstance().showWaitingView(this);
        Call<JsonObject> call = RetrofitHelper.getInstance().getServer()
                .getVersion();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // The raw JSON body is mapped to VersionBean; a null body gives a null bean, which
                // falls through to the no-update dialog.
                final VersionBean bean = new Gson().fromJson(response.body(), VersionBean.class);
                try {
                    // Versions are compared as floats. For example, VERSION_NAME 7.8 against a
                    // server number of 7.9 opens the update dialog, while a server number of 7.8
                    // or lower does not. A server number that cannot be parsed throws and is
                    // caught below.
                    if (bean != null && bean.getCode() == 200 && bean.getData() != null && Float.parseFloat(BuildConfig.VERSION_NAME) < Float.parseFloat(bean.getData().getNo()))
                    {
                        new VersionDialog(AboutUsActivity.this, new VersionDialog.ClickListener() {
                            @Override
                            public void sure() {
                                // The server remark is shown both in the update dialog and as the
                                // download progress message.
                                downFile(bean.getData().getUrl(), bean.getData().getRemark());
                            }
                            @Override
                            public void cancel() {

                            }
                        }, R.style.DialogStyle,bean.getData().getRemark()).show();
                    } else {
                        // Shown for a non-200 code, missing data or a version that is not newer.
                        new SureDialogNoTitle(AboutUsActivity.this, R.style.DialogStyle).show();
                    }
                } catch (Exception e) {
                    // Reached when a version string is not a number; the user then sees no dialog
                    // at all.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On network failure the spinner closes without any message to the user.
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }

    //下载文件
    private void downFile(String url,String remark) {
        // Any earlier download is deleted and an empty file is created so the download starts
        // fresh. A failed create is only logged, and the download still proceeds.
        File file = new File(FileUtils.getCacheFilePath(), "new_version.apk");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final ProgressDialog progressDialog = new ProgressDialog(this); // 进度条，在下载的时候实时更新进度，提高用户友好度
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(remark);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();
        // Because the dialog cannot be cancelled, it closes only through the success or failure
        // callbacks below.
        progressDialog.setCancelable(false);
        DownloadVersionApkUtil.get().download(url,
                FileUtils.getCacheFilePath(),
                "new_version.apk", new DownloadVersionApkUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Installs from the same cache path and file name passed to download,
                        // rather than from the File argument.
                        installApk(FileUtils.getCacheFilePath() + "new_version.apk");
                    }

                    @Override
                    public void onDownloading(int progress) {
                        // Progress values are shown on the 0 to 100 scale set by setMax above.
                        progressDialog.setProgress(progress);
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("更新异常");
                                progressDialog.cancel();
                            }
                        });
                    }
                });
    }

    /**
     * 安装apk
     */
    private void installApk(String filePath) {
        Log.e("herb", "安装apk " + filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(filePath);
        Uri fileUri;
        // From API 24 a file URI cannot be handed to another app, so a content URI is built
        // instead. The authority string here must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 版本在7.0以上是不能直接通过uri访问的
            fileUri = FileProvider.getUriForFile(this, "com.pro.backups.provider", apkFile);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK is set in both branches so the installer opens in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            // setFlags replaces all flags, unlike addFlags above; the intent has no flags yet, so
            // the result is the same.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //Android 7.0之前
            fileUri = Uri.fromFile(apkFile);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }
}
