/*
 * Shows SMS backup records in two tabs: local backup files whose names start with "sms_local_",
 * and cloud files fetched from the server in pages of 10. currTab decides which list the shared
 * buttons act on. The static flags isSelectForLocal and isSelectForCloud put a tab into selection
 * mode, and onItemClickLocal/onItemClickCloud rebuild remarkPositionList, which the delete, remark
 * and export actions then read. Restoring a cloud file gets the spreadsheet from the cache or by
 * download, then reads it into recoveryBeanList; recoverySms writes only the messages the device
 * does not already hold. Export loads a file's rows into SmsBackupActivity.sendList before
 * ExportActivity opens, and finish clears the shared static state.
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
import com.pro.backups.adapter.SmsRecordCloudAdapter;
import com.pro.backups.adapter.SmsRecordLocalAdapter;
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
 * Implements NoteDialog.ClickListener so the remark dialog opened from lin_remark reports the
 * entered text back through sure().
 */
public class SmsRecordActivity extends BaseActivity implements View.OnClickListener, NoteDialog.ClickListener {

    /**
     * Filled with the cloud row's path just before each restore starts.
     */
    public RecoveryBean recoveryBean;

    private ImageView iv_back;
    private TextView tv_title, tv_num;
    private RecyclerView rv_local, rv_cloud;
    private List<LocalFileBean> localList = new ArrayList<>();
    private SmsRecordLocalAdapter adapterLocal;
    private SmsRecordCloudAdapter adapterCloud;
    private LinearLayout lin_remark, lin_bottom, lin_no_data;
    private Button btn_local, btn_cloud;
    /**
     * Taken from the MENU_ID extra (default 1); sent to the server as settingId and passed to the
     * adapters and to every screen this activity opens.
     */
    private int menuId = 1;
    /**
     * Static, so it outlives this instance; holds the total reported by the last non-empty cloud
     * page and is reset to 0 in finish.
     */
    public static int totalCloudFileLength;//云端文件总数
    /**
     * The next page to request; it advances only after a non-empty page and goes back to 1 when
     * the cloud list is rebuilt in onActivityResult.
     */
    private int currPageNum = 1;//页码
    public int currTab = 1;//当前tab，1本地，2云端
    /**
     * Static selection-mode flags; both are cleared after a delete on their tab and again in
     * finish.
     */
    public static boolean isSelectForLocal = false;//列表是否处于编辑状态
    public static boolean isSelectForCloud = false;//列表是否处于编辑状态
    /**
     * Indices of the selected rows in the active tab, rebuilt on each selection change; remark and
     * export read only element 0, and their buttons show only when exactly one row is selected.
     */
    private List<Integer> remarkPositionList = new ArrayList<>();
    private TextView tv_left, tv_right;
    private LinearLayout lin_del, lin_export;
    /**
     * Once true, load-more requests are ignored; cleared in finish and before the cloud list is
     * rebuilt.
     */
    public static boolean isLast = false;//云端是否请求到最后了
    /**
     * Messages read from the backup spreadsheet that recoverySms compares against the device's
     * messages.
     */
    public List<SmsBean> recoveryBeanList = new ArrayList<>();
    private int numAdd = 0;//新增条数
    private int num_update = 0;//更新条数
    private int num_del = 0;//删除条数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_record);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_num = findViewById(R.id.tv_num);
        rv_local = findViewById(R.id.rv_local);
        rv_cloud = findViewById(R.id.rv_cloud);
        lin_no_data = findViewById(R.id.lin_no_data);
        lin_remark = findViewById(R.id.lin_remark);
        lin_bottom = findViewById(R.id.lin_bottom);
        btn_local = findViewById(R.id.btn_local);
        btn_cloud = findViewById(R.id.btn_cloud);
        tv_left = findViewById(R.id.tv_left);
        tv_right = findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        lin_del = findViewById(R.id.lin_del);
        lin_export = findViewById(R.id.lin_export);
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
        // Shows how many device messages Configs.smsBeanList held when the screen opened; it is
        // not refreshed after a restore.
        tv_num.setText(String.valueOf(Configs.smsBeanList.size()));
        // Only the local list is built at start; the cloud adapter and its first request wait
        // until the cloud tab is first chosen.
        initLocalRecycleView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_local:
                currTab = 1;
                btn_local.setBackgroundResource(R.drawable.view_pager_bg_blue);
                btn_local.setTextColor(getResources().getColor(R.color.white));
                btn_cloud.setBackgroundResource(R.drawable.view_pager_bg_white);
                btn_cloud.setTextColor(getResources().getColor(R.color.blue));
                // The local tab shows lin_no_data; the cloud tab hides it until getUserFile
                // reaches the end of the cloud list.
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
                // Building the adapter here also fires the request for page 1, so the server is
                // not contacted until the user opens this tab.
                if (adapterCloud == null) {
                    initCloudRecycleView();
                }
                updateTopText();
                break;
            // tv_right works as a three-state button keyed on its own label: "备份管理" enters
            // selection mode, "全选" selects every row and "全不选" clears them.
            // onItemClickLocal/onItemClickCloud then reset the label from the real selection, so
            // with three rows all selected it reads "全不选".
            case R.id.tv_right:
                if (tv_right.getText().toString().equals("备份管理")) {
                    tv_right.setText("全选");
                    if (currTab == 1) {
                        isSelectForLocal = true;
                        adapterLocal.notifyDataSetChanged();
                    } else if (currTab == 2) {
                        isSelectForCloud = true;
                        adapterCloud.notifyDataSetChanged();
                    }
                } else if (tv_right.getText().toString().equals("全选")) {
                    tv_right.setText("全不选");
                    if (currTab == 1) {
                        for (int i = 0; i < localList.size(); i++) {
                            localList.get(i).setSelect(true);
                        }
                        adapterLocal.notifyDataSetChanged();
                        // Rebuilds remarkPositionList and the bottom bar so they match the new
                        // selection.
                        onItemClickLocal();
                    } else if (currTab == 2) {
                        for (int i = 0; i < adapterCloud.getData().size(); i++) {
                            adapterCloud.getData().get(i).setSelect(true);
                        }
                        adapterCloud.notifyDataSetChanged();
                        onItemClickCloud();
                    }
                } else if (tv_right.getText().toString().equals("全不选")) {
                    tv_right.setText("全选");
                    if (currTab == 1) {
                        for (int i = 0; i < localList.size(); i++) {
                            localList.get(i).setSelect(false);
                        }
                        adapterLocal.notifyDataSetChanged();
                        onItemClickLocal();
                    } else if (currTab == 2) {
                        for (int i = 0; i < adapterCloud.getData().size(); i++) {
                            adapterCloud.getData().get(i).setSelect(false);
                        }
                        adapterCloud.notifyDataSetChanged();
                        onItemClickCloud();
                    }
                }

                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.lin_del:
                if (currTab == 1) {
                    // remove(i--) keeps the row that shifts into index i from being skipped. For
                    // [A, B] with both selected, A is removed at i=0, i drops to -1, the loop
                    // raises it back to 0, and B is checked there.
                    for (int i = 0; i < localList.size(); i++) {
                        if (localList.get(i).isSelect()) {
                            // A row leaves the list only when both the file and its database
                            // record are deleted; if the file delete fails, the row stays.
                            if (new File(localList.get(i).getPath()).delete()) {
                                Log.e("backup_log", "删除文件成功");
                                if (DbManagerForFile.getInstance(this).delFile(localList.get(i).getName())) {
                                    localList.remove(i--);
                                    Log.e("backup_log", "删除数据库成功");
                                }
                            } else {
                                Log.e("backup_log", "删除文件失败");
                            }
                        }
                    }
                    // Leaves selection mode and clears the flag on the remaining rows, so
                    // updateTopText resets the label to "备份管理" and hides the bottom bar.
                    isSelectForLocal = false;
                    for (int i = 0; i < localList.size(); i++) {
                        localList.get(i).setSelect(false);
                    }
                    adapterLocal.notifyDataSetChanged();
                    updateTopText();
                } else if (currTab == 2) {
                    // Builds a comma-separated id list, for example ids 5 and 9 give "5,9," and
                    // then "5,9" once the trailing comma is cut; no request is sent when nothing
                    // is selected.
                    String ids = "";
                    for (int i = 0; i < adapterCloud.getData().size(); i++) {
                        if (adapterCloud.getData().get(i).isSelect()) {
                            ids += adapterCloud.getData().get(i).getId() + ",";
                        }
                    }
                    if (!ids.equals("")) {
                        delUserFile(ids.substring(0, ids.length() - 1));
                    }
                }
                break;
            case R.id.lin_remark:
                // Remarks the first selected position, which is the only one, because lin_remark
                // is visible only for a single selection.
                NoteDialog dialog = new NoteDialog(this, this, R.style.DialogStyle, remarkPositionList.get(0));
                dialog.show();
                break;
            case R.id.lin_export:
                //导出
                if (currTab == 1) {
                    // Exports the single selected row: a local file is read straight from its
                    // path, while a cloud row may need downloading first.
                    jumpExport(localList.get(remarkPositionList.get(0)).getPath());
                } else if (currTab == 2) {
                    downloadFileForCloudExport(adapterCloud.getData().get(remarkPositionList.get(0)));
                }
                break;
        }
    }

    /**
     * 初始化本地列表
     */
    private void initLocalRecycleView() {
        // The adapter is given localList itself, so later changes to localList followed by
        // notifyDataSetChanged redraw the list without a new adapter.
        localList.clear();
        localList.addAll(FileUtils.getLocalFileList(this, "sms_local_"));
        adapterLocal = new SmsRecordLocalAdapter(this, localList, menuId);
        rv_local.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_local.setAdapter(adapterLocal);
    }

    /**
     * 初始化云端列表
     */
    private void initCloudRecycleView() {
        // Starts empty; rows arrive through addData in getUserFile. onActivityResult also calls
        // this to rebuild the list from page 1.
        adapterCloud = new SmsRecordCloudAdapter(this, R.layout.item_sms_record, new ArrayList<>());
        rv_cloud.setLayoutManager(new LinearLayoutManager(this));
        adapterCloud.setLoadMoreView(new CustomLoadMoreView());
        adapterCloud.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In selection mode a tap toggles the row; otherwise rows with a data count above
                // zero open the details screen with TYPE 2. Its result, under request code 1000,
                // triggers a reload in onActivityResult.
                if (isSelectForCloud) {
                    adapterCloud.getData().get(position).setSelect(!adapterCloud.getData().get(position).isSelect());
                    adapterCloud.notifyDataSetChanged();
                    onItemClickCloud();
                } else {
                    if (adapterCloud != null && adapterCloud.getData().get(position).getDataNum() > 0) {
                        Intent intent = new Intent(SmsRecordActivity.this, SmsRecordDetailsActivity.class);
                        intent.putExtra("TYPE", 2);
                        intent.putExtra("MENU_ID", menuId);
                        intent.putExtra("BEAN", adapterCloud.getData().get(position));
                        adapterCloud = null;
                        startActivityForResult(intent, 1000);
                    } else {
                        showToast("无短信");
                    }
                }

            }
        });
        adapterCloud.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // When another app is the default SMS app, the user is sent to the system
                // change-default screen and no restore starts, so they must tap again after
                // switching. A null default package lets the restore go ahead.
                if (view.getId() == R.id.tv_recovery) {
                    // 写入短信需要本应用为默认短信应用
                    if (Build.VERSION.SDK_INT >= 19) {
                        String defaultApplication = Telephony.Sms.getDefaultSmsPackage(SmsRecordActivity.this);
                        String packageName = getPackageName();
                        Log.e("backup_log", "当前默认短信的包名 " + defaultApplication);
                        Log.e("backup_log", "获取到的包名 " + packageName);
                        if (defaultApplication != null && !defaultApplication.equals(packageName)) {
                            Log.e("backup_log", "跳转到设置默认应用");
                            WaitingView.getInstance().closeWaitingView();
                            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                            startActivity(intent);
                        } else {
                            downloadFile(adapterCloud.getData().get(position), position);
                        }
                    } else {
                        downloadFile(adapterCloud.getData().get(position), position);
                    }
                }
            }
        });
        // Asks for the next page unless the end has already been seen; rv_cloud is passed so the
        // adapter can watch its scrolling.
        adapterCloud.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (!isLast) {
                    Log.e("backup_log", "上拉加载更多开始>");
                    getUserFile();
                }
            }
        }, rv_cloud);

        rv_cloud.setAdapter(adapterCloud);
        // First request, for page 1 when currPageNum is still 1.
        getUserFile();

    }

    /**
     * 获取用户短信云端列表
     */
    private void getUserFile() {
        // Requests page currPageNum with 10 rows for settingId menuId. The waiting view closes in
        // every callback branch before anything else runs.
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", String.valueOf(currPageNum));
        map.put("pageSize", "10");
        map.put("settingId", String.valueOf(menuId));
        RetrofitHelper.getInstance().getServer().getUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // A reply with no body or no "code" only closes the waiting view, leaving the
                // load-more state unchanged.
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        GetUserFileBean getUserFileBean = new Gson().fromJson(response.body(), GetUserFileBean.class);
                        // An empty or missing page ends loading without advancing currPageNum.
                        if (getUserFileBean == null || getUserFileBean.getData() == null || getUserFileBean.getData().getRows() == null || getUserFileBean.getData().getRows().size() <= 0) {
                            adapterCloud.loadMoreEnd(true);
                            lin_no_data.setVisibility(View.VISIBLE);
                            isLast = true;
                            return;
                        }
                        // The page number rises only after rows arrive, so the next load-more asks
                        // for the following page.
                        totalCloudFileLength = getUserFileBean.getData().getTotal();
                        currPageNum++;
                        adapterCloud.addData(getUserFileBean.getData().getRows());
                        Log.e("backup_log", "本次请求数量>" + getUserFileBean.getData().getRows().size());
                        // A short page marks the end: 23 files come as 10, 10 and 3, and the third
                        // page's 3 rows stop loading. With exactly 20 files, the third request
                        // comes back empty and the empty-page branch stops it instead.
                        if (getUserFileBean.getData().getRows().size() < 10) {
                            adapterCloud.loadMoreEnd(true);
                            lin_no_data.setVisibility(View.VISIBLE);
                            isLast = true;
                        } else {
                            adapterCloud.loadMoreComplete();
                        }
                    } else {
                        // A server error code keeps currPageNum, so a retry asks for the same page
                        // again; the server's "msg" is shown.
                        adapterCloud.loadMoreFail();
                        showToast(response.body().get("msg").getAsString());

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
     * 刷新界面文字
     */
    private void updateTopText() {
        // Restores the header and bottom bar for the active tab. In selection mode they are
        // recomputed from the selection; otherwise the label goes back to "备份管理" and the bar is
        // hidden. Tab switches call this so each tab follows its own flag.
        if (currTab == 1) {
            if (isSelectForLocal) {
                onItemClickLocal();
            } else {
                tv_right.setText("备份管理");
                lin_bottom.setVisibility(View.GONE);
            }
        } else if (currTab == 2) {
            if (isSelectForCloud) {
                onItemClickCloud();
            } else {
                tv_right.setText("备份管理");
                lin_bottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 备注回调
     */
    @Override
    public void sure(int position, String content) {
        // position is the index given to NoteDialog from remarkPositionList. For a local file the
        // database note is written first, and the in-memory row changes only if that succeeds.
        if (currTab == 1) {
            Log.e("backup_log", "本地备注>" + position + ">内容>" + content);
            if (DbManagerForFile.getInstance(this).updateNote(localList.get(position).getName(), content)) {
                showToast("备注成功");
                localList.get(position).setNote(content);
                adapterLocal.notifyDataSetChanged();
            } else {
                showToast("备注失败");
            }
        } else if (currTab == 2) {
            Log.e("backup_log", "本地备注>" + position + ">内容>" + content);
            changeNote(position, content);
        }
    }

    /**
     * 修改备注
     */
    private void changeNote(int position, String content) {
        // Sends the row's id and the new remark; the row's remark changes on screen only after
        // code 200.
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(adapterCloud.getData().get(position).getId()));
        map.put("remark", content);
        RetrofitHelper.getInstance().getServer().updateUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        showToast("备注成功");
                        adapterCloud.getData().get(position).setRemark(content);
                        adapterCloud.notifyDataSetChanged();
                    } else {
                        showToast(response.body().get("msg").getAsString());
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
     * 删除用户文件
     */
    private void delUserFile(String ids) {
        // Sends the comma-joined ids in one request; the rows stay on screen until the server
        // answers with code 200.
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("ids", ids);
        RetrofitHelper.getInstance().getServer().delUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        Log.e("backup_log", "删除云端文件成功");
                        // Removes the first row matching each id, then breaks to the next id. The
                        // ids came from getId values, so each parses back to an int.
                        String[] idArr = ids.split(",");
                        for (int i = 0; i < idArr.length; i++) {
                            for (int j = 0; j < adapterCloud.getData().size(); j++) {
                                if (Integer.parseInt(idArr[i]) == adapterCloud.getData().get(j).getId()) {
                                    Log.e("backup_log", "删除云端列表>" + adapterCloud.getData().get(j));
                                    adapterCloud.getData().remove(adapterCloud.getData().get(j));
                                    break;
                                }
                            }
                        }
                        // Same reset as a local delete: leave selection mode, clear all flags and
                        // restore the header.
                        isSelectForCloud = false;
                        for (int i = 0; i < adapterCloud.getData().size(); i++) {
                            adapterCloud.getData().get(i).setSelect(false);
                        }
                        adapterCloud.notifyDataSetChanged();
                        updateTopText();

                    } else {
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

    @Override
    public void finish() {
        // Resets the shared state, so the next visit starts on the local tab, outside selection
        // mode, with cloud loading allowed again.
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
        Log.e("backup_log", "requestCode>" + requestCode);
        // Request code 1000 is used both for the details screen and for the restore-success
        // screen. The local tab rescans its files; the cloud tab resets paging and rebuilds its
        // adapter, which fetches page 1 again.
        if (requestCode == 1000) {
            if (currTab == 1) {
                localList.clear();
                localList.addAll(FileUtils.getLocalFileList(this, "sms_local_"));
                adapterLocal.notifyDataSetChanged();
            } else {
                currPageNum = 1;
                isLast = false;
                initCloudRecycleView();
            }
        }
    }

    /**
     * 恢复短信，只写入本机没有的短信
     */
    public void recoverySms() {
        // Works in three stages: a background thread reloads every device message into
        // Configs.smsBeanList, the UI thread finds which backup rows are missing, and a second
        // background thread writes only those rows.
        WaitingView.getInstance().showWaitingView(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Configs.smsBeanList = SmsUtils.getAllSms(SmsRecordActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the shared message list as loaded, so other screens can use
                        // Configs.smsBeanList without reading the device again.
                        Configs.alreadyLoadSms = true;
                        Log.e("backup_log", "查找到本地数据条数>" + Configs.smsBeanList.size());
                        Log.e("backup_log", "查找到本地文件数据条数>" + recoveryBeanList.size());

                        List<SmsBean> addList = new ArrayList<>();
                        for (int i = 0; i < recoveryBeanList.size(); i++) {
                            boolean isSame = false;
                            for (int j = 0; j < Configs.smsBeanList.size(); j++) {
                                // A backup row matches a device message only when the date is
                                // nonzero and equal, the phone number is equal and the body is
                                // equal. A row with date 0 or a null number or body never matches
                                // and is always written; a row with date 1000, body "hi" and the
                                // same number as a device message is skipped.
                                if (recoveryBeanList.get(i).getDate() != 0
                                        && recoveryBeanList.get(i).getDate() == Configs.smsBeanList.get(j).getDate()
                                        && recoveryBeanList.get(i).getPhoneNumber() != null && recoveryBeanList.get(i).getPhoneNumber().equals(Configs.smsBeanList.get(j).getPhoneNumber())
                                        && recoveryBeanList.get(i).getSmsBody() != null && recoveryBeanList.get(i).getSmsBody().equals(Configs.smsBeanList.get(j).getSmsBody())
                                ) {
                                    isSame = true;
                                    break;
                                }
                            }
                            if (!isSame) {
                                // Adding to Configs.smsBeanList makes the in-memory list hold the
                                // merged content; addList is the only set passed to restoreSms.
                                Configs.smsBeanList.add(recoveryBeanList.get(i));
                                addList.add(recoveryBeanList.get(i));
                            }
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the success screen gets NUM_ADD as the number of
                                // written rows, with update and delete counts set to -1. A backup
                                // of 50 rows, 45 of them already on the device, gives NUM_ADD 5.
                                if (SmsUtils.restoreSms(SmsRecordActivity.this, addList)) {
                                    Log.e("backup_log", "合并后数据条数>" + Configs.smsBeanList.size());
                                    WaitingView.getInstance().closeWaitingView();
                                    Intent intent = new Intent(SmsRecordActivity.this, RecoverySuccessActivity.class);
                                    intent.putExtra("NUM_ADD", addList.size());
                                    intent.putExtra("NUM_UPDATE", -1);
                                    intent.putExtra("NUM_DEL", -1);
                                    startActivityForResult(intent, 1000);
                                } else {
                                    WaitingView.getInstance().closeWaitingView();
                                    showToast("恢复失败");
                                }
                            }
                        }).start();

                    }
                });
            }
        }).start();
    }

    /**
     * 本地列表点击
     */
    public void onItemClickLocal() {
        // isAllSelect stays true only if every row is selected. An empty list therefore gets the
        // label "全不选" while the bottom bar stays hidden.
        remarkPositionList.clear();
        boolean isAllSelect = true;
        for (int i = 0; i < localList.size(); i++) {
            if (localList.get(i).isSelect()) {
                remarkPositionList.add(i);
            }
            if (!localList.get(i).isSelect()) {
                isAllSelect = false;
            }
        }
        if (isAllSelect) {
            tv_right.setText("全不选");
        } else {
            tv_right.setText("全选");
        }

        // The bar appears once anything is selected; delete handles any count, while export and
        // remark show only for exactly one row because they act on remarkPositionList.get(0).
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
     * 云端列表点击
     */
    public void onItemClickCloud() {
        // Same rules as onItemClickLocal, applied to the cloud adapter's rows.
        remarkPositionList.clear();
        boolean isAllSelect = true;
        for (int i = 0; i < adapterCloud.getData().size(); i++) {
            if (adapterCloud.getData().get(i).isSelect()) {
                remarkPositionList.add(i);
            }
            if (!adapterCloud.getData().get(i).isSelect()) {
                isAllSelect = false;
            }
        }
        if (isAllSelect) {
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
     * 下载云端文件到本地，用作恢复
     */
    private void downloadFile(GetUserFileBean.DataBean.RowsBean rowsBean, int position) {
        // The cache path is the cache directory string joined with the file name. If the file is
        // cached it is parsed at once; otherwise DownloadManager fetches it and progressCompleted
        // runs the same parse-and-restore steps on the downloaded path.
        String filePath = FileUtils.getCacheFilePath() + rowsBean.getFileName();
        File file = new File(FileUtils.getCacheFilePath(), rowsBean.getFileName());
        if (file.exists()) {
            Log.e("backup_log", "本地已经缓存，路径>" + filePath);
            recoveryBeanList.clear();
            // readExcelForSms returns a list that replaces recoveryBeanList.
            recoveryBeanList = FileUtils.readExcelForSms(filePath);
            recoveryBean = new RecoveryBean();
            // Reads the path from the adapter row at position, which is the same row as rowsBean
            // when the list has not changed since the tap.
            recoveryBean.setPath(adapterCloud.getData().get(position).getPath());
            recoverySms();
        } else {
            Log.e("backup_log", "本地没有缓存，去下载文件，路径>" + rowsBean.getFileUrl());
            DownloadManager downloadManager = DownloadManager.getInstance();
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    Log.e("backup_log", "progress = " + progress);
                }

                @Override
                public void progressCompleted(String fileFullPath) {
                    Log.e("backup_log", "下载完成" + fileFullPath);
                    recoveryBeanList.clear();
                    recoveryBeanList = FileUtils.readExcelForSms(fileFullPath);
                    recoveryBean = new RecoveryBean();
                    recoveryBean.setPath(adapterCloud.getData().get(position).getPath());
                    recoverySms();
                }
            });
            downloadManager.start(rowsBean.getFileUrl(), rowsBean.getFileName());
        }
    }

    /**
     * 下载云端文件到本地，用作导出
     */
    private void downloadFileForCloudExport(GetUserFileBean.DataBean.RowsBean rowsBean) {
        // Uses the same cache check as downloadFile, but hands the file path to jumpExport instead
        // of restoring.
        String filePath = FileUtils.getCacheFilePath() + rowsBean.getFileName();
        File file = new File(FileUtils.getCacheFilePath(), rowsBean.getFileName());
        if (file.exists()) {
            Log.e("backup_log", "本地已经缓存，路径>" + filePath);
            jumpExport(filePath);
        } else {
            Log.e("backup_log", "本地没有缓存，去下载文件，路径>" + rowsBean.getFileUrl());
            DownloadManager downloadManager = DownloadManager.getInstance();
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    Log.e("backup_log", "progress = " + progress);
                }

                @Override
                public void progressCompleted(String fileFullPath) {
                    Log.e("backup_log", "下载完成" + fileFullPath);
                    jumpExport(fileFullPath);
                }
            });
            downloadManager.start(rowsBean.getFileUrl(), rowsBean.getFileName());
        }
    }

    /**
     * 跳转到导出界面
     */
    private void jumpExport(String filePath) {
        // The static sendList is cleared, then replaced by the rows read from filePath before
        // ExportActivity starts, so the export screen sees only this file's messages.
        SmsBackupActivity.sendList.clear();
        Intent intent = new Intent(SmsRecordActivity.this, ExportActivity.class);
        intent.putExtra("MENU_ID", menuId);
        intent.putExtra("BEAN_TYPE", "短信");
        SmsBackupActivity.sendList = FileUtils.readExcelForSms(filePath);
        intent.putExtra("TYPE", 1);
        startActivity(intent);
    }
}
