/*
 * Shows the cloud audio files passed in by the launching Intent, filters them to the last month or
 * to all files and by a search substring, and acts on the entries the user selects. Filtering
 * copies references from cloudFileList into currBeanList, so a selection flag or a new name set on
 * a shown entry is set on the same object that the full list holds. Delete and rename are posted
 * to the server through Retrofit, and both lists are updated only when the reply has code 200.
 * Recovery downloads the selected files one at a time and then opens the success screen; any
 * result from that screen closes this one.
 */
package com.pro.backups.activity.audio;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.adapter.AudioRecoveryAdapter;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.DateUtils;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.NotRecoveryDialog;
import com.pro.backups.view.RenameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the RenameDialog listener, so a confirmed rename comes back through sure with the id
 * the dialog was built with.
 */
public class AudioRecoveryActivity extends BaseActivity implements View.OnClickListener, RenameDialog.ClickListener {

    /**
     * Read from the MENU_ID extra, with 1 when the extra is absent, and passed unchanged to
     * addRecovery and to the success screen.
     */
    private int menuId = 1;

    private RecyclerView rv;
    public AudioRecoveryAdapter adapter;
    private TextView tv_right;
    private Button btn_lately;
    private Button btn_all;

    /**
     * The full set of files from the CLOUD_LIST extra. It is null if the extra is missing, which
     * updateBeanList checks for. A successful delete removes entries from this list in place.
     */
    private List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>();
    /**
     * The filtered subset that the list shows. It holds the same RowsBean objects as cloudFileList
     * and is only cleared and refilled, never reassigned.
     */
    private List<GetUserFileBean.DataBean.RowsBean> currBeanList = new ArrayList<>();

    private int currType = 1;//1是最近 2是全部

    private LinearLayout lin_del;
    private LinearLayout lin_rename;
    private LinearLayout lin_recovery;

    private EditText et;//搜索框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recovery);
        rv = findViewById(R.id.rv);
        tv_right = findViewById(R.id.tv_right);
        btn_lately = findViewById(R.id.btn_lately);
        btn_all = findViewById(R.id.btn_all);
        lin_del = findViewById(R.id.lin_del);
        lin_rename = findViewById(R.id.lin_rename);
        lin_recovery = findViewById(R.id.lin_recovery);
        et = findViewById(R.id.et);

        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("云端音频");
        tv_right.setText("全选");
        tv_right.setOnClickListener(this);
        btn_lately.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_rename.setOnClickListener(this);
        lin_recovery.setOnClickListener(this);

