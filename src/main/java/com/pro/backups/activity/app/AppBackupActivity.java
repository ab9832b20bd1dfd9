/*
 * Lists the installed apps in a four-column grid that can be filtered by backup state, and lets
 * the user select apps to back up or uninstall. On resume it loads the installed apps on a
 * background thread. It then groups the cloud file records passed in by the launching intent by
 * package name, and marks each local app that has both an apk and an icon in the cloud as backed
 * up. A backup runs as a chain: uploadBefore asks the server for clearance, then upload and
 * uploadFileOss send each app's apk and then its icon to object storage using the STS token
 * fetched at creation, and uploadStsAfter reports each stored object to the server. The static
 * selectList, currBeanList and the shared Configs.appBeanList carry the selection and app data
 * between these steps.
 */
package com.pro.backups.activity.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.VipCenterActivity;
import com.pro.backups.adapter.AppBackupAdapter;
import com.pro.backups.bean.AppBean;
import com.pro.backups.bean.AppCloudBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.OssTokenBean;
import com.pro.backups.bean.UserBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.DeleteApk;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.UploadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * APP备份类
 */
public class AppBackupActivity extends BaseActivity implements View.OnClickListener, DeleteApk.DeleteApkInterface {
    /**
     * Used only to load each app's icon before it is written to a png file.
     */
    private PackageManager pm;
    public AppBackupAdapter adapter;
    private TextView tv_num, tv_right;
    private Button btn_all, btn_backup_no, btn_backup_yes;
    private LinearLayout lin_backup, lin_del;
    /**
     * Static, so it outlives this activity instance. It is refilled from the selected visible apps
     * on each backup tap, and the upload chain reads it by index.
     */
    private static List<AppBean> selectList = new ArrayList<>();
    private UploadDialog uploadDialog;
    private RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_backup);
        rv = findViewById(R.id.rv);
        tv_right = findViewById(R.id.tv_right);
        tv_num = findViewById(R.id.tv_num);
        btn_all = findViewById(R.id.btn_all);
        btn_backup_no = findViewById(R.id.btn_backup_no);
        btn_backup_yes = findViewById(R.id.btn_backup_yes);
        lin_del = findViewById(R.id.lin_del);
        lin_backup = findViewById(R.id.lin_backup);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("本地应用");
        btn_all.setOnClickListener(this);
        btn_backup_no.setOnClickListener(this);
        btn_backup_yes.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_backup.setOnClickListener(this);
        // Defaults to 1. It is sent as settingId in both server requests and forwarded to the
        // cloud list page.
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        // These records are only read in onResume. Each record's path has the form "apk|icon
        // packageName localPath", as written by uploadStsAfter.
        cloudFileList = (List<GetUserFileBean.DataBean.RowsBean>) getIntent().getSerializableExtra("CLOUD_LIST");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("全选");
        tv_right.setOnClickListener(this);
        // 1 shows all apps, 2 only apps not backed up, 3 only backed-up apps, matching the filter
        // in updateBeanList.
        currType = 1;
        pm = this.getPackageManager();
        // Both the token request and the user request that follows it are asynchronous, so a
        // backup tapped before they return finds ossTokenBean still null.
        getToken();

    }

    /**
     * Set true in onResume and false in finish. The last upload report checks it before opening
     * the cloud list page.
     */
    private boolean inCurrPage = false;

    /*********** 控件点击监听********//************** 控件点击监听**************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // Toggles select-all or select-none over the apps currently shown.
                updateRightText(false);
                break;
            case R.id.btn_all:
                btn_all.setTextColor(getResources().getColor(R.color.white));
                btn_all.setBackgroundResource(R.drawable.pic_bg_blue);
                btn_backup_no.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_white);
                currType = 1;
                // Each filter button highlights itself, sets currType and rebuilds the shown list.
                // The rebuild clears every app's selection.
                updateBeanList(false);
                break;
            case R.id.btn_backup_no:
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_no.setTextColor(getResources().getColor(R.color.white));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_blue);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_white);
                currType = 2;
                updateBeanList(false);
                break;
            case R.id.btn_backup_yes:
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_no.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.white));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_blue);
                currType = 3;
                updateBeanList(false);
                break;
            case R.id.lin_backup:
                // Only apps that are both visible under the current filter and ticked are backed
                // up.
                selectList.clear();
                for (int i = 0; i < currBeanList.size(); i++) {
                    if (currBeanList.get(i).isSelect()) {
                        selectList.add(currBeanList.get(i));
                    }
                }
                if (selectList.size() == 0) {
                    showToast("请至少选择一个应用");
                    return;
                }
                // The dialog's title, size text and progress bar are updated by upload and
                // uploadFileOss until the chain finishes or fails.
                uploadDialog = new UploadDialog(this, R.style.DialogStyle);
                uploadDialog.show();
                //真正的上传开始
                if (ossTokenBean != null) {
                    // The pre-check is sent only the first selected app's apk size.
                    uploadBefore(selectList.get(0).getApkSize());
                } else {
                    // Without a token no storage credentials can be built, so the backup stops
                    // here.
                    uploadDialog.dismiss();
                    showToast("上传初始化错误");
                }
                break;
            case R.id.lin_del:
                // Opens one system uninstall screen per selected app.
                uninstallApp();
                break;
        }
    }

    private List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>();
    /***************** 工具方法*******************
     * @param selectAll true 表示单个应用的勾选发生变化，只刷新按钮文字；false 表示全选或全不选
     */
    public void updateRightText(boolean selectAll) {
        // An empty list counts as fully selected. A toggle then only resets the label and changes
        // no app.
        boolean isFullSelect = true;
        for (int i = 0; i < currBeanList.size(); i++) {
            if (!currBeanList.get(i).isSelect()) {
                isFullSelect = false;
                break;
            }
        }
        if (!selectAll) {
            for (int i = 0; i < currBeanList.size(); i++) {
                currBeanList.get(i).setSelect(!isFullSelect);
            }
            if (isFullSelect) {
                tv_right.setText("全选");
            } else {
                tv_right.setText("全不选");
            }
        } else {
            if (isFullSelect) {
                tv_right.setText("全不选");
            } else {
                tv_right.setText("全选");
            }
        }
        // Counted after any toggle so the summary reflects the new state.
        int select = 0;
        for (int i = 0; i < currBeanList.size(); i++) {
            if (currBeanList.get(i).isSelect()) {
                select++;
            }
        }
        adapter.notifyDataSetChanged();
        tv_num.setText("共" + currBeanList.size() + "个应用，已勾选" + select + "个应用");
    }

    private String TAG = "AppBackupActivity";

    /**
     * 卸载应用
     */
    public void uninstallApp() {
        for (int i = 0; i < currBeanList.size(); i++) {
            if (currBeanList.get(i).isSelect()) {
                Log.e(TAG, "开始卸载>" + currBeanList.get(i).getApkPackageName());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DELETE);
                Uri packageURI = Uri.parse("package:" + currBeanList.get(i).getApkPackageName());
                intent.setData(packageURI);
                startActivityForResult(intent, 1001);
            }
        }
    }

    /**
     * Stays null until the token response parses. Gson yields null when the response body is null.
     */
    OssTokenBean ossTokenBean;

    private void getToken() {
        Log.e("trace", "开始获取token");
        // Retrofit on Android delivers these callbacks on the main thread.
        RetrofitHelper.getInstance().getServer().getOssToken().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                ossTokenBean = new Gson().fromJson(response.body(), OssTokenBean.class);
                Log.e("trace", "shareBean loaded " + (ossTokenBean != null));
                // The user is fetched whether the token request succeeded or failed.
                getUser_2();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed token request leaves ossTokenBean null, which makes a backup tap show
                // an init error.
                getUser_2();
            }
        });
    }

    /**
     * Replaces Configs.userBean only on code 200; any other answer keeps the earlier value. The
     * user id from it becomes the storage key prefix in uploadFileOss.
     */
    private void getUser_2() {
        RetrofitHelper.getInstance().getServer().getUser().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A body without a code, or a non-200 code, leaves Configs.userBean unchanged.
                if (response.body() != null && response.body().has("code") && response.body().get("code").getAsInt() == 200) {
                    Configs.userBean = new Gson().fromJson(response.body(), UserBean.class);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }

    /**
     * A system property named backups.oss_endpoint overrides the default endpoint.
     */
    private String endpoint = System.getProperty("backups.oss_endpoint", "oss-accelerate.aliyuncs.com");
    private String bucketName = "backups-oss";
    private OSS oss;
    private ClientConfiguration conf;

    /**
     * One step of the upload chain. Each app takes two steps at the same index, apk first and then
     * icon, and the completion callback starts the next step. With two apps the order is (0, apk),
     * (0, icon), (1, apk), (1, icon), and the last icon's report may open the cloud list page.
     */
    private void upload(final List<AppBean> beanList, final int currUploadPosition, final boolean isApk) {
        Log.e(TAG, "开始上传文件>总共>" + beanList.size() + ",当前>" + currUploadPosition);
        File file;
        if (isApk) {
            // Shows the 1-based position, for example "2/3" while the second of three apps is in
            // progress.
            uploadDialog.tv_title.setText("备份中 " + (currUploadPosition + 1) + "/" + beanList.size());
            uploadDialog.tv_size.setText(FileUtils.fileSizeConvert(beanList.get(currUploadPosition).getApkSize()) + "(0%)");
            file = new File(beanList.get(currUploadPosition).getApkPath());
            Log.e(TAG, "开始上传apk " + file.getPath());
        } else {
            // The icon is rendered to a cached png file so it can be uploaded like the apk.
            file = drawableToFile(beanList.get(currUploadPosition).getApplicationInfo().loadIcon(pm), beanList.get(currUploadPosition).getApkName());
            Log.e(TAG, "开始上传图标 " + file.getPath());
        }

        if (file == null) {
            if (isApk) {
                upload(beanList, currUploadPosition, false);//上传图标
            } else {
                upload(beanList, currUploadPosition + 1, true);//上传下一个应用
            }
            return;
        }

        Log.e(TAG, "上传文件不为空");
        try {
            String fileNameEncoderUTF_8;
            // The stored name is the URL-encoded app name plus ".apk", or "icon_" plus the encoded
            // name plus ".png". For an app named "My App" this gives "My+App.apk" and
            // "icon_My+App.png", since URLEncoder turns spaces into plus signs.
            if (isApk) {
                fileNameEncoderUTF_8 = beanList.get(currUploadPosition).getApkPackageName() + " "
                        + beanList.get(currUploadPosition).getApkPath();
                fileNameEncoderUTF_8 = URLEncoder.encode(beanList.get(currUploadPosition).getApkName() + ".apk", "UTF-8");//名字当前是UTF_8需要加
            } else {
                fileNameEncoderUTF_8 = beanList.get(currUploadPosition).getApkPackageName() + " "
                        + beanList.get(currUploadPosition).getApkPath();
                fileNameEncoderUTF_8 = "icon_" + URLEncoder.encode(beanList.get(currUploadPosition).getApkName() + ".png", "UTF-8");
            }
            Log.e(TAG, "上传文件路径>" + file.getPath());
            Log.e(TAG, "上传文件名字>" + fileNameEncoderUTF_8);
            // The encoded name and the local path go to the storage upload along with the chain's
            // position.
            uploadFileOss(fileNameEncoderUTF_8, file.getPath(), beanList, currUploadPosition, isApk);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh storage client from the STS credentials on every call. The object is stored
     * under "user<userId>/<fileName>"; with no user loaded, the prefix carries no id. The
     * completion callback continues the chain, and any failure ends it.
     */
    public void uploadFileOss(final String fileName, String filePath, final List<AppBean> beanList, final int currUploadPosition, final boolean isApk) {
        //STS临时凭证
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                ossTokenBean.getData().getCredentials().getAccessKeyId(),
                ossTokenBean.getData().getCredentials().getAccessKeySecret(),
                ossTokenBean.getData().getCredentials().getSecurityToken());



        // 30 second connect and socket timeouts, at most 5 concurrent requests, and up to 2
        // retries after a failure.
        conf = new ClientConfiguration();
        // 连接超时
        conf.setConnectionTimeout(30 * 1000);
        // socket超时
        conf.setSocketTimeout(30 * 1000);
        // 最大并发请求数
        conf.setMaxConcurrentRequest(5);
        // 失败后最大重试次数
        conf.setMaxErrorRetry(2);

        oss = new OSSClient(this, endpoint, credentialProvider, conf);
        String userId = "";
        if (Configs.userBean != null && Configs.userBean.getData() != null) {
            userId = Configs.userBean.getData().getUserId() + "";
        }
        // For user id 42 and file "My+App.apk", the key is "user42/My+App.apk".
        final String objectKey = "user" + userId + "/" + fileName;

        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, filePath);

        //设置上传进度
        put.setProgressCallback((request, currentSize, totalSize) -> {
            if (isApk) {
                runOnUiThread(() -> {
                    // Percent is bytes sent over the app's recorded apk size: 5,000,000 of
                    // 10,000,000 gives 50. It is capped at 99, so the bar reaches 100 only during
                    // the icon step.
                    int mresult = (int) (100 * currentSize / beanList.get(currUploadPosition).getApkSize());
                    if (mresult == 100) {
                        mresult = 99;
                    }
                    uploadDialog.tv_size.setText(FileUtils.fileSizeConvert(beanList.get(currUploadPosition).getApkSize()) + "(" + mresult + "%)");
                    uploadDialog.mProgressBar.setProgress(mresult);
                });
            } else {
                runOnUiThread(() -> {
                    // Icons are small, so their step simply shows the bar full.
                    uploadDialog.tv_size.setText(FileUtils.fileSizeConvert(beanList.get(currUploadPosition).getApkSize()) + "(100%)");
                    uploadDialog.mProgressBar.setProgress(100);
                });
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                // Builds an unsigned public URL for the stored object; this URL is what the server
                // is told about.
                final String url = oss.presignPublicObjectURL(bucketName, objectKey);
                Log.e("trace", "上传成功返回路径 " + url);
                if (isApk) {//apk传完后传它的图标，图标传完后传下一个应用
                    // The icon step is called directly from this background callback because it
                    // touches no views. The report runs in parallel and does not gate the chain.
                    uploadStsAfter(url, beanList.get(currUploadPosition), isApk, false, beanList.size());//通知服务器上传了
                    upload(beanList, currUploadPosition, false);
                } else {
                    // Only the icon of the last app is reported as last, which lets its report
                    // open the cloud list page.
                    if (currUploadPosition == beanList.size() - 1) {
                        uploadStsAfter(url, beanList.get(currUploadPosition), isApk, true, beanList.size());//通知服务器上传了
                    } else {
                        uploadStsAfter(url, beanList.get(currUploadPosition), isApk, false, beanList.size());//通知服务器上传了
                        // The next apk step rewrites the dialog text, so it is posted to the UI
                        // thread.
                        runOnUiThread(() -> upload(beanList, currUploadPosition + 1, true));//下一个应用会更新弹窗文字，回到主线程
                    }
                }

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                    Log.e("trace", "上传文件 网络异常 " + clientExcepion.toString());
                }
                if (serviceException != null) {
                    Log.e("trace", "上传文件 服务异常 " + serviceException.getMessage());
                }
                // Any failed object stops the whole chain; later apps are not uploaded.
                runOnUiThread(() -> {
                    uploadDialog.dismiss();
                    showToast("备份失败");
                });
            }
        });
    }

    /**
     * Tells the server about one stored object. The path field "apk|icon packageName apkPath" is
     * what onResume later splits by spaces to rebuild cloud entries. The file is resolved again
     * only to report its byte size.
     */
    private void uploadStsAfter(final String url, final AppBean bean, final boolean isApk, final boolean isLast, final int selectSize) {
        File file;
        if (isApk) {
            file = new File(bean.getApkPath());
        } else {
            // drawableToFile returns the png already written for this name, so no new image is
            // drawn here.
            file = drawableToFile(bean.getApplicationInfo().loadIcon(pm), bean.getApkName());//重新获取一次只影响速度
        }

        try {
            String path;
            String fileName;
            if (isApk) {
                path = "apk " + bean.getApkPackageName() + " " + bean.getApkPath();
                fileName = URLEncoder.encode(bean.getApkName() + ".apk", "UTF-8");//名字当前是UTF_8需要加
            } else {
                path = "icon " + bean.getApkPackageName() + " " + bean.getApkPath();
                fileName = "icon_" + URLEncoder.encode(bean.getApkName() + ".png", "UTF-8");
            }
            // Each report describes a single object, so dataNum is always 1.
            Map<String, String> map = new HashMap<>();
            map.put("channelName", Configs.UPPER_PLATFORM);//来源
            map.put("dataNum", "1");//单个或者多个
            map.put("fileName", fileName);//文件名字
            map.put("fileUrl", url);//上传成功后url
            map.put("path", path);//路径
            map.put("settingId", String.valueOf(menuId));
            map.put("size", String.valueOf(file.length()));//文件大小

            RetrofitHelper.getInstance().getServer().uploadStsAfter(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    Log.e("trace", "上传oss通知结果 " + response.body());
                    if (response.body() != null && response.body().has("code")) {
                        // On code 200, only the last report opens the cloud list page, and only
                        // while this page is live. Request code 1000 makes this activity finish
                        // when that page returns.
                        if (response.body().get("code").getAsInt() == 200) {
                            if (isLast && inCurrPage) {
                                uploadDialog.dismiss();
                                Intent intent = new Intent(AppBackupActivity.this, BackupCloudActivity.class);
                                intent.putExtra("MENU_ID", menuId);
                                intent.putExtra("LIST_SIZE", selectSize);
                                intent.putExtra("BEAN_TYPE", "应用");
                                startActivityForResult(intent, 1000);
                            }
                        } else if (response.body().get("code").getAsInt() == 500) {
                            showToast(getResources().getString(R.string.error_msg));
                            Intent intent = new Intent(AppBackupActivity.this, VipCenterActivity.class);
                            intent.putExtra("TYPE", 1);
                            startActivityForResult(intent, 1000);

                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.e("trace", "上传oss通知失败 ");
                    // A network failure on the last report still opens the cloud list page, so the
                    // user sees the result either way.
                    if (isLast && inCurrPage) {
                        uploadDialog.dismiss();
                        Intent intent = new Intent(AppBackupActivity.this, BackupCloudActivity.class);
                        intent.putExtra("MENU_ID", menuId);
                        intent.putExtra("LIST_SIZE", selectSize);
                        intent.putExtra("BEAN_TYPE", "应用");
                        startActivityForResult(intent, 1000);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    private int menuId = 1;

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<AppBean> currBeanList = new ArrayList<>();

    private int currType = 1;

    /**
     * 更新单当前显示的Bean集合
     *
     * @param isNew true 需要Reset
     */
    public void updateBeanList(boolean isNew) {
        currBeanList.clear();
        for (int i = 0; i < Configs.appBeanList.size(); i++) {
            Configs.appBeanList.get(i).setSelect(false);
            if (currType == 1) {
                currBeanList.add(Configs.appBeanList.get(i));
            } else if (currType == 2) {
                if (!Configs.appBeanList.get(i).isBackup()) {
                    currBeanList.add(Configs.appBeanList.get(i));
                }
            } else if (currType == 3) {
                if (Configs.appBeanList.get(i).isBackup()) {
                    currBeanList.add(Configs.appBeanList.get(i));
                }
            }
        }
        if (isNew) {
            // Four columns, scrolling vertically.
            rv.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            });

            // A new adapter is bound on each call with true, so each resume replaces the previous
            // one.
            adapter = new AppBackupAdapter(this, currBeanList);
            rv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The ticked count is always 0 here because every selection was just cleared.
        tv_num.setText("共" + currBeanList.size() + "个应用，已勾选0个应用");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "返回APP>" + requestCode);
        if (requestCode == 1000) {//跳转到备份列表页面 然后某些操作返回到这里
            AppBackupActivity.this.finish();
        } else if (requestCode == 1001) {
            // The app scan runs on a worker thread; the list swap and view rebuild are posted back
            // to the UI thread.
            WaitingView.getInstance().showWaitingView(AppBackupActivity.this);
            Configs.appBeanList.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<AppBean> apps = FileUtils.getApps(AppBackupActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < apps.size(); i++) {
                                for (int j = 0; j < Configs.appBeanList.size(); j++) {
                                    if (Configs.appBeanList.get(j).isBackup() && Configs.appBeanList.get(j).getApkPackageName().equals(apps.get(i).getApkPackageName())) {
                                        apps.get(i).setBackup(true);
                                        break;
                                    }
                                }
                            }
                            // The fresh scan replaces the shared list, and the shown list is
                            // rebuilt from it with the current filter.
                            Configs.appBeanList = apps;
                            WaitingView.getInstance().closeWaitingView();
                            updateBeanList(false);
                        }
                    });
                }
            }).start();
            adapter.notifyDataSetChanged();
        } else if (resultCode == 1002) {
            upload(selectList, 0, true);
        }

    }

    @Override
    public void delFinish() {
        for (int i = 0; i < currBeanList.size(); i++) {
            if (currBeanList.get(i).isSelect()) {

                for (int j = 0; j < Configs.appBeanList.size(); j++) {
                    if (Configs.appBeanList.get(j).getApkPackageName().equals(currBeanList.get(i).getApkPackageName())) {
                        Configs.appBeanList.remove(j);
                        break;
                    }
                }
                currBeanList.remove(i);
                i--;
            }
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * 将drawable保存为png文件，已存在则直接返回
     *
     * @param drawable 传入drawable
     * @param name     文件名（不含后缀）
     * @return 图标文件
     */
    public File drawableToFile(Drawable drawable, String name) {
        // Bitmap drawables are used as they are. Others, such as adaptive icons, are drawn onto a
        // new ARGB bitmap at their intrinsic size.
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {//自适应图标等非位图图标，画到位图上
            // Intrinsic size can be -1 or 0, and createBitmap rejects that, so each side is at
            // least 1 pixel.
            bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // Icons go under an app_icon folder of the cache path, created on first use.
        String path = FileUtils.getCacheFilePath() + "/app_icon";
        File mFile = new File(path);

        //若目录不存在则创建
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        File file = new File(path + "/" + name + ".png");
        // An existing file is returned untouched, so each name is written only once, and apps
        // sharing a name share one file.
        if (file.exists()) {
            return file;
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e(TAG, "获取图标异常>" + e.getMessage());
            e.printStackTrace();
        }
        Log.e(TAG, "图标大小");
        return file;
    }

    @Override
    protected void onResume() {
        inCurrPage = true;
        super.onResume();
        WaitingView.getInstance().showWaitingView(AppBackupActivity.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AppBean> apps = FileUtils.getApps(AppBackupActivity.this);
                WaitingView.getInstance().closeWaitingView();
                AppBackupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fresh scan replaces the shared list that updateBeanList and
                        // delFinish read.
                        Configs.appBeanList.clear();
                        Configs.appBeanList = apps;
                        Configs.alreadyLoadApp = true;
                        List<AppCloudBean> appCloudBeans = new ArrayList<>();
                        List<String> packNames = new ArrayList<>();
                        // Groups cloud records by package name. The first record for a package
                        // creates an entry, and later records with the same package fill in its
                        // apk or icon fields.
                        for (int i = 0; i < cloudFileList.size(); i++) {
                            Log.e(TAG, "APP详情>" + cloudFileList.get(i).toString());
                            if (cloudFileList.get(i) != null && cloudFileList.get(i).getPath() != null) {

                                String[] split = cloudFileList.get(i).getPath().split(" ");

                                // Records whose path has fewer than three space-separated parts
                                // are ignored.
                                if (split.length > 2) {
                                    if (packNames.contains(split[1])) {
                                        for (int j = 0; j < appCloudBeans.size(); j++) {
                                            if (appCloudBeans.get(j).getPackageName().equals(split[1])) {
                                                if (split[0].equals("apk")) {
                                                    appCloudBeans.get(j).setApkFileUrl(cloudFileList.get(i).getFileUrl());
                                                    appCloudBeans.get(j).setApkId(cloudFileList.get(i).getId());//正常 apk包
                                                    try {

                                                        // Decodes the stored name and strips ".apk":
                                                        // "My+App.apk" becomes "My App". Icon records never
                                                        // contain ".apk", so they never set the name.
                                                        String name = URLDecoder.decode(cloudFileList.get(i).getFileName(), "UTF-8");
                                                        if (name.contains(".apk")) {
                                                            appCloudBeans.get(j).setName(name.replace(".apk", ""));
                                                        }

                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (split[0].equals("icon")) {
                                                    appCloudBeans.get(j).setIconFileUrl(cloudFileList.get(i).getFileUrl());
                                                    appCloudBeans.get(j).setIconId(cloudFileList.get(i).getId());//正常 图标
                                                }
                                            }
                                        }
                                    } else {
                                        // The local path, install state and creation time come
                                        // from the first record seen for the package. The remark
                                        // is taken only when that first record is the apk.
                                        packNames.add(split[1]);
                                        AppCloudBean appCloudBean = new AppCloudBean();
                                        try {
                                            String name = URLDecoder.decode(cloudFileList.get(i).getFileName(), "UTF-8");
                                            if (name.contains(".apk")) {
                                                appCloudBean.setName(name.replace(".apk", ""));
                                            }
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        appCloudBean.setPackageName(split[1]);
                                        appCloudBean.setApkLocalPath(split[2]);
                                        if (split[0].equals("apk")) {
                                            appCloudBean.setApkFileUrl(cloudFileList.get(i).getFileUrl());
                                            appCloudBean.setApkId(cloudFileList.get(i).getId());//正常 apk包
                                            appCloudBean.setRemark(cloudFileList.get(i).getRemark());//正常 apk包
                                        } else if (split[0].equals("icon")) {
                                            appCloudBean.setIconFileUrl(cloudFileList.get(i).getFileUrl());
                                            appCloudBean.setIconId(cloudFileList.get(i).getId());//正常 图标
                                        }

                                        // An entry counts as installed when any freshly scanned
                                        // app has the same package name.
                                        boolean isInstall = false;
                                        for (int j = 0; j < Configs.appBeanList.size(); j++) {
                                            if (Configs.appBeanList.get(j).getApkPackageName().equals(split[1])) {
                                                isInstall = true;
                                                break;
                                            }
                                        }


                                        appCloudBean.setInstall(isInstall);
                                        appCloudBean.setCreateTime(cloudFileList.get(i).getCreateTime());
                                        Log.e(TAG, "找到云端APP>" + appCloudBean.toString());
                                        appCloudBeans.add(appCloudBean);
                                    }
                                }
                            }
                        }

                        for (int i = 0; i < appCloudBeans.size(); i++) {
                            // Entries missing either the apk URL or the icon URL are dropped, with
                            // i-- so the next entry is not skipped.
                            if (appCloudBeans.get(i).getIconFileUrl() == null || appCloudBeans.get(i).getIconFileUrl().equals("") || appCloudBeans.get(i).getApkFileUrl() == null || appCloudBeans.get(i).getApkFileUrl().equals("")) {
                                appCloudBeans.remove(i);
                                i--;
                            }
                        }

                        // A local app is marked backed up when a complete cloud entry has its
                        // package name.
                        for(int i = 0; i< Configs.appBeanList.size(); i++){
                            for (int j = 0; j< appCloudBeans.size(); j++){
                                if(Configs.appBeanList.get(i).getApkPackageName().equals(appCloudBeans.get(j).getPackageName())){
                                    Configs.appBeanList.get(i).setBackup(true);
                                    break;
                                }
                            }
                        }
                        // Builds the grid and adapter for the first time on this resume.
                        updateBeanList(true);
                    }
                });
            }
        }).start();
    }

    @Override
    public void finish() {
        // Cleared before finishing so a last upload report that arrives later does not open the
        // cloud list page.
        inCurrPage = false;
        super.finish();
    }

    /**
     * Pre-check before any upload, sending the given size with the menu id. The waiting view stays
     * up until the server answers.
     */
    private void uploadBefore(long size) {
        WaitingView.getInstance().showWaitingView(AppBackupActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("channelName", Configs.UPPER_PLATFORM);//来源
        map.put("dataNum", "1");//单个或者多个
        map.put("settingId", String.valueOf(menuId));
        map.put("size", String.valueOf(size));//文件大小
        RetrofitHelper.getInstance().getServer().uploadBefore(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                Log.e("trace", "上传oss通知结果 " + response.body());
                // Code 200, a body without a code, and a network failure all go ahead with the
                // upload. Code 500 opens the VIP page. Any other code closes the upload dialog
                // with a failure toast.
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        // Starts the chain at the first selected app's apk.
                        upload(selectList, 0, true);
                    } else if (response.body().get("code").getAsInt() == 500) {
                        showToast(getResources().getString(R.string.error_msg));
                        Intent intent = new Intent(AppBackupActivity.this, VipCenterActivity.class);
                        intent.putExtra("TYPE", 1);
                        startActivityForResult(intent, 1000);
                    } else {
                        uploadDialog.dismiss();
                        showToast("备份失败");
                    }
                } else {
                    upload(selectList, 0, true);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                // A failed pre-check request still lets the backup go ahead.
                upload(selectList, 0, true);
            }
        });
    }
}
