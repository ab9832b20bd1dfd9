/*
 * Shows call-log backups in two tabs: local backup files found by the "call_local_" prefix, and
 * cloud backups fetched from the server ten at a time as the list scrolls. The top-right label
 * cycles a selection mode. onItemClickLocal and onItemClickCloud rebuild remarkPositionList from
 * the selected rows, and that list decides which bottom-bar actions show and which row delete,
 * remark and export act on. Restoring a cloud backup uses a cached copy of the file or downloads
 * it, parses it into call records, and merges in records missing from the device through CallUtils
 * before opening the success screen. Paging and selection flags are public static fields, reset in
 * finish.
 */
package com.pro.backups.activity.call;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.ExportActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.adapter.CallRecordCloudAdapter;
import com.pro.backups.adapter.CallRecordLocalAdapter;
import com.pro.backups.bean.CallBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.bean.RecoveryBean;
import com.pro.backups.db.DbManagerForFile;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.CallUtils;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.CustomLoadMoreView;
import com.pro.backups.view.NoteDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles every clickable view through View.OnClickListener, and gets remark text back from
 * NoteDialog through sure(position, content).
 */
public class CallRecordActivity extends BaseActivity implements View.OnClickListener, NoteDialog.ClickListener {


    private TextView tv_title, tv_num, tv_left, tv_right;
    private ImageView iv_back;
    private RecyclerView rv_local, rv_cloud;
    private LinearLayout lin_no_data;
    private Button btn_local, btn_cloud;
    private CallRecordLocalAdapter adapterLocal;
    private CallRecordCloudAdapter adapterCloud;
    /**
     * The same list instance is handed to CallRecordLocalAdapter, so it is always refilled with
     * clear and addAll rather than replaced; a new list object would leave the adapter showing the
     * old rows.
     */
    private List<LocalFileBean> localList = new ArrayList<>();
    private LinearLayout lin_del, lin_export, lin_remark, lin_bottom;
    /**
     * menuId comes from the MENU_ID extra (default 1) and is sent as settingId when paging.
     * currPageNum is the next page to request; it starts at 1 and only advances when a page
     * returns rows.
     */
    private int menuId = 1, currPageNum = 1;
    /**
     * Becomes true once a page returns fewer than 10 rows or none, and then blocks further
     * load-more requests. Because it is static it outlives this instance, so finish and
     * onActivityResult set it back to false.
     */
    public static boolean isLast = false;
    /**
     * 1 means the local tab and 2 the cloud tab; the shared buttons (right label, delete, remark,
     * export) branch on it.
     */
    public int currTab = 1;     //tab默认选中项
    /**
     * Holds the total the server reported with the last non-empty page; it is written here and
     * cleared in finish.
     */
    public static int totalCloudFileLength = 0;
    /**
     * Indices of the selected rows in the active tab's list, in ascending order. Remark and export
     * only use the first entry.
     */
    private List<Integer> remarkPositionList = new ArrayList<>();
    public static boolean isSelectForLocal = false;   //本地数据是否处于点击删除或备注的状态
    public static boolean isSelectForCloud = false;   //云端数据是否处于点击删除或备注的状态
    /**
     * recoveryBean gets only the selected row's path, while recoveryBeanList holds the records
     * parsed from the backup file; recoveryCall reads the list.
     */
    public RecoveryBean recoveryBean;
    public List<CallBean> recoveryBeanList = new ArrayList<>();
    private int numAdd = 0;
    private int num_update = 0;
    private int num_del = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_record);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_num = findViewById(R.id.tv_num);
        rv_local = findViewById(R.id.rv_local);
        rv_cloud = findViewById(R.id.rv_cloud);
        lin_no_data = findViewById(R.id.lin_no_data);
        btn_local = findViewById(R.id.btn_local);
        btn_cloud = findViewById(R.id.btn_cloud);

        tv_left = findViewById(R.id.tv_left);
        tv_right = findViewById(R.id.tv_right);
        // The right label is the entry to selection mode, so it must be visible from the start.
        tv_right.setVisibility(View.VISIBLE);

        lin_del = findViewById(R.id.lin_del);
        lin_export = findViewById(R.id.lin_export);
        lin_remark = findViewById(R.id.lin_remark);
        lin_bottom = findViewById(R.id.lin_bottom);

        iv_back.setOnClickListener(this);
        btn_local.setOnClickListener(this);
        btn_cloud.setOnClickListener(this);
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_remark.setOnClickListener(this);
        lin_export.setOnClickListener(this);

        tv_title.setText("备份记录");
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        // Shows the size of the shared call list as it is at creation time.
        tv_num.setText(String.valueOf(Configs.callBeanList.size()));
        initLocalRecycleView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_local:
                currTab = 1;
                btn_local.setBackgroundResource(R.drawable.view_pager_bg_blue);
                btn_local.setTextColor(getResources().getColor(R.color.white));
                btn_cloud.setBackgroundResource(R.drawable.view_pager_bg_white);
                btn_cloud.setTextColor(getResources().getColor(R.color.blue));
                // The no-data layout is shown with the local tab, while on the cloud tab it
                // appears only once paging ends.
                lin_no_data.setVisibility(View.VISIBLE);
                rv_local.setVisibility(View.VISIBLE);
                rv_cloud.setVisibility(View.GONE);
                updateTopText();
                break;
            case R.id.btn_cloud:
                currTab = 2;
                btn_cloud.setBackgroundResource(R.drawable.view_pager_bg_blue);
                btn_cloud.setTextColor(getResources().getColor(R.color.white));
                btn_local.setBackgroundResource(R.drawable.view_pager_bg_white);
                btn_local.setTextColor(getResources().getColor(R.color.blue));
                lin_no_data.setVisibility(View.GONE);
                rv_local.setVisibility(View.GONE);
                rv_cloud.setVisibility(View.VISIBLE);
                // Null either on the first visit or after a detail screen was opened; creating the
                // adapter also requests the first page.
                if (adapterCloud == null) {
                    initCloudRecycleView();
                }
                // Restores the label and bottom bar for the tab's own selection state, since each
                // tab keeps its own flag.
                updateTopText();
                break;
            // The label is a three-state toggle read from its own text. Manage enters selection
            // mode with nothing selected, select-all marks every row, and select-none clears every
            // row. After select-all or select-none, onItemClick* recomputes the label from the
            // real selection, so an empty list ends on select-none because no row is unselected.
            case R.id.tv_right:
                if (tv_right.getText().toString().equals("备份管理")) {
                    tv_right.setText("全选");
                    switch (currTab) {
                        case 1:
                            isSelectForLocal = true;
                            adapterLocal.notifyDataSetChanged();
                            break;
                        case 2:
                            isSelectForCloud = true;
                            adapterCloud.notifyDataSetChanged();
                            break;
                    }
                } else if (tv_right.getText().toString().equals("全选")) {
                    tv_right.setText("全不选");
                    switch (currTab) {
                        case 1:
                            for (int i = 0; i < localList.size(); i++) {
                                localList.get(i).setSelect(true);
                            }
                            adapterLocal.notifyDataSetChanged();
                            onItemClickLocal();
                            break;
                        case 2:
                            for (int i = 0; i < adapterCloud.getData().size(); i++) {
                                adapterCloud.getData().get(i).setSelect(true);
                            }
                            adapterCloud.notifyDataSetChanged();
                            onItemClickCloud();
                            break;
                    }
                } else if (tv_right.getText().toString().equals("全不选")) {
                    tv_right.setText("全选");
                    switch (currTab) {
                        case 1:
                            for (int i = 0; i < localList.size(); i++) {
                                localList.get(i).setSelect(false);
                            }
                            adapterLocal.notifyDataSetChanged();
                            onItemClickLocal();
                            break;
                        case 2:
                            for (int i = 0; i < adapterCloud.getData().size(); i++) {
                                adapterCloud.getData().get(i).setSelect(false);
                            }
                            adapterCloud.notifyDataSetChanged();
                            onItemClickCloud();
                            break;
                    }
                }
                break;
            // Local delete removes the file first and then its database record by file name. A row
            // leaves the list only when both succeed, and i-- steps back so the element that
            // shifted into index i is still checked. For example, with rows [a,b,c] and a and b
            // selected, removing a at i=0 moves b to index 0, which is checked next.
            case R.id.lin_del:
                if (currTab == 1) {
                    for (int i = 0; i < localList.size(); i++) {
                        if (localList.get(i).isSelect()) {
                            File file = new File(localList.get(i).getPath());
                            if (file.delete()) {
                                Log.e("herb", "删除文件成功");
                                if (DbManagerForFile.getInstance(this).delFile(localList.get(i).getName())) {
                                    localList.remove(i);
                                    i--;
                                    Log.e("herb", "删除数据库成功");
                                }
                            } else {
                                Log.e("herb", "删除文件失败");
                            }
                        }
                    }
                    // Selection mode ends whatever the outcome, so rows that failed to delete stay
                    // in the list but are unselected. updateTopText then puts back the manage
                    // label and hides the bottom bar.
                    isSelectForLocal = false;
                    for (int x = 0; x < localList.size(); x++) {
                        localList.get(x).setSelect(false);
                    }
                    adapterLocal.notifyDataSetChanged();
                    updateTopText();
                } else if (currTab == 2) {
                    // Selected cloud ids are joined with a trailing comma and the last one is cut
                    // off. For example, ids 5 and 9 give "5,9," and then "5,9". Nothing is sent
                    // when no row is selected, and the list only changes in delUserFile's
                    // response.
                    String ids = "";
                    for (int i = 0; i < adapterCloud.getData().size(); i++) {
                        if (adapterCloud.getData().get(i).isSelect()) {
                            ids = ids + adapterCloud.getData().get(i).getId() + ",";
                        }
                    }
                    if (!ids.equals("")) {
                        delUserFile(ids.substring(0, ids.length() - 1));
                    }
                }
                break;
            case R.id.lin_remark:
                // The remark item is shown only while exactly one row is selected, so entry 0 is
                // that row; the dialog hands the same position back to sure.
                new NoteDialog(this, this, R.style.DialogStyle, remarkPositionList.get(0)).show();
                break;
            case R.id.lin_export:
                // Local export reads the backup file straight from its path, while cloud export
                // first makes sure a cached copy exists.
                if (currTab == 1) {
                    jumpExport(localList.get(remarkPositionList.get(0)).getPath());
                } else if (currTab == 2) {
                    downloadFileForCloudExport(adapterCloud.getData().get(remarkPositionList.get(0)));
                }
                break;

        }
    }

    /**
     * Rescans local storage for files with the call-log prefix and binds a new vertical adapter
     * over localList.
     */
    private void initLocalRecycleView() {
        localList.clear();
        localList.addAll(FileUtils.getLocalFileList(this, "call_local_"));
        adapterLocal = new CallRecordLocalAdapter(this, localList);
        rv_local.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_local.setAdapter(adapterLocal);
    }

    private void initCloudRecycleView() {
        // Starts with an empty list every time, so calling this again drops all loaded rows.
        // Callers must reset currPageNum and isLast first, as onActivityResult does.
        adapterCloud = new CallRecordCloudAdapter(this, R.layout.item_call_record, new ArrayList<>());
        rv_cloud.setLayoutManager(new LinearLayoutManager(this));
        adapterCloud.setLoadMoreView(new CustomLoadMoreView());
        adapterCloud.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In selection mode a tap toggles that row and recomputes the label and bottom
                // bar, instead of opening the row.
                if (isSelectForCloud) {
                    if (adapterCloud != null && adapterCloud.getData() != null) {
                        adapterCloud.getData().get(position).setSelect(!adapterCloud.getData().get(position).isSelect());
                        adapterCloud.notifyDataSetChanged();
                        onItemClickCloud();
                    }
                } else {
                    // Outside selection mode, only rows with a positive data count open the detail
                    // screen; the row itself goes in the intent as BEAN, with TYPE 2 and the menu
                    // id.
                    if (adapterCloud != null && adapterCloud.getData().get(position).getDataNum() > 0) {
                        Intent intent = new Intent(CallRecordActivity.this, CallRecordDetailsActivity.class);
                        intent.putExtra("TYPE", 2);
                        intent.putExtra("MENU_ID", menuId);
                        intent.putExtra("BEAN", adapterCloud.getData().get(position));
                        // Clearing the adapter before leaving means the cloud tab button rebuilds
                        // it. The result for request 1000 rebuilds it as well when the cloud tab
                        // is active.
                        adapterCloud = null;
                        startActivityForResult(intent, 1000);
                    } else {
                        showToast("无联系人");
                    }
                }
            }
        });
        adapterCloud.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the restore child view is handled. The position is passed along so the
                // row's path can be read when the file is ready.
                if (view.getId() == R.id.tv_recovery) {
                    downloadFile(adapterCloud.getData().get(position), position);
                }
            }
        });
        adapterCloud.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each load-more request asks for currPageNum, which the previous successful page
                // already advanced.
                if (!isLast) {
                    Log.e("herb", "上拉加载更多开始>");
                    getUserFile();
                }
            }
        }, rv_cloud);
        rv_cloud.setAdapter(adapterCloud);
        getUserFile();
    }

    /**
     * Posts pageNum, a fixed pageSize of 10 and settingId as a JSON body. The waiting view opened
     * here is closed in both callbacks.
     */
    private void getUserFile() {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", String.valueOf(currPageNum));
        map.put("pageSize", "10");
        map.put("settingId", String.valueOf(menuId));
        RetrofitHelper.getInstance().getServer().getUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // A response with no body or no code closes the waiting view but leaves the
                // load-more state untouched.
                if (response.body() != null && response.body().has("code")) {
                    // A non-200 code marks the load as failed, so the adapter can offer a retry,
                    // and shows the server's msg.
                    if (response.body().get("code").getAsInt() != 200) {
                        adapterCloud.loadMoreFail(); //失败调用
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        GetUserFileBean userFileBean = new Gson().fromJson(response.body(), GetUserFileBean.class);
                        // For a non-empty page the total is stored, the page number advances and
                        // the rows are appended. A full page of 10 finishes this load and allows
                        // another; a short page, say 7 rows, is treated as the last one.
                        if (userFileBean != null && userFileBean.getData() != null && userFileBean.getData().getRows() != null && userFileBean.getData().getRows().size() > 0) {
                            totalCloudFileLength = userFileBean.getData().getTotal();
                            currPageNum++;
                            adapterCloud.addData(userFileBean.getData().getRows());
                            Log.e("herb", "本次请求数量>" + userFileBean.getData().getRows().size());
                            if (userFileBean.getData().getRows().size() < 10) {
                                adapterCloud.loadMoreEnd(true);
                                lin_no_data.setVisibility(View.VISIBLE);
                                isLast = true;
                            } else {
                                adapterCloud.loadMoreComplete();
                            }
                        } else {
                            // An empty or missing row list also ends paging and shows the no-data
                            // layout.
                            adapterCloud.loadMoreEnd(true);
                            lin_no_data.setVisibility(View.VISIBLE);
                            isLast = true;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("获取历史反馈失败");
                adapterCloud.loadMoreFail();
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }

    /**
     * Brings the label and bottom bar in line with the current tab. In selection mode they are
     * recomputed from the selected rows; otherwise the label returns to manage and the bottom bar
     * is hidden.
     */
    private void updateTopText() {
        switch (currTab) {
            case 1:
                if (isSelectForLocal) {
                    onItemClickLocal();
                } else {
                    tv_right.setText("备份管理");
                    lin_bottom.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (isSelectForCloud) {
                    onItemClickCloud();
                } else {
                    tv_right.setText("备份管理");
                    lin_bottom.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void sure(int position, String content) {
        if (currTab == 1) {
            Log.e("herb", "本地备注>" + position + ">内容>" + content);
            if (DbManagerForFile.getInstance(this).updateNote(localList.get(position).getName(), content)) {
                showToast("备注成功");
                localList.get(position).setNote(content);
                adapterLocal.notifyDataSetChanged();
            } else {
                showToast("备注失败");
            }
        } else if (currTab == 2) {
            Log.e("herb", "本地备注>" + position + ">内容>" + content);
            changeNote(position, content);
        }
    }

    /**
     * Sends the row id and new remark. The row's remark changes only on code 200, and
     * position_list indexes the adapter data as it stands when the response arrives.
     */
    private void changeNote(int position_list, String content) {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(adapterCloud.getData().get(position_list).getId()));
        map.put("remark", content);
        RetrofitHelper.getInstance().getServer().updateUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        showToast("备注成功");
                        adapterCloud.getData().get(position_list).setRemark(content);
                        adapterCloud.notifyDataSetChanged();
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

    /**
     * Sends the comma-joined ids. On code 200 the list is updated locally by matching ids, rather
     * than by fetching the pages again.
     */
    private void delUserFile(String ids) {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        RetrofitHelper.getInstance().getServer().delUserFile(JSONUtils.generateRequestBody(params)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        Log.e("herb", "删除云端文件成功");
                        // Each id is parsed back to an int and compared with getId. The break
                        // stops at the first match, so each id removes at most one row.
                        String[] ss = ids.split(",");
                        for (int i = 0; i < ss.length; i++) {
                            for (int j = 0; j < adapterCloud.getData().size(); j++) {
                                if (Integer.parseInt(ss[i]) == adapterCloud.getData().get(j).getId()) {
                                    Log.e("herb", "删除云端列表>" + adapterCloud.getData().get(j));
                                    adapterCloud.getData().remove(adapterCloud.getData().get(j));
                                    break;
                                }
                            }
                        }
                        // Selection mode is cleared only on success; on failure or a non-200 code
                        // the selection stays as it was.
                        isSelectForCloud = false;
                        for (int x = 0; x < adapterCloud.getData().size(); x++) {
                            adapterCloud.getData().get(x).setSelect(false);
                        }
                        adapterCloud.notifyDataSetChanged();
                        updateTopText();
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

    @Override
    public void finish() {
        super.finish();
        isLast = false;
        totalCloudFileLength = 0;
        currTab = 1;
        isSelectForLocal = false;
        isSelectForCloud = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("herb", "requestCode>" + requestCode);
        if (requestCode == 1000) {
            if (currTab == 1) {
                localList.clear();
                localList.addAll(FileUtils.getLocalFileList(this, "call_local_"));
                adapterLocal.notifyDataSetChanged();
            } else {
                currPageNum = 1;
                isLast = false;
                initCloudRecycleView();
            }
        }
    }

    /**
     * Looks in the cache directory for a file named after the row's fileName. If it exists it is
     * parsed at once; otherwise it is downloaded and parsed in the completion callback. Both paths
     * set recoveryBean's path from the row and then call recoveryCall.
     */
    private void downloadFile(GetUserFileBean.DataBean.RowsBean rowsBean, int position) {
        String path = FileUtils.getCacheFilePath() + rowsBean.getFileName();
        File file = new File(FileUtils.getCacheFilePath(), rowsBean.getFileName());
        if (file.exists()) {
            Log.e("herb", "本地已经缓存，路径>" + path);
            recoveryBeanList.clear();
            recoveryBeanList = FileUtils.readExcelForCall(path);
            recoveryBean = new RecoveryBean();
            recoveryBean.setPath(adapterCloud.getData().get(position).getPath());
            recoveryCall();
        } else {
            Log.e("herb", "本地没有缓存，去下载文件，路径>" + rowsBean.getFileUrl());
            DownloadManager downloadManager = DownloadManager.getInstance();
            // Progress is only logged. The completion callback receives the downloaded file's
            // path, which is what gets parsed.
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    Log.e("herb", "progress = " + progress);
                }

                @Override
                public void progressCompleted(String path) {
                    Log.e("herb", "下载完成" + path);
                    recoveryBeanList.clear();
                    recoveryBeanList = FileUtils.readExcelForCall(path);
                    recoveryBean = new RecoveryBean();
                    // Uses the position captured at click time to read the row's path when the
                    // download finishes.
                    recoveryBean.setPath(adapterCloud.getData().get(position).getPath());
                    recoveryCall();
                }
            });
            downloadManager.start(rowsBean.getFileUrl(), rowsBean.getFileName());
        }
    }

    /**
     * 导出用下载文件
     */
    private void downloadFileForCloudExport(GetUserFileBean.DataBean.RowsBean rowsBean) {
        String path = FileUtils.getCacheFilePath() + rowsBean.getFileName();
        File file = new File(FileUtils.getCacheFilePath(), rowsBean.getFileName());
        if (file.exists()) {
            Log.e("herb", "本地已经缓存，路径>" + path);
            jumpExport(path);
        } else {
            Log.e("herb", "本地没有缓存，去下载文件，路径>" + rowsBean.getFileUrl());
            DownloadManager downloadManager = DownloadManager.getInstance();
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    Log.e("herb", "progress = " + progress);
                }

                @Override
                public void progressCompleted(String path) {
                    Log.e("herb", "下载完成" + path);
                    jumpExport(path);
                }
            });
            downloadManager.start(rowsBean.getFileUrl(), rowsBean.getFileName());
        }
    }

    /**
     * A worker thread reloads the device call log into Configs.callBeanList; the merge then runs
     * on the UI thread.
     */
    public void recoveryCall() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Configs.callBeanList.clear();
                Configs.callBeanList = CallUtils.getAllCall(CallRecordActivity.this);
                CallRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the shared call list as loaded, since it now holds a fresh read of
                        // the device log.
                        Configs.alreadyLoadCall = true;
                        List<CallBean> list = new ArrayList<>();
                        // A backup record counts as already present when its date is nonzero,
                        // equal to a device record's date, and its number is non-null and equal to
                        // that record's number. For example, a backup record (date 1000, "123") is
                        // skipped if the device has the same pair. A record with date 0 or a null
                        // number never matches, so it is always added.
                        if (recoveryBeanList != null) {
                            for (int i = 0; i < recoveryBeanList.size(); i++) {
                                boolean alreadyHave = false;
                                for (int k = 0; k < Configs.callBeanList.size(); k++) {
                                    if (recoveryBeanList.get(i).getDate() != 0L &&
                                            recoveryBeanList.get(i).getDate() == Configs.callBeanList.get(k).getDate() &&
                                            recoveryBeanList.get(i).getNumber() != null && recoveryBeanList.get(i).getNumber().equals(Configs.callBeanList.get(k).getNumber())) {
                                        alreadyHave = true;
                                        break;
                                    }
                                }
                                // New records go both into the shared list and into list, which is
                                // the only set passed to restoreCall. Comparing each backup record
                                // with every device record costs backup size times device size.
                                if (!alreadyHave) {
                                    Configs.callBeanList.add(recoveryBeanList.get(i));
                                    list.add(recoveryBeanList.get(i));
                                }
                            }
                        }
                        Log.e("herb", "通话记录恢复长度 " + list.size());
                        // With nothing new, the success screen opens at once with an added count
                        // of 0. NUM_UPDATE and NUM_DEL are always -1 here.
                        if (list.size() == 0) {
                            Intent intent = new Intent(CallRecordActivity.this, RecoverySuccessActivity.class);
                            intent.putExtra("NUM_ADD", list.size());
                            intent.putExtra("NUM_UPDATE", -1);
                            intent.putExtra("NUM_DEL", -1);
                            startActivityForResult(intent, 1000);
                        } else {
                            // Writing to the call log runs on another worker thread. On success
                            // the success screen opens with the number added; on failure a toast
                            // is shown on the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (CallUtils.restoreCall(getApplicationContext(), list)) {
                                        Log.e("herb", "合并后数据条数>" + Configs.callBeanList.size());
                                        WaitingView.getInstance().closeWaitingView();
                                        Intent intent = new Intent(CallRecordActivity.this, RecoverySuccessActivity.class);
                                        intent.putExtra("NUM_ADD", list.size());
                                        intent.putExtra("NUM_UPDATE", -1);
                                        intent.putExtra("NUM_DEL", -1);
                                        startActivityForResult(intent, 1000);
                                    } else {
                                        CallRecordActivity.this.runOnUiThread(new Runnable() {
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
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds remarkPositionList from the local rows. The label becomes select-none when every
     * row is selected (including when the list is empty), otherwise select-all. For example, with
     * 3 rows and rows 0 and 2 selected, the list is [0,2], the label is select-all and the bar
     * shows delete only.
     */
    public void onItemClickLocal() {
        remarkPositionList.clear();
        boolean b = true;
        for (int i = 0; i < localList.size(); i++) {
            if (localList.get(i).isSelect()) {
                remarkPositionList.add(i);
            }
            if (!localList.get(i).isSelect()) {
                b = false;
            }
        }
        if (b) {
            tv_right.setText("全不选");
        } else {
            tv_right.setText("全选");
        }

        // Export and remark need exactly one selected row because both act on
        // remarkPositionList.get(0); with two or more selected, only delete is offered.
        if (remarkPositionList.size() == 0) {
            lin_bottom.setVisibility(View.GONE);
        } else {
            lin_bottom.setVisibility(View.VISIBLE);
            if (remarkPositionList.size() == 1) {
                lin_export.setVisibility(View.VISIBLE);
                lin_remark.setVisibility(View.VISIBLE);
            } else {
                lin_export.setVisibility(View.GONE);
                lin_remark.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the same rules as onItemClickLocal to the cloud adapter's data, so adapterCloud must
     * be non-null when it is called.
     */
    public void onItemClickCloud() {
        remarkPositionList.clear();
        boolean b = true;
        for (int i = 0; i < adapterCloud.getData().size(); i++) {
            if (adapterCloud.getData().get(i).isSelect()) {
                remarkPositionList.add(i);
            }
            if (!adapterCloud.getData().get(i).isSelect()) {
                b = false;
            }
        }
        if (b) {
            tv_right.setText("全不选");
        } else {
            tv_right.setText("全选");
        }

        if (remarkPositionList.size() == 0) {
            lin_bottom.setVisibility(View.GONE);
        } else {
            lin_bottom.setVisibility(View.VISIBLE);
            if (remarkPositionList.size() == 1) {
                lin_export.setVisibility(View.VISIBLE);
                lin_remark.setVisibility(View.VISIBLE);
            } else {
                lin_export.setVisibility(View.GONE);
                lin_remark.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses the backup file at path into the static CallBackupActivity.sendList, then starts
     * ExportActivity with MENU_ID, BEAN_TYPE and TYPE 1. The records are placed in that static
     * field rather than in the intent, and it is filled before startActivity.
     */
    private void jumpExport(String path) {
        CallBackupActivity.sendList.clear();
        Intent intent = new Intent(this, ExportActivity.class);
        intent.putExtra("MENU_ID", menuId);
        intent.putExtra("BEAN_TYPE", "通话记录");
        CallBackupActivity.sendList = FileUtils.readExcelForCall(path);
        intent.putExtra("TYPE", 1);
        startActivity(intent);
    }
}
