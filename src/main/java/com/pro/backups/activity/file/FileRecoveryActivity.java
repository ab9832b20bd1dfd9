/*
 * Shows the cloud file list passed in through the intent, grouped by creation day, and lets the
 * user switch between the last month and all files, search by name, select files, and delete,
 * rename or restore them. cloudFileList is the source. showType copies the visible subset into
 * currFileBeanList and groups it into listMap, which the list adapter displays, while getListNum
 * counts the type tiles from cloudFileList. Delete and rename post to the server and, on code 200,
 * update the lists in place. Restore downloads the selected files one after another and opens the
 * success screen after the last one. Selection is the select flag on each shared file object, so
 * all three lists see it.
 */
package com.pro.backups.activity.file;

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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.adapter.FileRecoveryFirstAdapter;
import com.pro.backups.adapter.FileTopAdapter;
import com.pro.backups.bean.FileTypeBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.RecoveryBean;
import com.pro.backups.db.DbManagerForRecovery;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.DateUtils;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.NotRecoveryDialog;
import com.pro.backups.view.RenameDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener for every button and the rename dialog's callback through
 * sure.
 */
public class FileRecoveryActivity extends BaseActivity implements View.OnClickListener, RenameDialog.ClickListener {

    /**
     * Static, so the list outlives this instance and is shared with anything else that reads the
     * field. Every other list here holds references to its file objects, not copies.
     */
    public static List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>();
    private RecyclerView rv_type;//顶部类型
    private RecyclerView rv;
    /**
     * Maps a day key to that day's files. The LinkedHashMap keeps groups in the order their first
     * file appears in currFileBeanList.
     */
    private Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap = new LinkedHashMap<>();
    public FileRecoveryFirstAdapter firstAdapter;//一级列表适配器
    private TextView tv_right;//全选
    private Button btn_lately;//最近一个月
    private Button btn_all;//全部
    private LinearLayout lin_del;//删除
    private LinearLayout lin_rename;//重命名
    private LinearLayout lin_recovery;//恢复
    /**
     * Taken from the MENU_ID extra and passed on to the tile adapter, to each download record and
     * to the success screen.
     */
    private int menuId = 1;//当前分类ID
    private EditText et;
    /**
     * The subset of cloudFileList allowed by the current time range and search text, rebuilt on
     * every showType call.
     */
    private List<GetUserFileBean.DataBean.RowsBean> currFileBeanList = new ArrayList<>();//当前的文件列表
    /**
     * Search calls showType with type 0 and never change this, so a search runs within whichever
     * range was last chosen.
     */
    private int currType = 1;//1,最近一个月；2，全部
    /**
     * Kept in a field so the download listener can read the file being fetched. Only one download
     * runs at a time, so it always matches the current one.
     */
    private GetUserFileBean.DataBean.RowsBean downBean;//下载的实体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_recovery);
        rv_type = findViewById(R.id.rv_type);
        rv = findViewById(R.id.rv);
        tv_right = findViewById(R.id.tv_right);
        btn_lately = findViewById(R.id.btn_lately);
        btn_all = findViewById(R.id.btn_all);
        lin_del = findViewById(R.id.lin_del);
        lin_rename = findViewById(R.id.lin_rename);
        lin_recovery = findViewById(R.id.lin_recovery);
        et = findViewById(R.id.et);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("云端文档");
        tv_right.setText("全选");
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_right.setOnClickListener(this);
        btn_lately.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_rename.setOnClickListener(this);
        lin_recovery.setOnClickListener(this);
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        // Empties the list the static field held before. The field is then pointed at the list
        // from the intent.
        cloudFileList.clear();
        cloudFileList = (List<GetUserFileBean.DataBean.RowsBean>) getIntent().getSerializableExtra("CLOUD_LIST");
        Log.e("FileRecovery", "云端文件长度 " + cloudFileList.size());
        // This first call must come before the text watcher and any click, because it creates
        // firstAdapter, which every later update uses.
        showType(1, true, false, "");
        getListNum();
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. An empty string matches every name, so clearing the box
                // shows the whole range again.
                showType(0, false, true, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds nine tiles in a fixed order: six file types, WeChat at index 6, QQ at 7 and "other"
     * at 8. Their counts come from the paths in cloudFileList.
     */
    private void getListNum(){
        List<FileTypeBean> list = new ArrayList<>();
        FileTypeBean xlsBean = new FileTypeBean(R.drawable.type_xls, "excel", 0);
        FileTypeBean docBean = new FileTypeBean(R.drawable.type_doc, "word", 0);
        FileTypeBean pptBean = new FileTypeBean(R.drawable.type_ppt, "ppt", 0);
        FileTypeBean zipBean = new FileTypeBean(R.drawable.type_zip, "zip", 0);
        FileTypeBean txtBean = new FileTypeBean(R.drawable.type_txt, "txt", 0);
        FileTypeBean pdfBean = new FileTypeBean(R.drawable.type_pdf, "pdf", 0);
        FileTypeBean wxBean = new FileTypeBean(R.drawable.type_wechat, "微信", 0);
        FileTypeBean qqBean = new FileTypeBean(R.drawable.type_qq, "QQ", 0);
        FileTypeBean unknowBean = new FileTypeBean(R.drawable.type_unknow, "其他", 0);
        list.add(xlsBean);
        list.add(docBean);
        list.add(pptBean);
        list.add(zipBean);
        list.add(txtBean);
        list.add(pdfBean);
        list.add(wxBean);
        list.add(qqBean);
        list.add(unknowBean);
        // Each path adds to at most one of the type tiles. A type that matches none of the checked
        // values is not counted anywhere.
        if (cloudFileList != null && cloudFileList.size() > 0) {
            for (int i = 0; i < cloudFileList.size(); i++) {
                if (FileUtils.getFileType(cloudFileList.get(i).getPath()).equals("xls")) {
                    list.get(0).setNum(list.get(0).getNum() + 1);
                } else if (FileUtils.getFileType(cloudFileList.get(i).getPath()).equals("doc")) {
                    list.get(1).setNum(list.get(1).getNum() + 1);
                } else if (FileUtils.getFileType(cloudFileList.get(i).getPath()).equals("ppt")) {
                    list.get(2).setNum(list.get(2).getNum() + 1);
                } else if (FileUtils.getFileType(cloudFileList.get(i).getPath()).equals("zip")) {
                    list.get(3).setNum(list.get(3).getNum() + 1);
                } else if (FileUtils.getFileType(cloudFileList.get(i).getPath()).equals("txt")) {
                    list.get(4).setNum(list.get(4).getNum() + 1);
                } else if (FileUtils.getFileType(cloudFileList.get(i).getPath()).equals("pdf")) {
                    list.get(5).setNum(list.get(5).getNum() + 1);
                } else if (FileUtils.getFileType(cloudFileList.get(i).getPath()).equals("unknow")) {
                    list.get(8).setNum(list.get(8).getNum() + 1);
                }
            }
            // A separate pass, so a file can count both under its type and under WeChat (1) or QQ
            // (2). For example, a pdf from WeChat raises both the pdf tile and the WeChat tile.
            for (int i = 0; i < cloudFileList.size(); i++) {
                int qqwxType = FileUtils.isWeChatOrQQFile(cloudFileList.get(i).getPath());
                if (qqwxType == 1) {
                    list.get(6).setNum(list.get(6).getNum() + 1);
                } else if (qqwxType == 2) {
                    list.get(7).setNum(list.get(7).getNum() + 1);
                }
            }
        }
        // Five columns, so the nine tiles fill one row of five and one of four.
        rv_type.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
        rv_type.setAdapter(new FileTopAdapter(this, list, false,menuId));
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // A single list used by both the delete and the restore cases. Each case fills it from
        // scratch with the files selected in listMap.
        List<GetUserFileBean.DataBean.RowsBean> delList = new ArrayList<>();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // The label text doubles as the toggle state: "全选" means nothing is fully selected
                // yet, so the next click selects all.
                if (tv_right.getText().toString().equals("全选")) {
                    tv_right.setText("取消全选");
                    initData(true);
                    // Rename works on one file, so it is hidden while everything is selected.
                    lin_rename.setVisibility(View.GONE);
                } else {
                    tv_right.setText("全选");
                    initData(false);
                    lin_rename.setVisibility(View.VISIBLE);
                }
                // initData changed the select flags and regrouped listMap, so the list is redrawn.
                firstAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_lately:
                btn_lately.setTextColor(getResources().getColor(R.color.white));
                btn_lately.setBackgroundResource(R.drawable.pic_bg_blue);
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);
                showType(1, false, false, "");
                break;
            case R.id.btn_all:
                btn_lately.setTextColor(getResources().getColor(R.color.blue));
                btn_lately.setBackgroundResource(R.drawable.pic_bg_white);
                btn_all.setTextColor(getResources().getColor(R.color.white));
                btn_all.setBackgroundResource(R.drawable.pic_bg_blue);
                showType(2, false, false, "");
                break;
            case R.id.lin_del:
                // Gathers every selected file across all day groups, in group order.
                for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : listMap.entrySet()) {
                    List<GetUserFileBean.DataBean.RowsBean> childList = entry.getValue();
                    for (int i = 0; i < childList.size(); i++) {
                        if (childList.get(i).isSelect()) {
                            delList.add(childList.get(i));
                        }
                    }
                }
                // An empty map gets the "no files to delete" message; a non-empty map with nothing
                // selected asks the user to select first.
                if (listMap != null && listMap.size() > 0) {
                    if (delList.size() == 0) {
                        NotRecoveryDialog notRecoveryDialog = new NotRecoveryDialog(this, R.style.DialogStyle, "请先选择需要删除的文件");
                        notRecoveryDialog.show();
                        return;
                    }
                    delUserFile(delList);
                } else {
                    NotRecoveryDialog notRecoveryDialog = new NotRecoveryDialog(this, R.style.DialogStyle, "当前没有可删除的文件");
                    notRecoveryDialog.show();
                    return;
                }
                break;
            case R.id.lin_recovery:
                for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : listMap.entrySet()) {
                    List<GetUserFileBean.DataBean.RowsBean> childList = entry.getValue();
                    for (int i = 0; i < childList.size(); i++) {
                        if (childList.get(i).isSelect()) {
                            delList.add(childList.get(i));
                        }
                    }
                }
                if (listMap != null && listMap.size() > 0) {
                    if (delList.size() == 0) {
                        NotRecoveryDialog notRecoveryDialog = new NotRecoveryDialog(this, R.style.DialogStyle, "请先选择恢复的文件");
                        notRecoveryDialog.show();
                        return;
                    }
                    // The waiting view stays up through every download and is closed by
                    // downloadFile after the last file.
                    WaitingView.getInstance().showWaitingView(this);
                    downloadFile(delList, 0);
                } else {
                    NotRecoveryDialog notRecoveryDialog = new NotRecoveryDialog(this, R.style.DialogStyle, "当前没有可恢复的文件");
                    notRecoveryDialog.show();
                    return;
                }
                break;
            case R.id.lin_rename:
                //查找已选中的
                GetUserFileBean.DataBean.RowsBean selectFileBeanRename = null;
                // The inner break only leaves the current group. With several selections, the
                // first selected file of the last group holding one wins, but updateTopText hides
                // this button once two or more are selected.
                for (List<GetUserFileBean.DataBean.RowsBean> childList : listMap.values()) {
                    for (int i = 0; i < childList.size(); i++) {
                        if (childList.get(i).isSelect()) {
                            selectFileBeanRename = childList.get(i);
                            break;
                        }
                    }
                }
                if (selectFileBeanRename == null) {
                    showToast("请先选择文件");
                    return;
                }
                // Only the id goes to the dialog; the new name comes back through sure.
                new RenameDialog(this, this, R.style.DialogStyle,selectFileBeanRename.getId()).show();
                break;
            default:
                break;
        }
    }

    /**
     * 设置数据
     */
    private void initData(boolean isAll) {
        // Regroups currFileBeanList by day, exactly as showType does, and sets every file's flag
        // to isAll along the way.
        listMap.clear();
        for (int i = 0; i < currFileBeanList.size(); i++) {
            // The part of createTime before the first space. A value shaped "day time" gives the
            // key "day", so files created on the same day share a group.
            String key = currFileBeanList.get(i).getCreateTime().split(" ")[0];
            List<GetUserFileBean.DataBean.RowsBean> childList = listMap.get(key);
            if (childList == null) {
                childList = new ArrayList<>();
            }
            currFileBeanList.get(i).setSelect(isAll);
            childList.add(currFileBeanList.get(i));
            listMap.put(key, childList);
        }
    }

    /**
     * 主要是更新按钮
     */
    public void updateTopText() {
        // Recomputes the label and rename visibility from the select flags. isAll stays true only
        // if no file in any group is unselected.
        boolean isAll = true;
        int isSelectNum = 0;
        for (List<GetUserFileBean.DataBean.RowsBean> childList : listMap.values()) {
            for (int i = 0; i < childList.size(); i++) {
                if (!childList.get(i).isSelect()) {
                    isAll = false;
                    // Once an unselected file has been seen and more than one is selected, neither
                    // result can change, so the rest of this group is skipped. For example, with
                    // three selected and then one unselected, the group's loop stops there.
                    if (isSelectNum > 1) {
                        break;
                    }
                } else {
                    isSelectNum++;
                }
            }
        }
        // Two or more selections hide rename; zero or one show it.
        if (isSelectNum > 1) {
            lin_rename.setVisibility(View.GONE);
        } else {
            lin_rename.setVisibility(View.VISIBLE);
        }
        if (isAll) {
            tv_right.setText("取消全选");
        } else {
            tv_right.setText("全选");
        }
        firstAdapter.notifyDataSetChanged();
    }

    /**
     * 显示类型
     * 最近一个月，全部
     */
    private void showType(int type, boolean isFirst, boolean isFilter, String str) {
        // Filter calls keep currType, so type is used only for the range buttons and the first
        // load.
        if (!isFilter) {
            currType = type;
        }
        // Every file is unselected below, so the label goes back to "select all".
        tv_right.setText("全选");
        listMap.clear();
        currFileBeanList.clear();
        for (int i = 0; i < cloudFileList.size(); i++) {
            // Clears selection on every cloud file, including those that end up hidden, so no
            // hidden file stays selected.
            cloudFileList.get(i).setSelect(false);
            if (currType == 1) {
                //最近一个月
                String dateType = DateUtils.getTimeType(cloudFileList.get(i).getCreateTime());
                // DateUtils decides the range from createTime; only files it labels as the last
                // month are kept.
                if (dateType.equals("最近一个月")) {
                    if (isFilter) {
                        // Plain substring match on the file name, case-sensitive.
                        if (cloudFileList.get(i).getFileName().contains(str)) {
                            currFileBeanList.add(cloudFileList.get(i));
                        }
                    } else {
                        currFileBeanList.add(cloudFileList.get(i));
                    }
                }
            } else if (currType == 2) {
                //全部
                if (isFilter) {
                    if (cloudFileList.get(i).getFileName().contains(str)) {
                        currFileBeanList.add(cloudFileList.get(i));
                    }
                } else {
                    currFileBeanList.add(cloudFileList.get(i));
                }
            }
        }
        // The same day-key grouping as initData, without touching the select flags.
        for (int i = 0; i < currFileBeanList.size(); i++) {
            String key = currFileBeanList.get(i).getCreateTime().split(" ")[0];
            List<GetUserFileBean.DataBean.RowsBean> childList = listMap.get(key);
            if (childList == null) {
                childList = new ArrayList<>();
            }
            childList.add(currFileBeanList.get(i));
            listMap.put(key, childList);
        }
        // Only the first load with isFirst true creates the layout manager and the adapter; every
        // later path hands the new map to the existing adapter.
        if (isFilter) {
            firstAdapter.updateValueList(listMap);
            firstAdapter.notifyDataSetChanged();
        } else {
            if (isFirst) {
                rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                firstAdapter = new FileRecoveryFirstAdapter(this, listMap);
                rv.setAdapter(firstAdapter);
            } else {
                firstAdapter.updateValueList(listMap);
                firstAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 删除云端文件
     */
    private void delUserFile(List<GetUserFileBean.DataBean.RowsBean> delList) {
        WaitingView.getInstance().showWaitingView(this);
        // Joins the ids with commas and no spaces, so ids 3, 7 and 9 become "3,7,9". An empty list
        // would give an empty string.
        String ids = "";
        for (int i = 0; i < delList.size(); i++) {
            if (i == 0) {
                ids = String.valueOf(delList.get(i).getId());
            } else {
                ids = ids + "," + delList.get(i).getId();
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("ids", ids);
        RetrofitHelper.getInstance().getServer().delUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // A missing body or a missing code field does nothing beyond closing the waiting
                // view.
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        Log.e("FileRecovery", "删除云端文件成功");
                        List<String> removeDateList = new ArrayList<>();
                        // Removes what is still selected in listMap when the reply arrives.
                        // Matching is by path, and only the first file with that path is removed
                        // from currFileBeanList and from cloudFileList.
                        for (Iterator<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> itr = listMap.entrySet().iterator(); itr.hasNext(); ) {
                            Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry = itr.next();
                            String date = entry.getKey();
                            List<GetUserFileBean.DataBean.RowsBean> innerList = entry.getValue();
                            for (int i = 0; i < innerList.size(); i++) {
                                if (innerList.get(i).isSelect()) {
                                    for (int j = 0; j < currFileBeanList.size(); j++) {
                                        if (innerList.get(i).getPath().equals(currFileBeanList.get(j).getPath())) {
                                            currFileBeanList.remove(j);
                                            break;
                                        }
                                    }
                                    for (int j = 0; j < cloudFileList.size(); j++) {
                                        if (innerList.get(i).getPath().equals(cloudFileList.get(j).getPath())) {
                                            cloudFileList.remove(j);
                                            break;
                                        }
                                    }
                                    // Decrementing i re-checks the slot the next file has just
                                    // moved into, so two selected files next to each other are
                                    // both removed.
                                    innerList.remove(i);
                                    i--;
                                }
                            }
                            // Day groups left empty are only noted here. Removing keys while
                            // iterating over entrySet would break the iteration.
                            if (innerList.size() == 0) {
                                removeDateList.add(date);
                                Log.e("FileRecovery", "删除这个日期>" + date);
                            }
                        }
                        // One iterator serves every noted key. removeDateList was filled in map
                        // order, so each key is found further along than the one before.
                        Iterator<String> iterator = listMap.keySet().iterator();
                        for (int i = 0; i < removeDateList.size(); i++) {
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (key.equals(removeDateList.get(i))) {
                                    Log.e("FileRecovery", "确认移除>" + key);
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                        firstAdapter.updateValueList(listMap);
                        firstAdapter.notifyDataSetChanged();
                        // cloudFileList shrank, so the tile counts are rebuilt.
                        getListNum();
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

    /**
     * Restores downloadList[pos] and then calls itself for pos + 1 from the completion callback,
     * so files download strictly one at a time. The caller must pass a non-empty list.
     */
    private void downloadFile(List<GetUserFileBean.DataBean.RowsBean> downloadList, int pos) {
        downBean = downloadList.get(pos);
        // The part of the path after the first underscore. With no underscore, indexOf gives -1
        // and the whole path is kept.
        String path = downBean.getPath().substring(downBean.getPath().indexOf("_") + 1);
        //判断数据库是否已经有这个文件了，如果有且本地路径存在，就改名为副本后重试，否则下载
        RecoveryBean recoveryBean = DbManagerForRecovery.getInstance(this).searchRecovery(DownloadManager.getSaveName(downBean.getFileName()));
        Log.e("FileRecovery", "文件路径>" + path);
        if (recoveryBean != null) {
            if (new File(recoveryBean.getPath()).exists()) {
                Log.e("FileRecovery", "本地有缓存，路径>" + downBean.getPath());
                String fileName = new File(path).getName();
                String preName = fileName.lastIndexOf(".") >= 0 ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
                Log.e("FileRecovery", "文件名 " + preName);
                String newFileName = "";
                // Builds the next copy name from the name without its extension. "a" becomes "a -
                // 副本", that becomes "a - 副本(2)", and "a - 副本(2)" becomes "a - 副本(3)" through the
                // number branch.
                if (preName.endsWith(" - 副本")) {
                    newFileName = preName + "(2)";
                } else if (preName.endsWith(")") && preName.lastIndexOf("(") >= 0) {
                    // Takes the text between the last "(" and the last ")". Anything that is not
                    // an integer falls back to appending " - 副本".
                    String sub = preName.substring(preName.lastIndexOf("(") + 1, preName.lastIndexOf(")"));
                    try {
                        int i = Integer.parseInt(sub);
                        Log.e("FileRecovery", "下标字符串 " + i);
                        newFileName = preName.replace("(" + i + ")", "(" + (i + 1) + ")");
                    } catch (NumberFormatException e) {
                        newFileName = preName + " - 副本";
                    }
                } else {
                    newFileName = preName + " - 副本";
                }
                Log.e("FileRecovery", "处理后文件名 " + newFileName);
                // Path and file name are both rewritten, because the next lookup uses the file
                // name and the local name is derived from the path. The file name is kept
                // URL-encoded as uploaded; the record and the saved file carry it decoded.
                downBean.setPath(downBean.getPath().replace(preName, newFileName));
                downBean.setFileName(downBean.getFileName().replace(URLEncoder.encode(preName), URLEncoder.encode(newFileName)));
                downloadList.set(pos, downBean);
                // Retries the same position with the new name, so the loop keeps renaming until no
                // earlier restore with an existing local file has that name.
                downloadFile(downloadList, pos);
                return;
            }
        }
        Log.e("FileRecovery", "一共 " + downloadList.size() + " ,当前第 " + pos + " 个");
        Log.e("FileRecovery", "本地没有缓存，去下载文件，路径>" + downBean.getPath());
        DownloadManager downloadManager = DownloadManager.getInstance();
        // DownloadManager is a singleton with one listener, so each file installs its own listener
        // before starting.
        downloadManager.setProgressListener(new DownloadManager.ProgressListener() {

            @Override
            public void progressChanged(int pro) {

            }

            @Override
            public void progressCompleted(String saveFilePath) {
                Log.e("FileRecovery", "下载完成" + saveFilePath);
                // Records the finished file under menuId, using the file name and size from the
                // bean.
                downloadManager.addRecoveryForFile(FileRecoveryActivity.this, menuId, downBean.getFileName(), downBean.getFileSize());
                //更新UI
                if (pos == downloadList.size() - 1) {
                    WaitingView.getInstance().closeWaitingView();
                    Intent intent = new Intent(FileRecoveryActivity.this, RecoverySuccessActivity.class);
                    intent.putExtra("MENU_ID", menuId);
                    // NUM_ADD counts every file in the batch, including those renamed to copies.
                    intent.putExtra("NUM_ADD", downloadList.size());
                    // The -1 values for update and delete apply only to a restore.
                    intent.putExtra("NUM_UPDATE", -1);
                    intent.putExtra("NUM_DEL", -1);
                    startActivityForResult(intent, 1000);
                } else {
                    downloadFile(downloadList, pos + 1);
                }
            }

        });
        // Downloads from the file's URL and saves under the bean's file name, which may have been
        // rewritten above.
        downloadManager.start(downBean.getFileUrl(), downBean.getFileName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the success screen closes this one. Request code 1001 rebuilds the list
        // and the tiles from cloudFileList, which the type screen may have changed.
        if (requestCode == 1000) {
            finish();
        } else if (requestCode == 1001) {
            showType(currType, false, false, "");
            getListNum();
        }
    }

    //重命名点击事件
    @Override
    public void sure(int id,String name) {
        // Called by the rename dialog with the id it was opened for and the name the user entered.
        updateFileName(id,name);
    }
    //更改云端文件名
    private void updateFileName(int id, String name) {
        // The server gets the id and the new name as a JSON body built by JSONUtils.
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("id",String.valueOf(id));
        map.put("fileName", name);
        RetrofitHelper.getInstance().getServer().updateFileName(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        showToast("重命名成功");
                        // Changes the shared object, so the same entry in cloudFileList and in
                        // listMap shows the new name. Only the first file with a matching id is
                        // changed, and its selection is cleared.
                        for (int i = 0; i < currFileBeanList.size(); i++) {
                            if (currFileBeanList.get(i).getId()==id) {
                                currFileBeanList.get(i).setFileName(name);
                                currFileBeanList.get(i).setSelect(false);
                                break;
                            }
                        }
                        // The groups are unchanged, since the day key comes from createTime, not
                        // the name, so a redraw is enough.
                        firstAdapter.notifyDataSetChanged();
                    } else {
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
