/*
 * Lets the user pick or create a cloud album and then backs up the videos passed in the intent to
 * object storage. On creation it builds the album list by grouping the cloud file paths by their
 * album prefix, then starts an async chain that fetches an STS token and then the user profile.
 * Pressing backup sends a size pre-check with the first file's length. It then uploads the files
 * one by one through the OSS client, reporting each upload to the server. After the report for the
 * last file it opens BackupCloudActivity. The static album list, the static selected files and
 * selectPosition are the shared state that every async callback reads.
 */
package com.pro.backups.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.VipCenterActivity;
import com.pro.backups.adapter.AlbumVideoAdapter;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.OssTokenBean;
import com.pro.backups.bean.PicAlbumBean;
import com.pro.backups.bean.UploadFileResultBean;
import com.pro.backups.bean.UserBean;
import com.pro.backups.bean.VideoBean;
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

/**
 * Shows the album list and drives the upload chain; it also receives the new-album dialog's
 * confirm callback through sure.
 */
public class VideoChooseAlbumActivity extends BaseActivity implements View.OnClickListener, NewAlbumDialog.ClickListener {
    private String TAG = "VideoChooseAlbumActivity";
    private RecyclerView rv;
    private AlbumVideoAdapter adapter;
    /**
     * Static, so it outlives an instance; initCloudAlbum clears and rebuilds it each time, and the
     * adapter renders this same list object.
     */
    private static List<PicAlbumBean> albumBeanList = new ArrayList<>();   //可选的备份相册
    /**
     * Set from the LIST intent extra; every upload step indexes into it by position.
     */
    private static List<VideoBean> selectList;//选中要上传的文件
    /**
     * Index into albumBeanList whose name becomes the upload's album; reset to 0 on build, moved
     * to a newly created album by sure, and read again when each OSS upload succeeds.
     */
    public static int selectPosition = 0;  //选中要备份到哪个相册
    private RelativeLayout rel_new;
    /**
     * Sent as settingId in every request and forwarded as MENU_ID to BackupCloudActivity.
     */
    private int menuId = 1;
    private Button btn_backup;

