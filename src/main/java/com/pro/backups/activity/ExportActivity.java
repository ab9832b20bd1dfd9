/*
 * Builds an export file from contacts, SMS or call records, can record it in the local file
 * database, uploads it, and then lets the user share it to WeChat, QQ, a code screen or the
 * clipboard. BEAN_TYPE picks the data source: contacts arrive in the intent's LIST extra, while
 * SMS and call lists are read from static sendList fields. Each save method generates the file on
 * a new thread, then returns to the UI thread to check the path, store a record when NEED_BACKUP
 * is set, and call upload. upload fills downloadUrl, which the code and link actions need; the
 * WeChat and QQ shares use filePath directly.
 */
package com.pro.backups.activity;

import android.content.ClipboardManager;
import android.content.Context;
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

import com.google.gson.Gson;
import com.pro.backups.R;
import com.pro.backups.activity.call.CallBackupActivity;
import com.pro.backups.activity.sms.SmsBackupActivity;
import com.pro.backups.bean.CallBean;
import com.pro.backups.bean.ContactBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.bean.SmsBean;
import com.pro.backups.bean.UploadPicBean;
import com.pro.backups.db.DbManagerForFile;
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
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExportActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_type;
    private LinearLayout lin_wx;
    private LinearLayout lin_qq;
    private LinearLayout lin_code;
    private LinearLayout lin_link;
    private TextView tv_title;
    private String TAG = "ExportActivity";
    /**
     * Path of the generated file. It stays empty until generation returns, and an empty result
     * also marks a failed generation.
     */
    private String filePath = "";
    /**
     * Data-source label read from BEAN_TYPE; only the contacts, SMS and call-record labels start a
     * save.
     */
    private String beanType = "通讯录";
    /**
     * Set only after an upload answered with code 200; the code and link actions refuse to share
     * while it is empty.
     */
    private String downloadUrl = "";
    private TextView tv_time;
    /**
     * Export format from TYPE: 1 for Excel, 2 for vCard, defaulting to 1 when the extra is absent.
     */
    private int type;
    /**
     * When true, the generated file is also added to DbManagerForFile before it is uploaded.
     */
    private boolean needBackup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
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

        type = getIntent().getIntExtra("TYPE", 1);
        // beanType is dereferenced by equals below, so callers must supply BEAN_TYPE.
        beanType = getIntent().getStringExtra("BEAN_TYPE");
        needBackup = getIntent().getBooleanExtra("NEED_BACKUP", false);

        // Here type only sets the title and icon; for contacts it also chooses the generator
        // inside saveContactFile.
        if (type == 1) {
            tv_title.setText("导出excel格式");
            iv_type.setImageResource(R.drawable.export_icon_excel);
        } else if (type == 2) {
            tv_title.setText("导出vcard格式");
            iv_type.setImageResource(R.drawable.export_icon_vcard);
        }
        if (beanType.equals("通讯录")) {
            List<ContactBean> list = (List<ContactBean>) getIntent().getSerializableExtra("LIST");
            saveContactFile(list);
        } else if (beanType.equals("短信")) {
            // SMS and call lists come from static fields filled elsewhere rather than the intent,
            // and they are always exported through the Excel generators whatever TYPE says.
            saveSmsFile(SmsBackupActivity.sendList);
        } else if (beanType.equals("通话记录")) {
            saveCallFile(CallBackupActivity.sendList);
        }
    }

    /**
     * Generates the contact file off the main thread: type 1 writes Excel and type 2 writes vCard,
     * each through FileUtils returning a path and a name. An empty path closes the overlay, shows
     * a toast and finishes the screen. Otherwise the UI-thread step may record the file and then
     * starts the upload.
     */
    private void saveContactFile(List<ContactBean> list) {
        WaitingView.getInstance().showWaitingView(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    // result[0] is the full path and result[1] the file name stored in the record.
                    String[] result = FileUtils.generateExcelForContact(ExportActivity.this, null, list, 1, "");
                    filePath = result[0];
                    // The follow-up runs on the UI thread because it shows toasts, can finish the
                    // activity, and upload writes to tv_time.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("backup_log", "生成文件路径>" + filePath);
                            if (filePath.equals("")) {
                                WaitingView.getInstance().closeWaitingView();
                                showToast("生成excel失败");
                                finish();
                            } else {
                                // The stored record holds the path, name, modification time and
                                // list.size() as the item count, with an empty note.
                                if (needBackup) {
                                    LocalFileBean bean = new LocalFileBean();
                                    bean.setPath(filePath);
                                    bean.setName(result[1]);
                                    bean.setLastModifiedTime(FileUtils.getFileLastModifiedTime(new File(filePath)));
                                    bean.setNum(list.size());
                                    bean.setNote("");
                                    DbManagerForFile.getInstance(ExportActivity.this).addFile(bean);
                                }
                                // The overlay opened at the start stays visible through the
                                // upload; upload's callbacks are what close it.
                                upload(list.size());
                            }
                        }
                    });
                } else if (type == 2) {
                    String[] result = FileUtils.generateVcardForContact(ExportActivity.this, null, list, 1, "");
                    filePath = result[0];
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("backup_log", "生成文件路径>" + filePath);
                            if (filePath.equals("")) {
                                WaitingView.getInstance().closeWaitingView();
                                showToast("生成excel失败");
                                finish();
                            } else {
                                if (needBackup) {
                                    LocalFileBean bean = new LocalFileBean();
                                    bean.setPath(filePath);
                                    bean.setName(result[1]);
                                    bean.setLastModifiedTime(FileUtils.getFileLastModifiedTime(new File(filePath)));
                                    bean.setNum(list.size());
                                    bean.setNote("");
                                    DbManagerForFile.getInstance(ExportActivity.this).addFile(bean);
                                }
                                upload(list.size());
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same flow as the contact Excel branch, for the SMS list; the item count stored is the number
     * of messages passed in.
     */
    private void saveSmsFile(List<SmsBean> list) {
        WaitingView.getInstance().showWaitingView(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] result = FileUtils.generateExcelForSms(ExportActivity.this, null, list, 1, "");
                filePath = result[0];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("backup_log", "生成文件路径>" + filePath);
                        if (filePath.equals("")) {
                            WaitingView.getInstance().closeWaitingView();
                            showToast("生成excel失败");
                            finish();
                        } else {
                            if (needBackup) {
                                LocalFileBean bean = new LocalFileBean();
                                bean.setPath(filePath);
                                bean.setName(result[1]);
                                bean.setLastModifiedTime(FileUtils.getFileLastModifiedTime(new File(filePath)));
                                bean.setNum(list.size());
                                bean.setNote("");
                                DbManagerForFile.getInstance(ExportActivity.this).addFile(bean);
                            }
                            upload(list.size());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Same flow as the SMS export, for the call-record list, again always producing Excel.
     */
    private void saveCallFile(List<CallBean> list) {
        WaitingView.getInstance().showWaitingView(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] result = FileUtils.generateExcelForCall(ExportActivity.this, null, list, 1, "");
                filePath = result[0];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("backup_log", "生成文件路径>" + filePath);
                        if (filePath.equals("")) {
                            WaitingView.getInstance().closeWaitingView();
                            showToast("生成excel失败");
                            finish();
                        } else {
                            if (needBackup) {
                                LocalFileBean bean = new LocalFileBean();
                                bean.setPath(filePath);
                                bean.setName(result[1]);
                                bean.setLastModifiedTime(FileUtils.getFileLastModifiedTime(new File(filePath)));
                                bean.setNum(list.size());
                                bean.setNote("");
                                DbManagerForFile.getInstance(ExportActivity.this).addFile(bean);
                            }
                            upload(list.size());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Handles back and the four share targets. The code and link actions need both filePath and
     * downloadUrl; their two different toasts tell a generation failure apart from a missing
     * upload URL.
     */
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
                if (filePath.equals("")) {
                    showToast("生成文件失败，无法分享~");
                } else {
                    if (downloadUrl.equals("")) {
                        showToast("文件生成错误");
                    } else {
                        // CodeShareActivity receives the download URL through the URL extra.
                        Intent intent = new Intent(this, CodeShareActivity.class);
                        intent.putExtra("URL", downloadUrl);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.lin_link:
                if (filePath.equals("")) {
                    showToast("生成文件失败，无法分享~");
                } else {
                    if (downloadUrl.equals("")) {
                        showToast("文件生成错误");
                    } else {
                        // Puts the URL on the clipboard, then confirms with a ToastDialog.
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(downloadUrl);
                        new ToastDialog(this, R.style.DialogStyle).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads filePath as a multipart part named "file", with the file name URL-encoded as UTF-8.
     * Before sending, it sets tv_time to the modification time, the file name and a backup suffix.
     * A body whose code is 200 puts the returned URL into downloadUrl. Any other outcome only
     * logs, so sharing by code or link stays unavailable.
     */
    private void upload(int num) {
        Log.e("backup_log", "开始上传文件>");
        tv_time.setText(FileUtils.getFileLastModifiedTime(new File(filePath)) + " " + new File(filePath).getName() + " 备份");
        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody part = null;
        try {
            // UTF-8 is a charset every Java runtime must support, so the catch branch is not
            // expected to run and part gets built.
            part = new MultipartBody.Builder().addFormDataPart("file", URLEncoder.encode(file.getName(), "UTF-8"), requestBody).build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RetrofitHelper.getInstance().getServer().uploadPic(part).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null) {
                    try {
                        // string() reads the body once; the text is logged and then parsed with
                        // Gson into UploadPicBean.
                        String str = response.body().string();
                        Log.e("backup_log", "上传文件结果>" + str);
                        UploadPicBean bean = new Gson().fromJson(str, UploadPicBean.class);
                        if (bean != null && bean.getCode() == 200) {
                            downloadUrl = bean.getUrl();
                            Log.e("backup_log", "上传文件路径>" + downloadUrl);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                Log.e("backup_log", "上传文件失败>");
            }
        });
    }

    /**
     * Sends the local file at filePath to a WeChat chat session through the open SDK, with the
     * file name as the message title. The transaction id is the current time in milliseconds.
     */
    private void shareWeChat() {
        WXFileObject fileObj = new WXFileObject(filePath);
        WXMediaMessage wxMediaMessage = new WXMediaMessage(fileObj);
        wxMediaMessage.title = new File(filePath).getName();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.sendReq(req);
    }

    /**
     * Shares the file to QQ with an ACTION_SEND intent aimed at QQ's JumpActivity, and does
     * nothing when the file is missing.
     */
    private void shareForQQ() {
        File file = new File(filePath);
        if (file.exists()) {
            Intent shareQQIntent = new Intent(Intent.ACTION_SEND);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(getApplicationContext(), "com.pro.backups.provider", file);
                shareQQIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareQQIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            shareQQIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The MIME type is derived from the file path by FileUtils.getMimeType, so Excel and
            // vCard files are announced with their own types.
            shareQQIntent.setType(FileUtils.getMimeType(file.getPath()));
            shareQQIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            shareQQIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(shareQQIntent);
        }
    }
}
