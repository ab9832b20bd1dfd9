/*
 * Shows one feedback thread and lets the user reply to it with text and an optional picture. The
 * feedback id comes from the ID intent extra. That id drives two requests: on start it fetches the
 * thread's records into a vertical list, and on send it goes as feedbackId in the reply. Picking a
 * picture uploads it at once, and the callback stores the returned address in uploadPicUrl for the
 * reply request to read. A reply answered with code 200 closes the screen; any other code shows
 * the server's msg.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.adapter.FeedbackAdapter;
import com.pro.backups.bean.FeedbackDetailsBean;
import com.pro.backups.bean.UploadPicBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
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
 * 反馈详情
 */
public class FeedbackDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private RecyclerView rv;
    private ImageView iv_add;//反馈图片
    private EditText tv_ed;//反馈内容
    private Button btn_send;
    /**
     * Read in onCreate before getDetail runs; a missing ID extra leaves it at 0, and that 0 is
     * then sent to both requests.
     */
    private int id;//反馈ID
    private String photoPath;//图片路径
    /**
     * Replaced only by an upload answered with code 200; each later successful upload overwrites
     * the earlier address.
     */
    private String uploadPicUrl = "";//上传图片后返回的地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_details);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        rv = findViewById(R.id.rv);
        iv_add = findViewById(R.id.iv_add);
        tv_ed = findViewById(R.id.tv_ed);
        btn_send = findViewById(R.id.btn_send);
        iv_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        tv_title.setText("反馈问题");
        id = getIntent().getIntExtra("ID", 0);
        // Called after the views are bound, because the response callback writes the list into rv.
        getDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add://添加图片
                Intent intentPic = new Intent();
                intentPic.setAction(Intent.ACTION_PICK);
                intentPic.setType("image/*");
                // The same code 2 is checked in onActivityResult.
                startActivityForResult(intentPic, 2);
                break;
            case R.id.btn_send://提交
                // Only an empty field is refused; whitespace-only text is sent as it is.
                if (tv_ed.getText().toString().isEmpty()) {
                    showToast("请输入反馈内容");
                } else {
                    reply();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel or another request code, only the superclass handling runs.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The picked Uri is resolved to a file path, and that one path drives both the preview
            // in iv_add and the upload.
            photoPath = GetPhotoFromPhotoAlbum.getRealPathFromUri(FeedbackDetailsActivity.this, data.getData());
            Glide.with(FeedbackDetailsActivity.this).load(new File(photoPath)).into(iv_add);
            uploadPic(photoPath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取反馈详情
     */
    private void getDetail() {
        WaitingView.getInstance().showWaitingView(FeedbackDetailsActivity.this);
        RetrofitHelper.getInstance().getServer().getFeedbackDetail(id).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // This checks that a code field exists, not its value; the list is built whenever
                // the parsed data object is non-null.
                if (response.body() != null && response.body().has("code")) {
                    // Gson maps the already-parsed JsonObject tree straight onto
                    // FeedbackDetailsBean without turning it back into a string.
                    FeedbackDetailsBean bean = new Gson().fromJson(response.body(), FeedbackDetailsBean.class);
                    if (bean != null && bean.getData() != null) {
                        // Each load sets a fresh layout manager and a new FeedbackAdapter over
                        // getRecords(), replacing any earlier list rather than appending to it.
                        rv.setLayoutManager(new LinearLayoutManager(FeedbackDetailsActivity.this, RecyclerView.VERTICAL, false));
                        rv.setAdapter(new FeedbackAdapter(FeedbackDetailsActivity.this, bean.getData().getRecords()));
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure the list keeps whatever it showed before, and only a toast tells the
                // user.
                showToast("获取反馈详情失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadPic(String path) {
        Log.e("herb", "开始上传文件>");
        File file = new File(path);
        // Builds a multipart part named file with its filename URL-encoded in UTF-8, so a name
        // like my photo.jpg reaches the server as my+photo.jpg.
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
                // Both callbacks close the waiting view.
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null) {
                    try {
                        String json = response.body().string();
                        UploadPicBean bean = new Gson().fromJson(json, UploadPicBean.class);
                        // Any other code, or a body Gson maps to null, keeps the earlier address,
                        // so the reply would carry the previous picture or none.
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
     * 回复
     */
    private void reply() {
        WaitingView.getInstance().showWaitingView(FeedbackDetailsActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("content", tv_ed.getText().toString());
        // The id travels as its decimal string, so an id of 42 becomes "42" in the map.
        map.put("feedbackId", String.valueOf(id));
        // The key is img here, while FeedbackActivity sends its address under image.
        map.put("img", uploadPicUrl);
        RetrofitHelper.getInstance().getServer().reply(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                // A null body, or one without a code field, only closes the waiting view and keeps
                // the screen open for another try.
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
}
