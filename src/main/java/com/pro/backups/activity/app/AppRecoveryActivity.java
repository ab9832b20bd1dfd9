/*
 * Shows app backups stored in the cloud as a four-column grid and lets the user reinstall or
 * delete them. The cloud file rows arrive through the launching Intent in onCreate. On every
 * onResume, a worker thread reloads the installed-app list into Configs.appBeanList. Then, on the
 * UI thread, initData merges each package's apk and icon rows into one AppCloudBean and rebinds
 * the adapter. Deleting posts the apk and icon ids of the selected beans, prunes the matching rows
 * from cloudFileList on success and rebuilds the grid. Installing goes through downloadFinish,
 * which records the restore and opens the system package installer.
 */
package com.pro.backups.activity.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.adapter.AppRecoveryAdapter;
import com.pro.backups.bean.AppCloudBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.DownloadDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppRecoveryActivity extends BaseActivity implements View.OnClickListener ,DownloadDialog.DownloadDialogInterface{

    /**
     * Restore menu id read from the MENU_ID extra, 1 when absent, and passed to DownloadManager
     * with each install record.
     */
    public int menuId = 1;
    private RecyclerView rv;
    public AppRecoveryAdapter adapter;
    /**
     * One entry per package, rebuilt by initData and handed to the adapter; the delete button
     * reads each entry's isSelect flag.
     */
    private List<AppCloudBean> beanList = new ArrayList<>();
    private LinearLayout lin_del;
    /**
     * Raw cloud rows from the CLOUD_LIST extra; each row's path holds a kind, a package name and a
     * local apk path separated by spaces. Successful deletes remove rows here so later rebuilds no
     * longer show them.
     */
    private List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_recovery);
        rv = findViewById(R.id.rv);
        lin_del = findViewById(R.id.lin_del);
        TextView tv_title =  findViewById(R.id.tv_title);
        tv_title.setText("云端应用");
        findViewById(R.id.iv_back).setOnClickListener(this);

        lin_del.setOnClickListener(this);

        // The grid is not built here; onResume runs after this and calls initData once installed
        // apps are loaded.
        menuId = getIntent().getIntExtra("MENU_ID",1);
        cloudFileList = (List<GetUserFileBean.DataBean.RowsBean>) getIntent().getSerializableExtra("CLOUD_LIST");

    }
    /**
     * Rebuilds beanList from cloudFileList and binds a fresh adapter. Configs.appBeanList must
     * already be loaded, since each bean's installed flag comes from matching package names
     * against it.
     */
    private void initData(){
        beanList.clear();
        List<String> appPackageList = new ArrayList<>();
        Log.e("herb","云端备份长度 "+cloudFileList.size());
        for(int i=0;i<cloudFileList.size();i++){
            Log.e("herb","APP详情>"+cloudFileList.get(i).toString());
            if(cloudFileList.get(i) != null && cloudFileList.get(i).getPath() != null){
                // A path such as "apk com.example.demo /sdcard/demo.apk" splits into kind apk,
                // package com.example.demo and local path /sdcard/demo.apk; paths with fewer than
                // three parts are skipped.
                String[] cloudBackupPathList = cloudFileList.get(i).getPath().split(" ");
                if(cloudBackupPathList.length > 2){
                    // The first row seen for a package creates the bean; later rows for it fill in
                    // the other half in the else branch.
                    if(!appPackageList.contains(cloudBackupPathList[1])){
                        appPackageList.add(cloudBackupPathList[1]);
                        AppCloudBean bean = new AppCloudBean();
                        try {
                            // The display name is the URL-decoded file name with every ".apk"
                            // removed, so "Demo.apk" gives "Demo"; an icon row leaves the name
                            // unset, and a decode failure is only logged.
                            if(URLDecoder.decode(cloudFileList.get(i).getFileName(),"UTF-8").contains(".apk")){
                                bean.setName(URLDecoder.decode(cloudFileList.get(i).getFileName(),"UTF-8").replace(".apk",""));
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        bean.setPackageName(cloudBackupPathList[1]);
                        // Local path and creation time come from whichever row for the package
                        // arrives first, apk or icon.
                        bean.setApkLocalPath(cloudBackupPathList[2]);
                        //apk icon
                        if(cloudBackupPathList[0].equals("apk")){
                            bean.setApkFileUrl(cloudFileList.get(i).getFileUrl());
                            bean.setApkId(cloudFileList.get(i).getId());
                            // The remark is only taken when the apk row is the first row for the
                            // package.
                            bean.setRemark(cloudFileList.get(i).getRemark());
                        }else if(cloudBackupPathList[0].equals("icon")){
                            bean.setIconFileUrl(cloudFileList.get(i).getFileUrl());
                            bean.setIconId(cloudFileList.get(i).getId());
                        }
                        boolean isInstall = false;
                        // A linear scan of installed apps by package name decides the install
                        // flag.
                        for(int j=0;j<Configs.appBeanList.size();j++){
                            if(Configs.appBeanList.get(j).getApkPackageName().equals(cloudBackupPathList[1])){
                                isInstall = true;
                                break;
                            }
                        }
                        bean.setInstall(isInstall);
                        bean.setCreateTime(cloudFileList.get(i).getCreateTime());
                        Log.e("herb","找到云端APP>"+bean.toString());
                        beanList.add(bean);
                    }else{
                        // Merging row: an apk row overwrites url, id and name, an icon row
                        // overwrites url and id, so a later duplicate of the same kind wins; the
                        // remark is not copied here.
                        for(int j=0;j<beanList.size();j++){
                            if(beanList.get(j).getPackageName().equals(cloudBackupPathList[1])){
                                if(cloudBackupPathList[0].equals("apk")){
                                    beanList.get(j).setApkFileUrl(cloudFileList.get(i).getFileUrl());
                                    beanList.get(j).setApkId(cloudFileList.get(i).getId());
                                    try {
                                        if(URLDecoder.decode(cloudFileList.get(i).getFileName(),"UTF-8").contains(".apk")){
                                            beanList.get(j).setName(URLDecoder.decode(cloudFileList.get(i).getFileName(),"UTF-8").replace(".apk",""));
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }else if(cloudBackupPathList[0].equals("icon")){
                                    beanList.get(j).setIconFileUrl(cloudFileList.get(i).getFileUrl());
                                    beanList.get(j).setIconId(cloudFileList.get(i).getId());
                                }
                            }
                        }
                    }
                }
            }

        }
        //去掉缺少图标或安装包地址的应用
        for(int i=0;i<beanList.size();i++){
            // Beans still missing either url after merging are dropped, for example a package with
            // only an icon row; i is stepped back so the element shifted into slot i is not
            // skipped.
            if(beanList.get(i).getIconFileUrl() == null || beanList.get(i).getIconFileUrl().equals("")
                    || beanList.get(i).getApkFileUrl() == null || beanList.get(i).getApkFileUrl().equals("")){
                beanList.remove(i);
                --i;
            }
        }
        // Four columns per row; a new layout manager and adapter replace the old ones on each
        // rebuild.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4,GridLayoutManager.VERTICAL,false){  //一行4个
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        rv.setLayoutManager(layoutManager);
        adapter = new AppRecoveryAdapter(this,beanList);
        rv.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.lin_del:
                // Collects the beans the user ticked; with none ticked the delete request is still
                // sent with an empty ids string.
                List<AppCloudBean> chooseList = new ArrayList<>();
                for(int i=0;i<beanList.size();i++){
                    if(beanList.get(i).isSelect()){
                        chooseList.add(beanList.get(i));
                    }
                }
                delUserFile(chooseList);
                break;
        }
    }
    /**
     * Records the restore, then opens the installer for the apk at apkPath.
     */
    public void installApk(String apkPath, String packageName){
        DownloadManager.getInstance().addRecoveryForApp(this,menuId,apkPath,packageName);    //添加到还原记录
        Log.e("herb","apk路径 "+apkPath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(apkPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, "com.pro.backups.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        // Request code 1001; onActivityResult only finishes on 1000, so after the installer
        // returns the screen stays open and onResume refreshes the list.
        startActivityForResult(intent,1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("herb","返回APP>"+requestCode);
        if(requestCode == 1000){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("herb","onResume");
        // The waiting view stays up until the installed-app scan finishes.
        WaitingView.getInstance().showWaitingView(this);
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Configs.appBeanList.clear();
                // Installed apps are reloaded on every resume, so returning from the installer
                // updates each bean's installed flag.
                Configs.appBeanList = FileUtils.getApps(AppRecoveryActivity.this);
                WaitingView.getInstance().closeWaitingView();
                // initData touches views, so it runs back on the UI thread after the scan.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Configs.alreadyLoadApp = true;
                        initData();
                    }
                });
            }
        });
        mThread.start();

    }

    @Override
    public void downloadFinish(String filePath, String appPackage) {
        installApk(filePath,appPackage);
    }
    //删除云端对应文件
    private void delUserFile(final List<AppCloudBean> chooseList){
        WaitingView.getInstance().showWaitingView(this);
        // Each chosen bean contributes its apk id then its icon id, so beans with ids (5,6) and
        // (9,10) give "5,6,9,10".
        String ids = "";
        for(int i=0;i<chooseList.size();i++){
            if(i==0){
                ids = chooseList.get(i).getApkId()+","+chooseList.get(i).getIconId();
            }else{
                ids = ids +","+chooseList.get(i).getApkId()+","+chooseList.get(i).getIconId();
            }
        }
        Map<String,String> params = new HashMap<>();
        params.put("ids",ids);
        // ids is sent as a JSON request body; the callback closes the waiting view on every
        // outcome.
        RetrofitHelper.getInstance().getServer().delUserFile(JSONUtils.generateRequestBody(params)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // A missing body or code field ends with only the waiting view closed; code 200
                // means deleted, any other code shows the server's msg.
                if(response.body() != null && response.body().has("code")){
                    if(response.body().get("code").getAsInt() == 200){
                        Log.e("herb","删除云端文件成功");
                        // Drops every cached row whose id equals a deleted apk or icon id, then
                        // rebuilds; i steps back after a removal and break leaves the inner loop
                        // since that row is gone.
                        for(int i=0;i<cloudFileList.size();i++){    //删除云端缓存
                            for(int j=0;j<chooseList.size();j++){
                                if(cloudFileList.get(i).getId() == chooseList.get(j).getApkId() || cloudFileList.get(i).getId() == chooseList.get(j).getIconId()){
                                    cloudFileList.remove(i);
                                    --i;
                                    break;
                                }
                            }
                        }
                        initData();
                    }else{
                        showToast(response.body().get("msg").getAsString());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network or parsing failure the cached rows and the grid stay unchanged.
                showToast("删除失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }

}
