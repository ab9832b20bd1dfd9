/*
 * Lists contact backup files in two tabs, local files found by FileUtils under the
 * "contact_local_" prefix and a paged server list, and lets the user select, delete, annotate,
 * export or restore them. A label in the title bar moves the active tab through browse, select-all
 * and select-none states, and the selection helpers rebuild the list of selected indices that the
 * delete, remark and export buttons read. A restore starts in select, which reads the backup from
 * a local file or from a cached or downloaded cloud file. recoveryContact then rereads the device
 * contacts and merges them in one of three modes. Result and detail screens use request code 1000,
 * and their return reloads the active tab; static selection and paging flags are cleared in
 * finish.
 */
package com.pro.backups.activity.contact;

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
import com.pro.backups.adapter.ContactRecordCloudAdapter;
import com.pro.backups.adapter.ContactRecordLocalAdapter;
import com.pro.backups.bean.ContactBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.db.DbManagerForFile;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.ContactUtils;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.CustomLoadMoreView;
import com.pro.backups.view.NoteDialog;
import com.pro.backups.view.RecoveryDialog;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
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

/**
 * Handles clicks on its own views and also serves as the NoteDialog callback (sure) and the
 * RecoveryDialog callback (select), so each dialog result arrives while currTab still decides
 * which list it applies to.
 */
