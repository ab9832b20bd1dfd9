/*
 * Shows the cloud photo or video files passed in the Intent, grouped by the date part of their
 * creation time, and lets the user select, delete or download them. initData rebuilds listMap, a
 * LinkedHashMap from date to rows, from chooseCloudFileList in list order, and the adapter
 * displays that map. Deleting removes the selected rows from both structures at once and sends
 * their ids in one request. Downloading goes through the selected rows one at a time, then opens a
 * success screen, and this activity finishes when that screen returns. updateTopText is public and
 * sets the select-all toggle from the current selection.
 */
package com.pro.backups.activity.pic;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.adapter.PicRecoveryFirstAdapter;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.LogToFileUtil;
import com.pro.backups.utils.WaitingView;

import java.io.File;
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
 * 图片 云端照片/视频
 */
public class PicRecoveryAlbumActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_right;
    private RecyclerView rv;
    private LinearLayout lin_del, lin_download;
    /**
     * 3 sets the title to photos and 8 to videos; any other value keeps the layout's title.
     */
    private int menuId = 1;
    public PicRecoveryFirstAdapter firstAdapter;
    /**
     * Holds the rows still shown; row deletions remove from it, so later initData calls do not
     * bring them back.
     */
    private List<GetUserFileBean.DataBean.RowsBean> chooseCloudFileList = new ArrayList<>();//需要恢复的文件列表
    /**
     * Insertion order keeps the date groups in the order their first rows appear in
     * chooseCloudFileList.
     */
    private Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_recovery_album);
        rv = findViewById(R.id.rv);
        tv_right = findViewById(R.id.tv_right);
        lin_del = findViewById(R.id.lin_del);
        lin_download = findViewById(R.id.lin_download);

        tv_right.setText("全选");
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_right.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_download.setOnClickListener(this);
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        if (menuId == 3) {
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setText("云端照片");
        } else if (menuId == 8) {
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setText("云端视频");
        }

        chooseCloudFileList = (List<GetUserFileBean.DataBean.RowsBean>) getIntent().getSerializableExtra("CLOUD_LIST");
        // listMap is filled before the adapter is created with it.
        initData(false);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        firstAdapter = new PicRecoveryFirstAdapter(this, listMap);
        rv.setAdapter(firstAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right://全选/取消全选
                // The toggle is decided by the displayed text. Either branch resets every row's
                // flag through initData, replacing any partial selection.
                if (tv_right.getText().toString().equals("全选")) {
                    tv_right.setText("取消全选");
                    initData(true);
                } else {
                    tv_right.setText("全选");
                    initData(false);
                }
                firstAdapter.notifyDataSetChanged();
                break;

            case R.id.lin_download://恢复到本机
                // Selected rows are collected in group order, which becomes the download order.
                List<GetUserFileBean.DataBean.RowsBean> downloadCloudFileList = new ArrayList<>();
                for (List<GetUserFileBean.DataBean.RowsBean> list : listMap.values()) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isSelect()) {
                            downloadCloudFileList.add(list.get(i));
                        }
                    }
                }
                if (downloadCloudFileList.size()==0){
                    showToast("请至少选择一张照片");
                }else{
                    WaitingView.getInstance().showWaitingView(this);
                    // The waiting view opened here is closed by downloadFile after the last file.
                    downloadFile(downloadCloudFileList, 0);
                }

                break;

            case R.id.lin_del://删除
                // Collects the dates whose groups become empty, in listMap order.
                List<String> dateList = new ArrayList<>();
                String ids = "";
                for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : listMap.entrySet()) {
                    String date = entry.getKey();
                    List<GetUserFileBean.DataBean.RowsBean> tempList = entry.getValue();
                    for (int i = 0; i < tempList.size(); i++) {
                        if (tempList.get(i).isSelect()) {
                            if (ids.equals("")) {
                                ids = ids + tempList.get(i).getId();
                            } else {
                                ids = ids + "," + tempList.get(i).getId();
                            }
                            // The row is also removed from chooseCloudFileList so a later initData
                            // does not regroup it. i-- then revisits the index that the next row
                            // shifted into; for example, if rows 0 and 1 are both selected, row 1
                            // moves to 0 and is checked next.
                            chooseCloudFileList.remove(tempList.get(i));
                            tempList.remove(i);
                            i--;
                        }
                    }
                    if (tempList.size() == 0) {
                        dateList.add(date);
                        Log.e("herb", "删除这个日期>" + date);
                    }
                }
                if (ids.equals("")) {
                    showToast("至少选择一个文件");
                } else {
                    // By this point the local lists are already changed, whatever the server
                    // replies.
                    delUserFile(ids);
                    // One iterator serves all of dateList: both follow listMap order, so each
                    // search resumes past the last removed key. Removing through the iterator
                    // avoids a ConcurrentModificationException.
                    Iterator<String> it = listMap.keySet().iterator();
                    for (int i = 0; i < dateList.size(); i++) {
                        while (it.hasNext()) {
                            String date = it.next();
                            if (date.equals(dateList.get(i))) {
                                Log.e("herb", "确认移除>" + date);
                                it.remove();
                                break;
                            }
                        }
                    }
                    // The adapter is given the same map and redraws without the removed rows and
                    // dates.
                    firstAdapter.updateValueList(listMap);
                    firstAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void initData(boolean isAllSelect) {
        // Starts from chooseCloudFileList each time, so group contents reflect that list, which
        // local deletions also update.
        listMap.clear();
        if (chooseCloudFileList != null && chooseCloudFileList.size() > 0) {
            for (int i = 0; i < chooseCloudFileList.size(); i++) {
                // The key is the text before the first space of createTime, so a "date time" value
                // groups by date alone; a value with no space is used whole.
                String key = chooseCloudFileList.get(i).getCreateTime().split(" ")[0];
                List<GetUserFileBean.DataBean.RowsBean> list = listMap.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                }
                // Each row's flag is overwritten, which is how select-all and clear-all work.
                chooseCloudFileList.get(i).setSelect(isAllSelect);
                list.add(chooseCloudFileList.get(i));
                listMap.put(key, list);
            }
        }
    }


    public void updateTopText() {
        // Starts true, so an empty listMap shows the clear-all text. The break leaves only the
        // inner loop, but the result is already false by then.
        boolean isAllSelect = true;
        for (List<GetUserFileBean.DataBean.RowsBean> list : listMap.values()) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isSelect()) {
                    isAllSelect = false;
                    break;
                }
            }
        }
        if (isAllSelect) {
            tv_right.setText("取消全选");
        } else {
            tv_right.setText("全选");
        }
        firstAdapter.notifyDataSetChanged();
    }

    /**
     * Only reports the server's result; the local removal was done by the caller beforehand.
     */
    private void delUserFile(String ids) {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("ids", ids);
        RetrofitHelper.getInstance().getServer().delUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        Log.e("herb", "删除云端文件成功");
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
     * Downloads files one at a time, starting the next only when the previous one completes. A
     * file already present under getPicFilePath() with the same (decoded) name is not downloaded again.
     */
    private void downloadFile(List<GetUserFileBean.DataBean.RowsBean> downBeanList, int position) {
        // position must be a valid index; the caller passes index 0 of a non-empty list.
        GetUserFileBean.DataBean.RowsBean bean = downBeanList.get(position);
        LogToFileUtil.e("herb", "文件路径>" + bean.getPath().substring(bean.getPath().indexOf("_") + 1));
        //判断本地是否有缓存
        DownloadManager manager = DownloadManager.getInstance();
        // The cache check uses the picture directory plus the name given by
        // DownloadManager.getSaveName.
        File file = new File(FileUtils.getPicFilePath() + DownloadManager.getSaveName(bean.getFileName()));
        if (!file.exists()) {
            //没有缓存去下载文件
            LogToFileUtil.e("herb", "一共 " + downBeanList.size() + " ,当前第 " + position + " 个");
            LogToFileUtil.e("herb", "本地没有缓存，去下载文件，路径>" + bean.getFileUrl());
            // The manager is a shared instance, so this listener replaces the previous one. The
            // next file starts only from progressCompleted, which keeps downloads one at a time.
            manager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    Log.e("herb", "progress = " + progress);
                }

                @Override
                public void progressCompleted(String savePath) {
                    LogToFileUtil.e("herb", "下载完成" + savePath);
                    // NUM_ADD counts every selected file, including those already cached;
                    // NUM_UPDATE and NUM_DEL are sent as -1.
                    if (position == downBeanList.size() - 1) {
                        WaitingView.getInstance().closeWaitingView();
                        Intent intent = new Intent(PicRecoveryAlbumActivity.this, RecoverySuccessActivity.class);
                        intent.putExtra("MENU_ID", menuId);
                        intent.putExtra("NUM_ADD", downBeanList.size());
                        intent.putExtra("NUM_UPDATE", -1);
                        intent.putExtra("NUM_DEL", -1);
                        startActivityForResult(intent, 1000);
                    } else {
                        downloadFile(downBeanList, position + 1);
                    }
                }
            });
            manager.start(bean.getFileUrl(), bean.getFileName());
        } else {
            // A cached file moves straight to the next one through a direct recursive call,
            // without any download.
            Log.e("herb", "有缓存，路径>" + bean.getFileUrl());
            if (position == downBeanList.size() - 1) {
                WaitingView.getInstance().closeWaitingView();
                Intent intent = new Intent(this, RecoverySuccessActivity.class);
                intent.putExtra("MENU_ID", menuId);
                intent.putExtra("NUM_ADD", downBeanList.size());
                intent.putExtra("NUM_UPDATE", -1);
                intent.putExtra("NUM_DEL", -1);
                startActivityForResult(intent, 1000);
            } else {
                downloadFile(downBeanList, position + 1);
            }
        }
        // Runs for every file, cached or not. For a run of cached files the recursion comes first,
        // so their addRecovery calls happen in reverse order as the calls unwind.
        manager.addRecovery(this, menuId, bean.getFileName());

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the code used to open the success screen, so its return closes this screen too.
        if (requestCode == 1000) {
            finish();
        }
    }
}
