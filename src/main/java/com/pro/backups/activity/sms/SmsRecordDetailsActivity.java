/*
 * Shows the SMS messages stored in one backup file and restores to the phone those that it does
 * not already hold. The backup is either a local file (TYPE 1) or a cloud record. onCreate fills
 * the header from the intent extras and loads the message list, either straight from the local
 * path or from a cached or freshly downloaded copy of the cloud file. initList then binds that
 * list to the RecyclerView. Note edits arrive through the NoteDialog sure callback. recoverySms
 * reads the device's messages on a worker thread, merges them on the UI thread, and then either
 * asks the user to make this app the default SMS app or writes the new messages on another thread.
 */
package com.pro.backups.activity.sms;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.adapter.SmsRecordDetailsAdapter;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.bean.RecoveryBean;
import com.pro.backups.bean.SmsBean;
import com.pro.backups.db.DbManagerForFile;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.SmsUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.NoteDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsRecordDetailsActivity extends BaseActivity implements View.OnClickListener, NoteDialog.ClickListener {
    private int menuId = 1;
    private RecyclerView rv;
    private SmsRecordDetailsAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private ImageView iv_back;
    private TextView tv_title, tv_num, tv_note, tv_time, tv_recovery;
    /**
     * Messages parsed from the backup file, in both local and cloud mode. recoverySms reads this
     * list, so until a cloud download finishes it stays empty and a restore adds nothing.
     */
    private List<SmsBean> cloudBeanList = new ArrayList<>();
    private GetUserFileBean.DataBean.RowsBean bean = new GetUserFileBean.DataBean.RowsBean();
    private LocalFileBean localFileBean = new LocalFileBean();
    //1代表本地备份列表点击进入
    private int type = 1;
    /**
     * Holds the path of the backup file in use: the local path, bean.getPath() when the cloud file
     * was already cached, or the download path after a fresh download.
     */
    public RecoveryBean recoveryBean = new RecoveryBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_record_details);
        rv = findViewById(R.id.rv);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_num = findViewById(R.id.tv_num);
        tv_note = findViewById(R.id.tv_note);
        tv_time = findViewById(R.id.tv_time);
        tv_recovery = findViewById(R.id.tv_recovery);
        iv_back.setOnClickListener(this);
        tv_recovery.setOnClickListener(this);
        // A missing TYPE extra falls back to 1, so the screen treats the record as a local backup.
        type = getIntent().getIntExtra("TYPE", 1);
        recoveryBean = new RecoveryBean();
        if (type == 1) {
            localFileBean = (LocalFileBean) getIntent().getSerializableExtra("BEAN");
            recoveryBean.setPath(localFileBean.getPath());
            // The count shown on the next line is the number of rows parsed from the file itself.
            cloudBeanList = FileUtils.readExcelForSms(localFileBean.getPath());
            tv_title.setText("本地备份记录");
            tv_num.setText(String.valueOf(cloudBeanList.size()));
            // The note is looked up in the local file database by backup file name. When it is
            // non-empty, the next line looks it up a second time to build the remark.
            String note = DbManagerForFile.getInstance(this).searchFile(localFileBean.getName()).getNote();
            String remark = "备注：" + note;
            remark = remark.equals("备注：") ? "备注：暂无备注" : "备注：" + DbManagerForFile.getInstance(this).searchFile(localFileBean.getName()).getNote();
            // A null note is replaced by the placeholder here; an empty note is caught by the
            // equals check above. Both give "备注：暂无备注".
            remark = "备注：null".equals(remark) ? "备注：暂无备注" : remark;
            tv_note.setText(remark);
            tv_time.setText("更新于" + localFileBean.getLastModifiedTime());
            initList();
        } else {
            menuId = getIntent().getIntExtra("MENU_ID", 1);
            bean = (GetUserFileBean.DataBean.RowsBean) getIntent().getSerializableExtra("BEAN");
            tv_title.setText("云端备份记录");
            // The cloud count comes from the server record because the file may not be downloaded
            // yet.
            tv_num.setText(String.valueOf(bean.getDataNum()));
            String remark = "备注：" + bean.getRemark();
            // Concatenating a null remark yields the text "备注：null", which is replaced by the
            // placeholder. A real remark such as "work" is shown as "备注：work".
            remark = "备注：null".equals(remark) ? "备注：暂无备注" : remark;
            tv_note.setText(remark);
            tv_time.setText("更新于" + bean.getCreateTime());
            // Loading may finish later, after the download completes, so the list can appear after
            // the header.
            downloadFile(bean);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_recovery:
                recoverySms();
                break;
        }
    }

    /**
     * The cache is keyed only by file name inside the cache directory, so a cached file with the
     * same name is reused without downloading. filePath is built by string concatenation, while
     * the existence check uses the two-argument File constructor.
     */
    private void downloadFile(GetUserFileBean.DataBean.RowsBean bean) {
        String filePath = FileUtils.getCacheFilePath() + bean.getFileName();
        File file = new File(FileUtils.getCacheFilePath(), bean.getFileName());
        if (file.exists()) {
            Log.e("herb", "本地已经缓存，路径>" + filePath);
            cloudBeanList = FileUtils.readExcelForSms(filePath);
            recoveryBean.setPath(bean.getPath());
            initList();
        } else {
            Log.e("herb", "本地没有缓存，去下载文件，路径>" + bean.getFileUrl());
            DownloadManager downloadManager = DownloadManager.getInstance();
            // The listener is set on the shared DownloadManager instance before start is called.
            // progressCompleted then parses the downloaded file and rebuilds the list.
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    Log.e("herb", "progress = " + progress);
                }

                @Override
                public void progressCompleted(String filePath) {
                    Log.e("herb", "下载完成" + filePath);
                    cloudBeanList = FileUtils.readExcelForSms(filePath);
                    recoveryBean.setPath(filePath);
                    initList();
                }
            });
            downloadManager.start(bean.getFileUrl(), bean.getFileName());
        }
    }

    /**
     * Each call creates a fresh adapter and layout manager and replaces the old ones, so it is
     * called once per load of cloudBeanList.
     */
    private void initList() {
        adapter = new SmsRecordDetailsAdapter(this, cloudBeanList);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,
                false);
        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == 1000) {
                finish();
            }
        } else if (requestCode == 1001) {
            finish();
        }
    }

    /**
     * Sends the record id and the new remark as a JSON body. The waiting view stays up until a
     * response or failure arrives. If the body is null or has no "code" field, the view closes
     * with no toast and the label is left unchanged.
     */
    private void changeNote(String note) {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(bean.getId()));
        map.put("remark", note);
        RetrofitHelper.getInstance().getServer().updateUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    int code = response.body().get("code").getAsInt();
                    // A non-200 code shows the server's "msg" text, and the displayed note keeps
                    // its old value.
                    if (code != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        showToast("备注成功");
                        tv_note.setText("备注：" + note);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("添加备注失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }

    @Override
    public void sure(int type, String note) {
        if (this.type == 1) {
            //本地恢复记录修改备注
            tv_note.setText("备注：" + note);
            DbManagerForFile.getInstance(this).updateNote(localFileBean.getName(), note);
        } else {
            changeNote(note);
        }
    }

    /**
     * Work is split three ways: the device read runs on a worker thread, the merge runs on the UI
     * thread, and the write runs on a second worker thread. The waiting view is closed on every
     * branch that ends the flow.
     */
    public void recoverySms() {
        WaitingView.getInstance().showWaitingView(this);
        //读取本地短信
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The device messages are stored in the shared Configs.smsBeanList, and
                // alreadyLoadSms is set once they are loaded.
                Configs.smsBeanList = SmsUtils.getAllSms(SmsRecordDetailsActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Configs.alreadyLoadSms = true;
                        Log.e("herb", "查找到本地数据条数>" + Configs.smsBeanList.size());
                        Log.e("herb", "查找到本地文件数据条数>" + cloudBeanList.size());
                        List<SmsBean> addList = new ArrayList<>();
                        // Each backup message is compared against every device message, so the
                        // cost grows with the product of the two list sizes. For example, if 3
                        // backup messages are checked and 1 matches a device message, addList ends
                        // with 2 entries.
                        for (int i = 0; i < cloudBeanList.size(); i++) {
                            //存在这条短信 true
                            boolean isExit = false;
                            for (int j = 0; j < Configs.smsBeanList.size(); j++) {
                                //判断时间 + 地址 + 内容，如果都相同那么就认为是同一条
                                if (cloudBeanList.get(i).getDate() != 0 && cloudBeanList.get(i).getDate() == Configs.smsBeanList.get(j).getDate() &&
                                        cloudBeanList.get(i).getPhoneNumber() != null && cloudBeanList.get(i).getPhoneNumber().equals(Configs.smsBeanList.get(j).getPhoneNumber()) && cloudBeanList.get(i).getSmsBody() != null && cloudBeanList.get(i).getSmsBody().equals(Configs.smsBeanList.get(j).getSmsBody())) {
                                    isExit = true;
                                    break;
                                }
                            }
                            if (!isExit) {
                                // Appending to Configs.smsBeanList as well means a later identical
                                // entry in the same backup matches this one and is skipped. If a
                                // backup contains the same message twice, only one copy is
                                // restored.
                                Configs.smsBeanList.add(cloudBeanList.get(i));
                                addList.add(cloudBeanList.get(i));
                            }
                        }
                        final String defaultSmsApp;
                        // Before KitKat there is no default SMS app check, so the else branch
                        // writes the messages directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                            //修改默认短信应用是本程序
                            defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(SmsRecordDetailsActivity.this);
                            final String mPackageName = getPackageName();

                            Log.e("herb", "当前默认短信的包名 " + defaultSmsApp);
                            Log.e("herb", "获取到的包名 " + mPackageName);
                            // When another app is the default, only the system's change-default
                            // dialog is opened. The merge result is discarded, so the user must
                            // tap restore again once this app is the default. A null default
                            // package goes straight to the write.
                            if (defaultSmsApp != null && !defaultSmsApp.equals(mPackageName)) {
                                Log.e("herb", "跳转到设置默认应用");
                                WaitingView.getInstance().closeWaitingView();
                                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, mPackageName);
                                startActivity(intent);
                            } else {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //插入数据库
                                        boolean isSuccess = SmsUtils.restoreSms(SmsRecordDetailsActivity.this, addList);
                                        if (isSuccess) {
                                            Log.e("herb", "合并后数据条数>" + Configs.smsBeanList.size());
                                            WaitingView.getInstance().closeWaitingView();
                                            Intent it = new Intent(SmsRecordDetailsActivity.this, RecoverySuccessActivity.class);
                                            it.putExtra("NUM_ADD", addList.size());
                                            // -1 is passed for the update and delete counts
                                            // because this restore only adds messages.
                                            it.putExtra("NUM_UPDATE", -1);
                                            it.putExtra("NUM_DEL", -1);
                                            // Request code 1000 lets onActivityResult close this
                                            // screen when the success screen reports code 1000.
                                            startActivityForResult(it, 1000);
                                        } else {
                                            WaitingView.getInstance().closeWaitingView();
                                            showToast("恢复失败");
                                        }
                                    }
                                }).start();
                            }
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //插入数据库
                                    boolean isSuccess = SmsUtils.restoreSms(SmsRecordDetailsActivity.this, addList);
                                    if (isSuccess) {
                                        Log.e("herb", "合并后数据条数>" + Configs.smsBeanList.size());
                                        WaitingView.getInstance().closeWaitingView();
                                        Intent it = new Intent(SmsRecordDetailsActivity.this, RecoverySuccessActivity.class);
                                        it.putExtra("NUM_ADD", addList.size());
                                        it.putExtra("NUM_UPDATE", -1);
                                        it.putExtra("NUM_DEL", -1);
                                        // The add count is addList.size(), not the merged
                                        // Configs.smsBeanList size that is logged just above.
                                        startActivityForResult(it, 1000);
                                    } else {
                                        WaitingView.getInstance().closeWaitingView();
                                        showToast("恢复失败");
                                    }
                                }
                            }).start();
                        }
                    }
                });
            }
        }).start();
    }
}