        menuId = getIntent().getIntExtra("MENU_ID", 1);
        cloudFileList = (List<GetUserFileBean.DataBean.RowsBean>) getIntent().getSerializableExtra("CLOUD_LIST");
        // This must be the first updateBeanList call and must pass true, because adapter stays
        // null until this call creates it and every later call notifies it.
        updateBeanList(true);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to the search text refilters from the full list, which also clears
                // every selection.
                updateBeanList(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // The toggle keeps its state in its own label: the current text decides whether
                // this tap selects or clears every shown entry.
                if (tv_right.getText().toString().equals("全选")) {
                    tv_right.setText("取消全选");
                    for (int i = 0; i < currBeanList.size(); i++) {
                        currBeanList.get(i).setSelect(true);
                    }
                    // With everything selected, rename is hidden when that is more than one file,
                    // the same rule updateTopText applies to more than one selection.
                    lin_rename.setVisibility(currBeanList.size() > 1 ? View.GONE : View.VISIBLE);
                } else {
                    tv_right.setText("全选");
                    for (int i = 0; i < currBeanList.size(); i++) {
                        currBeanList.get(i).setSelect(false);
                    }
                    lin_rename.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_lately:
                currType = 1;
                btn_lately.setTextColor(getResources().getColor(R.color.white));
                btn_lately.setBackgroundResource(R.drawable.pic_bg_blue);
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);
                updateBeanList(false);
                break;
            case R.id.btn_all:
                currType = 2;
                btn_lately.setTextColor(getResources().getColor(R.color.blue));
                btn_lately.setBackgroundResource(R.drawable.pic_bg_white);
                btn_all.setTextColor(getResources().getColor(R.color.white));
                btn_all.setBackgroundResource(R.drawable.pic_bg_blue);
                updateBeanList(false);
                break;
            case R.id.lin_del:
                // An empty filtered list gets its own message, separate from the case where
                // entries exist but none is selected.
                if (currBeanList == null || currBeanList.size() == 0) {
                    new NotRecoveryDialog(this, R.style.DialogStyle, "当前没有可删除的文件").show();
                    return;
                }
                List<GetUserFileBean.DataBean.RowsBean> delBeanList = new ArrayList<>();
                for (int i = 0; i < currBeanList.size(); i++) {
                    if (currBeanList.get(i).isSelect()) {
                        delBeanList.add(currBeanList.get(i));
                    }
                }
                if (delBeanList.size() == 0) {
                    new NotRecoveryDialog(this, R.style.DialogStyle, "请选择需要删除的文件").show();
                    return;
                }
                delUserFile(delBeanList);
                break;
            case R.id.lin_rename:
                // Only the first selected entry is renamed; updateTopText hides the rename button
                // once more than one entry is selected.
                RenameDialog renameDialog = null;
                for (int i = 0; i < currBeanList.size(); i++) {
                    if (currBeanList.get(i).isSelect()) {
                        renameDialog = new RenameDialog(this, this, R.style.DialogStyle, currBeanList.get(i).getId());
                        break;
                    }
                }
                if (renameDialog == null) {
                    showToast("请先选择文件");
                } else {
                    renameDialog.show();
                }
                break;
            case R.id.lin_recovery:
                if (currBeanList == null || currBeanList.size() == 0) {
                    new NotRecoveryDialog(this, R.style.DialogStyle, "当前没有可恢复的文件").show();
                    return;
                }
                List<GetUserFileBean.DataBean.RowsBean> downBeanList = new ArrayList<>();
                for (int i = 0; i < currBeanList.size(); i++) {
                    if (currBeanList.get(i).isSelect()) {
                        downBeanList.add(currBeanList.get(i));
                    }
                }
                if (downBeanList.size() == 0) {//一个都没选
                    new NotRecoveryDialog(this, R.style.DialogStyle, "请选择需要恢复的文件").show();
                    return;
                }
                // The waiting view opened here stays up through the whole download chain and is
                // closed only when the last file completes.
                WaitingView.getInstance().showWaitingView(this);
                downloadFile(downBeanList, 0);
                break;
        }
    }

    /**
     * Counts the selected shown entries to set the rename button and the toggle label. The loop
     * stops early at an unselected entry once more than one is counted, because by then isAll is
     * false and rename will be hidden anyway. With an empty list isAll stays true, so the label
     * reads 取消全选.
     */
    public void updateTopText() {
        int allNum = currBeanList.size();
        int currAllNum = 0;
        boolean isAll = true;
        for (int i = 0; i < allNum; i++) {
            if (currBeanList.get(i).isSelect()) {
                currAllNum++;
            } else {
                isAll = false;
                if (currAllNum > 1) {
                    break;
                }
            }
        }
        if (currAllNum > 1) {
            lin_rename.setVisibility(View.GONE);
        } else {
            lin_rename.setVisibility(View.VISIBLE);
        }
        if (isAll) {
            tv_right.setText("取消全选");
        } else {
            tv_right.setText("全选");
        }
        adapter.notifyDataSetChanged();
    }

    private void updateBeanList(boolean isCreate) {
        tv_right.setText("全选");
        currBeanList.clear();
        if (cloudFileList != null && cloudFileList.size() > 0) {
            for (int i = 0; i < cloudFileList.size(); i++) {
                // Every file's selection is reset, including files this filter leaves out, so
                // changing the filter or the search text discards the previous selection.
                cloudFileList.get(i).setSelect(false);
                if (currType == 1) {
                    // In recent mode an entry is kept only if DateUtils puts its createTime in
                    // 最近一个月 and its name contains the search text. An empty search box matches
                    // every name, since contains with an empty string is true.
                    if (DateUtils.getTimeType(cloudFileList.get(i).getCreateTime()).equals("最近一个月") && cloudFileList.get(i).getFileName().contains(et.getText().toString()))
                        currBeanList.add(cloudFileList.get(i));
                } else if (currType == 2 && cloudFileList.get(i).getFileName().contains(et.getText().toString()))
                    currBeanList.add(cloudFileList.get(i));
            }
        }
        // The layout manager and adapter are set up once, on creation; later calls only notify the
        // existing adapter.
        if (isCreate) {
            rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            adapter = new AudioRecoveryAdapter(this, currBeanList);
            rv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void delUserFile(List<GetUserFileBean.DataBean.RowsBean> delBeanList) {
        WaitingView.getInstance().showWaitingView(this);
        // Builds a comma-separated id list with no trailing comma; selected ids 3, 7 and 12 give
        // "3,7,12".
        String ids = "";
        for (int i = 0; i < delBeanList.size(); i++) {
            if (i == 0) {
                ids = String.valueOf(delBeanList.get(i).getId());
            } else {
                ids = ids + "," + delBeanList.get(i).getId();
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("ids", ids);
        RetrofitHelper.getInstance().getServer().delUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // A null body, or one without a code field, only closes the waiting view: no
                // message is shown and the lists stay unchanged.
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        Log.e("herb", "删除云端文件成功");
                        // Selected entries are found in cloudFileList. Because they are the same
                        // objects shown in currBeanList, the matching shown entry is found by path
                        // and removed as well.
                        for (int i = 0; i < cloudFileList.size(); i++) {
                            if (cloudFileList.get(i).isSelect()) {
                                for (int j = 0; j < currBeanList.size(); j++) {
                                    if (cloudFileList.get(i).getPath().equals(currBeanList.get(j).getPath())) {
                                        currBeanList.remove(j);
                                        break;
                                    }
                                }
                                cloudFileList.remove(i);
                                // Stepping back after a removal keeps the next entry from being
                                // skipped: when index 2 of 5 is removed, the old index 3 moves to
                                // 2 and is checked next.
                                i--;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A non-200 reply shows the server's msg field as a toast.
                        showToast(response.body().get("msg").getAsString());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("删除失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }

    private void downloadFile(final List<GetUserFileBean.DataBean.RowsBean> downBeanList, final int currPosition) {
        GetUserFileBean.DataBean.RowsBean rowsBean = downBeanList.get(currPosition);
        // Logs the path after its first underscore. With no underscore, indexOf returns -1, so
        // substring(0) logs the whole path.
        Log.e("herb", "文件路径>" + rowsBean.getPath().substring(rowsBean.getPath().indexOf("_") + 1));
        Log.e("herb", "一共 " + downBeanList.size() + " ,当前第 " + currPosition + " 个");
        Log.e("herb", "本地没有缓存，去下载文件，路径>"+rowsBean.getFileUrl());
        DownloadManager manager = DownloadManager.getInstance();
                    // A new listener is registered for each file, and its completion callback
                    // moves the chain to the next position.
                    manager.setProgressListener(new DownloadManager.ProgressListener() {
                        @Override
                        public void progressChanged(int progress) {
                            Log.e("herb", "progress = " + progress);
                        }

                        @Override
                        public void progressCompleted(String savePath) {
                            Log.e("herb", "下载完成"+savePath);
                            // With three selected files, positions 0 and 1 each start the next
                            // download, and completion at position 2 opens the success screen with
                            // NUM_ADD set to 3.
                            if (currPosition == downBeanList.size()-1){
                                WaitingView.getInstance().closeWaitingView();

                                Intent intent = new Intent(AudioRecoveryActivity.this, RecoverySuccessActivity.class);
                                intent.putExtra("MENU_ID",menuId);
                                intent.putExtra("NUM_ADD",downBeanList.size());
                                intent.putExtra("NUM_UPDATE",-1);
                                intent.putExtra("NUM_DEL",-1);
                                // Request code 1000 is the one onActivityResult checks for.
                                startActivityForResult(intent,1000);

                            }else {
                                downloadFile(downBeanList,currPosition+1);
                            }
                        }
                    });
                    // The download is started and the recovery is recorded through addRecovery
                    // before any completion callback arrives for this file.
                    manager.start(rowsBean.getFileUrl(),rowsBean.getFileName());
                    manager.addRecovery(this,menuId,rowsBean.getFileName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the success screen closes this screen, whatever its resultCode.
        if (requestCode == 1000){
            finish();
        }
    }

    @Override
    public void sure(int id, String fileName) {
        // The id is the one onClick passed to RenameDialog, which is that of the first selected
        // shown entry.
        updateFileName(id,fileName);
    }

    private void updateFileName(final int id, final String fileName) {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("fileName", fileName);
        RetrofitHelper.getInstance().getServer().updateFileName(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        showToast("重命名成功");
                        // Only currBeanList is searched, but the entry found is the same object
                        // cloudFileList holds, so the new name is kept when the list is filtered
                        // again. That entry's selection is also cleared.
                        for (int i = 0; i < currBeanList.size(); i++) {
                            if (currBeanList.get(i).getId() == id) {
                                currBeanList.get(i).setFileName(fileName);
                                currBeanList.get(i).setSelect(false);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A non-200 reply shows the server's msg field and leaves the names
                        // unchanged.
                        showToast(response.body().get("msg").getAsString());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("重命名失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }
}
