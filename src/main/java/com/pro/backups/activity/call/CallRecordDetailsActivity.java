/*
 * Shows the call records in one backed-up file and lets the user edit that file's note. TYPE 1
 * takes a LocalFileBean, parses its spreadsheet with FileUtils.readExcelForCall and reads the note
 * from DbManagerForFile by file name. Any other TYPE takes a cloud RowsBean, shows its remark and
 * dataNum, and reads the file from the cache or downloads it first. Both paths end in initList,
 * which binds the parsed records. A note entered in NoteDialog comes back through sure, which
 * stores it locally or sends it to the server, depending on the same type.
 */
package com.pro.backups.activity.call;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.adapter.CallRecordDetailsAdapter;
import com.pro.backups.bean.CallBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.db.DbManagerForFile;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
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
 * 通话记录详情页
 *
 */

public class CallRecordDetailsActivity extends BaseActivity implements View.OnClickListener, NoteDialog.ClickListener {

    private RecyclerView rv;
    private ImageView iv_back;
    private CallRecordDetailsAdapter adapter;
    private TextView tv_num, tv_note, tv_time, tv_title, tv_remark;

    private int menuId = 1;
    /**
     * Holds the parsed records for both local and cloud files; it is replaced rather than filled,
     * so initList has to run after each assignment.
     */
    private List<CallBean> cloudBeanList = new ArrayList<>();
    /**
     * Placeholders until onCreate replaces one of them from the BEAN extra, and only the one
     * matching type is filled; changeNote reads the cloud row's id from bean.
     */
    private GetUserFileBean.DataBean.RowsBean bean = new GetUserFileBean.DataBean.RowsBean();
    private LocalFileBean localFileBean = new LocalFileBean();
    /**
     * Any value other than 1 is treated as cloud, both in onCreate and in sure.
     */
    private int type = 1; // 1代表本地，2代表云端
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_record_details);
        rv = (RecyclerView) findViewById(R.id.rv);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_note = (TextView) findViewById(R.id.tv_note);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        iv_back.setOnClickListener(this);
        tv_remark.setOnClickListener(this);
        type = getIntent().getIntExtra("TYPE", 1);
        if (type == 1){
            localFileBean = (LocalFileBean) getIntent().getSerializableExtra("BEAN");
            cloudBeanList = FileUtils.readExcelForCall(localFileBean.getPath());
            tv_title.setText("本地备份记录");
            // The local count is the number of parsed rows, while the cloud branch shows the
            // server's dataNum before the file is even read.
            tv_num.setText(String.valueOf(cloudBeanList.size()));
            String note = "备注：";
            // An empty note makes the text equal "备注：" and shows the placeholder. A null note
            // concatenates to "备注：null", and the check below turns it into "备注：暂无备注".
            if ("备注：".equals(note + DbManagerForFile.getInstance(CallRecordDetailsActivity.this).searchFile(localFileBean.getName()).getNote())){
                note = "备注：暂无备注";
            }else {
                note += DbManagerForFile.getInstance(CallRecordDetailsActivity.this).searchFile(localFileBean.getName()).getNote();
            }
            note = "备注：null".equals(note) ? "备注：暂无备注" : note;
            tv_note.setText(note);
            tv_time.setText("更新于" + localFileBean.getLastModifiedTime());
            initList();
        }else {
            menuId = getIntent().getIntExtra("MENU_ID", 1);
            bean = (GetUserFileBean.DataBean.RowsBean) getIntent().getSerializableExtra("BEAN");
            tv_title.setText("云端备份记录");
            tv_num.setText(String.valueOf(bean.getDataNum()));
            // A null remark becomes "备注：null" here, and the check fixes it the same way.
            String note = "备注：" + bean.getRemark();
            note = "备注：null".equals(note) ? "备注：暂无备注" : note;
            tv_note.setText(note);
            tv_time.setText("更新于" + bean.getCreateTime());
            downloadFile(bean);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_remark:
                // 备注按钮
                NoteDialog noteDialog = new NoteDialog(this, this, R.style.DialogStyle, 0);
                noteDialog.show();
                break;
        }
    }

    /**
     * A copy already in the cache directory is parsed at once. Otherwise the shared
     * DownloadManager gets a listener and is started, and the list is built only when
     * progressCompleted reports the saved path. Progress values are only logged.
     */
    private void downloadFile(GetUserFileBean.DataBean.RowsBean bean){
        String dir = FileUtils.getCacheFilePath();
        String str_dir = dir + bean.getFileName();
        File temp = new File(FileUtils.getCacheFilePath(), bean.getFileName());
        if (temp.exists()){
            Log.e("herb", "本地已经缓存，路径>" + str_dir);
            cloudBeanList = FileUtils.readExcelForCall(str_dir);
            initList();
        }else {
            Log.e("herb", "本地没有缓存，去下载文件，路径>" + bean.getFileUrl());
            final DownloadManager downloadManager = DownloadManager.getInstance();
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    Log.e("herb", "progress = " + progress);
                }

                @Override
                public void progressCompleted(final String path) {
                    Log.e("herb", "下载完成" + path);
                    cloudBeanList = FileUtils.readExcelForCall(path);
                    initList();
                }
            });
            downloadManager.start(bean.getFileUrl(), bean.getFileName());
        }
    }

    /**
     * Creates a new adapter and layout manager on each call because cloudBeanList is reassigned,
     * not changed in place; the adapter gets whichever list the field holds at that moment.
     */
    private void initList(){
        adapter = new CallRecordDetailsAdapter(this, cloudBeanList);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 closes the screen only when its result code is also 1000; request 1001
        // closes it on any result.
        if (requestCode == 1000){
            if (resultCode == 1000){
                finish();
            }
        }else if (requestCode == 1001){
            finish();
        }
    }

    /**
     * Sends the new remark for the cloud row's id. The note text changes only on code 200, so the
     * screen keeps the old note if the server rejects the new one. Another code toasts the body's
     * msg. A null body, or one without code, only closes the waiting view, and a network failure
     * toasts a fixed message.
     */
    private void changeNote(String note){
        WaitingView.getInstance().showWaitingView(CallRecordDetailsActivity.this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(bean.getId()));
        params.put("remark", note);
        RetrofitHelper.getInstance().getServer().updateUserFile(JSONUtils.generateRequestBody(params)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")){
                    if (response.body().get("code").getAsInt() == 200){
                        showToast("备注成功");
                        tv_note.setText("备注：" + note);
                    }else {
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

    @Override
    public void sure(int id, String content) {
        if (type == 1){
            tv_note.setText("备注：" + content);
            DbManagerForFile.getInstance(this).updateNote(localFileBean.getName(), content);
        }else {
            changeNote(content);
        }
    }
}
