/*
 * Offers four ways to pass on the link held in a ShareBean: a WeChat webpage message to a friend,
 * a QQ share, a QR code screen and a copy to the clipboard. Each handler reads title, content, url
 * and logo from shareBean.getData() at click time and then dismisses the dialog, and a touch on
 * the root view also dismisses it. The WeChat path runs on a worker thread because it blocks while
 * loading the logo, so its toast is posted back through mActivity.runOnUiThread. The QQ path casts
 * context to Activity, so the dialog must be built with an Activity context.
 */
package com.pro.backups.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.bumptech.glide.Glide;
import com.pro.backups.R;
import com.pro.backups.activity.CodeShareActivity;
import com.pro.backups.bean.ShareBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareDialog extends AppCompatDialog {
    private Context context;
    private ShareBean shareBean;
    /**
     * Used only to post toasts to the UI thread; context is used for everything else.
     */
    private Activity mActivity;

    public ShareDialog(Context context, Activity mActivity, ShareBean shareBean) {
        // The theme is fixed to DialogStyle, while the other dialogs take a theme from the caller.
        super(context, R.style.DialogStyle);
        this.context = context;
        this.shareBean = shareBean;
        this.mActivity = mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);

        // Any touch event that reaches the root view closes the dialog; returning false reports
        // the event as not handled.
        contentView.findViewById(R.id.lin).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        contentView.findViewById(R.id.lin_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Glide's submit(...).get() blocks until the image is decoded and must not run on
                // the main thread, so the whole WeChat send happens here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
                        // Without WeChat installed, the send stops after the toast; the dialog has
                        // already been dismissed by the click handler, which does not wait for
                        // this thread.
                        if (!api.isWXAppInstalled()) {
                            mActivity.runOnUiThread(() -> Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show());
                            return;
                        }
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = shareBean.getData().getUrl();
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = shareBean.getData().getTitle();
                        msg.description = shareBean.getData().getContent();
                        try {
                            // The logo is requested at 360 by 480; if loading fails, the exception
                            // is logged and the message is still sent without a thumbnail.
                            msg.setThumbImage((Bitmap) Glide.with(context).asBitmap().load(shareBean.getData().getLogo()).submit(360, 480).get());

                        }  catch (Exception e) {
                            Log.e("herb","微信分享logo异常 "+e.getMessage());
                            e.printStackTrace();
                        }

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "webpage";
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;//分享给好友
                        api.sendReq(req);
                    }
                }).start();


                // Runs right after the thread starts, so the dialog closes while the share is
                // still being prepared.
                dismiss();

            }
        });
        contentView.findViewById(R.id.lin_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("herb", "QQ分享");
                // A new Tencent instance is created on every tap; the bundle built below carries
                // the title, summary, link, image and package name to shareToQQ.
                Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);

                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 1);
                bundle.putString("title", shareBean.getData().getTitle());
                // 分享的摘要
                bundle.putString("summary", shareBean.getData().getContent());
                // 标题的链接
                bundle.putString("targetUrl", shareBean.getData().getUrl());
                // 分享的图片
                bundle.putString("imageUrl", shareBean.getData().getLogo());
                // APP的名字
                bundle.putString("appName", context.getPackageName());
                // The listener only logs the outcome; nothing reaches the caller, and the dialog
                // is dismissed without waiting for a result.
                mTencent.shareToQQ((Activity) context, bundle, new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        Log.e("herb", "QQ分享 onComplete");
                    }

                    @Override
                    public void onError(UiError e) {
                        Log.e("herb", "QQ分享 onError.errorMessage " + e.errorMessage);
                        Log.e("herb", "QQ分享 onError.errorDetail " + e.errorDetail);
                        Log.e("herb", "QQ分享 onError.errorCode " + e.errorCode);
                    }

                    @Override
                    public void onCancel() {
                        Log.e("herb", "QQ分享 onCancel");
                    }
                });
                dismiss();

            }
        });
        contentView.findViewById(R.id.lin_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty url shows a toast instead of opening the QR screen; a null url would
                // throw a NullPointerException here.
                if (shareBean.getData().getUrl().equals("")) {
                    mActivity.runOnUiThread(() -> Toast.makeText(context, "生成二维码失败", Toast.LENGTH_SHORT).show());
                } else {
                    Intent intent = new Intent(context, CodeShareActivity.class);
                    // CodeShareActivity receives the link under the extra key "URL".
                    intent.putExtra("URL", shareBean.getData().getUrl());
                    context.startActivity(intent);
                }
                dismiss();

            }
        });
        contentView.findViewById(R.id.lin_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same empty-url guard as the QR option, with its own message.
                if (shareBean.getData().getUrl().equals("")) {
                    mActivity.runOnUiThread(() -> Toast.makeText(context, "生成链接失败", Toast.LENGTH_SHORT).show());

                } else {
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将链接放到系统剪贴板里。
                    cm.setText(shareBean.getData().getUrl());

                    // ToastDialog confirms the copy; it is a separate dialog, so it stays on
                    // screen after this one is dismissed.
                    ToastDialog dialog = new ToastDialog(context, R.style.DialogStyle);
                    dialog.show();

                }
                dismiss();

            }
        });

        ShareDialog.this.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The window itself is also stretched to the full screen, so the root view's
        // touch-to-dismiss covers the whole display.
        ShareDialog.this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
