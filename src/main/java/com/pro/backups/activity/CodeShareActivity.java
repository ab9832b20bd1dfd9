/*
 * Turns the URL extra into a shareable image. onCreate renders the URL as an 800x800 QR bitmap and
 * scales it to 300x300. resizeBitmap and mergeBitmap then center it and a 50x50 logo on a 400x450
 * background, and the result is shown in iv_code and kept in bitmap. Each public method that takes
 * a View first writes that bitmap to filePath, then saves it, sends it through the WX open SDK, or
 * hands it to a fixed external activity with ACTION_SEND.
 */
package com.pro.backups.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.pro.backups.R;
import com.pro.backups.utils.FileUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 二维码分享
 */
public class CodeShareActivity extends BaseActivity {

    private ImageView iv_code;

    private String url;
    private Bitmap bitmap;
    private String filePath;

    /**
     * width01 and height01 set both the background's target size and the size of the canvas that
     * mergeBitmap draws on.
     */
    private int width01 = 400;       // 底图宽
    private int height01 = 450;        // 底图高

    private int widthHeight02 = 300;        // 二维码宽高
    private int widthHeight03 = 50;        // 中间 logo 宽高

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_share);

        iv_code = findViewById(R.id.iv_code);

        url = getIntent().getStringExtra("URL");

        Log.e("herb", "二维码内容 " + url);

        bitmap = FileUtils.createQRCodeBitmap(url, 800, 800, "UTF-8", "H",
                "1", Color.BLACK, Color.WHITE);

        // Built once per activity with a timestamp to the second, so every save or share from this
        // screen writes to the same .jpg path.
        filePath = FileUtils.getPicFilePath() + "file_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";

        // If QR generation returned null, nothing is composed and iv_code stays empty.
        if (bitmap != null) {
            Bitmap bitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.code_bg);
            Bitmap bitmapAfter01 = resizeBitmap(bitmapBg, width01, height01);
            bitmap = resizeBitmap(bitmap, widthHeight02, widthHeight02);
            Bitmap bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo);
            Bitmap bitmapAfter02 = resizeBitmap(bitmapLogo, widthHeight03, widthHeight03);

            // The arguments go background, QR, logo, which is also the drawing order, so the logo
            // lands on top of the QR's center.
            bitmap = mergeBitmap(bitmapAfter01, bitmap, bitmapAfter02);
            
            iv_code.setImageBitmap(bitmap);
        }

    }

    /**
     * Saves first because WXFileObject refers to the file by path. The current millisecond time
     * serves as the transaction tag, and WXSceneSession targets a chat session.
     */
    public void sendWx (View view) {
        FileUtils.saveBitmap(bitmap, filePath);
        WXFileObject fileObject = new WXFileObject(filePath);
        WXMediaMessage msg = new WXMediaMessage(fileObject);
        msg.title = new File(filePath).getName();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(CodeShareActivity.this, "YOUR_WX_APP_ID", true);
        api.sendReq(req);
    }

    public void sendQQ (View view) {
        FileUtils.saveBitmap(bitmap, filePath);
        File file = new File(filePath);

        // Shares only if the save produced a file. On API 24 (N) and later it uses a FileProvider
        // content URI under the app's provider authority with URI grants; earlier versions use a
        // plain file URI.
        if(file.exists()){
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(),
                        "com.pro.backups.provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FileUtils derives the type from the file path, which here always ends in .jpg.
            intent.setType(FileUtils.getMimeType(file.getPath()));

            intent.setClassName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
        }
    }
    
    public void save (View view) {
        FileUtils.saveBitmap(bitmap, filePath);
        showToast("已保存到 " + filePath);
    }
    
    public void back (View view) {
        finish();
    }

    /**
     * 合并图片
     */
    private Bitmap mergeBitmap(Bitmap bitmapBg, Bitmap bitmapOne, Bitmap bitmapTwo) {
        // The canvas size comes from width01 and height01, not from the inputs, so the background
        // must already be resized to that size. The offsets center each layer: the 300 px QR sits
        // at ((400-300)/2, (450-300)/2) = (50, 75), and the 50 px logo at (175, 200).
        Bitmap bgBitmap = Bitmap.createBitmap(width01, height01,
                bitmapBg.getConfig());              //  背景图片
        Canvas cv = new Canvas(bgBitmap);
        int red = 255;
        int green = 255;
        int blue = 255;
        // With alpha 0 this fill leaves the canvas unchanged; the background bitmap drawn next
        // covers it.
        cv.drawARGB(0, red, green, blue);
        cv.drawBitmap(bitmapBg, new Matrix(), null);
        cv.drawBitmap(bitmapOne, (width01 - widthHeight02) / 2, (height01 - widthHeight02) / 2, null);
        cv.drawBitmap(bitmapTwo, (width01 - widthHeight03) / 2, (height01 - widthHeight03) / 2, null);
        return bgBitmap;
    }

    /**
     * 调整 Bitmap 大小
     */
    private Bitmap resizeBitmap(Bitmap bitmap, int width, int height){
        // Scales each axis on its own, so the aspect ratio is not kept. The 800x800 QR goes to
        // 300x300 with a factor of 0.375 on both axes, while the background is stretched to
        // exactly 400x450 whatever its source shape. The true flag turns on filtering while
        // scaling.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        float scaleX = (width * 1.0f) / w;
        float scaleY = (height * 1.0f) / h;

        Matrix matrix=new Matrix();
        matrix.postScale(scaleX,scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
    
}
