/*
 * Shows one restored backup file and, as soon as it opens, uploads that file to the server so the
 * returned URL can be shared. The RecoveryBean from the "BEAN" extra and the "MENU_ID" category
 * drive the icon and the subtitle. upload runs at the end of onCreate behind a waiting view, and
 * its callback stores the URL in downloadUrl only when the reply decodes with code 200. The code
 * and link actions read downloadUrl, so they show an error toast until the upload has succeeded.
 * The WeChat and QQ actions use the local file path and don't wait for the upload.
 */
package com.pro.backups.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pro.backups.R;
import com.pro.backups.bean.RecoveryBean;
import com.pro.backups.bean.ShareBean;
import com.pro.backups.bean.UploadPicBean;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.ToastDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 导出页面
 * 恢复记录的上传，通过UploadPicBean 获取到下载链接
 */
public class ExportForRecordActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "ExportActivity";
    /**
     * Category from "MENU_ID", defaulting to 1; values 1 to 9 select labels from contacts through
     * to WeChat/QQ.
     */
    private int menuId = 1;
    /**
     * Filled asynchronously by upload's callback, and stays "" until a reply with code 200
     * arrives.
     */
    private String downloadUrl = "";

    private ImageView iv_back,iv_type;
    private LinearLayout lin_wx, lin_qq, lin_code, lin_link;
    private TextView tv_title,tv_time;

    public RecoveryBean selectBean;
    private ShareBean shareBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_record);

        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_time = findViewById(R.id.tv_time);
        iv_type = findViewById(R.id.iv_type);
        lin_wx = findViewById(R.id.lin_wx);
        lin_qq = findViewById(R.id.lin_qq);
        lin_code = findViewById(R.id.lin_code);
        lin_link = findViewById(R.id.lin_link);

        iv_back.setOnClickListener(this);
        lin_wx.setOnClickListener(this);
        lin_qq.setOnClickListener(this);
        lin_code.setOnClickListener(this);
        lin_link.setOnClickListener(this);

        menuId = getIntent().getIntExtra("MENU_ID", 1);

        // Every category here carries a RecoveryBean, and the log line reads it at once.
        selectBean = (RecoveryBean) getIntent().getSerializableExtra("BEAN");
        Log.e("herb", "导出实体类 " + selectBean.toString());

        tv_title.setText("导出");//标题
        // Photos, apps and videos (3, 7, 8) all load the local path through Glide, so an app entry
        // is drawn from its file path rather than from an icon URL.
        if(menuId == 3 || menuId == 7 || menuId == 8){
            Glide.with(this).load(selectBean.getPath()).into(iv_type);//照片、应用、视频文件
        }else if(menuId == 1 || menuId == 2 || menuId==4){
            // Contacts, SMS and call-log exports get the spreadsheet or vCard icon by an undotted
            // suffix. Any other ending keeps the layout's image.
            if(selectBean.getPath().endsWith("xls")){
                iv_type.setImageResource(R.drawable.export_icon_excel);
            }else if(selectBean.getPath().endsWith("vcf")){
                iv_type.setImageResource(R.drawable.export_icon_vcard);
            }
        } else {
            //文档文件 设置类型图片
            if (selectBean.getPath().endsWith(".xls") || selectBean.getPath().endsWith(".xlsx")) {
                iv_type.setImageResource(R.drawable.type_xls);
            } else if (selectBean.getPath().endsWith(".doc") || selectBean.getPath().endsWith(".docx")) {
                iv_type.setImageResource(R.drawable.type_doc);
            } else if (selectBean.getPath().endsWith(".ppt") || selectBean.getPath().endsWith(".pptx")) {
                iv_type.setImageResource(R.drawable.type_ppt);
            } else if (selectBean.getPath().endsWith(".zip") || selectBean.getPath().endsWith(".rar")
                    || selectBean.getPath().endsWith(".tar") || selectBean.getPath().endsWith(".gz")) {
                iv_type.setImageResource(R.drawable.type_zip);
            } else if (selectBean.getPath().endsWith(".txt")) {
                iv_type.setImageResource(R.drawable.type_txt);
            } else if (selectBean.getPath().endsWith(".pdf")) {
                iv_type.setImageResource(R.drawable.type_pdf);
            } else if (selectBean.getPath().endsWith(".bmp") || selectBean.getPath().endsWith(".jpg") ||
                    selectBean.getPath().endsWith(".jpeg") || selectBean.getPath().endsWith(".png") || selectBean.getPath().endsWith(".gif")) {
                iv_type.setImageResource(R.drawable.type_unknow);//照片文件 这里不做处理
            } else if (selectBean.getPath().endsWith(".avi") || selectBean.getPath().endsWith(".mov") ||
                    selectBean.getPath().endsWith(".rmvb") || selectBean.getPath().endsWith(".rm") || selectBean.getPath().endsWith(".flv")
                    || selectBean.getPath().endsWith(".mp4") || selectBean.getPath().endsWith(".3gp")) {
                iv_type.setImageResource(R.drawable.type_unknow);//视频文件 这里不做处理
            } else {
                iv_type.setImageResource(R.drawable.type_unknow);
            }
        }

        // The label starts as contacts, so 1 and any unlisted id show it. With lastModifiedTime
        // "T" and menuId 5 the text is "T 文档备份".
        String menuString = "通讯录";
        if(menuId==2){
            menuString = "短信";
        }else if(menuId==3){
            menuString = "照片";
        }else if(menuId==4){
            menuString = "通话记录";
        }else if(menuId==5){
            menuString = "文档";
        }else if(menuId==6){
            menuString = "音频";
        }else if(menuId==7){
            menuString = "应用";
        }else if(menuId==8){
            menuString = "视频";
        }else if(menuId==9){
            menuString = "微信/QQ";
        }
        tv_time.setText(selectBean.getLastModifiedTime() + " " + menuString + "备份");

        // The upload starts right away, so the link is fetched while the user is on this screen.
        upload();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.lin_wx:
                shareWeChat();
                break;
            case R.id.lin_qq:
                shareForQQ();
                break;
            case R.id.lin_code:
                // "" means no upload has succeeded yet.
                if(downloadUrl.equals("")){
                    showToast("文件生成错误");
                }else{
                    Intent intent = new Intent(this, CodeShareActivity.class);
                    intent.putExtra("URL", downloadUrl);
                    startActivity(intent);
                }
                break;
            case R.id.lin_link:
                if(downloadUrl.equals("")){
                    showToast("文件生成错误");
                }else{
                    // Puts the uploaded file's link on the clipboard, then shows ToastDialog as
                    // confirmation.
                    ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cbm.setText(downloadUrl);
                    ToastDialog dialog = new ToastDialog(ExportForRecordActivity.this, R.style.DialogStyle);
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the restored file as the "file" part of a multipart body through the Retrofit
     * service's uploadPic call. The waiting view shown first is closed in both onResponse and
     * onFailure.
     */
    private void upload(){
        // 创建 RequestBody，用于封装构建RequestBody
        WaitingView.getInstance().showWaitingView(this);
        File file = new File(selectBean.getPath());
        // Only logs whether the file exists; the body is built either way.
        Log.e("herb","文件是否存在 "+file.exists());
        // The whole file becomes the part body, declared with the multipart/form-data type.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody requestBody;
        try {
            // The file name is URL-encoded as UTF-8 before it goes into the part header; a space,
            // for example, becomes "+".
            requestBody = new MultipartBody.Builder()
                    .addFormDataPart("file", URLEncoder.encode(file.getName(),"UTF-8"), requestFile).build();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            requestBody = null;
        }
        // 执行请求
        RetrofitHelper.getInstance().getServer().uploadPic(requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                WaitingView.getInstance().closeWaitingView();
                // Retrofit gives a null body for an unsuccessful HTTP status, which leaves
                // downloadUrl empty.
                if(response.body()!=null){
                    try {
                        // string() reads the whole reply and closes it, so the body can be read
                        // only once; the text is then logged and parsed.
                        String remsg = response.body().string();
                        Log.e("herb", "上传文件结果>" + remsg);
                        // Gson maps the JSON onto UploadPicBean, and only code 200 copies its url
                        // into downloadUrl.
                        UploadPicBean uploadPicBean = new Gson().fromJson(remsg, UploadPicBean.class);
                        if(uploadPicBean!=null){
                            if (uploadPicBean.getCode() == 200) {
                                downloadUrl = uploadPicBean.getUrl();
                                Log.e("herb", "上传文件路径>" + downloadUrl);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On network failure downloadUrl stays empty, so the code and link actions keep
                // showing the error toast.
                WaitingView.getInstance().closeWaitingView();
                Log.e("herb", "上传文件失败>");
            }
        });

    }

    //分享到微信
    private void shareWeChat() {
        // Wraps the restored file's local path in a WeChat file object, titled with the bean's
        // name, and sends it to a single chat.
        WXFileObject fileObject = new WXFileObject(selectBean.getPath());
        WXMediaMessage msg = new WXMediaMessage(fileObject);
        msg.title = selectBean.getName();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis()); // transaction用于唯一标识一个请求
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;//0 传SendMessageToWX.Req.WXSceneSession是分享到好友会话  1 传SendMessageToWX.Req.WXSceneTimeline是分享到朋友圈
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.sendReq(req);
    }

    //分享到QQ
    private void shareForQQ() {
        // Does nothing when the local file is missing.
        File file = new File(selectBean.getPath());
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(getApplicationContext(), "com.pro.backups.provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FileUtils.getMimeType derives the MIME type from the path.
            intent.setType(FileUtils.getMimeType(file.getPath()));
            // The Intent is addressed directly to that app's JumpActivity, so no chooser is shown.
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
        }
    }
}
