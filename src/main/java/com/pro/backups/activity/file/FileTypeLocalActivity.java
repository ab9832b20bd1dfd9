/*
 * Shows the device's locally indexed files of one category (Office type, archive, text, PDF,
 * other, or chat-app folder, picked by the TYPE_NAME extra) grouped by date, and lets the user
 * filter, search, select, delete or back them up. showType rebuilds the visible list from the
 * shared Configs.fileBeanList and regroups it into listMap, which the adapter displays. initData
 * regroups the same list while forcing every item's selection flag. Backup runs uploadBefore as a
 * server pre-check, then upload sends the selected files one per request in list order. A code-500
 * reply opens the VIP screen, and a 1002 result restarts the whole upload chain from the first
 * file.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.VipCenterActivity;
import com.pro.backups.adapter.FileTypeLocalFirstAdapter;
import com.pro.backups.bean.FileBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.UploadFileResultBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.RefreshMediaUtils;
import com.pro.backups.utils.WaitingView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen handles its own clicks, and every visible list change goes through showType or
 * initData followed by an adapter refresh.
 */
public class FileTypeLocalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built only by the first showType call from onCreate; every later refresh reuses it through
     * updateValueList, so no showType or onClick path may run before onCreate's first call.
     */
    public FileTypeLocalFirstAdapter firstAdapter;
    private RecyclerView rv;
    private TextView tv_right;
    /**
     * Maps a date key to that day's files in insertion order, which follows currFileBeanList
     * order; the key is the text of getDate before its first space, so "day time" becomes "day".
     */
    private Map<String, List<FileBean>> listMap = new LinkedHashMap<>();
    private Button btn_all, btn_backup_no, btn_backup_yes;
    /**
     * Sent as settingId in both the pre-check and each upload, and passed on to the backup-result
     * screen.
     */
    private int menuId = 1;
    private LinearLayout lin_del, lin_backup;
    private List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>();
    /**
     * Holds the same FileBean objects as Configs.fileBeanList, so selecting an item here sets the
     * flag on the shared bean too.
     */
    private List<FileBean> currFileBeanList = new ArrayList<>();
    private int currType = 1;//1 全部  2未备份 3已经备份
    private EditText et;
    private String typeName = "excel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_type_local);
        rv = findViewById(R.id.rv);
        tv_right = findViewById(R.id.tv_right);
        btn_all = findViewById(R.id.btn_all);
        btn_backup_no = findViewById(R.id.btn_backup_no);
        btn_backup_yes = findViewById(R.id.btn_backup_yes);
        lin_del = findViewById(R.id.lin_del);
        lin_backup = findViewById(R.id.lin_backup);
        et = findViewById(R.id.et);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_right.setText("全选");
        tv_right.setVisibility(View.GONE);
        tv_right.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        btn_backup_no.setOnClickListener(this);
        btn_backup_yes.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_backup.setOnClickListener(this);
        // Falls back to 1 when the launching intent carries no MENU_ID.
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        typeName = getIntent().getStringExtra("TYPE_NAME");
        cloudFileList = (List<GetUserFileBean.DataBean.RowsBean>) getIntent().getSerializableExtra("CLOUD_LIST");
        ((TextView) findViewById(R.id.tv_title)).setText(typeName + "文件");
        // This first call must come before the TextWatcher is attached, because search refreshes
        // assume firstAdapter already exists.
        showType(1, true, false, "");
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; passing isSousuo keeps currType, so the search stays
                // inside the current all, unbacked or backed-up tab, and an empty string matches
                // every name because contains("") is true.
                showType(0, false, true, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab button fills itself blue and resets the other two to white before reloading
        // with type 3, 2 or 1.
        switch (v.getId()) {
            case R.id.btn_backup_yes:
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_no.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.white));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_blue);
                showType(3, false, false, "");
                break;
            case R.id.btn_backup_no:
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_no.setTextColor(getResources().getColor(R.color.white));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_blue);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_white);
                showType(2, false, false, "");
                break;
            case R.id.btn_all:
                btn_all.setTextColor(getResources().getColor(R.color.white));
                btn_all.setBackgroundResource(R.drawable.pic_bg_blue);
                btn_backup_no.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_white);
                showType(1, false, false, "");
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // The label text itself stores the toggle state, and initData regroups
                // currFileBeanList with every flag set to match the new state.
                if (tv_right.getText().toString().equals("全选")) {
                    tv_right.setText("取消全选");
                    initData(true);
                } else {
                    tv_right.setText("全选");
                    initData(false);
                }
                firstAdapter.notifyDataSetChanged();
                break;
            case R.id.lin_del:
                // Collects date keys whose lists become empty after deletion, so they can be
                // dropped from listMap afterwards.
                List<String> removeDateList = new ArrayList<>();
                for (Map.Entry<String, List<FileBean>> fileMap : listMap.entrySet()) {
                    String key = fileMap.getKey();
                    List<FileBean> list = fileMap.getValue();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isSelect()) {
                            File file = new File(list.get(i).getPath());
                            Log.e("herb", "文件是否存在>" + file.exists());
                            // An item leaves the lists only when the file existed and was deleted;
                            // otherwise it stays shown and still selected.
                            if (file.exists() && file.delete()) {
                                // Also removes the first entry with the same path from the shared
                                // list, so later showType calls no longer show the deleted file.
                                for (int z = 0; z < Configs.fileBeanList.size(); z++) {
                                    if (list.get(i).getPath().equals(Configs.fileBeanList.get(z).getPath())) {
                                        Configs.fileBeanList.remove(z);
                                        break;
                                    }
                                }
                                currFileBeanList.remove(list.get(i));
                                // Removal shifts later items left, so i is stepped back to check
                                // the same index again; with [a, b, c] and a deleted at i = 0, i
                                // becomes -1 and the loop next checks b at 0.
                                list.remove(i);
                                i = i - 1;
                            } else {
                                Log.e("herb", "删除 " + list.get(i).getPath() + " 失败");
                            }
                        }
                    }
                    if (list.size() == 0) {
                        removeDateList.add(key);
                        Log.e("herb", "删除这个日期>" + key);
                    }
                }
                // removeDateList is filled in listMap's iteration order, so one iterator shared
                // across all keys reaches each in turn; with keys d1, d2, d3 and d1, d3 empty, it
                // removes d1, then walks past d2 to remove d3.
                Iterator<String> it = listMap.keySet().iterator();
                for (int m = 0; m < removeDateList.size(); m++) {
                    while (it.hasNext()) {
                        String n = it.next();
                        if (n.equals(removeDateList.get(m))) {
                            Log.e("herb", "确认移除>" + n);
                            it.remove();  //使用迭代器的remove()方法删除元素
                            break;
                        }
                    }
                }
                // Pushes the trimmed map to the adapter, then asks RefreshMediaUtils to update
                // media for the deleted files.
                firstAdapter.updateValueList(listMap);
                firstAdapter.notifyDataSetChanged();
                RefreshMediaUtils.updateMedia(this);
                break;
            case R.id.lin_backup:
                // Rebuilt from the current selection, because onActivityResult and the upload
                // callbacks read this same static list later.
                selectList.clear();
                for (List<FileBean> list : listMap.values()
                ) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isSelect()) {
                            selectList.add(list.get(i));
                        }
                    }

                }
                if (selectList.size() == 0) {
                    showToast("请至少选择一张照片");
                } else {
                    // The pre-check is sent with the size of the first selected file only.
                    uploadBefore(selectList.get(0).getSize());
                }
                break;
        }
    }

    /**
     * Static, so it is shared by every instance of this screen and outlives this one; upload and
     * the resume in onActivityResult both read it.
     */
    private static List<FileBean> selectList = new ArrayList<>();

    /**
     * Uploads the file at currPosition; on a 200 reply it calls itself with currPosition + 1, so
     * files go one at a time in list order. With 3 files the chain runs 0, 1, 2, and then opens
     * the backup result screen. The waiting view shown by the caller stays open until the last
     * file, an error code, or a failure.
     */
    private void upload(List<FileBean> list, int currPosition) {
        Log.e("herb", "开始上传文件>总共>" + list.size() + ",当前>" + currPosition);
        File file = new File(list.get(currPosition).getPath());
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        //创建MultipartBody.Builder对象
        MultipartBody requestBody = null;
        try {
            // The file part's name is URL-encoded as UTF-8, so a space in a file name is sent as
            // "+"; dataNum is always "1" because each request carries a single file.
            requestBody = new MultipartBody.Builder()
                    .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                    .addFormDataPart("settingId", String.valueOf(menuId))
                    .addFormDataPart("dataNum", "1")
                    .addFormDataPart("file", URLEncoder.encode(list.get(currPosition).getName(), "UTF-8"), fileBody)
                    .addFormDataPart("path", list.get(currPosition).getPath()).build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RetrofitHelper.getInstance().getServer().upload(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        // The body can be read only once; an IOException while reading it falls to
                        // the catch below, which closes the waiting view.
                        String json = response.body().string();
                        Gson gson = new Gson();
                        UploadFileResultBean uploadFileResultBean = gson.fromJson(json, UploadFileResultBean.class);
                        if (uploadFileResultBean != null) {
                            if (uploadFileResultBean.getCode() == 200) {
                                // Only the last index ends the chain: the whole list goes to the
                                // result screen under request 1000, so returning from it closes
                                // this screen through onActivityResult.
                                if (currPosition == list.size() - 1) {
                                    WaitingView.getInstance().closeWaitingView();
                                    Intent intent = new Intent(FileTypeLocalActivity.this, BackupCloudActivity.class);
                                    intent.putExtra("MENU_ID", menuId);
                                    intent.putExtra("LIST", (Serializable) list);
                                    intent.putExtra("BEAN_TYPE", "文档");
                                    startActivityForResult(intent, 1000);
                                } else {
                                    upload(list, currPosition + 1);
                                }
                                Log.e("herb", "上传文件成功>" + json);
                            } else if (uploadFileResultBean.getCode() == 500) {
                                WaitingView.getInstance().closeWaitingView();
                                showToast(getResources().getString(R.string.error_msg));
                                Intent intent = new Intent(FileTypeLocalActivity.this, VipCenterActivity.class);
                                intent.putExtra("TYPE", 1);
                                startActivityForResult(intent, 1000);
                            } else {
                                showToast("备份失败");
                                WaitingView.getInstance().closeWaitingView();
                            }
                        } else {
                            showToast("备份失败");
                            WaitingView.getInstance().closeWaitingView();
                        }
                    } catch (IOException e) {
                        WaitingView.getInstance().closeWaitingView();
                        Log.e("herb", "获取文件路径失败>" + e.toString());
                        e.printStackTrace();
                    }
                } else {
                    showToast("备份失败");
                    WaitingView.getInstance().closeWaitingView();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure closes the waiting view without a toast, and the remaining
                // files are not tried.
                WaitingView.getInstance().closeWaitingView();
                Log.e("herb", "上传文件失败>");
            }
        });
    }

    /**
     * Rebuilds listMap from currFileBeanList by the date part before the first space (the whole
     * string if it has none), setting every bean's selection to isSelect along the way.
     */
    private void initData(boolean isSelect) {
        listMap.clear();
        for (int i = 0; i < currFileBeanList.size(); i++) {
            String date = currFileBeanList.get(i).getDate().split(" ")[0];
            List<FileBean> list = listMap.get(date);
            if (list == null) {
                list = new ArrayList<>();
            }
            currFileBeanList.get(i).setSelect(isSelect);
            list.add(currFileBeanList.get(i));
            // put is repeated on every pass; for a key that already exists it stores the same list
            // again, so nothing is lost.
            listMap.put(date, list);
        }
    }

    /**
     * Sets the header label from the current selection and refreshes the list; it is public, so
     * code outside this screen may call it.
     */
    public void updateTopText() {
        boolean isAll = true;
        for (List<FileBean> list : listMap.values()
        ) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isSelect()) {
                    // break leaves only the inner loop, but isAll stays false once set, so the
                    // outer loop cannot reset it; an empty map leaves isAll true.
                    isAll = false;
                    break;
                }
            }
        }
        if (isAll) {
            tv_right.setText("取消全选");
        } else {
            tv_right.setText("全选");
        }
        firstAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds what is shown in three passes: pick the category from Configs.fileBeanList, filter
     * by currType and the search text, then group by date. isFrist creates the adapter; isSousuo
     * marks a search and keeps the current tab.
     */
    private void showType(int type, boolean isFrist, boolean isSousuo, String str) {
        if (!isSousuo) {
            currType = type;
        }
        // The label is reset, but the beans' own selection flags are left as they were.
        tv_right.setText("全选");
        listMap.clear();
        currFileBeanList.clear();
        List<FileBean> newFileBeanList = new ArrayList<>();
        // Chat-app categories filter by the code FileUtils.isWeChatOrQQFile gives for the path: 1
        // keeps a file for 微信 and 2 keeps it for QQ.
        if (typeName.equals("微信") || typeName.equals("QQ")) {
            for (int i = 0; i < Configs.fileBeanList.size(); i++) {
                int isWeChatOrQQ = FileUtils.isWeChatOrQQFile(Configs.fileBeanList.get(i).getPath());
                if (typeName.equals("微信")) {
                    if (isWeChatOrQQ == 1) {
                        newFileBeanList.add(Configs.fileBeanList.get(i));
                    }
                } else if (typeName.equals("QQ")) {
                    if (isWeChatOrQQ == 2) {
                        newFileBeanList.add(Configs.fileBeanList.get(i));
                    }
                }
            }
        } else {
            // Other categories compare FileUtils.getFileType with a fixed tag: excel uses "xls",
            // word uses "doc", 其他 uses "unknow", and the rest use their own name. Any other
            // typeName matches nothing and leaves the list empty.
            for (int i = 0; i < Configs.fileBeanList.size(); i++) {
                if (typeName.equals("excel") &&
                        FileUtils.getFileType(Configs.fileBeanList.get(i).getPath()).equals("xls")) {
                    newFileBeanList.add(Configs.fileBeanList.get(i));
                } else if (typeName.equals("word") &&
                        FileUtils.getFileType(Configs.fileBeanList.get(i).getPath()).equals("doc")) {
                    newFileBeanList.add(Configs.fileBeanList.get(i));
                } else if (typeName.equals("ppt") &&
                        FileUtils.getFileType(Configs.fileBeanList.get(i).getPath()).equals("ppt")) {
                    newFileBeanList.add(Configs.fileBeanList.get(i));
                } else if (typeName.equals("zip") &&
                        FileUtils.getFileType(Configs.fileBeanList.get(i).getPath()).equals("zip")) {
                    newFileBeanList.add(Configs.fileBeanList.get(i));
                } else if (typeName.equals("txt") &&
                        FileUtils.getFileType(Configs.fileBeanList.get(i).getPath()).equals("txt")) {
                    newFileBeanList.add(Configs.fileBeanList.get(i));
                } else if (typeName.equals("pdf") && FileUtils.getFileType(
                        Configs.fileBeanList.get(i).getPath()).equals("pdf")) {
                    newFileBeanList.add(Configs.fileBeanList.get(i));
                } else if (typeName.equals("其他") && FileUtils.getFileType(
                        Configs.fileBeanList.get(i).getPath()).equals("unknow")) {
                    newFileBeanList.add(Configs.fileBeanList.get(i));
                }
            }
        }
        // currType 1 keeps every file, 2 keeps those with isBackup false, and 3 keeps those with
        // isBackup true; search is then a case-sensitive substring test on getName.
        for (int i = 0; i < newFileBeanList.size(); i++) {
            if (currType == 1) {
                if (isSousuo) {
                    if (newFileBeanList.get(i).getName().contains(str)) {
                        currFileBeanList.add(newFileBeanList.get(i));
                    }
                } else {
                    currFileBeanList.add(newFileBeanList.get(i));
                }
            } else if (currType == 2) {
                if (!newFileBeanList.get(i).isBackup()) {
                    if (isSousuo) {
                        if (newFileBeanList.get(i).getName().contains(str)) {
                            currFileBeanList.add(newFileBeanList.get(i));
                        }
                    } else {
                        currFileBeanList.add(newFileBeanList.get(i));
                    }
                }
            } else if (currType == 3) {
                if (newFileBeanList.get(i).isBackup()) {
                    if (isSousuo) {
                        if (newFileBeanList.get(i).getName().contains(str)) {
                            currFileBeanList.add(newFileBeanList.get(i));
                        }
                    } else {
                        currFileBeanList.add(newFileBeanList.get(i));
                    }
                }
            }
        }
        // Same date grouping as initData, but without touching selection flags.
        for (int i = 0; i < currFileBeanList.size(); i++) {
            String date = currFileBeanList.get(i).getDate().split(" ")[0];
            List<FileBean> list = listMap.get(date);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(currFileBeanList.get(i));
            listMap.put(date, list);
        }
        // Search refreshes always reuse the existing adapter, even when no adapter has been built
        // yet.
        if (isSousuo) {
            firstAdapter.updateValueList(listMap);
            firstAdapter.notifyDataSetChanged();
        } else {
            if (isFrist) {
                // Only the first call sets up the layout manager and adapter; later calls hand the
                // new map to that adapter.
                rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                firstAdapter = new FileTypeLocalFirstAdapter(this, listMap);
                rv.setAdapter(firstAdapter);
            } else {
                firstAdapter.updateValueList(listMap);
                firstAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from request 1000 closes this screen, unless the VIP screen reports 1002 (paid).
        if (requestCode == 1000 && resultCode != 1002) {
            finish();
        } else if (resultCode == 1002) {
            // The waiting view was closed before the VIP screen opened, so it is shown again and
            // the whole selection is re-uploaded from index 0; this branch runs for 1002 under any
            // request code.
            WaitingView.getInstance().showWaitingView(this);
            upload(selectList, 0);
        }
    }

    /**
     * Asks the server whether this backup may go ahead before any file is sent. It shows the
     * waiting view here, and only upload or an error branch closes it.
     */
    private void uploadBefore(long size) {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("channelName", Configs.UPPER_PLATFORM);
        map.put("dataNum", "1");
        map.put("settingId", String.valueOf(menuId));
        map.put("size", String.valueOf(size));
        Map<String, RequestBody> body = JSONUtils.generateRequestBody(map);
        RetrofitHelper.getInstance().getServer().uploadBefore(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("herb", "上传oss通知结果 " + response.body());
                // A missing body, a body without "code", or a network failure (see onFailure)
                // still starts the upload; only an explicit non-200 code stops it.
                if (response.body() == null || !response.body().has("code")) {
                    upload(selectList, 0);
                } else {
                    if (response.body().get("code").getAsInt() == 200) {
                        upload(selectList, 0);
                    } else if (response.body().get("code").getAsInt() == 500) {
                        WaitingView.getInstance().closeWaitingView();
                        showToast(getResources().getString(R.string.error_msg));
                        Intent intent = new Intent(FileTypeLocalActivity.this, VipCenterActivity.class);
                        intent.putExtra("TYPE", 1);
                        startActivityForResult(intent, 1000);
                    } else {
                        showToast("备份失败");
                        WaitingView.getInstance().closeWaitingView();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The call failing on the network still goes ahead with the upload of the first
                // selected file.
                upload(selectList, 0);
            }
        });
    }
}
