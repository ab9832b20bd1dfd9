/*
 * Shows one backup entry passed in the launching Intent and offers four ways to pass it on: a
 * WeChat file message, a QQ send Intent, a code-share screen, and copying its link to the
 * clipboard. The int extra "MENU_ID" decides which bean type is read from the "BEAN" extra, which
 * icon is shown and which label goes in the subtitle. onCreate fills downloadUrl from the file
 * bean's URL, and onClick uses it for the code and link actions, which show an error toast while
 * it is empty. The WeChat and QQ actions read the file bean's local path instead.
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
import com.pro.backups.R;
import com.pro.backups.bean.AppCloudBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.view.ToastDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 导出页面
 */
public class ExportForCloudActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "ExportActivity";
    /**
     * Backup category from "MENU_ID", defaulting to 1; onCreate maps 1 to 9 to the labels
     * contacts, SMS, photos, call log, documents, audio, apps, video and WeChat/QQ.
     */
    private int menuId = 1;
    /**
     * Starts empty and is only replaced from selectBean's file URL, so the code and link actions
     * treat "" as having no link.
     */
    private String downloadUrl = "";

    private ImageView iv_back,iv_type;
    private LinearLayout lin_wx, lin_qq, lin_code, lin_link;
    private TextView tv_title,tv_time;

    /**
     * Set for every menuId except 7, and left null when an app bean is passed.
     */
    public GetUserFileBean.DataBean.RowsBean selectBean;
    /**
     * Set only when menuId is 7.
     */
    public AppCloudBean selectBeanApp;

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

        // Category 7 carries an AppCloudBean under "BEAN" and every other category carries a file
        // row, so only one of the two bean fields is filled.
        if(menuId==7){
            selectBeanApp = (AppCloudBean) getIntent().getSerializableExtra("BEAN");
            Log.e("herb", "导出实体类 " + selectBeanApp.toString());
        }else{
            selectBean = (GetUserFileBean.DataBean.RowsBean) getIntent().getSerializableExtra("BEAN");
            Log.e("herb", "导出实体类 " + selectBean.toString());
        }

        tv_title.setText("导出");

        // Photos (3) and videos (8) load the file path itself as a thumbnail through Glide, and
        // apps (7) load the icon URL.
        if(menuId == 3 || menuId == 8){
            Glide.with(this).load(selectBean.getPath()).into(iv_type);//照片、视频文件
        }
        else if(menuId == 7){
            Glide.with(this).load(selectBeanApp.getIconFileUrl()).into(iv_type);//应用图标
        }
        else if(menuId == 1 || menuId == 2 || menuId==4){
            // The suffix is tested without a dot. Any ending other than xls or vcf keeps the
            // layout's default image.
            if(selectBean.getPath().endsWith("xls")){
                iv_type.setImageResource(R.drawable.export_icon_excel);
            }else if(selectBean.getPath().endsWith("vcf")){
                iv_type.setImageResource(R.drawable.export_icon_vcard);
            }
        }
        else {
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

        // The label starts as contacts, so menuId 1 and any value outside 2 to 9 both show it.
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
        // An app bean has no creation time or file URL here, so only the label is shown and
        // downloadUrl stays empty. With createTime "T" and menuId 2 the text is "T 短信备份".
        if(selectBean != null){
            tv_time.setText(selectBean.getCreateTime() + " " + menuString + "备份");
            downloadUrl = selectBean.getFileUrl();//文件的链接
        }else{
            tv_time.setText(menuString + "备份");
        }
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
                // An empty link means there is nothing to share, so the "file generation error"
                // toast is shown instead.
                if(downloadUrl.equals("")){
                    showToast("文件生成错误");
                }else{
                    // CodeShareActivity receives the link under the "URL" extra.
                    Intent intent = new Intent(this, CodeShareActivity.class);
                    intent.putExtra("URL", downloadUrl);
                    startActivity(intent);
                }
                break;
            case R.id.lin_link:
                if(downloadUrl.equals("")){
                    showToast("文件生成错误");
                }else{
                    // Puts the link on the system clipboard, then shows ToastDialog as
                    // confirmation.
                    ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cbm.setText(downloadUrl);
                    ToastDialog dialog = new ToastDialog(ExportForCloudActivity.this, R.style.DialogStyle);
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    //分享到微信
    private void shareWeChat() {
        // Wraps the row's local file path in a WeChat file object, titled with its file name.
        WXFileObject fileObject = new WXFileObject(selectBean.getPath());
        WXMediaMessage msg = new WXMediaMessage(fileObject);
        msg.title = selectBean.getFileName();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis()); // transaction用于唯一标识一个请求
        req.message = msg;
        // The session scene sends to a single chat, not to the timeline.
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
