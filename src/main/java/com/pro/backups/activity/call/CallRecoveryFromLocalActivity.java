/*
 * Lists local call backup files found by FileUtils.getLocalFileList with the "call_local_" prefix,
 * and restores the file at choosePosition into the device call log. The restore re-reads the
 * device log into Configs.callBeanList, adds each file entry that is not a date-and-number
 * duplicate, and calls CallUtils.restoreCall on a worker thread. On success it opens
 * RecoverySuccessActivity with request code 1000, and this screen finishes when that returns
 * result 1000.
 */
package com.pro.backups.activity.call;

import android.content.Intent;
import android.os.Bundle;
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
import com.pro.backups.adapter.CallRecoveryFromLocalAdapter;
import com.pro.backups.bean.CallBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.utils.CallUtils;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.NotRecoveryDialog;

import java.util.ArrayList;
import java.util.List;

public class CallRecoveryFromLocalActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv;
    private TextView tv_title;
    private ImageView iv_back;
    private Button btn_backup;
    //数据集
    private List<LocalFileBean> fileBeanList = new ArrayList<>();

    //适配器
    private CallRecoveryFromLocalAdapter adapter;

    /**
     * Index into fileBeanList of the file to restore, 0 by default. It is public so other code can
     * set it, and it must be below fileBeanList.size() when the button is pressed.
     */
    public int choosePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_recovery_from_local);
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
                // An empty list shows a dialog instead of restoring, so choosePosition is never
                // used on an empty list.
                if (fileBeanList == null || fileBeanList.size() == 0) {
                    new NotRecoveryDialog(CallRecoveryFromLocalActivity.this, R.style.DialogStyle, "当前没有可备份的文件").show();
                } else {
                    // Every entry in the file is restored; there is no per-entry selection on this
                    // screen. The device log is reloaded first, as the cloud restore does, and
                    // duplicates are checked against it.
                    Configs.callBeanList = CallUtils.getAllCall(this);
                    List<CallBean> adapterBeanList = FileUtils.readExcelForCall(fileBeanList.get(choosePosition).getPath());
                    Log.e("herb", "查找到本地数据条数>" + Configs.callBeanList.size());
                    Log.e("herb", "查找到本地文件数据条数>" + adapterBeanList.size());
                    List<CallBean> addList = new ArrayList<>();

                    //此时数据在 adapterBeanList ，看看里面重复的话不添加进来
                    for (int i = 0; i < adapterBeanList.size(); i++) {
                        boolean hasSame = false;
                        for (int j = 0; j < Configs.callBeanList.size(); j++) {
                            // Same duplicate rule as the cloud screen: a non-null, equal number
                            // and a nonzero, equal date. Appending each new entry to
                            // Configs.callBeanList also collapses repeated entries within the file
                            // to one addition.
                            if ((adapterBeanList.get(i).getNumber() != null)
                                    && (adapterBeanList.get(i).getNumber().equals(Configs.callBeanList.get(j).getNumber()))
                                    && (adapterBeanList.get(i).getDate() != 0)
                                    && (adapterBeanList.get(i).getDate() == Configs.callBeanList.get(j).getDate())) {
                                hasSame = true;
                                break;
                            }
                        }
                        if (!hasSame) {
                            //本地文件条目添加进待添加集合
                            Configs.callBeanList.add(adapterBeanList.get(i));
                            addList.add(adapterBeanList.get(i));
                        }
                    }
                    // Shown only after the duplicate check and closed on both the success and
                    // failure paths of the thread.
                    WaitingView.getInstance().showWaitingView(this);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean success = CallUtils.restoreCall(getApplicationContext(), addList);
                            if (success) {
                                Log.e("herb", "合并后数据条数>" + Configs.callBeanList.size());
                                WaitingView.getInstance().closeWaitingView();
                                Intent intent = new Intent(CallRecoveryFromLocalActivity.this, RecoverySuccessActivity.class);
                                intent.putExtra("NUM_ADD", addList.size());
                                intent.putExtra("NUM_UPDATE", -1);
                                intent.putExtra("NUM_DEL", -1);
                                // The restore thread starts the success screen directly, with
                                // NUM_ADD set to the number of entries actually written.
                                startActivityForResult(intent, 1000);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WaitingView.getInstance().closeWaitingView();
                                        showToast("恢复失败");
                                    }
                                });
                            }
                        }
                    }).start();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 初始化集合数据
     */
    private void initList() {
        // Clearing and refilling keeps the same list object that the adapter and the button
        // handler share.
        fileBeanList.clear();
        fileBeanList.addAll(FileUtils.getLocalFileList(this, "call_local_"));
        adapter = new CallRecoveryFromLocalAdapter(this, fileBeanList);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
    }

    @Override
    public void finish() {
        // Resets the select flag on every listed file before leaving.
        for (int i = 0; i < fileBeanList.size(); i++) {
            fileBeanList.get(i).setSelect(false);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 1000) {
            finish();
        }
    }
}
