/*
 * Lets the user write a feedback message, attach an optional gallery picture and post both to the
 * server; a header action opens the feedback history list. Picking a picture starts an upload at
 * once, and its callback stores the returned address in uploadPicUrl. The send button reads that
 * field later, when it builds the feedback request. The two calls are independent, so the address
 * sent is whatever the upload has stored by the time send is tapped. A reply with code 200 closes
 * the screen; any other code shows the server's msg.
 */
package com.pro.backups.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.bean.UploadPicBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.GetPhotoFromPhotoAlbum;
import com.pro.backups.utils.WaitingView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_right;
    private Button btn_send;
    private ImageView iv_add;//反馈图片
    private EditText et_content;//反馈内容
    private String photoPath;//图片路径
    /**
     * Keeps its initial value until an upload reports code 200; each later successful upload
     * overwrites it, so only the last picked picture's address is sent.
     */
    private String uploadPicUrl = "";//上传图片后返回的图片地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        tv_right = findViewById(R.id.tv_right);
        btn_send = findViewById(R.id.btn_send);
        iv_add = findViewById(R.id.iv_add);
        et_content = findViewById(R.id.et_content);
        // All three clickable views share this activity as their listener, and onClick tells them
        // apart by view id.
        tv_right.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right://历史反馈
                Intent intent = new Intent(FeedbackActivity.this, FeedbackHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_add://添加图片
                Intent intentPic = new Intent();
                intentPic.setAction(Intent.ACTION_PICK);
                intentPic.setType("image/*");
                // Request code 2 must match the check in onActivityResult, where the picker's Uri
                // comes back.
                startActivityForResult(intentPic, 2);
                break;
            case R.id.btn_send://提交反馈
                // Only a zero-length entry is refused; text made only of spaces passes and is
                // sent.
                if (et_content.getText().toString().isEmpty()) {
                    showToast("请输入反馈内容");
                } else {
                    addFeedback();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request code goes straight to the superclass and leaves the
        // preview and uploadPicUrl untouched.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The content Uri is turned into a file path because both the Glide preview and the
            // upload build a File from it.
            photoPath = GetPhotoFromPhotoAlbum.getRealPathFromUri(FeedbackActivity.this, data.getData());
            Glide.with(FeedbackActivity.this).load(new File(photoPath)).into(iv_add);
            uploadPic(photoPath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片
     */
    private void uploadPic(String path) {
        Log.e("herb", "开始上传文件>");
        File file = new File(path);
        // The whole file becomes the body of a part named file. Its filename is URL-encoded with
        // UTF-8, so a name like my photo.jpg is sent as my+photo.jpg.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody multipartBody = null;
        try {
            multipartBody = new MultipartBody.Builder().addFormDataPart("file", URLEncoder.encode(file.getName(), "UTF-8"), requestBody).build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RetrofitHelper.getInstance().getServer().uploadPic(multipartBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                WaitingView.getInstance().closeWaitingView();
                // Any code other than 200, or a body Gson maps to null, leaves uploadPicUrl as it
                // was and shows the user nothing.
                if (response.body() != null) {
                    try {
                        String json = response.body().string();
                        UploadPicBean bean = new Gson().fromJson(json, UploadPicBean.class);
                        if (bean != null && bean.getCode() == 200) {
                            uploadPicUrl = bean.getUrl();
                            Log.e("herb", "上传文件路径>" + uploadPicUrl);
                        }
                    } catch (IOException e) {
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

    /**
     * 意见反馈
     */
    private void addFeedback() {
        // The waiting view is shown here and closed in both callbacks.
        WaitingView.getInstance().showWaitingView(FeedbackActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("content", et_content.getText().toString());
        map.put("image", uploadPicUrl);
        // The phone field is filled from the username held in Configs.userBean, so this needs a
        // logged-in user whose data is already loaded.
        map.put("phone", Configs.userBean.getData().getUsername());
        // JSONUtils turns the string map into the request body; the image value may still hold its
        // initial value if no upload has succeeded yet.
        RetrofitHelper.getInstance().getServer().addFeedback(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // A null body, or one without a code field, only closes the waiting view and
                // leaves the screen open.
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        showToast("反馈成功");
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("反馈失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }

    /**
     * Public, with a View parameter, matching the signature of a layout onClick handler; it just
     * closes the screen.
     */
    public void back(View view) {
        finish();
    }
}
