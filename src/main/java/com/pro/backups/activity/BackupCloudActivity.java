/*
 * Backs up one category of user data, chosen by the BEAN_TYPE extra, and then shows a summary
 * screen. For contacts, SMS and call logs it writes an Excel file on a worker thread. It then
 * calls uploadBefore on the UI thread with the file size, and that request's reply or failure
 * leads to upload, which posts the file as multipart form data. For the other categories no file
 * is built, and the progress animation starts at once. timeHandler steps currProgress to 100 and
 * then swaps the before view for the after view. A 500 reply opens the VIP center, whose result
 * decides whether upload runs again.
 */
package com.pro.backups.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.call.CallBackupActivity;
import com.pro.backups.activity.sms.SmsBackupActivity;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.utils.jxl.ExcelUtils;
import com.pro.backups.view.ProgressView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BackupCloudActivity extends BaseActivity implements ExcelUtils.ExcelUtilsProgress, View.OnClickListener {
    private ProgressView progressView;
    private TextView tv_percentage, tv_success_num;
    private RelativeLayout rel_before, rel_after;
    private ImageView iv_back;
    private Button btn_finish;

    private String beanType = "通讯录";
    /**
     * Static, so the path and count are shared by every instance and outlive this one; upload
     * reads filePath, so it must be set before upload runs.
     */
    private static String filePath = "";
    /**
     * Sent as dataNum by upload and shown in the summary text; for the 应用 type it comes from the
     * LIST_SIZE extra rather than from a list.
     */
    private static int listSize;
    /**
     * Sent as settingId in both requests; it stays 1 when the MENU_ID extra is absent.
     */
    private static int menuId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_cloud);
        progressView = findViewById(R.id.progressView);
        tv_percentage = findViewById(R.id.tv_percentage);
        rel_before = findViewById(R.id.rel_before);
        rel_after = findViewById(R.id.rel_after);
        iv_back = findViewById(R.id.iv_back);
        btn_finish = findViewById(R.id.btn_finish);
        tv_success_num = findViewById(R.id.tv_success_num);
        iv_back.setOnClickListener(this);
        btn_finish.setOnClickListener(this);

        menuId = getIntent().getIntExtra("MENU_ID", 1);
        beanType = getIntent().getStringExtra("BEAN_TYPE");//上传云端的文件类型
        if (beanType.equals("通讯录")) {
            // Contacts arrive as a serialized intent extra, while SMS and call logs are read from
            // the static sendList of their own activities.
            final List sendList = (List) getIntent().getSerializableExtra("LIST");
            listSize = sendList.size();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The activity passes itself as both context and progress listener, so
                    // progress reaches updateProgress; index 0 holds the generated path, and an
                    // empty string is treated as failure.
                    String result[] = FileUtils.generateExcelForContact(BackupCloudActivity.this, BackupCloudActivity.this, sendList, 2, "");
                    // Posted back to the UI thread because uploadBefore shows a waiting view and
                    // the toast path touches the UI.
                    runOnUiThread(() -> {
                        if (result[0].equals(""))
                            showToast("生成excel失败");
                        else {
                            filePath = result[0];//生成的excel路径
                            uploadBefore(new File(filePath).length());//文件上传前的通知后台
                        }
                    });
                }
            }).start();

        } else if (beanType.equals("短信")) {
            // Reads SmsBackupActivity's static list, so that activity must fill it before this one
            // starts.
            listSize = SmsBackupActivity.sendList.size();
            new Thread(() -> {
                String[] res = FileUtils.generateExcelForSms(BackupCloudActivity.this, BackupCloudActivity.this, SmsBackupActivity.sendList, 2, "");
                runOnUiThread(() -> {
                    if (res[0].equals(""))
                        showToast("生成excel失败");
                    else {
                        filePath = res[0];
                        uploadBefore(new File(filePath).length());
                    }
                });
            }).start();
        } else if (beanType.equals("通话记录")) {
            listSize = CallBackupActivity.sendList.size();

            new Thread(() -> {
                String[] res = FileUtils.generateExcelForCall(BackupCloudActivity.this, BackupCloudActivity.this, CallBackupActivity.sendList, 2, "");
                runOnUiThread(() -> {
                    if (res[0].equals(""))
                        showToast("生成excel失败");
                    else {
                        filePath = res[0];
                        uploadBefore(new File(filePath).length());
                    }
                });
            }).start();
        } else if (beanType.equals("照片")) {
            List<String> filePaths = (List<String>) getIntent().getSerializableExtra("LIST");
            listSize = filePaths.size();
            // No file is built or sent for this type; message 1 starts the progress animation
            // directly.
            timeHandler.sendEmptyMessage(1);
        } else if (beanType.equals("视频")) {
            List<String> filePaths = (List<String>) getIntent().getSerializableExtra("LIST");
            listSize = filePaths.size();
            timeHandler.sendEmptyMessage(1);
        } else if (beanType.equals("文档")) {
            List<String> filePaths = (List<String>) getIntent().getSerializableExtra("LIST");
            listSize = filePaths.size();
            timeHandler.sendEmptyMessage(1);
        } else if (beanType.equals("音频")) {
            List<String> filePaths = (List<String>) getIntent().getSerializableExtra("LIST");
            listSize = filePaths.size();
            timeHandler.sendEmptyMessage(1);
        } else if (beanType.equals("应用")) {
            // The count comes from LIST_SIZE and is 0 when that extra is absent.
            listSize = getIntent().getIntExtra("LIST_SIZE", 0);
            timeHandler.sendEmptyMessage(1);
        } else if (beanType.startsWith("微信") || beanType.startsWith("QQ")) {
            List<String> filePaths = (List<String>) getIntent().getSerializableExtra("LIST");
            listSize = filePaths.size();
            timeHandler.sendEmptyMessage(1);
        }
        //返回后，我的文件菜单要再次刷新
        Configs.needUpdateCloudFile = true;

    }

    @Override
    public void onClick(View v) {
        // Back finishes without a result, finish sets result 1000 first, and any other view
        // returns without finishing.
        switch (v.getId()) {
            case R.id.iv_back:
                break;
            case R.id.btn_finish:
                setResult(1000);
                break;
            default:
                return;
        }

        finish();
    }

    /**
     * 上传文件
     */
    private void upload() {
        WaitingView.getInstance().showWaitingView(BackupCloudActivity.this);
        Log.e("herb", "开始上传文件>");
        File file = new File(filePath);
        // The whole file goes as one part, next to the local path string and the item count.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody body = new MultipartBody.Builder()
                .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                .addFormDataPart("settingId", String.valueOf(menuId))
                .addFormDataPart("dataNum", String.valueOf(listSize))
                .addFormDataPart("file", file.getName(), requestFile)
                .addFormDataPart("path",filePath)
                .build();
        RetrofitHelper.getInstance().getServer().upload(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                WaitingView.getInstance().closeWaitingView();
                try {
                    // Retrofit gives a null body on a non-2xx reply, so this throws and falls into
                    // the catch as a backup failure.
                    String res = response.body().string();
                    Log.e("herb", "上传结果 " + res);
                    JSONObject json = new JSONObject(res);
                    if (json.has("code")) {
                        if (json.getInt("code") == 200) {//上传成功
                            Log.e("herb", "上传文件成功>" + response.body());
                            // The summary screen appears only after the server reports success.
                            timeHandler.sendEmptyMessage(1);

                        } else if (json.getInt("code") == 500) {
                            showToast(getResources().getString(R.string.error_msg));

                            //跳转到VIP中心
                            Intent intent = new Intent(BackupCloudActivity.this, VipCenterActivity.class);
                            intent.putExtra("TYPE", 1);
                            startActivityForResult(intent, 1000);
                        } else {
                            showToast("备份失败");
                        }
                    } else {
                        showToast("备份失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("备份失败");
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                Log.e("herb", "上传文件失败>");
                showToast("备份失败");
            }
        });
    }


    /**
     * A Handler built without a Looper binds to the creating thread, and field initializers run on
     * the main thread here, so handleMessage may touch views.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (currProgress < 100) {
                currProgress++;
                progressView.setProgress(currProgress);
                tv_percentage.setText(currProgress + "%");
                // Each message adds 1 and schedules the next after 10 ms, so from 0 the bar needs
                // 100 steps, about one second, to reach 100.
                timeHandler.sendEmptyMessageDelayed(1, 10);
            } else {
                progressView.setProgress(100);
                tv_percentage.setText("100%");
                // Picks the unit word for the summary from the type; unmatched types fall back to
                // 联系人.
                String content = "个文件";
                if (beanType.equals("通讯录"))
                    content = "个联系人";
                else if (beanType.equals("短信"))
                    content = "条短信";
                else if (beanType.equals("通话记录"))
                    content = "个通话记录";
                else if (beanType.equals("照片"))
                    content = "张照片";
                else if (beanType.equals("视频"))
                    content = "个视频";
                else if (beanType.equals("文档"))
                    content = "个文件";
                else if (beanType.equals("应用"))
                    content = "个应用";
                else if (beanType.equals("音频"))
                    content = "个音频";
                else if (beanType.startsWith("微信") || beanType.startsWith("QQ")) {
                    // For prefixed types, the rest of the label picks the unit; for example, a
                    // label containing 照片 gives 张照片.
                    if (beanType.contains("照片")) content = "张照片";
                    else if (beanType.contains("视频")) content = "个视频";
                    else if (beanType.contains("文件")) content = "个文件";
                    else if (beanType.contains("其他")) content = "个其他";
                    else content = "联系人";
                } else
                    content = "联系人";
                // With listSize 12 and contacts, the text reads 本次共备份12个联系人.
                tv_success_num.setText("本次共备份" + listSize + content);
                rel_before.setVisibility(View.GONE);
                rel_after.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Starts at 0 and is not reset here, so a message that arrives after 100 goes straight to the
     * summary branch.
     */
    int currProgress = 0;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1002 from the VIP center retries upload directly, without calling uploadBefore
        // again; any other result, including a cancel, finishes.
        if (resultCode == 1002) {
            //重新开始上传
            upload();
        } else
            finish();
    }

    @Override
    public void updateProgress(int progress) {
        Log.e("herb", "生成excel进度>"+progress);
    }

    /**
     * 上传文件到OSS前，通知后台一声
     */
    private void uploadBefore(long fileSize){
        WaitingView.getInstance().showWaitingView(BackupCloudActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("channelName", Configs.UPPER_PLATFORM);
        // dataNum is fixed at 1 here, while upload sends listSize.
        params.put("dataNum", "1");
        params.put("settingId", String.valueOf(menuId));
        params.put("size",String.valueOf(fileSize));
        RetrofitHelper.getInstance().getServer().uploadBefore(JSONUtils.generateRequestBody(params)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("herb", "上传oss通知结果 " + response.body());
                WaitingView.getInstance().closeWaitingView();
                // A null body or a missing code still proceeds to upload; only code 500 stops it,
                // and any other code just closes the waiting view.
                if (response.body() != null && response.body().has("code")){
                    if (response.body().get("code").getAsInt()==200) {//通知成功
                        upload();
                    } else if (response.body().get("code").getAsInt() == 500) {
                        showToast(getResources().getString(R.string.error_msg));

                        //跳转到VIP中心
                        Intent intent = new Intent(BackupCloudActivity.this, VipCenterActivity.class);
                        intent.putExtra("TYPE", 1);
                        startActivityForResult(intent, 1000);
                    }
                }else {
                    upload();
                }



            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                // A network failure of the notice still goes on to the real upload.
                upload();
            }
        });
    }
}