    private List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>();
    /**
     * Album name to number of cloud files carrying that prefix, filled by initCloudAlbum.
     */
    public Map<String, Integer> nameAndNum = new HashMap<String, Integer>();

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
        ((TextView) findViewById(R.id.tv_title)).setText("选择相册");
        // These extras must be read before initCloudAlbum, which depends on cloudFileList.
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        selectList = (List<VideoBean>) getIntent().getSerializableExtra("LIST");
        cloudFileList = (List<GetUserFileBean.DataBean.RowsBean>) getIntent().getSerializableExtra("CLOUD_LIST");
        initCloudAlbum();
        // Runs the token fetch and then the user fetch in the background; backup stays blocked
        // until the token has arrived.
        getToken();
    }

    private void initCloudAlbum() {
        // Clearing first is needed because the list is static and would otherwise keep albums from
        // an earlier instance.
        albumBeanList.clear();
        selectPosition = 0;
        String s;
        if (cloudFileList != null && cloudFileList.size() > 0) {
            for (int i = 0; i < cloudFileList.size(); i++) {
                if (cloudFileList.get(i).getPath() != null) {
                    String p = cloudFileList.get(i).getPath();
                    // Cloud paths are stored as album + "_" + local path, so the album is the text
                    // before "_/". For example "Trip_/sdcard/a.mp4" gives "Trip". Without "_/",
                    // the cut falls at the first "_", so "Trip_a" also gives "Trip".
                    s = p.substring(0, p.indexOf("_/") >= 0 ? p.indexOf("_/") : p.indexOf("_"));
                    Log.e("herb", "云端相册名称>" + s);
                    // First sighting of a name starts its count at 1; later files with the same
                    // prefix add one.
                    if (nameAndNum.get(s) == null) {
                        nameAndNum.put(s, 1);
                    } else {
                        int n = (int) nameAndNum.get(s);
                        nameAndNum.put(s, n + 1);
                    }
                }
            }
            // HashMap iteration order is not defined, so album order, and which album ends up
            // preselected, need not follow the cloud list.
            Iterator iterator = nameAndNum.entrySet().iterator();
            Map.Entry entry;
            while (iterator.hasNext()) {
                entry = (Map.Entry) iterator.next();
                PicAlbumBean bean = new PicAlbumBean();
                bean.setName(entry.getKey().toString());
                bean.setNum(Integer.valueOf(entry.getValue().toString()));
                bean.setSelect(false);
                albumBeanList.add(bean);
            }
        }
        // Marks index 0 to match selectPosition = 0. With no cloud albums, a placeholder album
        // with count 0 is added, so the list always holds an entry for selectPosition to point at.
        if (albumBeanList.size() > 0) {
            albumBeanList.get(0).setSelect(true);
        } else {
            PicAlbumBean bean = new PicAlbumBean();
            bean.setName("默认相册");
            bean.setNum(0);
            bean.setSelect(true);
            albumBeanList.add(bean);
        }
        // The adapter holds this list object, so sure's later add only needs notifyDataSetChanged
        // to appear.
        adapter = new AlbumVideoAdapter(this, albumBeanList);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rel_new:
                NewAlbumDialog dialog = new NewAlbumDialog(VideoChooseAlbumActivity.this, this, R.style.DialogStyle);
                dialog.show();
                break;
            case R.id.btn_backup:
                // ossTokenBean is filled asynchronously by getToken, so a tap before that response
                // arrives lands here.
                if (ossTokenBean == null) {
                    showToast("上传初始化错误");
                    break;
                }
                // Only the first selected file's length is sent as the pre-check size, whatever
                // the number of files.
                long length = new File(selectList.get(0).getPath()).length();
                uploadBefore(length);
                break;
        }
    }

    //新建相册
    @Override
    public void sure(String name) {
        // Exact, case-sensitive match on album name.
        boolean isExist = false;
        for (int i = 0; i < albumBeanList.size(); i++) {
            if (albumBeanList.get(i).getName().equals(name)) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            showToast("相册名重复");
        } else {
            // Clears every selection so only the new album is marked, and moves selectPosition
            // onto it; it is appended, so its index is size minus one.
            for (int i = 0; i < albumBeanList.size(); i++) {
                albumBeanList.get(i).setSelect(false);
            }
            PicAlbumBean bean = new PicAlbumBean();
            bean.setName(name);
            bean.setNum(0);
            bean.setSelect(true);
            albumBeanList.add(bean);
            selectPosition = albumBeanList.size() - 1;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends one file as a multipart form straight to the server, then calls itself for the next
     * index on success, so files go strictly one at a time in list order.
     */
    private void upload(List<VideoBean> selectList, String name, final int currUploadPosition) {
        Log.e("herb", "开始上传文件>");
        File file = new File(selectList.get(currUploadPosition).getPath());
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody multipartBody = null;
        try {
            multipartBody = new MultipartBody.Builder()
                    .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                    .addFormDataPart("settingId", String.valueOf(menuId))
                    .addFormDataPart("dataNum", "1")
                    .addFormDataPart("file", URLEncoder.encode(selectList.get(currUploadPosition).getName(), "UTF-8"), body)
                    .addFormDataPart("path", name + "_" + selectList.get(currUploadPosition).getPath())
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RetrofitHelper.getInstance().getServer().upload(multipartBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String s = response.body().string();
                        UploadFileResultBean bean = new Gson().fromJson(s, UploadFileResultBean.class);
                        if (bean != null) {
                            if (bean.getCode() == 200) {
                                // Only the last index leads to BackupCloudActivity; any earlier
                                // index moves on to the next file.
                                if (currUploadPosition == selectList.size() - 1) {
                                    WaitingView.getInstance().closeWaitingView();
                                    Intent intent = new Intent(VideoChooseAlbumActivity.this, BackupCloudActivity.class);
                                    intent.putExtra("MENU_ID", menuId);
                                    intent.putExtra("LIST", (Serializable) selectList);
                                    intent.putExtra("BEAN_TYPE", "视频");
                                    startActivityForResult(intent, 1000);
                                } else {
                                    upload(selectList, name, currUploadPosition + 1);
                                }
                                Log.e("herb", "上传文件成功>" + s);
                            } else if (bean.getCode() == 500){
                                WaitingView.getInstance().closeWaitingView();
                                showToast(getResources().getString(R.string.error_msg));
                                Intent intent = new Intent(VideoChooseAlbumActivity.this, VipCenterActivity.class);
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
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                Log.e("herb", "上传文件失败>");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 ends this screen unless the result is 1002. Request 1001 always ends it.
        // Result 1002 on request 1000 (or any other request) reaches the last branch and restarts
        // the OSS upload from index 0 into the album at selectPosition.
        if (requestCode == 1000 && resultCode != 1002) {
            finish();
        } else if (requestCode == 1001) {
            finish();
        } else if (resultCode == 1002) {
            WaitingView.getInstance().showWaitingView(VideoChooseAlbumActivity.this);
            uploadFileOss(selectList, albumBeanList.get(selectPosition).getName(), 0);
        }
    }

    /**
     * Pre-upload check. It shows the waiting view, which later steps close. Code 200, a body
     * without a code and a network failure all go on to the OSS upload. Only code 500 or another
     * code stops here.
     */
    private void uploadBefore(long length) {
        WaitingView.getInstance().showWaitingView(VideoChooseAlbumActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("channelName", Configs.UPPER_PLATFORM);
        map.put("dataNum", "1");
        map.put("settingId", String.valueOf(menuId));
        map.put("size", String.valueOf(length));
        RetrofitHelper.getInstance().getServer().uploadBefore(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("herb", "上传oss通知结果 " + response.body());
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        uploadFileOss(selectList, albumBeanList.get(selectPosition).getName(), 0);
                    } else if (response.body().get("code").getAsInt() == 500){
                        WaitingView.getInstance().closeWaitingView();
                        showToast(getResources().getString(R.string.error_msg));
                        Intent intent = new Intent(VideoChooseAlbumActivity.this, VipCenterActivity.class);
                        intent.putExtra("TYPE", 1);
                        startActivityForResult(intent, 1000);
                    } else {
                        WaitingView.getInstance().closeWaitingView();
                        showToast("备份失败");
                    }
                } else {
                    uploadFileOss(selectList, albumBeanList.get(selectPosition).getName(), 0);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                uploadFileOss(selectList, albumBeanList.get(selectPosition).getName(), 0);
            }
        });
    }

    private ClientConfiguration conf;
    private OSS oss;
    /**
     * Endpoint can be overridden by a JVM system property; otherwise the default accelerate
     * endpoint is used.
     */
    private String endpoint = System.getProperty("backups.oss_endpoint", "oss-accelerate.aliyuncs.com");
    private String bucketName = "backups-oss";

    OssTokenBean ossTokenBean;

    private void getToken() {
        Log.e("herb", "开始获取token");
        RetrofitHelper.getInstance().getServer().getOssToken().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // getUser_2 runs whether or not the token call succeeds, so user data is still
                // fetched after a token failure.
                ossTokenBean = new Gson().fromJson(response.body(), OssTokenBean.class);
                Log.e("herb", "shareBean received");
                getUser_2();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                getUser_2();
            }
        });
    }


    private void getUser_2() {
        RetrofitHelper.getInstance().getServer().getUser().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        // Stored globally in Configs; uploadFileOss reads its user id to build the
                        // object key.
                        Configs.userBean = new Gson().fromJson(response.body(), UserBean.class);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }

    /**
     * Builds a fresh client for each file from the STS credentials in ossTokenBean. The key is
     * "user" + userId + "/" + encoded name. For example userId 42 and "a b.mp4" give
     * "user42/a+b.mp4", because URLEncoder turns a space into +. Without user data the key is
     * "user/a+b.mp4".
     */
    public void uploadFileOss(List<VideoBean> selectList, final String name, final int currUploadPosition) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossTokenBean.getData().getCredentials().getAccessKeyId(), ossTokenBean.getData().getCredentials().getAccessKeySecret(), ossTokenBean.getData().getCredentials().getSecurityToken());
        conf = new ClientConfiguration();
        // 30-second connection and socket timeouts, at most 5 concurrent requests, and 2 retries
        // per failed request.
        conf.setConnectionTimeout(30 * 1000); // 连接超时
        conf.setSocketTimeout(30 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        oss = new OSSClient(VideoChooseAlbumActivity.this, endpoint, credentialProvider, conf);
        final String objectKey = "user" + (Configs.userBean != null && Configs.userBean.getData() != null ? Configs.userBean.getData().getUserId() + "" : "") + "/" + (URLEncoder.encode(selectList.get(currUploadPosition).getName()));
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, selectList.get(currUploadPosition).getPath());
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Builds the object's public URL from bucket and key; no network call is needed.
                String fileUrl = oss.presignPublicObjectURL(bucketName, objectKey);
                Log.e("herb", "上传成功返回路径 " + fileUrl);
                // The album name is read from albumBeanList at selectPosition when this callback
                // runs; the name parameter is only passed on to the next upload.
                uploadStsAfter(selectList, albumBeanList.get(selectPosition).getName(), currUploadPosition, fileUrl);
                // The next file starts at once, without waiting for this file's server report.
                // Uploads and reports therefore overlap, and only the last file's report decides
                // the navigation.
                if (currUploadPosition != selectList.size() - 1) {
                    uploadFileOss(selectList, name, currUploadPosition + 1);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Any failure ends the chain. Files already put stay in storage and their reports
                // still go out.
                WaitingView.getInstance().closeWaitingView();
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    Log.e("herb", "上传文件 网络异常 " + clientExcepion.toString());
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("herb", "上传文件 服务异常 " + serviceException.getMessage());
                }
                showToast("备份失败");
            }
        });
    }

    /**
     * Reports one stored file to the server: encoded name, URL, byte size of the local file, and a
     * path in the album_localpath form that initCloudAlbum parses back.
     */
    private void uploadStsAfter(List<VideoBean> selectList, String name, final int currUploadPosition, String fileUrl) {
        File file = new File(selectList.get(currUploadPosition).getPath());
        String path = name + "_" + selectList.get(currUploadPosition).getPath();
        String name1 = URLEncoder.encode(selectList.get(currUploadPosition).getName());
        Map<String, String> map = new HashMap<>();
        map.put("channelName", Configs.UPPER_PLATFORM);
        map.put("dataNum", "1");
        map.put("fileName", name1);
        map.put("fileUrl", fileUrl);  //url
        map.put("path", path);
        map.put("settingId", String.valueOf(menuId));
        map.put("size", String.valueOf(file.length()));
        RetrofitHelper.getInstance().getServer().uploadStsAfter(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("herb", "上传oss通知结果 " + response.body());
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        // For the last index, success closes the waiting view and opens
                        // BackupCloudActivity with request code 1000. For earlier indices it does
                        // nothing, since uploadFileOss already moved on.
                        if (currUploadPosition == selectList.size() - 1) {
                            WaitingView.getInstance().closeWaitingView();
                            Intent intent = new Intent(VideoChooseAlbumActivity.this, BackupCloudActivity.class);
                            intent.putExtra("MENU_ID", menuId);
                            intent.putExtra("LIST", (Serializable) selectList);
                            intent.putExtra("BEAN_TYPE", "视频");
                            startActivityForResult(intent, 1000);
                        }
                    } else if (response.body().get("code").getAsInt() == 500){
                        WaitingView.getInstance().closeWaitingView();
                        showToast(getResources().getString(R.string.error_msg));
                        Intent intent = new Intent(VideoChooseAlbumActivity.this, VipCenterActivity.class);
                        intent.putExtra("TYPE", 1);
                        startActivityForResult(intent, 1000);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("herb", "上传oss通知失败 ");
                // A failed report for the last file still opens BackupCloudActivity, so a report
                // error never blocks the flow; failures for earlier files are only logged.
                if (currUploadPosition == selectList.size() - 1) {
                    WaitingView.getInstance().closeWaitingView();
                    Intent intent = new Intent(VideoChooseAlbumActivity.this, BackupCloudActivity.class);
                    intent.putExtra("MENU_ID", menuId);
                    intent.putExtra("LIST", (Serializable) selectList);
                    intent.putExtra("BEAN_TYPE", "视频");
                    startActivityForResult(intent, 1000);
                }
            }
        });
    }
}
