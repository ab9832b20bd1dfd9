/*
 * Lists the local documents held in Configs.fileBeanList, grouped by the day part of their date.
 * The user can filter them (all, not backed up, backed up), search by name, select all, delete
 * files from disk, or upload them. showType builds currFileBeanList and listMap and feeds them to
 * firstAdapter, and getListNum fills the type-count grid. A backup gathers the selected beans into
 * the static selectList, runs the uploadBefore pre-check, then calls upload, which sends one file
 * per request and chains to the next. onActivityResult finishes the screen, refreshes it or
 * restarts the upload. The first showType call, with isCreateAdapter true, must run before any
 * other path touches firstAdapter.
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

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.VipCenterActivity;
import com.pro.backups.adapter.FileBackupFirstAdapter;
import com.pro.backups.adapter.FileTopAdapter;
import com.pro.backups.bean.FileBean;
import com.pro.backups.bean.FileTypeBean;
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
 * One onClick switch handles every click on the screen, keyed by view id.
 */
public class FileBackupActivity extends BaseActivity  implements View.OnClickListener {

    private Button btn_all,btn_backup_no,btn_backup_yes;
    private RecyclerView rv_type,rv;
    private LinearLayout lin_del,lin_backup;
    /**
     * Keys are the text of getDate() before its first space, and each value holds that day's
     * files. LinkedHashMap keeps the groups in the order their first file appears in
     * currFileBeanList. The same map object is handed to firstAdapter.
     */
    private Map<String, List<FileBean>> listMap = new LinkedHashMap<>();

    /**
     * Defaults to 1 when the intent has no MENU_ID. It is sent as settingId in both requests and
     * forwarded to FileTopAdapter, BackupCloudActivity and the restarted flows.
     */
    private int menuId = 1;
    /**
     * Static, so it outlives this instance. It is rebuilt on each backup click and reused when
     * onActivityResult restarts the upload on result 1002.
     */
    private static List<FileBean> selectList = new ArrayList<>();
    public FileBackupFirstAdapter firstAdapter;
    private EditText et;
    private TextView tv_right;
    private List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>();

