/*
 * Shows the SMS messages from the user's cloud backup and writes the ones the user selects back
 * into the phone's message store. getUserFile asks the server for the backup list and takes the
 * first row. downloadFile reads that row's file from the cache, or downloads it first. initList
 * then groups the parsed messages by contact name and shows one selectable row per name. The
 * restore button reloads the device's messages into the shared Configs.smsBeanList, keeps only the
 * selected messages that are not already on the phone, and hands them to SmsUtils.restoreSms on a
 * worker thread. Result code 1000 from the success screen closes this activity.
 */
package com.pro.backups.activity.sms;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.adapter.SmsRecoveryFromCloudAdapter;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.SmsBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.SmsUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.NotRecoveryDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsRecoveryFromCloudActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv;
    private TextView tv_num;
    private ImageView iv_check;
    private ImageView iv_back;
    private TextView tv_title;
    private Button btn_backup;
    /**
     * Maps each contact name to every cloud message under that name; getSelectList uses it to turn
     * a selected row back into its full set of messages.
     */
    private Map<String, List<SmsBean>> listMapPerson = new HashMap<>();
    /**
     * Everything parsed from the backup file; it is replaced each time a file is read.
     */
    private List<SmsBean> cloudBeanList = new ArrayList<>();
    /**
     * One display bean per contact name, copied from the first message in that name's group; the
     * select flags on these beans are the only record of what the user picked.
     */
    private List<SmsBean> adapterBeanList = new ArrayList<>();

    private SmsRecoveryFromCloudAdapter adapter;
    /**
     * Number of selected rows in adapterBeanList, kept in step by the select-all toggle and by
     * updateBottomText; restore is refused while it is 0.
     */
    private int selectNum = 0;
    /**
     * Sent to the server as settingId to choose which backup category to fetch; it is 1 when the
     * MENU_ID extra is absent.
     */
    private int menuId=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_recovery_from_cloud);
        rv = findViewById(R.id.rv);
        tv_num = findViewById(R.id.tv_num);
        iv_check = findViewById(R.id.iv_check);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        btn_backup = findViewById(R.id.btn_backup);

        iv_check.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_backup.setOnClickListener(this);

        menuId=getIntent().getIntExtra("MENU_ID",1);
        btn_backup.setText("恢复到本机");
        tv_title.setText("云端短信");
        getUserFile();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_backup:
                // Restore needs at least one selected contact row.
                if (selectNum == 0) {
                    showToast("至少选择一个短信");
                    return;
                }
                WaitingView.getInstance().showWaitingView(SmsRecoveryFromCloudActivity.this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reading the whole SMS store can be slow, so it runs off the UI thread;
                        // the result replaces the shared list that the duplicate check compares
                        // against.
                        Configs.smsBeanList = SmsUtils.getAllSms(SmsRecoveryFromCloudActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Configs.alreadyLoadSms = true;
                                // Expands each selected row into all of that contact's cloud
                                // messages.
                                List<SmsBean> list = getSelectList();
                                Log.e("herb", "查找到本地数据条数>" + Configs.smsBeanList.size());
                                Log.e("herb", "查找到本地文件数据条数>" + list.size());
                                final List<SmsBean> addList = new ArrayList<>();
                                // A cloud message counts as already present only if its date is
                                // nonzero and equal, and its number and body are non-null and
                                // equal. A message with date 0 therefore never matches and is
                                // always added. Each new message is also appended to
                                // Configs.smsBeanList, so if the selection holds two identical
                                // entries, the first is added and the second then matches it and
                                // is skipped.
                                for (int i = 0; i < list.size(); i++) {
                                    boolean exist = false;
                                    for (int j = 0; j < Configs.smsBeanList.size(); j++) {
                                        if (list.get(i).getDate() != 0 && list.get(i).getDate() == Configs.smsBeanList.get(j).getDate()
                                                && list.get(i).getPhoneNumber() != null && list.get(i).getPhoneNumber().equals(Configs.smsBeanList.get(j).getPhoneNumber())
                                                && list.get(i).getSmsBody() != null && list.get(i).getSmsBody().equals(Configs.smsBeanList.get(j).getSmsBody())) {
                                            exist = true;
                                            break;
                                        }
                                    }
                                    if (!exist) {
                                        Configs.smsBeanList.add(list.get(i));
                                        addList.add(list.get(i));
                                    }
                                }
                                // From API 19 on, only the default SMS app may write to the
                                // message store, so restore is gated on that role.
                                if (Build.VERSION.SDK_INT >= 19) {
                                    String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(SmsRecoveryFromCloudActivity.this);
                                    String myPackageName = getPackageName();
                                    Log.e("herb", "当前默认短信的包名 " + defaultSmsPackage);
                                    Log.e("herb", "获取到的包名 " + myPackageName);
                                    //如果当前的包名和默认短信的包名不同，则跳转设置默认短信应用对话框
                                    if (defaultSmsPackage == null || defaultSmsPackage.equals(myPackageName)) {
                                        // Restore runs when this app is the default SMS app or no
                                        // default is reported; the write goes on its own thread
                                        // because it may insert many rows.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (SmsUtils.restoreSms(SmsRecoveryFromCloudActivity.this, addList)) {
                                                    Log.e("herb", "合并后数据条数>" + Configs.smsBeanList.size());
                                                    WaitingView.getInstance().closeWaitingView();
                                                    Intent intent1 = new Intent(SmsRecoveryFromCloudActivity.this, RecoverySuccessActivity.class);
                                                    intent1.putExtra("NUM_ADD", addList.size());
                                                    // -1 for updated and deleted tells the success
                                                    // screen that this restore only adds messages.
                                                    intent1.putExtra("NUM_UPDATE", -1);
                                                    intent1.putExtra("NUM_DEL", -1);
                                                    // Request code 1000 is matched in onActivityResult
                                                    // so this screen closes when the success screen
                                                    // reports back.
                                                    startActivityForResult(intent1, 1000);
                                                } else {
                                                    WaitingView.getInstance().closeWaitingView();
                                                    showToast("恢复失败");
                                                }
                                            }
                                        }).start();
                                    } else {
                                        // Nothing is restored on this path; the system dialog only
                                        // changes the default app, and the user has to tap the
                                        // button again afterwards.
                                        Log.e("herb", "跳转到设置默认应用");
                                        WaitingView.getInstance().closeWaitingView();
                                        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                                        startActivity(intent);
                                    }
                                } else {
                                    // Below API 19 there is no default-app rule, so the write
                                    // starts straight away.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (SmsUtils.restoreSms(SmsRecoveryFromCloudActivity.this, addList)) {
                                                Log.e("herb", "合并后数据条数>" + Configs.smsBeanList.size());
                                                WaitingView.getInstance().closeWaitingView();
                                                Intent intent1 = new Intent(SmsRecoveryFromCloudActivity.this, RecoverySuccessActivity.class);
                                                intent1.putExtra("NUM_ADD", addList.size());
                                                intent1.putExtra("NUM_UPDATE", -1);
                                                intent1.putExtra("NUM_DEL", -1);
                                                startActivityForResult(intent1, 1000);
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
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_check:
                // If the backup produced no rows, a dialog replaces the toggle.
                if (adapterBeanList == null || adapterBeanList.size() == 0) {
                    NotRecoveryDialog notRecoveryDialog = new NotRecoveryDialog(this, R.style.DialogStyle, "当前没有可选择的短信");
                    notRecoveryDialog.show();
                    return;
                }
                // Acts as a toggle: when every row is selected, all are cleared; otherwise all are
                // selected. For example, 5 rows with 3 selected become 5 selected, and tapping
                // again leaves 0.
                if (adapterBeanList.size() == selectNum) {
                    for (int i = 0; i < adapterBeanList.size(); i++) {
                        adapterBeanList.get(i).setSelect(false);
                    }
                    iv_check.setImageResource(R.drawable.icon_uncheck);
                    selectNum = 0;
                } else {
                    for (int i = 0; i < adapterBeanList.size(); i++) {
                        adapterBeanList.get(i).setSelect(true);
                    }
                    iv_check.setImageResource(R.drawable.icon_check);
                    selectNum = adapterBeanList.size();
                }
                tv_num.setText("全选（已选" + selectNum + "）");
                // Redraws the rows so their check marks match the flags just changed.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the first page of up to 10 backups for menuId. Only the first returned row is used,
     * so the server's ordering decides which backup is shown.
     */
    private void getUserFile() {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", "1");
        map.put("pageSize", "10");
        map.put("settingId", String.valueOf(menuId));
        RetrofitHelper.getInstance().getServer().getUserFile(JSONUtils.generateRequestBody(map))
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // A missing body or a body without a code field gets the generic error
                        // toast.
                        if (response.body() != null && response.body().has("code")) {
                            int code = response.body().get("code").getAsInt();
                            if (code == 200) {
                                GetUserFileBean recordBean = new Gson().fromJson(response.body(), GetUserFileBean.class);
                                if (recordBean != null && recordBean.getData() != null && recordBean.getData().getRows() != null && recordBean.getData().getRows().size() > 0) {
                                    GetUserFileBean.DataBean.RowsBean rowsBean = recordBean.getData().getRows().get(0);
                                    downloadFile(rowsBean);
                                } else {
                                    WaitingView.getInstance().closeWaitingView();
                                    showToast("暂无备份");
                                }
                            } else {
                                WaitingView.getInstance().closeWaitingView();
                                // For any code other than 200, the server's own msg text is shown.
                                showToast(response.body().get("msg").getAsString());
                            }
                        } else {
                            WaitingView.getInstance().closeWaitingView();
                            showToast("获取文件错误");
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        showToast("获取文件错误");
                        WaitingView.getInstance().closeWaitingView();
                    }
                });
    }

    /**
     * Looks in the cache folder for a file with the backup's name. If the file is there, it is
     * parsed at once; otherwise it is downloaded and parsed in the completion callback. Either
     * way, initList builds the screen.
     */
    private void downloadFile(GetUserFileBean.DataBean.RowsBean rowsBean) {
        Log.e("herb","云端短信 "+rowsBean.toString());
        String url = rowsBean.getFileUrl();
        String folder = FileUtils.getCacheFilePath();
        String name = rowsBean.getFileName();
        String path = folder + name;
        File file = new File(FileUtils.getCacheFilePath(), rowsBean.getFileName());
        if (file.exists()) {
            Log.e("herb", "本地已经缓存，路径>" + path);
            cloudBeanList = FileUtils.readExcelForSms(path);
            initList();
        } else {
            Log.e("herb", "本地没有缓存，去下载文件，路径>" + rowsBean.getFileUrl());
            DownloadManager downloadManager = DownloadManager.getInstance();
            // The listener is set on the shared DownloadManager before start, so the completion
            // for this download reaches this activity.
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    Log.e("herb", "progress = " + progress);
                }

                @Override
                public void progressCompleted(String path) {
                    Log.e("herb", "下载完成" + path);
                    // Parses the path reported by the downloader rather than the locally built
                    // one.
                    cloudBeanList = FileUtils.readExcelForSms(path);
                    initList();
                }
            });
            downloadManager.start(url, name);
        }
    }

    /**
     * Groups cloud messages by name. For example, three messages named A and one named B give {A:
     * 3 messages, B: 1 message} and two rows. Row order follows HashMap iteration, not the order
     * in the file.
     */
    private void initList() {
        listMapPerson.clear();
        if (cloudBeanList != null) {
            for (int i = 0; i < cloudBeanList.size(); i++) {
                List<SmsBean> list = listMapPerson.get(cloudBeanList.get(i).getName());
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(cloudBeanList.get(i));
                listMapPerson.put(cloudBeanList.get(i).getName(), list);
            }
        }

        for (Map.Entry<String, List<SmsBean>> entry : listMapPerson.entrySet()) {
            String key = entry.getKey();
            List<SmsBean> value = entry.getValue();
            // A new bean is built so that toggling selection on a row does not change the flags of
            // the underlying cloud messages.
            SmsBean smsBean = new SmsBean(value.get(0).getName(), value.get(0).getPhoneNumber(),
                    value.get(0).getSmsBody(), value.get(0).getDate(),
                    value.get(0).getType());
            smsBean.setSelect(false);
            adapterBeanList.add(smsBean);
            Log.e("herb", key + ">数据长度>" + value.size());
        }

        // Both the cached and the downloaded path end here, so this closes the waiting view opened
        // in getUserFile.
        WaitingView.getInstance().closeWaitingView();
        adapter = new SmsRecoveryFromCloudAdapter(this, adapterBeanList);
        rv.setLayoutManager(new LinearLayoutManager(SmsRecoveryFromCloudActivity.this, RecyclerView.VERTICAL, false));
        rv.setAdapter(adapter);
    }

    /**
     * Recounts selectNum from the row flags instead of adjusting it, so the count stays right
     * however the flags were changed. With an empty list, 0 equals 0 and the checked icon is
     * shown.
     */
    public void updateBottomText() {
        selectNum = 0;
        for (int i = 0; i < adapterBeanList.size(); i++) {
            if (adapterBeanList.get(i).isSelect()) {
                selectNum++;
            }
        }
        if (adapterBeanList.size() == selectNum) {
            iv_check.setImageResource(R.drawable.icon_check);
        } else {
            iv_check.setImageResource(R.drawable.icon_uncheck);
        }
        tv_num.setText("全选（已选" + selectNum + "）");
    }

    @Override
    public void finish() {
        // Clears the row selection before closing, so no flag is left set on these beans.
        for (int i = 0; i < adapterBeanList.size(); i++) {
            adapterBeanList.get(i).setSelect(false);
        }
        selectNum = 0;
        super.finish();
    }

    /**
     * Result order follows the rows in adapterBeanList, with each row's contact messages in their
     * file order.
     */
    private List<SmsBean> getSelectList() {
        List<SmsBean> list = new ArrayList<>();
        for (int i = 0; i < adapterBeanList.size(); i++) {
            if (adapterBeanList.get(i).isSelect()) {
                list.addAll(listMapPerson.get(adapterBeanList.get(i).getName()));
            }
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The success screen returning result code 1000 closes this one as well.
        if (requestCode == 1000 && resultCode == 1000) {
            finish();
        }
    }
}
