/*
 * Shows the cloud files passed in the Intent as albums and lets the user delete or rename the
 * selected album on the server. Each album is named by the text before the first "_/" (or, failing
 * that, the first "_") in a file's path. onCreate reads the menu id and file list, and
 * initCloudAlbum counts files per album into nameAndNum and fills albumBeanList for the adapter.
 * Delete and rename both gather the ids of files whose path starts with the selected album name
 * plus "_". Delete sends those ids in one request; rename updates each path in a chain of requests
 * and then rebuilds the albums from cloudFileList.
 */
package com.pro.backups.activity.pic;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.adapter.AlbumRecoveryAdapter;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.PicAlbumBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.NewAlbumDialog;
import com.pro.backups.view.RenameAlbumDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 云端相册
 */
public class PicRecoveryActivity extends BaseActivity implements View.OnClickListener, NewAlbumDialog.ClickListener, RenameAlbumDialog.ClickListener {

    private TextView tv_right;

    private View view_line;
    private RecyclerView rv;
    private RelativeLayout rel_new;
    private LinearLayout lin_bottom;
    private LinearLayout lin_del, lin_rename;
    /**
     * Read from the MENU_ID extra, defaulting to 1, and passed to the adapter when it is first
     * built.
     */
    private int menuId = 1;
    private AlbumRecoveryAdapter adapter;
    private List<PicAlbumBean> albumBeanList = new ArrayList<>();
    /**
     * Replaced in onCreate by the CLOUD_LIST extra. Delete removes rows from it and rename
     * rewrites their paths in place, so it stays the source for every album rebuild.
     */
    public List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>();//需要恢复的文件列表
    /**
     * Index into albumBeanList used by delete and rename. This class sets it only in sure(String)
     * and in the range clamps; being public, it can also be changed from outside.
     */
    public int selectPosition = 0;//当前点击的位置
    /**
     * Maps album name to file count. As a HashMap, the order of the albums on screen follows its
     * iteration order, not the order of the files.
     */
    public Map<String,Integer> nameAndNum = new HashMap<>();//云端相册,相册名和数量
    /**
     * Set to true by the edit button; nothing in this class sets it back to false.
     */
    public boolean isEdit = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_recovery);
        rel_new = findViewById(R.id.rel_new);
        rv = findViewById(R.id.rv);
        tv_right = findViewById(R.id.tv_right);

        view_line = findViewById(R.id.view_line);
        lin_bottom = findViewById(R.id.lin_bottom);
        lin_del = findViewById(R.id.lin_del);
        lin_rename = findViewById(R.id.lin_rename);

        findViewById(R.id.iv_back).setOnClickListener(this);
        rel_new.setOnClickListener(this);
        rel_new.setVisibility(View.GONE);
        tv_right.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_rename.setOnClickListener(this);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("云端相册");
        tv_right.setText("编辑相册");
        menuId = getIntent().getIntExtra("MENU_ID",1);
        // The unchecked cast relies on the sender having put a List of these rows under
        // CLOUD_LIST.
        cloudFileList = (List<GetUserFileBean.DataBean.RowsBean>)getIntent().getSerializableExtra("CLOUD_LIST");

        initCloudAlbum();
    }

    private void initCloudAlbum(){
        albumBeanList.clear();
        nameAndNum.clear();
        // Files with a null path are skipped and belong to no album.
        for (int i=0;i<cloudFileList.size();i++){
            if (cloudFileList.get(i).getPath()!=null) {
                String p = cloudFileList.get(i).getPath();
                // Example: "Camera_/DCIM/a.jpg" has "_/" at index 6, giving "Camera".
                // "Camera_a.jpg" has no "_/", so the first "_" at index 6 also gives "Camera".
                // "My_Pics_/x.jpg" gives "My_Pics" because "_/" takes priority over the earlier
                // "_".
                String albumName = p.substring(0, p.indexOf("_/") >= 0 ? p.indexOf("_/") : p.indexOf("_"));
                Log.e("herb", "云端相册名称>" + albumName);
                // The first file of an album stores 1, and each later file adds 1 to the stored
                // count.
                if (nameAndNum.get(albumName) == null) {
                    nameAndNum.put(albumName, 1);
                } else {
                    nameAndNum.put(albumName, nameAndNum.get(albumName)+1);
                }
            }
        }
        for (Map.Entry<String, Integer> entry : nameAndNum.entrySet()) {
            PicAlbumBean bean = new PicAlbumBean();
            bean.setName(entry.getKey());
            bean.setNum(entry.getValue());
            bean.setSelect(false);
            albumBeanList.add(bean);
        }
        // Only the first build preselects album 0. Later rebuilds leave every album unselected and
        // keep selectPosition, moved back onto the last album if it lies past the end.
        selectPosition = Math.max(0, Math.min(selectPosition, albumBeanList.size() - 1));
        // albumBeanList is cleared and refilled rather than reassigned, so the list given to the
        // adapter on the first build is the same one refilled here, and a refresh is enough.
        if (adapter==null){
            if (albumBeanList.size()>0){
                albumBeanList.get(0).setSelect(true);
            }
            adapter = new AlbumRecoveryAdapter(this,albumBeanList,menuId);
            rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            rv.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Edit mode hides the edit button, shows the divider and the delete/rename bar, and
            // refreshes the rows so they are redrawn with isEdit set.
            case R.id.tv_right://编辑相册
                tv_right.setVisibility(View.GONE);
                view_line.setVisibility(View.VISIBLE);
                lin_bottom.setVisibility(View.VISIBLE);
                isEdit = true;
                adapter.notifyDataSetChanged();
                break;
            case R.id.rel_new://新建
                new NewAlbumDialog(this, this, R.style.DialogStyle).show();
                break;
            case R.id.lin_del://删除
                // Ids are joined with commas, for example "5,9". The "_" added to the prefix keeps
                // album "Cam" from matching paths of album "Camera".
                String ids = "";
                for (int i=0;i<cloudFileList.size();i++){
                 if (cloudFileList.get(i).getPath() != null && cloudFileList.get(i).getPath().startsWith(albumBeanList.get(selectPosition).getName() + "_")){
                     if (ids.equals("")){
                         ids = ids + cloudFileList.get(i).getId();
                     }else{
                         ids = ids + "," + cloudFileList.get(i).getId();
                     }
                 }
                }
                // An album with no matching files, such as one just made by sure(String), ends
                // here and sends no request.
                if (ids.equals("")){
                    showToast("云端文件为空");
                }else{
                    delUserFile(ids);
                }
                break;
            case R.id.lin_rename://重命名
                // Rename collects the ids in the same way as delete.
                String ids2 = "";
                for (int i=0;i<cloudFileList.size();i++){
                    if (cloudFileList.get(i).getPath() != null && cloudFileList.get(i).getPath().startsWith(albumBeanList.get(selectPosition).getName() + "_")){
                            if (ids2.equals("")){
                                ids2 = ids2 + cloudFileList.get(i).getId();
                            }else{
                                ids2 = ids2 + "," + cloudFileList.get(i).getId();
                            }
                    }
                }
                if (ids2.equals("")){
                    showToast("云端文件为空");
                }else{
                    // The dialog receives the joined ids; its confirmation comes back through
                    // sure(String, String).
                    new RenameAlbumDialog(this, this, R.style.DialogStyle,ids2,"").show();
                }
                break;
        }
    }

    //新建相册成功 name：新的相册名称
    @Override
    public void sure(String name) {
        //判断是否重名
        boolean isAlready = false;
        // Names are compared with equals, so the check is exact and case-sensitive.
        for (int i=0;i<albumBeanList.size();i++){
            if (albumBeanList.get(i).getName().equals(name)){
                isAlready = true;
                break;
            }
        }
        if (isAlready){
            showToast("相册名重复");
        }else{
            // The new album exists only in albumBeanList with a count of 0, and no request is
            // sent. Because no file path names it, the next initCloudAlbum rebuild drops it.
            for (int i=0;i<albumBeanList.size();i++){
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
    }

    //删除云端文件
    private void delUserFile(String ids) {
        // The waiting view is closed in both callbacks, but not when the body is null.
        WaitingView.getInstance().showWaitingView(this);
        Map<String,String> map =new HashMap<>();
        map.put("ids",ids);
        // The body is built by JSONUtils from a map holding the single key "ids" with the
        // comma-joined value.
        RetrofitHelper.getInstance().getServer().delUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    // Any code other than 200 shows the server's msg, and the local lists are left
                    // as they are.
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        Log.e("herb", "删除云端文件成功");
                        // Removes the album at the position selected when the callback arrives,
                        // and the deleted rows from cloudFileList, so that rebuilding the albums
                        // from it (after a rename) leaves the album out. A response without "code"
                        // changes nothing.
                        List<String> deleted = Arrays.asList(ids.split(","));
                        for (int i = cloudFileList.size() - 1; i >= 0; i--) {
                            if (deleted.contains(cloudFileList.get(i).getId() + "")) {
                                cloudFileList.remove(i);
                            }
                        }
                        albumBeanList.remove(selectPosition);
                        selectPosition = Math.max(0, Math.min(selectPosition, albumBeanList.size() - 1));
                        adapter.notifyDataSetChanged();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes finish this screen, whatever the resultCode.
        if (requestCode == 1000) {
            finish();
        } else if (requestCode == 1001) {
            finish();
        }
    }


    //重命名成功 ids：文件id列表，newPalName：新的相册名
    @Override
    public void sure(String ids, String newPalName) {
      // "5,9" becomes ["5","9"]; the chain starts at index 0 and, because of the comma join, holds
      // at least one id.
      updatePath(ids.split(","),newPalName,0);
    }

    /**
     * Updates one id per request and moves to pos+1 only after a 200 response, so the requests run
     * strictly in sequence. The first failure stops the chain, and the remaining ids are not sent.
     * Each file keeps its own path after the album name's "_"; only the album name changes.
     */
    private void updatePath(String[] ids,String album,int pos){
        // Shown again for every id in the chain. It is closed only after the last id, on a
        // failure, or when the body has no code.
        WaitingView.getInstance().showWaitingView(this);
        // Falls back to the bare album name if no row in cloudFileList has this id.
        String newPath = album;
        for (GetUserFileBean.DataBean.RowsBean row : cloudFileList) {
            if ((row.getId() + "").equals(ids[pos])) {
                String p = row.getPath();
                // Renaming "Camera_/DCIM/a.jpg" to "Trip": "_/" is at 6, substring(7) is
                // "/DCIM/a.jpg", giving "Trip_/DCIM/a.jpg". "Camera_a.jpg" becomes "Trip_a.jpg".
                newPath = album + "_" + p.substring((p.indexOf("_/") >= 0 ? p.indexOf("_/") : p.indexOf("_")) + 1);
                break;
            }
        }
        // A final copy, so the callback can write the same path into the local row.
        final String path = newPath;
        Map<String,String> map =new HashMap<>();
        map.put("id",ids[pos]);
        map.put("path",path);
        RetrofitHelper.getInstance().getServer().updatePath(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt()==200){
                        // The local path changes only after the server accepts it, so
                        // cloudFileList follows the server one file at a time even if the chain
                        // stops midway.
                        for (int i=0;i<cloudFileList.size();i++){
                            if ((cloudFileList.get(i).getId()+"").equals(ids[pos])){
                                cloudFileList.get(i).setPath(path);
                                cloudFileList.get(i).setSelect(false);
                                break;
                            }
                        }
                        if (pos==ids.length-1){
                            WaitingView.getInstance().closeWaitingView();
                            showToast("修改路径成功");
                            // After the last id, the albums are rebuilt from the updated paths, so
                            // the old name disappears and the new one carries the counts.
                            initCloudAlbum();
                        }else{
                            updatePath(ids,album,pos+1);
                        }
                    }else{
                        WaitingView.getInstance().closeWaitingView();
                        showToast(response.body().get("msg").getAsString());
                    }
                } else {
                    // A body with no "code" ends the chain without a message.
                    WaitingView.getInstance().closeWaitingView();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("修改路径失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }
}