    /**
     * Holds the same bean objects as Configs.fileBeanList, so setSelect on an entry here also
     * changes the global list.
     */
    private List<FileBean> currFileBeanList = new ArrayList<>();
    /**
     * 1 = all, 2 = not backed up, 3 = backed up. A search keeps this value and filters inside it.
     */
    private int currType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_backup);
        rv_type = findViewById(R.id.rv_type);
        rv = findViewById(R.id.rv);
        tv_right = findViewById(R.id.tv_right);
        btn_all = findViewById(R.id.btn_all);
        btn_backup_no = findViewById(R.id.btn_backup_no);
        btn_backup_yes = findViewById(R.id.btn_backup_yes);
        lin_del = findViewById(R.id.lin_del);
        lin_backup = findViewById(R.id.lin_backup);
        et = findViewById(R.id.et);
        ((TextView)findViewById(R.id.tv_title)).setText("本地文档");

        tv_right.setText("全选");
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_right.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        btn_backup_no.setOnClickListener(this);
        btn_backup_yes.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_backup.setOnClickListener(this);

        menuId = getIntent().getIntExtra("MENU_ID",1);
        // The cast is unchecked. If the extra is absent, the field becomes null instead of keeping
        // its empty list.
        cloudFileList = (List<GetUserFileBean.DataBean.RowsBean>) getIntent().getSerializableExtra("CLOUD_LIST");

        // This is the only call with isCreateAdapter true. Every later path calls
        // firstAdapter.updateValueList on the adapter created here.
        showType(1,true,false,"");
        getListNum();

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds the list from the full global list and clears all
                // selections. The 0 is ignored because isSearch keeps currType.
                showType(0,false,true,s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Builds nine fixed tiles and counts files into them by index. The tile order must match the
     * indices used below: 0 excel through 5 pdf, then 6 WeChat, 7 QQ, 8 other.
     */
    private void getListNum() {
        List<FileTypeBean> list = new ArrayList<>();
        FileTypeBean fileTypeBean = new FileTypeBean(R.drawable.type_xls,"excel",0);
        FileTypeBean fileTypeBean2 = new FileTypeBean(R.drawable.type_doc,"word",0);
        FileTypeBean fileTypeBean3 = new FileTypeBean(R.drawable.type_ppt,"ppt",0);
        FileTypeBean fileTypeBean4 = new FileTypeBean(R.drawable.type_zip,"zip",0);
        FileTypeBean fileTypeBean5 = new FileTypeBean(R.drawable.type_txt,"txt",0);
        FileTypeBean fileTypeBean6 = new FileTypeBean(R.drawable.type_pdf,"pdf",0);
        FileTypeBean fileTypeBean7 = new FileTypeBean(R.drawable.type_wechat,"微信",0);
        FileTypeBean fileTypeBean8 = new FileTypeBean(R.drawable.type_qq,"QQ",0);
        FileTypeBean fileTypeBean9 = new FileTypeBean(R.drawable.type_unknow,"其他",0);
        list.add(fileTypeBean);
        list.add(fileTypeBean2);
        list.add(fileTypeBean3);
        list.add(fileTypeBean4);
        list.add(fileTypeBean5);
        list.add(fileTypeBean6);
        list.add(fileTypeBean7);
        list.add(fileTypeBean8);
        list.add(fileTypeBean9);

        // Matching uses the exact type string. Types xls, xls, pdf give excel 2 and pdf 1.
        // "unknow" goes to tile 8, and any other type string is counted in none of these tiles.
        for (int i=0;i<Configs.fileBeanList.size();i++){
            if (Configs.fileBeanList.get(i).getType().equals("xls")){
                list.get(0).setNum(list.get(0).getNum()+1);
            }else if (Configs.fileBeanList.get(i).getType().equals("doc")){
                list.get(1).setNum(list.get(1).getNum()+1);
            }else if (Configs.fileBeanList.get(i).getType().equals("ppt")){
                list.get(2).setNum(list.get(2).getNum()+1);
            }else if (Configs.fileBeanList.get(i).getType().equals("zip")){
                list.get(3).setNum(list.get(3).getNum()+1);
            }else if (Configs.fileBeanList.get(i).getType().equals("txt")){
                list.get(4).setNum(list.get(4).getNum()+1);
            }else if (Configs.fileBeanList.get(i).getType().equals("pdf")){
                list.get(5).setNum(list.get(5).getNum()+1);
            }else if (Configs.fileBeanList.get(i).getType().equals("unknow")){
                list.get(8).setNum(list.get(8).getNum()+1);
            }
        }
        // This is a separate pass, so a file can count both in its type tile and in a WeChat (flag
        // 1) or QQ (flag 2) tile.
        for (int i=0;i<Configs.fileBeanList.size();i++){
            int flag = FileUtils.isWeChatOrQQFile(Configs.fileBeanList.get(i).getPath());
            if (flag == 1){
                list.get(6).setNum(list.get(6).getNum()+1);
            }else if (flag == 2){
                list.get(7).setNum(list.get(7).getNum()+1);
            }
        }

        // With five columns, the nine tiles lay out as rows of five and four.
        rv_type.setLayoutManager(new GridLayoutManager(this,5,RecyclerView.VERTICAL,false));
        rv_type.setAdapter(new FileTopAdapter(this,list,true,menuId));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // The label text itself holds the toggle state, so these strings must match the
                // ones set in showType and updateTopText.
                if (tv_right.getText().toString().equals("全选")){
                    tv_right.setText("取消全选");
                    // Rebuilds listMap from currFileBeanList and sets every shown file's select
                    // flag to the chosen value.
                    initData(true);
                }else {
                    tv_right.setText("全选");
                    initData(false);
                }
                firstAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_all:
                btn_all.setTextColor(getResources().getColor(R.color.white));
                btn_all.setBackgroundResource(R.drawable.pic_bg_blue);
                btn_backup_no.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_white);
                // Changing the filter resets currType and lists the filtered files without a name
                // filter.
                showType(1,false,false,"");
                break;
            case R.id.btn_backup_no:
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_no.setTextColor(getResources().getColor(R.color.white));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_blue);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_white);
                showType(2,false,false,"");
                break;
            case R.id.btn_backup_yes:
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_no.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.white));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_blue);
                showType(3,false,false,"");
                break;
            case R.id.lin_del://删除
                // Collects the date keys whose group becomes empty. They cannot be removed while
                // the entry loop is iterating the map.
                List<String> removeList = new ArrayList<>();//要删除的日期
                for(Map.Entry<String, List<FileBean>> entry : listMap.entrySet()){
                    String mapKey = entry.getKey();
                    List<FileBean> mapValue = entry.getValue();
                    for (int i=0;i<mapValue.size();i++){
                        if (mapValue.get(i).isSelect()){
                            File file = new File(mapValue.get(i).getPath());
                            Log.e("herb","文件是否存在>"+file.exists());
                            // Only a file that existed and was deleted is dropped from the three
                            // lists: the first path match in the global list, currFileBeanList and
                            // its group. i-- keeps the element that shifts into slot i from being
                            // skipped. A failed delete leaves the bean in place and still
                            // selected.
                            if (file.exists() && file.delete()){
                                for (int j=0;j<Configs.fileBeanList.size();j++){
                                    if (mapValue.get(i).getPath().equals(Configs.fileBeanList.get(j).getPath())){
                                        Configs.fileBeanList.remove(j);
                                        break;
                                    }
                                }
                                currFileBeanList.remove(mapValue.get(i));
                                mapValue.remove(i);
                                i--;
                            }else{
                                Log.e("herb","删除 "+mapValue.get(i).getPath()+" 失败");
                            }
                        }
                    }
                    if (mapValue.size()==0){
                        removeList.add(mapKey);
                        Log.e("herb","删除这个日期>"+mapKey);
                    }
                }

                // One iterator is shared across all of removeList. This works because removeList
                // was filled in the map's own iteration order, so each search resumes where the
                // last one stopped. With keys A, B, C and removeList [A, C], it removes A, then
                // walks to B and C and removes C.
                Iterator<String> iterator = listMap.keySet().iterator(); //先迭代出来
                for (int i=0;i<removeList.size();i++){
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        if (next.equals(removeList.get(i))) {
                            Log.e("herb","确认移除>"+next);
                            iterator.remove();//使用迭代器的remove()方法删除元素
                            break;
                        }
                    }
                }


                firstAdapter.updateValueList(listMap);
                firstAdapter.notifyDataSetChanged();

                // Runs after deletion so the media index drops the removed files.
                RefreshMediaUtils.updateMedia(this);

                break;
            case R.id.lin_backup:

                // Reads the select flags from listMap, so only files in the current filter and
                // search can be chosen.
                selectList.clear();
                for(Map.Entry<String, List<FileBean>> entry : listMap.entrySet()){
                    List<FileBean> beanList = entry.getValue();
                    for (int i=0;i<beanList.size();i++){
                        if (beanList.get(i).isSelect()){
                            selectList.add(beanList.get(i));
                        }
                    }
                }
                if (selectList.size() == 0){
                    showToast("请至少选择一张照片");
                }else{
                    // The pre-check is given the size of the first selected file.
                    uploadBefore(selectList.get(0).getSize());
                }

                break;
        }
    }

    /**
     * Uploads list[currUploadPosition] and, on success, calls itself with the next position from
     * the response callback. Files therefore go out one at a time, and the waiting view opened
     * before the first call stays up until the last success or the first error.
     */
    private void upload(List<FileBean> list, int currUploadPosition){
        Log.e("herb","开始上传文件>总共>"+list.size()+",当前>"+currUploadPosition);

        Log.e("herb","菜单menuId "+menuId);

        File file = new File(list.get(currUploadPosition).getPath());
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody body = null;
        try {
            // Sends the name URL-encoded as UTF-8 in the file part's filename, and the full local
            // path as the separate "path" field.
            body = new MultipartBody.Builder()
                    .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                    .addFormDataPart("settingId", String.valueOf(menuId))

                    .addFormDataPart("dataNum", "1")
                    .addFormDataPart("file", URLEncoder.encode(list.get(currUploadPosition).getName(), "UTF-8"), requestBody)
                    .addFormDataPart("path", list.get(currUploadPosition).getPath())
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RetrofitHelper.getInstance().getServer().upload(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body() null for non-2xx responses, so this branch handles HTTP
                // errors.
                if (response.body() == null) {
                    WaitingView.getInstance().closeWaitingView();
                    showToast("备份失败");
                    return;
                }
                try {
                    String jsonStr = response.body().string();

                    UploadFileResultBean uploadFileBean = new Gson().fromJson(jsonStr,UploadFileResultBean.class);

                    if (uploadFileBean != null){
                        if (uploadFileBean.getCode() == 200){
                            // For a list of 3, positions 0 and 1 recurse, and success at position
                            // 2 opens BackupCloudActivity with request code 1000 and the whole
                            // list.
                            if (currUploadPosition == list.size()-1){
                                WaitingView.getInstance().closeWaitingView();
                                Intent intent = new Intent(FileBackupActivity.this, BackupCloudActivity.class);
                                intent.putExtra("MENU_ID",menuId);
                                intent.putExtra("LIST", (Serializable) list);
                                intent.putExtra("BEAN_TYPE", "文档");
                                startActivityForResult(intent,1000);
                            }else {
                                upload(list,currUploadPosition+1);
                            }
                            Log.e("herb","上传文件成功>" + jsonStr);
                        } else if (uploadFileBean.getCode() == 500){
                            WaitingView.getInstance().closeWaitingView();
                            showToast(getResources().getString(R.string.error_msg));
                            startActivityForResult(new Intent(FileBackupActivity.this,VipCenterActivity.class).putExtra("TYPE",1),1000);
                        } else{
                            showToast("备份失败");
                            WaitingView.getInstance().closeWaitingView();
                        }
                    }else{
                        Log.e("herb","上传文件失败>" + uploadFileBean);
                        showToast("备份失败");
                        WaitingView.getInstance().closeWaitingView();
                    }

                } catch (IOException e) {
                    // An unreadable body closes the waiting view without a toast, which ends the
                    // chain.
                    WaitingView.getInstance().closeWaitingView();
                    Log.e("herb","获取文件路径失败>" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                showToast("备份失败");
                Log.e("herb","上传文件失败>");
            }
        });
    }

    /**
     * Uses the same grouping as showType, but also sets every shown file's select flag to b.
     */
    private void initData(boolean b) {
        listMap.clear();
        for (int i=0;i<currFileBeanList.size();i++){
            // Keeps only the text before the first space. A date with no space becomes a key on
            // its own.
            String date = currFileBeanList.get(i).getDate().split(" ")[0];
            List<FileBean> faceBeen = listMap.get(date);
            if (faceBeen==null){
                faceBeen = new ArrayList<>();
            }
            currFileBeanList.get(i).setSelect(b);
            faceBeen.add(currFileBeanList.get(i));
            listMap.put(date, faceBeen);
        }
    }

    //显示按钮状态
    public void updateTopText() {
        boolean b = true;
        for(Map.Entry<String, List<FileBean>> entry : listMap.entrySet()){
            List<FileBean> beanList = entry.getValue();
            for (int i=0;i<beanList.size();i++) {
                if (beanList.get(i).isSelect() == false) {
                    b = false;
                    break;
                }
            }
        }
        if (b){
            tv_right.setText("取消全选");
        }else {
            tv_right.setText("全选");
        }
        firstAdapter.notifyDataSetChanged();
    }

    //类型  ：1 本地文档 2 非备份文档 3 备份文档
    private void showType(int type,boolean isCreateAdapter,boolean isSearch,String name){
        if (isSearch == false){
            currType = type;
        }
        tv_right.setText("全选");

        listMap.clear();
        currFileBeanList.clear();

        for (int i=0;i<Configs.fileBeanList.size();i++){
            Configs.fileBeanList.get(i).setSelect(false);
            // The three branches differ only in the isBackup test. The name match is a
            // case-sensitive contains.
            if (currType == 1){
                if (isSearch){
                    if (Configs.fileBeanList.get(i).getName().contains(name)){
                        currFileBeanList.add(Configs.fileBeanList.get(i));
                    }
                }else {
                    currFileBeanList.add(Configs.fileBeanList.get(i));
                }
            }else if (currType == 2){
                if (Configs.fileBeanList.get(i).isBackup() == false){
                    if (isSearch){
                        if (Configs.fileBeanList.get(i).getName().contains(name)){
                            currFileBeanList.add(Configs.fileBeanList.get(i));
                        }
                    }else {
                        currFileBeanList.add(Configs.fileBeanList.get(i));
                    }
                }
            }else if (currType == 3){
                if (Configs.fileBeanList.get(i).isBackup()){
                    if (isSearch){
                        if (Configs.fileBeanList.get(i).getName().contains(name)){
                            currFileBeanList.add(Configs.fileBeanList.get(i));
                        }
                    }else {
                        currFileBeanList.add(Configs.fileBeanList.get(i));
                    }
                }
            }
        }

        // Groups files by the same day key as initData but leaves the select flags, just cleared
        // above, untouched.
        for (int i=0;i<currFileBeanList.size();i++){
            String date = currFileBeanList.get(i).getDate().split(" ")[0];
            List<FileBean> faceBeen = listMap.get(date);
            if (faceBeen==null){
                faceBeen = new ArrayList<>();
            }
            faceBeen.add(currFileBeanList.get(i));
            listMap.put(date, faceBeen);
        }

        // A search only updates the existing adapter and never creates one.
        if (isSearch){
            firstAdapter.updateValueList(listMap);
            firstAdapter.notifyDataSetChanged();
        }else {
            if (isCreateAdapter){
                rv.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
                firstAdapter = new FileBackupFirstAdapter(this, listMap);
                rv.setAdapter(firstAdapter);
            }else {
                firstAdapter.updateValueList(listMap);
                firstAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1000 (from BackupCloudActivity or VipCenterActivity), any result other than
        // 1002 closes this screen. Result 1002 falls through to the last branch, as it does with
        // any request code. Request 1001 re-reads Configs.fileBeanList for the current filter and
        // recounts the tiles.
        if (requestCode == 1000 && resultCode != 1002){
            finish();
        }else if (requestCode == 1001){
            showType(currType,false,false,"");
            getListNum();
        }else if (resultCode == 1002){
            WaitingView.getInstance().showWaitingView(this);
            // Restarts at position 0 over the static selectList and skips the uploadBefore check.
            upload(selectList,0);
        }
    }

    /**
     * Opens the waiting view and posts the JSON pre-check. Code 200, a null body or one without
     * "code", and a network failure all continue to upload. Code 500 goes to VipCenterActivity
     * with request 1000, and any other code ends with a toast.
     */
    private void uploadBefore(long size){
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("channelName", Configs.UPPER_PLATFORM);
        map.put("dataNum", "1");
        map.put("settingId", String.valueOf(menuId));
        map.put("size", String.valueOf(size));
        RetrofitHelper.getInstance().getServer().uploadBefore(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("herb","上传oss通知结果 "+String.valueOf(response.body()));
                // Only a present, non-null body with a code field can stop the upload. Anything
                // else is treated like success.
                if (response.body() != null && response.body().has("code")){
                    if (response.body().get("code").getAsInt() == 200){
                        upload(selectList,0);
                    }else if (response.body().get("code").getAsInt() == 500){
                        WaitingView.getInstance().closeWaitingView();
                        showToast(getResources().getString(R.string.error_msg));
                        startActivityForResult(new Intent(FileBackupActivity.this,VipCenterActivity.class).putExtra("TYPE",1),1000);
                    }else{
                        WaitingView.getInstance().closeWaitingView();
                        showToast("备份失败");
                    }
                }else{
                    upload(selectList,0);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed pre-check request still uploads. The waiting view stays open for the
                // upload chain to close.
                upload(selectList,0);
            }
        });
    }


}