public class ContactRecordActivity extends BaseActivity implements View.OnClickListener,
        NoteDialog.ClickListener, RecoveryDialog.ItemSelect {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_num;
    private Button btn_local;
    private Button btn_cloud;
    private TextView tv_left;
    private TextView tv_right;
    private LinearLayout lin_bottom;
    private LinearLayout lin_del;
    private LinearLayout lin_remark;
    private LinearLayout lin_export;
    private RecyclerView rv_local;
    private RecyclerView rv_cloud;
    /**
     * Backs the local adapter directly and is refilled with clear and addAll rather than
     * reassigned, so the adapter keeps seeing the same object after a delete or reload.
     */
    private List<LocalFileBean> localList = new ArrayList<>();
    private LinearLayout lin_no_data;
    private ContactRecordLocalAdapter adapterLocal;
    private ContactRecordCloudAdapter adapterCloud;
    /**
     * Comes from the MENU_ID extra, with 1 as the default. It is sent as settingId when listing
     * and uploading, and passed on to the detail and export screens.
     */
    private int menuId = 1;
    /**
     * Next page to request; it advances only after a non-empty page arrives and is set back to 1
     * when the cloud list is rebuilt in onActivityResult.
     */
    private int currPageNum = 1;//当前页码
    /**
     * Selection mode for each tab. Being static, these outlive the instance, which is why finish
     * resets them so the next screen opens in browse mode.
     */
    public static boolean isSelectForLocal = false;
    public static boolean isSelectForCloud = false;
    public int currTab = 1;//1=本地 2=云端
    /**
     * Indices of the selected rows in the active tab, rebuilt by onItemClickLocal or
     * onItemClickCloud. Remark and export read only element 0, and their buttons are shown only
     * when exactly one row is selected.
     */
    private List<Integer> remarkPositionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_record);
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
        // The right label is the three-state selection switch handled in onClick, so it is made
        // visible on this screen.
        tv_right.setVisibility(View.VISIBLE);
        lin_bottom = findViewById(R.id.lin_bottom);
        lin_del = findViewById(R.id.lin_del);
        lin_export = findViewById(R.id.lin_export);
        lin_remark = findViewById(R.id.lin_remark);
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
        // Shows the size of the shared contact list at the moment the screen opens.
        tv_num.setText(String.valueOf(Configs.contactBeanList.size()));
        // Only the local list is built at start; the cloud list is built on the first switch to
        // the cloud tab.
        initLocalRecycleView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.btn_local://本地备份
                // Switching tabs leaves each tab's own selection flag as it was, and updateTopText
                // then restores the label and bottom bar for the tab now shown.
                currTab = 1;
                btn_local.setBackgroundResource(R.drawable.view_pager_bg_blue);
                btn_local.setTextColor(getResources().getColor(R.color.white));
                btn_cloud.setBackgroundResource(R.drawable.view_pager_bg_white);
                btn_cloud.setTextColor(getResources().getColor(R.color.blue));
                // lin_no_data is shown on the local tab and hidden on the cloud tab until a short
                // page ends the cloud list.
                lin_no_data.setVisibility(View.VISIBLE);
                rv_local.setVisibility(View.VISIBLE);
                rv_cloud.setVisibility(View.GONE);
                updateTopText();
                break;
            case R.id.btn_cloud://云端同步
                currTab = 2;
                btn_cloud.setBackgroundResource(R.drawable.view_pager_bg_blue);
                btn_cloud.setTextColor(getResources().getColor(R.color.white));
                btn_local.setBackgroundResource(R.drawable.view_pager_bg_white);
                btn_local.setTextColor(getResources().getColor(R.color.blue));
                lin_no_data.setVisibility(View.GONE);
                rv_local.setVisibility(View.GONE);
                rv_cloud.setVisibility(View.VISIBLE);
                // The cloud adapter is built, and page 1 requested, only when none exists, which
                // happens on the first visit or after a row tap cleared it before opening the
                // detail screen.
                if (adapterCloud == null) {
                    initCloudRecycleView();
                }
                updateTopText();
                break;
            case R.id.tv_right:
                // The label text is the state: 备份管理 enters selection mode, 全选 selects every row,
                // 全不选 clears every row. After select-all or select-none the helper call recomputes
                // the label from the real selection.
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
                        onItemClickLocal();
                    } else if (currTab == 2) {
                        // Cloud rows live in the adapter's own data list, so their selection flags
                        // are changed there.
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
            case R.id.lin_del:
                if (currTab == 1) {
                    // The row is dropped only when both its file and its database record are
                    // deleted, and i-- keeps the loop from skipping the row that shifts into index
                    // i. Example: rows A, B, C with A and B selected; A goes at i=0, i becomes -1
                    // then 0, so B is checked next at index 0. A row whose file or record cannot
                    // be deleted stays, with its selection cleared below.
                    for (int i = 0; i < localList.size(); i++) {
                        if (localList.get(i).isSelect()) {
                            File file = new File(localList.get(i).getPath());
                            if (file.delete()) {
                                Log.e("herb", "删除文件成功");
                                //通知数据库删除数据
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
                    // Leaves selection mode and clears every flag so updateTopText hides the
                    // bottom bar and resets the label.
                    isSelectForLocal = false;
                    for (int i = 0; i < localList.size(); i++) {
                        localList.get(i).setSelect(false);
                    }
                    adapterLocal.notifyDataSetChanged();
                    updateTopText();
                } else if (currTab == 2) {
                    //云端删除
                    String ids = "";
                    // Joins the ids of selected rows with commas, and the trailing comma is then
                    // dropped: ids 5 and 9 give "5,9," and then "5,9". Nothing is sent when no row
                    // is selected.
                    for (int i = 0; i < adapterCloud.getData().size(); i++) {
                        if (adapterCloud.getData().get(i).isSelect()) {
                            ids += adapterCloud.getData().get(i).getId()
                                    + ",";
                        }
                    }
                    if (!ids.equals("")) {
                        delUserFile(ids.substring(0, ids.length() - 1));
                    }
                }
                break;
            case R.id.lin_remark:
                // Passes the index of the single selected row; the dialog hands it back to sure
                // together with the entered note.
                new NoteDialog(this, this, R.style.DialogStyle, remarkPositionList.get(0)).show();
                break;
            case R.id.lin_export:
                // A local file is exported straight from its path; a cloud file is first taken
                // from the cache or downloaded.
                if (currTab == 1) {
                    jumpExport(localList.get(remarkPositionList.get(0)).getPath());
                } else if (currTab == 2) {
                    downloadFileForCloudExport(adapterCloud.getData().get(remarkPositionList.get(0)));
                }
                break;
        }
    }


    /**
     * Binds the local backup files, those whose names carry the contact_local_ prefix, to a new
     * local adapter; onActivityResult later refills the same list in place.
     */
    private void initLocalRecycleView() {
        localList.clear();
        localList.addAll(FileUtils.getLocalFileList(this, "contact_local_"));
        adapterLocal = new ContactRecordLocalAdapter(this, localList);
        rv_local.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_local.setAdapter(adapterLocal);
    }

    //初始化云端列表
    private void initCloudRecycleView() {
        // Starts empty; rows arrive page by page through getUserFile and addData.
        adapterCloud = new ContactRecordCloudAdapter(this, R.layout.item_contact_record, new ArrayList<GetUserFileBean.DataBean.RowsBean>());
        rv_cloud.setLayoutManager(new LinearLayoutManager(this));
        adapterCloud.setLoadMoreView(new CustomLoadMoreView());
        // In selection mode a tap toggles that row and refreshes the label and bottom bar;
        // otherwise a row holding at least one contact opens its detail screen, and a row with
        // none only shows a toast.
        adapterCloud.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (isSelectForCloud) {
                    if (adapterCloud != null) {
                        adapterCloud.getData().get(position).setSelect(!adapterCloud.getData().get(position).isSelect());
                        adapterCloud.notifyDataSetChanged();
                        onItemClickCloud();
                    }
                } else if (adapterCloud != null && adapterCloud.getData().get(position)
                        .getDataNum() > 0) {
                    //取消编辑，进入详情
                    Intent intent = new Intent(ContactRecordActivity.this, ContactRecordDetailsActivity.class);
                    intent.putExtra("TYPE", 2);
                    intent.putExtra("MENU_ID", menuId);
                    intent.putExtra("BEAN", (Serializable) adapterCloud.getData().get(position));
                    // With the field null, the next tap on the cloud tab builds a fresh adapter;
                    // onActivityResult for request 1000 also rebuilds it from page 1.
                    adapterCloud = null;
                    startActivityForResult(intent, 1000);
                } else {
                    showToast("无联系人");
                }
            }
        });
        adapterCloud.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_record:
                        // Records which row to restore; select reads it once the RecoveryDialog
                        // returns the chosen mode.
                        recoveryPosition = position;
                        new RecoveryDialog(ContactRecordActivity.this, ContactRecordActivity.this,
                                R.style.DialogStyle, 2).show();
                        break;
                }
            }
        });
        //上拉加载
        adapterCloud.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // isLast blocks further requests once a page shorter than ten rows has arrived.
                if (!isLast) {
                    Log.e("herb", "上拉加载更多开始>");
                    getUserFile();
                }
            }
        }, rv_cloud);
        rv_cloud.setAdapter(adapterCloud);
        // Requests the first page at once; later pages come from load-more.
        getUserFile();
    }

    //获取云端备份列表文件
    private void getUserFile() {
        // Requests page currPageNum with ten rows per page for this menuId. A full page leaves
        // load-more open and fewer rows end paging. Example: with 23 files, pages 1 and 2 return
        // 10 rows each and page 3 returns 3, which sets isLast and shows the end view.
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", String.valueOf(currPageNum));
        map.put("pageSize", "10");
        map.put("settingId", String.valueOf(menuId));
        RetrofitHelper.getInstance().getServer().getUserFile(JSONUtils.generateRequestBody(map))
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        WaitingView.getInstance().closeWaitingView();
                        // A null body, or one without code, only closes the waiting view and
                        // leaves the load-more state as it was.
                        if (response.body() != null && response.body().has("code")) {
                            if (response.body().get("code").getAsInt() == 200) {
                                // Gson maps the whole JSON body onto GetUserFileBean; new rows are
                                // appended after those already shown.
                                GetUserFileBean bean = new Gson().fromJson(response.body(), GetUserFileBean.class);
                                if (bean != null && bean.getData() != null
                                        && bean.getData().getRows() != null
                                        && bean.getData().getRows().size() > 0) {
                                    // currPageNum moves on only when rows came back, so a page
                                    // that returned nothing is requested again on the next
                                    // load-more.
                                    totalCloudFileLength = bean.getData().getTotal();
                                    currPageNum++;
                                    //返回数据
                                    adapterCloud.addData(bean.getData().getRows());
                                    Log.e("herb", "本次请求数量>" + bean.getData().getRows().size());
                                    if (bean.getData().getRows().size() < 10) {
                                        adapterCloud.loadMoreEnd(true);
                                        //全部加载完毕
                                        lin_no_data.setVisibility(View.VISIBLE);
                                        isLast = true;
                                    } else {
                                        adapterCloud.loadMoreComplete();
                                    }
                                } else {
                                    // An empty page finishes the load without marking the list as
                                    // ended.
                                    adapterCloud.loadMoreComplete();
                                }
                            } else {
                                // A non-200 code marks the load as failed and shows the server's
                                // msg text.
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

    //更新顶部tv状态
    private void updateTopText() {
        // In selection mode the label and bottom bar are derived from the active tab's current
        // selection; otherwise the label returns to 备份管理 and the bar is hidden.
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

    //备注弹窗确认回调
    @Override
    public void sure(int position, String note) {
        // Applies the note to the row at position in the active tab. Locally the database is
        // updated by file name first, and the row changes only if that succeeds; on the cloud tab
        // the change goes to the server through changeNote.
        if (currTab == 1) {
            //本地备注
            Log.e("herb", "本地备注>" + position + ">内容>" + note);
            if (DbManagerForFile.getInstance(this).updateNote(localList.get(position).getName()
                    , note)) {
                showToast("备注成功");
                localList.get(position).setNote(note);
                adapterLocal.notifyDataSetChanged();
            } else {
                showToast("备注失败");
            }
        } else if (currTab == 2) {
            //云端备注
            Log.e("herb", "本地备注>" + position + ">内容>" + note);
            changeNote(position, note);
        }

    }

    //修改备注
    private void changeNote(int position, String note) {
        // Sends the row's id and the new remark. The remark shown in the list changes only after a
        // 200 code, so a failed request leaves the old text in place.
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(adapterCloud.getData().get(position).getId()));
        map.put("remark", note);
        RetrofitHelper.getInstance().getServer().updateUserFile(JSONUtils.generateRequestBody(map))
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        WaitingView.getInstance().closeWaitingView();
                        if (response.body() != null && response.body().has("code")) {
                            if (response.body().get("code").getAsInt() == 200) {
                                showToast("备注成功");
                                adapterCloud.getData().get(position).setRemark(note);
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

    //删除云端文件
    private void delUserFile(String ids) {
        // Deletes the comma-joined ids on the server; matching rows leave the adapter data only
        // after a 200 code.
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("ids", ids);
        RetrofitHelper.getInstance().getServer().delUserFile(JSONUtils.generateRequestBody(map))
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        WaitingView.getInstance().closeWaitingView();
                        if (response.body() != null && response.body().has("code")) {
                            if (response.body().get("code").getAsInt() == 200) {
                                Log.e("herb", "删除云端文件成功");
                                //删除本地列表选中的item
                                String[] arr = ids.split(",");
                                for (int i = 0; i < arr.length; i++) {
                                    for (int j = 0; j < adapterCloud.getData().size(); j++) {
                                        if (Integer.parseInt(arr[i]) == adapterCloud.getData().get(j).getId()) {
                                            Log.e("herb", "删除云端列表>" + adapterCloud.getData().get(j));
                                            adapterCloud.getData().remove(adapterCloud.getData().get(j));
                                            break;
                                        }
                                    }
                                }
                                // Leaves cloud selection mode once the deleted rows are gone.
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
        // The static flags are reset here because they outlive the activity; without this the next
        // screen could open with paging already ended or in selection mode.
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
        // Request code 1000 covers the detail screen and every result screen, and the result code
        // is ignored. The local list is reread from disk in place, while the cloud list gets a new
        // adapter starting from page 1.
        if (requestCode == 1000) {
            if (currTab == 1) {
                localList.clear();
                localList.addAll(FileUtils.getLocalFileList(this, "contact_local_"));
                adapterLocal.notifyDataSetChanged();
            } else {
                currPageNum = 1;
                isLast = false;
                initCloudRecycleView();
            }
        }
    }

    /**
     * Rebuilds remarkPositionList from the local selection and sets the label to 全不选 when every
     * row is selected, else 全选. With no selection the bar is hidden, and remark and export appear
     * only for exactly one. Example: rows 0 to 3 with 1 and 3 selected give [1, 3], the label 全选,
     * and a bar without remark or export. With an empty list the flag stays true, so the label
     * reads 全不选.
     */
    public void onItemClickLocal() {
        //获取选中数量并控制底部菜单显示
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
     * Follows the same rules as onItemClickLocal over the cloud adapter's data, so adapterCloud
     * must be set when it runs.
     */
    public void onItemClickCloud() {
        //获取选中数量并控制底部菜单显示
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
     * Contacts read from the backup being restored. select and the download paths replace the
     * object, and in mode 3 the merge renames and appends entries before the list is written to
     * the upload file.
     */
    private List<ContactBean> recoveryBeanList = new ArrayList<>();
    /**
     * Set when a page shorter than ten rows arrives; it stays set until finish or onActivityResult
     * clears it.
     */
    public static boolean isLast = false;//true 最后一页
    /**
     * Holds the server total from the last non-empty page; finish sets it back to 0.
     */
    public static int totalCloudFileLength = 0;//总共有多少个数据
    /**
     * Stays -1 until a restore is requested for a row.
     */
    public int recoveryPosition = -1;

    /**
     * RecoveryDialog calls this with the chosen mode: 1 keeps device contacts, 2 lets the backup's
     * names win, and 3 merges both ways and uploads. A local backup is read as vCard when its path
     * ends in .vcf and as Excel otherwise, while a cloud backup goes through downloadFile. The
     * waiting view opened here is closed inside recoveryContact.
     */
    @Override
    public void select(int type) {
        WaitingView.getInstance().showWaitingView(this);
        recoveryBeanList.clear();
        if (currTab == 1) {
            String path = localList.get(recoveryPosition).getPath();
            recoveryBeanList = path.endsWith(".vcf") ? FileUtils.readVcardForContact(path) : FileUtils.readExcelForContact(path);
            recoveryContact(type);
        } else if (currTab == 2) {
            downloadFile(adapterCloud.getData().get(recoveryPosition), type);
        }
    }

    //下载文件
    private void downloadFile(GetUserFileBean.DataBean.RowsBean rowsBean, int type) {
        // The cloud backup is looked up in the cache directory by its file name and downloaded
        // only when absent. Either way it is read as Excel and passed to recoveryContact with the
        // same mode.
        String filePathCache = FileUtils.getCacheFilePath()
                + rowsBean.getFileName();
        //优先从缓存读取备份文件
        File cacheFile = new File(FileUtils.getCacheFilePath(), rowsBean.getFileName());
        if (cacheFile.exists()) {
            Log.e("herb", "本地已经缓存，路径>" + filePathCache);
            recoveryBeanList = FileUtils.readExcelForContact(filePathCache);
            recoveryContact(type);
        } else {
            Log.e("herb", "本地没有缓存，去下载文件，路径>" + rowsBean.getFileUrl());
            DownloadManager downloadManager = DownloadManager.getInstance();
            // The listener is set before start so that the completion callback can read the
            // downloaded file and carry on with the restore.
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    Log.e("herb", "progress = " + progress);
                }

                @Override
                public void progressCompleted(String filePath) {
                    Log.e("herb", "下载完成" + filePath);
                    recoveryBeanList = FileUtils.readExcelForContact(filePath);
                    recoveryContact(type);
                }
            });
            downloadManager.start(rowsBean.getFileUrl(), rowsBean.getFileName());
        }
    }

    /**
     * Counters for the result screen. num_del is set by refreshContactList and cleared after each
     * result screen is launched, while numAdd and num_update are zeroed when a merge starts.
     */
    private int numAdd = 0;//总共添加了多少个
    private int num_update = 0;//总共更新了多少个
    private int num_del = 0;//去重删除了多少个

    //根据选中的类型去恢复联系人
    private void recoveryContact(int type) {
        //重新获取本地通讯录列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Contacts are reread from the device on a worker thread, then the merge starts on
                // the UI thread. Configs.contactBeanList is replaced by the fresh list. Any other
                // holder of the old list object sees it emptied by clear().
                Configs.contactBeanList.clear();
                Configs.contactBeanList = ContactUtils.getAllContacts(ContactRecordActivity.this);
                // The merge starts on the UI thread. Modes 1 and 3 compare there and then use a
                // worker thread to write the device or the file; mode 2 does all of its work on a
                // worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sets Configs.alreadyLoadContact now that the shared list holds freshly
                        // read device contacts.
                        Configs.alreadyLoadContact = true;
                        numAdd = 0;
                        num_update = 0;
                        num_del = 0;
                        Log.e("herb", "查找到本地通讯录数据条数>" + Configs.contactBeanList.size());
                        Log.e("herb", "查找到云端通讯录数据条数>" + recoveryBeanList.size());
                        // Mode 1 matches on name and phone together, so a backup contact is added
                        // only when no device contact has both the same name and the same phone. A
                        // backup entry with a null name or phone therefore matches nothing and is
                        // added. Example: the device holds Ann/123 and the backup holds Ann/123
                        // and Ann/456, so only Ann/456 is added. Added entries join the shared
                        // list, so a repeat of Ann/456 later in the backup matches it and is not
                        // added twice.
                        if (type == 1) {
                            //保留本地
                            List<ContactBean> addList = new ArrayList<>();
                            for (int i = 0; i < recoveryBeanList.size(); i++) {
                                boolean isExist = false;
                                for (int j = 0; j < Configs.contactBeanList.size(); j++) {
                                    if (recoveryBeanList.get(i).getName() != null
                                            && recoveryBeanList.get(i).getName()
                                            .equals(Configs.contactBeanList.get(j).getName())
                                            && recoveryBeanList.get(i).getPhone() != null &&
                                            recoveryBeanList.get(i).getPhone().equals
                                                    (Configs.contactBeanList.get(j).getPhone())) {
                                        //原来已经存在
                                        isExist = true;
                                        break;
                                    }
                                }
                                if (!isExist) {
                                    Configs.contactBeanList.add(recoveryBeanList.get(i));
                                    addList.add(recoveryBeanList.get(i));
                                }
                            }
                            //写入手机
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Writes only the new contacts to the device, then removes
                                    // duplicate name and phone pairs from the shared list and the
                                    // device; that step also sets num_del.
                                    ContactUtils.addContactsList(ContactRecordActivity.this, addList);
                                    Log.e("herb", "本地通讯录合并 后 数据条数>" + Configs.contactBeanList.size());
                                    //去重
                                    refreshContactList(Configs.contactBeanList);
                                    WaitingView.getInstance().closeWaitingView();
                                    Intent intent = new Intent(ContactRecordActivity.this, RecoverySuccessActivity.class);
                                    // NUM_UPDATE is -1 because this mode renames nothing.
                                    intent.putExtra("NUM_ADD", addList.size());
                                    intent.putExtra("NUM_UPDATE", -1);
                                    intent.putExtra("NUM_DEL", num_del);
                                    num_del = 0;
                                    startActivityForResult(intent, 1000);
                                }
                            }).start();
                        } else if (type == 2) {
                            // Mode 2 matches on phone. The same phone and name count as present,
                            // while the same phone with another name renames that device contact
                            // to the backup name and counts as an update. A backup contact with no
                            // phone match is added. Example: device Bob/123 and backup Robert/123
                            // rename Bob to Robert, for one update. A backup entry with a null
                            // phone, or with a phone match but a null name, is added.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                            //保留云端
                            List<ContactBean> addList = new ArrayList<>();
                            List<ContactBean> updateList = new ArrayList<>();
                            for (int i = 0; i < recoveryBeanList.size(); i++) {
                                boolean isExistName = false;
                                boolean isExistPhone = false;
                                for (int j = 0; j < Configs.contactBeanList.size(); j++) {
                                    if (recoveryBeanList.get(i).getPhone() != null
                                            && recoveryBeanList.get(i).getPhone()
                                            .equals(Configs.contactBeanList.get(j).getPhone())) {
                                        //原来已经存在的手机
                                        if (recoveryBeanList.get(i).getName() != null
                                                && recoveryBeanList.get(i).getName()
                                                .equals(Configs.contactBeanList.get(j).getName())) {
                                            isExistName = true;
                                        }
                                        //手机存在但是名字不一样，则需要进行更新
                                        if (recoveryBeanList.get(i).getName() != null
                                                && !recoveryBeanList.get(i).getName()
                                                .equals(Configs.contactBeanList.get(j).getName())) {
                                            isExistPhone = true;
                                            updateList.add(recoveryBeanList.get(i));
                                            ContactUtils.updateContacts(ContactRecordActivity.this,
                                                    Configs.contactBeanList.get(j),
                                                    recoveryBeanList.get(i).getName());
                                            // The in-memory entry is renamed too, so later backup
                                            // entries with this phone compare against the new
                                            // name.
                                            Configs.contactBeanList.get(j).setName(recoveryBeanList.get(i).getName());
                                        }
                                    }
                                }
                                if (!isExistName && !isExistPhone) {
                                    //新增
                                    Log.e("herb", "本机通讯录新增>" + recoveryBeanList.get(i).toString());
                                    Configs.contactBeanList.add(recoveryBeanList.get(i));
                                    addList.add(recoveryBeanList.get(i));
                                }
                            }
                            // As in type 1, writing, de-duplication and the result screen run on
                            // the worker thread.
                            ContactUtils.addContactsList(ContactRecordActivity.this, addList);
                            refreshContactList(Configs.contactBeanList);
                            WaitingView.getInstance().closeWaitingView();
                            Intent intent = new Intent(ContactRecordActivity.this, RecoverySuccessActivity.class);
                            intent.putExtra("NUM_ADD", addList.size());
                            intent.putExtra("NUM_UPDATE", updateList.size());
                            intent.putExtra("NUM_DEL", num_del);
                            num_del = 0;
                            startActivityForResult(intent, 1000);
                                }
                            }).start();
                        } else if (type == 3) {
                            //双向备份
                            List<ContactBean> addList = new ArrayList<>();
                            List<ContactBean> updateList = new ArrayList<>();
                            // Mode 3 runs the other way and matches each device contact by phone
                            // against the backup. The same phone and name count as present, the
                            // same phone with another name renames the backup entry to the device
                            // name, and a device contact with no phone match is appended to the
                            // backup. Device contacts are not written and refreshContactList is
                            // not called, so num_del stays 0. Example: device Cat/789, absent from
                            // the backup, is appended and counted as one add.
                            for (int i = 0; i < Configs.contactBeanList.size(); i++) {
                                boolean isExistName = false;
                                boolean isExistPhone = false;
                                for (int j = 0; j < recoveryBeanList.size(); j++) {
                                    if (Configs.contactBeanList.get(i) != null && Configs.contactBeanList.get(i).getPhone() != null
                                            && recoveryBeanList.get(j) != null &&
                                            Configs.contactBeanList.get(i).getPhone()
                                                    .equals(recoveryBeanList.get(j).getPhone())) {
                                        //原来已经存在的手机
                                        if (Configs.contactBeanList.get(i) != null && Configs.contactBeanList.get(i).getName() != null
                                                && recoveryBeanList.get(j) != null &&
                                                Configs.contactBeanList.get(i).getName()
                                                        .equals(recoveryBeanList.get(j).getName())) {
                                            //名字也存在
                                            isExistName = true;
                                        }
                                        //手机存在但是名字不一样，则需要进行更新
                                        if (Configs.contactBeanList.get(i) != null && Configs.contactBeanList.get(i).getName() != null
                                                && recoveryBeanList.get(j) != null && !
                                                Configs.contactBeanList.get(i).getName()
                                                        .equals(recoveryBeanList.get(j).getName())) {
                                            isExistPhone = true;
                                            updateList.add(Configs.contactBeanList.get(i));
                                            Log.e("herb", "更新号码为 " + recoveryBeanList.get(j).getPhone()
                                                    + " 的联系人> " + recoveryBeanList.get(j).getName()
                                                    + " >为 " + Configs.contactBeanList.get(i).getName());
                                            recoveryBeanList.get(j).setName(Configs.contactBeanList
                                                    .get(i).getName());
                                        }
                                    }
                                }
                                if (!isExistName && !isExistPhone) {
                                    Log.e("herb", "本地通讯录新增>" + Configs.contactBeanList.get(i).toString());
                                    // Appended entries join the inner scan for the device contacts
                                    // that follow, so a later device entry with the same phone and
                                    // name matches it instead of being appended again.
                                    recoveryBeanList.add(Configs.contactBeanList.get(i));
                                    addList.add(Configs.contactBeanList.get(i));
                                }
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Builds the upload file from the merged backup list on a
                                    // worker thread. The first returned element is the file path,
                                    // and an empty one leads to the failure toast instead of an
                                    // upload.
                                    String[] str = FileUtils.generateExcelForContact(ContactRecordActivity.this, null
                                            , recoveryBeanList, 2, "");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            WaitingView.getInstance().closeWaitingView();
                                            if (str[0].equals("")) {
                                                showToast("生成excel失败");
                                            } else {
                                                upload(str[0], addList.size(), updateList.size());
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                });
            }
        }).start();
    }

    //将联系人去重 并返回去重后的数据
    private List<ContactBean> refreshContactList(List<ContactBean> contactBeans) {
        // Duplicates are found by comparing every pair for the same non-null name and phone. An
        // entry is marked when any later entry matches it, so the last copy in each group stays.
        // Example: three copies at 0, 1 and 2 mark 0 and 1, keep 2, and set num_del to 2. Marked
        // entries are removed from the given list in place and deleted from the device; callers
        // ignore the return value and use the list itself.
        Log.e("herb", "去重前的列表长度>" + contactBeans.size());
        List<ContactBean> contactBeanList = new ArrayList<>();
        //两两比较
        for (int i = 0; i < contactBeans.size(); i++) {
            for (int j = i + 1; j < contactBeans.size(); j++) {
                if (contactBeans.get(i).getPhone() != null
                        && contactBeans.get(j).getPhone() != null
                        && contactBeans.get(i).getPhone()
                        .equals(contactBeans.get(j).getPhone())
                        && contactBeans.get(i).getName() != null
                        && contactBeans.get(j).getName() != null
                        && contactBeans.get(i).getName()
                        .equals(contactBeans.get(j).getName())) {
                    //重复数据
                    contactBeanList.add(contactBeans.get(i));
                    break;
                }
            }
        }
        Log.e("herb", "找到重复的数据条数>" + contactBeanList.size());
        num_del = contactBeanList.size();
        //将重复的数据从原始数据删除
        for (int i = 0; i < contactBeanList.size(); i++) {
            // List.remove(Object) drops the first element equal to the marked one, and the same
            // entry is then deleted from the device contacts.
            contactBeans.remove(contactBeanList.get(i));
            //并且将通讯录中的删除
            ContactUtils.delContacts(this, contactBeanList.get(i));
        }
        Log.e("herb", "去重后的列表长度>" + contactBeans.size());
        return contactBeans;
    }

    //将新的联系人excel上传
    private void upload(String filePath, int num_add, int num_update) {
        // 将文件和要访问的参数打包成请求实体对象
        Log.e("herb", "开始上传文件>");
        // Sends the merged file as multipart form data with the channel, settingId, the merged
        // contact count as dataNum, the URL-encoded file name and the local path.
        MultipartBody requestBody = null;
        File file = new File(filePath);
        final RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        try {
            requestBody = new MultipartBody.Builder()
                    .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                    .addFormDataPart("settingId", String.valueOf(menuId))
                    .addFormDataPart("dataNum", String.valueOf(recoveryBeanList.size()))
                    .addFormDataPart("file", URLEncoder.encode(file.getName(), "UTF-8"), fileBody)
                    .addFormDataPart("path", filePath)
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The add and update counts reach the callback through the method parameters, so the
        // result screen can show them after the upload finishes.
        RetrofitHelper.getInstance().getServer().upload(requestBody)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // The "data" value is read but not kept. A reply without a readable
                            // body or data value shows a failure toast and stops here.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            jsonObject.getInt("data");
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("备份失败");
                            return;
                        }
                        Log.e("herb", "上传文件成功>" + response.body());
                        // num_del is whatever refreshContactList last set; the mode 3 path leaves
                        // it at the 0 set when the merge started.
                        Intent intent = new Intent(ContactRecordActivity.this, RecoverySuccessActivity.class);
                        intent.putExtra("NUM_ADD", num_add);
                        intent.putExtra("NUM_UPDATE", num_update);
                        intent.putExtra("NUM_DEL", num_del);
                        num_del = 0;
                        startActivityForResult(intent, 1000);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("herb", "上传文件失败>");
                        showToast("备份失败");
                    }

                });
    }

    //从云端下载 并跳转到导出页面
    private void downloadFileForCloudExport(GetUserFileBean.DataBean.RowsBean rowsBean) {
        // Uses the same cache lookup as downloadFile, but the file then goes to the export screen
        // instead of to a restore.
        String filePathCache = FileUtils.getCacheFilePath()
                + rowsBean.getFileName();
        //优先从缓存读取备份文件
        File cacheFile = new File(FileUtils.getCacheFilePath(), rowsBean.getFileName());
        if (cacheFile.exists()) {
            Log.e("herb", "本地已经缓存，路径>" + filePathCache);
            jumpExport(filePathCache);
        } else {
            Log.e("herb", "本地没有缓存，去下载文件，路径>" + rowsBean.getFileUrl());
            DownloadManager downloadManager = DownloadManager.getInstance();
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    Log.e("herb", "progress = " + progress);
                }

                @Override
                public void progressCompleted(String filePath) {
                    Log.e("herb", "下载完成" + filePath);
                    jumpExport(filePath);
                }
            });
            downloadManager.start(rowsBean.getFileUrl(), rowsBean.getFileName());
        }
    }

    //跳转到导出界面
    private void jumpExport(String filePath) {
        // Reads the whole file into the LIST extra, as vCard for a .vcf path and as Excel
        // otherwise. TYPE is 1 for a path ending in xls and 2 for one ending in vcf; any other
        // ending, such as .xlsx, sends no TYPE extra.
        Intent intent = new Intent(this, ExportActivity.class);
        intent.putExtra("MENU_ID", menuId);
        intent.putExtra("BEAN_TYPE", "通讯录");
        intent.putExtra("LIST", (Serializable) (filePath.endsWith(".vcf") ? FileUtils.readVcardForContact(filePath) : FileUtils.readExcelForContact(filePath)));
        if (filePath.endsWith("xls")) {
            intent.putExtra("TYPE", 1);
        } else if (filePath.endsWith("vcf")) {
            intent.putExtra("TYPE", 2);
        }
        startActivity(intent);
    }
}
