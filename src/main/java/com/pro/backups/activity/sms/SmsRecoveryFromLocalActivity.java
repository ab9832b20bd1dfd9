/*
 * Lists the SMS backup files kept on the device and restores the chosen one into the phone's
 * message store. initList fills fileBeanList from FileUtils.getLocalFileList using the
 * "sms_local_" prefix. choosePosition selects which file to read and is public so code outside
 * this class can set it. On restore, the screen checks that this app holds the default SMS role,
 * reloads device messages into Configs.smsBeanList, and keeps only the file's messages not already
 * present. SmsUtils.restoreSms then writes those on a worker thread, and result code 1000 from the
 * success screen closes this screen.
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

import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.adapter.SmsRecoveryAdapter;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.bean.SmsBean;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.SmsUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.NotRecoveryDialog;

import java.util.ArrayList;
import java.util.List;

public class SmsRecoveryFromLocalActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv;
    private ImageView iv_back;
    private TextView tv_title;
    private Button btn_backup;
    /**
     * Backup files found at start-up; the adapter displays this same list instance.
     */
    private List<LocalFileBean> fileBeanList = new ArrayList<>();
    /**
     * Index into fileBeanList of the file to restore; it starts at 0, so the first listed file is
     * used if nothing changes it.
     */
    public int choosePosition = 0;

    private SmsRecoveryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_recovery);
        rv = findViewById(R.id.rv);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        btn_backup = findViewById(R.id.btn_backup);

        iv_back.setOnClickListener(this);
        btn_backup.setOnClickListener(this);

        tv_title.setText("本地备份文件");
        initList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_backup:
                // With no backup files there is nothing to read, so a dialog explains this instead
                // of restoring.
                if (fileBeanList == null || fileBeanList.size() == 0) {
                    NotRecoveryDialog notRecoveryDialog = new NotRecoveryDialog(this, R.style.DialogStyle, "当前没有备份的短信数据用以恢复");
                    notRecoveryDialog.show();
                    return;
                }
                // 写入短信需要本应用为默认短信应用，否则跳转设置默认短信应用
                if (Build.VERSION.SDK_INT >= 19) {
                    String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);
                    // Restore continues when this app is the default SMS app or no default is
                    // reported; otherwise only the system dialog is opened and this tap ends.
                    if (defaultSmsPackage != null && !defaultSmsPackage.equals(getPackageName())) {
                        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
                        startActivity(intent);
                        return;
                    }
                }
                // The device's messages are reloaded first, as the cloud restore does, so the file
                // is compared against what the phone holds now.
                Configs.smsBeanList = SmsUtils.getAllSms(this);
                // Unlike the device reload, this parse and the comparison below run on the UI
                // thread, before the waiting view is shown.
                List<SmsBean> list = FileUtils.readExcelForSms(fileBeanList.get(choosePosition).getPath());
                Log.e("herb", "查找到本地数据条数>" + Configs.smsBeanList.size());
                Log.e("herb", "查找到本地文件数据条数>" + list.size());
                final List<SmsBean> addList = new ArrayList<>();
                // Uses the same match rule as the cloud screen: nonzero equal date plus equal
                // non-null number and body. Each added message joins Configs.smsBeanList, so
                // repeats within the file are added once.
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
                WaitingView.getInstance().showWaitingView(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the missing messages are written; when every message already
                        // exists, addList is empty and NUM_ADD is 0.
                        if (SmsUtils.restoreSms(SmsRecoveryFromLocalActivity.this, addList)) {
                            Log.e("herb", "合并后数据条数>" + Configs.smsBeanList.size());
                            WaitingView.getInstance().closeWaitingView();
                            Intent intent1 = new Intent(SmsRecoveryFromLocalActivity.this, RecoverySuccessActivity.class);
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
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Only files matching the "sms_local_" prefix are listed; the list is cleared first so
     * repeated calls do not stack entries.
     */
    private void initList() {
        fileBeanList.clear();
        fileBeanList.addAll(FileUtils.getLocalFileList(this, "sms_local_"));
        adapter = new SmsRecoveryAdapter(this, fileBeanList);
        rv.setLayoutManager(new LinearLayoutManager(SmsRecoveryFromLocalActivity.this, RecyclerView.VERTICAL, false));
        rv.setAdapter(adapter);
    }

    @Override
    public void finish() {
        // Clears each file's select flag before closing.
        for (int i = 0; i < fileBeanList.size(); i++) {
            fileBeanList.get(i).setSelect(false);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when the success screen returns result code 1000 for request 1000.
        if (requestCode == 1000 && resultCode == 1000) {
            finish();
        }
    }
}
