/*
 * Lets the user pick or create a cloud album for the chosen photos, then uploads those photos one
 * at a time. initCloudAlbum builds albumBeanList by counting the cloud files per album name, taken
 * from the path prefix that upload itself writes. The backup button first calls uploadBefore with
 * a size check. On a 200 reply, a reply with no code, or a network failure, upload starts at
 * position 0. Each successful upload starts the next, and after the last one BackupCloudActivity
 * opens. selectPosition chooses the album name for every upload, and a result code of 1002 from a
 * started screen restarts the chain.
 */
package com.pro.backups.activity.pic;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.VipCenterActivity;
import com.pro.backups.adapter.AlbumPicAdapter;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.PicAlbumBean;
import com.pro.backups.bean.PicBean;
import com.pro.backups.bean.UploadFileResultBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.NewAlbumDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PicChooseAlbumActivity extends BaseActivity implements View.OnClickListener, NewAlbumDialog.ClickListener {

    private RelativeLayout rel_new;
    private RecyclerView rv;
    private Button btn_backup;

    /**
     * Static and replaced from the intent in every onCreate; upload reads it as the list of photos
     * to send.
     */
    private static List<PicBean> selectList;
    /**
     * Static and cleared at the start of initCloudAlbum, so it always reflects the latest build
     * plus any albums added through sure.
     */
    private static List<PicAlbumBean> albumBeanList = new ArrayList<>();
    private AlbumPicAdapter adapter;
    /**
     * Index in albumBeanList of the album whose name is sent with each upload. It is reset to 0
     * when the list is built and moved to the new entry in sure.
     */
    public static int selectPosition = 0;
    private int menuId = 1;
    private List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>();
    /**
     * Counts cloud files per album name. Because it is a HashMap, the albums are listed in hash
     * order, not in the order of cloudFileList.
     */
    public Map<String, Integer> nameAndNum = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_choose_album);
        rel_new = findViewById(R.id.rel_new);
        rv = findViewById(R.id.rv);
        btn_backup = findViewById(R.id.btn_backup);
        findViewById(R.id.iv_back).setOnClickListener(this);
        rel_new.setOnClickListener(this);
        btn_backup.setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("选择相册");
        menuId = getIntent().getIntExtra("MENU_ID",1);
        selectList = (List<PicBean>)getIntent().getSerializableExtra("LIST");
        cloudFileList = (List<GetUserFileBean.DataBean.RowsBean>)getIntent().getSerializableExtra("CLOUD_LIST");
        initCloudAlbum();
    }

    private void initCloudAlbum(){
        albumBeanList.clear();
        selectPosition = 0;
        if(cloudFileList != null && cloudFileList.size() >0){
            for (int i = 0; i < cloudFileList.size(); i++) {
                if (cloudFileList.get(i).getPath() != null) {
                   // The album name is the path up to the "_/" before the local path, matching the
                   // "name_localpath" form that upload sends, or up to the first "_" where there is
                   // no "_/". Each path needs a "_", or indexOf gives -1 and substring throws.
                   String p = cloudFileList.get(i).getPath();
                   String name = p.substring(0, p.indexOf("_/") >= 0 ? p.indexOf("_/") : p.indexOf("_"));
                    Log.e("herb","云端相册名称>"+name);
                        // Counts one per cloud file; for example, the paths A_/x/1.jpg, A_/x/2.jpg
                        // and B_/y.jpg give A 2 and B 1.
                        if (nameAndNum.get(name) == null) {
                            nameAndNum.put(name,1);
                        } else {
                            nameAndNum.put(name, nameAndNum.get(name)+1);
                        }
                    }
                }
            Iterator<Map.Entry<String, Integer>> iterator = nameAndNum.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String, Integer> entry = iterator.next();
                PicAlbumBean bean = new PicAlbumBean();
                bean.setName(entry.getKey());
                bean.setNum(entry.getValue());
                bean.setSelect(false);
                albumBeanList.add(bean);
            }
        }
        Log.e("herb","云端相册的长度 "+albumBeanList.size());
        // Selecting entry 0 matches the reset selectPosition. With no cloud albums, a single
        // "默认相册" entry with count 0 is created and selected, so albumBeanList is never empty.
        if(albumBeanList.size()>0){
            albumBeanList.get(0).setSelect(true);
        }else{
            PicAlbumBean bean = new PicAlbumBean();
            bean.setName("默认相册");
            bean.setNum(0);
            bean.setSelect(true);
            albumBeanList.add(bean);
        }

        adapter = new AlbumPicAdapter(this, albumBeanList);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rel_new:
                NewAlbumDialog dialog = new NewAlbumDialog(this, this, R.style.DialogStyle);
                dialog.show();
                break;
            case R.id.btn_backup:
                // Sends the byte length of the first photo in selectList as the size to check. The
                // previous screen only opens this one when at least one photo is selected.
                uploadBefore(new File(selectList.get(0).getPath()).length());
                break;
            default:
                break;
        }
    }

    @Override
    public void sure(String name) {//新建相册
        boolean isContain = false;
        for (int i = 0; i < albumBeanList.size(); i++) {
            if (albumBeanList.get(i).getName().equals(name)) {
                isContain = true;
                break;
            }
        }
        if (isContain) {
            showToast("相册名重复");
            return;
        }
        for (int i = 0; i < albumBeanList.size(); i++) {
            albumBeanList.get(i).setSelect(false);
        }
        PicAlbumBean bean = new PicAlbumBean();
        bean.setName(name);
        bean.setNum(0);
        bean.setSelect(true);
        albumBeanList.add(bean);
        selectPosition = albumBeanList.size()-1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Uploads the photo at currPosition. The next call starts only from this call's success
     * callback, so files go one after another. For example, with three photos, positions 0, 1 and
     * 2 are sent in turn, and only the success of 2 opens BackupCloudActivity.
     */
    private void upload(List<PicBean> list, String name, int currPosition) {
        Log.e("herb","开始上传文件>");
        File file = new File(list.get(currPosition).getPath());
        //创建RequestBody实例，用来封装上传的文件
        RequestBody requestBody=RequestBody.create(MediaType.parse("multipart/form-data"),file);
        MultipartBody multipartBody = null;
        try {
            multipartBody = new MultipartBody
                    .Builder()
                    .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                    .addFormDataPart("settingId", String.valueOf(menuId))
                    .addFormDataPart("dataNum","1")
                    .addFormDataPart("file", URLEncoder.encode(list.get(currPosition).getName(),"UTF-8"), requestBody)
                    .addFormDataPart("path", name+"_" + list.get(currPosition).getPath())
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Call<ResponseBody> call = RetrofitHelper.getInstance().getServer().upload(multipartBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any reply other than 200 ends the chain, so photos after currPosition are not
                // sent.
                if (response.body() == null) {
                    WaitingView.getInstance().closeWaitingView();
                    showToast("备份失败");
                    return;
                }
                try {
                    String requestStr = response.body().string();
                    UploadFileResultBean resultBean = new Gson().fromJson(requestStr, UploadFileResultBean.class);
                    if (resultBean != null) {
                        if (resultBean.getCode() == 200) {
                            if (currPosition == list.size() - 1) {
                                WaitingView.getInstance().closeWaitingView();
                                Intent intent = new Intent(PicChooseAlbumActivity.this, BackupCloudActivity.class);
                                intent.putExtra("MENU_ID", menuId);
                                intent.putExtra("LIST", (Serializable) list);
                                intent.putExtra("BEAN_TYPE", "照片");
                                startActivityForResult(intent, 1000);
                            } else {
                                upload(list, name, currPosition + 1);
                            }
                            Log.e("herb", "上传文件成功>" + requestStr);
                        } else if (resultBean.getCode() == 500) {
                            WaitingView.getInstance().closeWaitingView();
                            showToast(getResources().getString(R.string.error_msg));
                            Intent intent2 = new Intent(PicChooseAlbumActivity.this, VipCenterActivity.class);
                            intent2.putExtra("TYPE", 1);
                            startActivityForResult(intent2,1000);
                        }else{
                            WaitingView.getInstance().closeWaitingView();
                            showToast("备份失败");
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
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                Log.e("herb","上传文件失败>");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 with any result other than 1002 closes the screen, and request 1001 always
        // does. A 1002 result, including one for request 1000, shows the waiting view and restarts
        // the upload from the first photo with the currently selected album, skipping
        // uploadBefore.
        if (requestCode == 1000 && resultCode != 1002) {
            finish();
        } else if (requestCode == 1001) {
            finish();
        } else if (resultCode == 1002) {//开始上传
            WaitingView.getInstance().showWaitingView(this);
            upload(selectList, albumBeanList.get(selectPosition).getName(), 0);
        }
    }

    /**
     * 开始上传之前先把本次上传的大小提交给服务器校验
     * */
    private void uploadBefore(long differ) {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> uploadMap = new HashMap<>();
        uploadMap.put("channelName", Configs.UPPER_PLATFORM);
        uploadMap.put("dataNum", "1");
        uploadMap.put("settingId", String.valueOf(menuId));
        uploadMap.put("size", String.valueOf(differ));
        Map<String, RequestBody> body = JSONUtils.generateRequestBody(uploadMap);
        Call<JsonObject> call = RetrofitHelper.getInstance().getServer().uploadBefore(body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                Log.e("herb", "上传oss通知结果 " + String.valueOf(response.body()));
                // A 200 reply, or a reply with no code, starts the upload. A 500 reply opens the
                // VIP center instead. An empty body or any other code ends with a failure toast.
                if (response.body() == null) {
                    WaitingView.getInstance().closeWaitingView();
                    showToast("备份失败");
                    return;
                }
                if (response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        upload(selectList, albumBeanList.get(selectPosition).getName(), 0);
                    }else if (response.body().get("code").getAsInt() == 500) {
                        WaitingView.getInstance().closeWaitingView();
                        showToast(getResources().getString(R.string.error_msg));
                        Intent intent2 = new Intent(PicChooseAlbumActivity.this, VipCenterActivity.class);
                        intent2.putExtra("TYPE", 1);
                        startActivityForResult(intent2,1000);
                    } else {
                        WaitingView.getInstance().closeWaitingView();
                        showToast("备份失败");
                    }
                } else {
                    upload(selectList, albumBeanList.get(selectPosition).getName(), 0);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed check call does not block the backup: the upload chain starts anyway.
                upload(selectList, albumBeanList.get(selectPosition).getName(), 0);
            }
        });
    }

}
