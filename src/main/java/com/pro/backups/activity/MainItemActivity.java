/*
 * Shows one backup category picked from the main menu, with ids 1 to 9, and routes the user to
 * that category's backup, restore and record screens. onCreate labels and hides the rows. It fills
 * the category's shared Configs list on a background thread, once per flag, and then, depending on
 * the category, either looks up call-number regions (byTel) or fetches the user's cloud backups
 * (getUserFile), which marks matching local entries as backed up. Taps record the row in
 * currClickTab; contacts, SMS and calls then open a two-option dialog whose selectTop/selectBottom
 * callbacks read that field. Child screens use request code 1000 plus the menu id, and
 * onActivityResult uses it to refresh the count and the cloud list.
 */
package com.pro.backups.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.app.AppBackupActivity;
import com.pro.backups.activity.app.AppRecoveryActivity;
import com.pro.backups.activity.audio.AudioBackupActivity;
import com.pro.backups.activity.audio.AudioRecoveryActivity;
import com.pro.backups.activity.call.CallBackupActivity;
import com.pro.backups.activity.call.CallRecordActivity;
import com.pro.backups.activity.call.CallRecoveryFromCloudActivity;
import com.pro.backups.activity.call.CallRecoveryFromLocalActivity;
import com.pro.backups.activity.contact.ContactBackupActivity;
import com.pro.backups.activity.contact.ContactRecordActivity;
import com.pro.backups.activity.contact.ContactRecoveryFromCloudActivity;
import com.pro.backups.activity.contact.ContactRecoveryFromLocalActivity;
import com.pro.backups.activity.file.FileBackupActivity;
import com.pro.backups.activity.file.FileRecoveryActivity;
import com.pro.backups.activity.pic.PicBackupActivity;
import com.pro.backups.activity.pic.PicRecoveryActivity;
import com.pro.backups.activity.sms.SmsBackupActivity;
import com.pro.backups.activity.sms.SmsRecordActivity;
import com.pro.backups.activity.sms.SmsRecoveryFromCloudActivity;
import com.pro.backups.activity.sms.SmsRecoveryFromLocalActivity;
import com.pro.backups.activity.tencent.TenCentBackupActivity;
import com.pro.backups.activity.tencent.TenCentRecoveryActivity;
import com.pro.backups.activity.video.VideoBackupActivity;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.MenuBean;
import com.pro.backups.bean.TelephoneAddressBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.CallUtils;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.ContactUtils;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.SmsUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.ChooseItemDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 主菜单详情
 */
public class MainItemActivity extends BaseActivity implements View.OnClickListener, ChooseItemDialog.ItemSelect {

    /**
     * Replaced in onCreate by the object passed under "BEAN". Every branch in the class keys on
     * its getId(), so the initial empty instance is only a placeholder until then.
     */
    private MenuBean.DataBean bean = new MenuBean.DataBean();

    /**
     * Row captions. Their text depends on the category and is set in onCreate.
     */
    private TextView tv_item_01, tv_item_02, tv_item_03, tv_item_04;
    private ImageView iv_back;
    private TextView tv_title;
    /**
     * Tappable rows 1 to 4. Categories hide the rows they don't use, so rel_04 stays visible only
     * for category 9 and rel_03 only for 1, 2, 4 and 9.
     */
    private RelativeLayout rel_01, rel_02, rel_03, rel_04;
    /**
     * tv_num shows the size of the category's shared list. For category 9, tv_show and lin_show
     * are hidden.
     */
    private TextView tv_num, tv_type, tv_show;
    private LinearLayout lin_show;

    /**
     * The row tapped last, from 1 to 4. ChooseItemDialog's callbacks carry no row information, so
     * selectTop and selectBottom read this field to tell a backup tap (1) from a restore tap (2).
     */
    private int currClickTab = 1;

    /**
     * Rows from the latest getUserFile response. The method clears the list when it sends a
     * request and refills it only in the response callback, so a row tapped before the reply
     * arrives sends an empty or partial list to the child screen.
     */
    private List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>();

    /**
     * Sets up the screen for the category in the "BEAN" extra. Each branch sets its own labels and
     * visibility and starts its own loading path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_item);

        tv_item_01 = findViewById(R.id.tv_item_01);
        tv_item_02 = findViewById(R.id.tv_item_02);
        tv_item_03 = findViewById(R.id.tv_item_03);
        tv_item_04 = findViewById(R.id.tv_item_04);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        rel_01 = findViewById(R.id.rel_01);
        rel_02 = findViewById(R.id.rel_02);
        rel_03 = findViewById(R.id.rel_03);
        rel_04 = findViewById(R.id.rel_04);
        tv_num = findViewById(R.id.tv_num);
        tv_type = findViewById(R.id.tv_type);
        tv_show = findViewById(R.id.tv_show);
        lin_show = findViewById(R.id.lin_show);

        iv_back.setOnClickListener(this);
        rel_01.setOnClickListener(this);
        rel_02.setOnClickListener(this);
        rel_03.setOnClickListener(this);
        rel_04.setOnClickListener(this);

        // Shown by default. The contact, SMS and call branches hide it again, so it stays visible
        // only for categories 3 and 5 to 9.
        findViewById(R.id.tv_right).setVisibility(View.VISIBLE);

        // The launching intent must carry a MenuBean.DataBean under "BEAN". If the extra is
        // missing, bean becomes null and the getId() call on the next line throws.
        bean = (MenuBean.DataBean) getIntent().getSerializableExtra("BEAN");
        Log.e("backup_log", "beanId " + bean.getId());
        tv_title.setText(bean.getModel());
        // For contacts, SMS and calls, the waiting view opens only when a scan is needed. The
        // media and WeChat/QQ branches open it every time, because getUserFile closes it in both
        // of its callbacks.
        if (bean.getId() == 1) {//联系人
            findViewById(R.id.tv_right).setVisibility(View.GONE);
            tv_type.setText("联系人");
            tv_item_01.setText("备份通讯录");
            tv_item_02.setText("通讯录恢复");
            tv_item_03.setText("备份记录");
            rel_04.setVisibility(View.GONE);
            // The flag and the list are static in Configs, so they outlive this activity. The
            // contact scan runs only while the flag is still false, and later visits reuse the
            // cached list.
            if (!Configs.alreadyLoadContact) {
                WaitingView.getInstance().showWaitingView(this);
                // Reading the contacts can be slow, so it runs off the main thread. Views may be
                // touched only on the main thread, so the results are posted back through
                // runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Configs.contactBeanList = ContactUtils.getAllContacts(MainItemActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is set only after the list has been assigned, on the UI
                                // thread. If the screen is reopened before this runs, the scan
                                // starts a second time.
                                Configs.alreadyLoadContact = true;
                                WaitingView.getInstance().closeWaitingView();
                                tv_num.setText(String.valueOf(Configs.contactBeanList.size()));
                            }
                        });
                    }
                }).start();
            } else {
                tv_num.setText(String.valueOf(Configs.contactBeanList.size()));
            }
        } else if (bean.getId() == 2) {//短信
            findViewById(R.id.tv_right).setVisibility(View.GONE);
            tv_type.setText("短信");
            tv_item_01.setText("备份短信");
            tv_item_02.setText("恢复短信");
            tv_item_03.setText("备份记录");
            rel_04.setVisibility(View.GONE);
            // Same pattern as contacts: scan once, cache the list in Configs, then show its size.
            if (!Configs.alreadyLoadSms) {
                WaitingView.getInstance().showWaitingView(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Configs.smsBeanList = SmsUtils.getAllSms(MainItemActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Configs.alreadyLoadSms = true;
                                WaitingView.getInstance().closeWaitingView();
                                tv_num.setText(String.valueOf(Configs.smsBeanList.size()));
                            }
                        });
                    }
                }).start();
            } else {
                tv_num.setText(String.valueOf(Configs.smsBeanList.size()));
            }
        } else if (bean.getId() == 3) {//照片
            tv_type.setText("照片");
            tv_item_01.setText("备份照片");
            tv_item_02.setText("照片恢复");
            rel_03.setVisibility(View.GONE);
            rel_04.setVisibility(View.GONE);
            // The local scan must finish before getUserFile runs, because the cloud-matching step
            // marks entries in Configs.picBeanList. That is why getUserFile is called only inside
            // the UI callback, after the assignment.
            WaitingView.getInstance().showWaitingView(this);
            if (!Configs.alreadyLoadPic) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Configs.picBeanList = FileUtils.getPicFile(MainItemActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Configs.alreadyLoadPic = true;
                                getUserFile(bean.getId());
                                tv_num.setText(String.valueOf(Configs.picBeanList.size()));
                            }
                        });
                    }
                }).start();
            } else {
                // On later visits the cached list is reused, but the cloud list is fetched again,
                // so the backup flags pick up newer uploads.
                getUserFile(bean.getId());
                tv_num.setText(String.valueOf(Configs.picBeanList.size()));
            }
        } else if (bean.getId() == 4) {//通话记录
            findViewById(R.id.tv_right).setVisibility(View.GONE);
            tv_type.setText("通话记录");
            tv_item_01.setText("备份通话记录");
            tv_item_02.setText("恢复通话记录");
            tv_item_03.setText("备份记录");
            rel_04.setVisibility(View.GONE);
            // Call logs need no cloud list. Instead, byTel looks up a region for each number and
            // sets the count when its request finishes.
            if (!Configs.alreadyLoadCall) {
                WaitingView.getInstance().showWaitingView(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other branches, the flag is set on the worker thread, after
                        // the list is read.
                        Configs.callBeanList = CallUtils.getAllCall(MainItemActivity.this);
                        Configs.alreadyLoadCall = true;
                        // byTel closes the waiting view in both of its callbacks, so only the
                        // empty case closes it here. Retrofit delivers those callbacks on the
                        // Android main thread, even though the request is started from this worker
                        // thread.
                        if (Configs.callBeanList.size() > 0) {
                            byTel();
                        } else {
                            WaitingView.getInstance().closeWaitingView();
                        }
                    }
                }).start();
            } else {
                // On later visits the cached list already holds whatever addresses the earlier
                // byTel run filled in, so no lookup is made.
                tv_num.setText(String.valueOf(Configs.callBeanList.size()));
            }
        } else if (bean.getId() == 5) {//文档
            tv_type.setText("文档");
            tv_item_01.setText("备份文档");
            tv_item_02.setText("文档恢复");
            rel_03.setVisibility(View.GONE);
            rel_04.setVisibility(View.GONE);
            WaitingView.getInstance().showWaitingView(this);
            // Documents follow the photo path: scan once, then always fetch the cloud list to mark
            // entries as backed up.
            if (!Configs.alreadyLoadFile) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Configs.fileBeanList = FileUtils.getAllFile(MainItemActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Configs.alreadyLoadFile = true;
                                getUserFile(bean.getId());
                                tv_num.setText(String.valueOf(Configs.fileBeanList.size()));
                            }
                        });
                    }
                }).start();
            } else {
                getUserFile(bean.getId());
                tv_num.setText(String.valueOf(Configs.fileBeanList.size()));
            }
        } else if (bean.getId() == 6) {//音频
            tv_type.setText("音频");
            tv_item_01.setText("备份音频");
            tv_item_02.setText("音频恢复");
            rel_03.setVisibility(View.GONE);
            rel_04.setVisibility(View.GONE);
            WaitingView.getInstance().showWaitingView(this);
            // The second argument of getAudioFile is passed as 0 and its meaning is not defined
            // here. The audio list is cached like the other lists.
            if (!Configs.alreadyLoadAudio) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Configs.audioBeanList = FileUtils.getAudioFile(MainItemActivity.this, 0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Configs.alreadyLoadAudio = true;
                                getUserFile(bean.getId());
                                tv_num.setText(String.valueOf(Configs.audioBeanList.size()));
                            }
                        });
                    }
                }).start();
            } else {
                getUserFile(bean.getId());
                tv_num.setText(String.valueOf(Configs.audioBeanList.size()));
            }
        } else if (bean.getId() == 7) {//应用
            tv_type.setText("应用");
            tv_item_01.setText("备份应用");
            tv_item_02.setText("应用恢复");
            rel_03.setVisibility(View.GONE);
            rel_04.setVisibility(View.GONE);
            WaitingView.getInstance().showWaitingView(this);
            // Apps are fetched from the cloud too, but getUserFile marks no local app entries. For
            // this category the list is only handed to the child screens.
            if (!Configs.alreadyLoadApp) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Configs.appBeanList = FileUtils.getApps(MainItemActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Configs.alreadyLoadApp = true;
                                getUserFile(bean.getId());
                                tv_num.setText(String.valueOf(Configs.appBeanList.size()));
                            }
                        });
                    }
                }).start();
            } else {
                getUserFile(bean.getId());
                tv_num.setText(String.valueOf(Configs.appBeanList.size()));
            }
        } else if (bean.getId() == 8) {//视频
            tv_type.setText("视频");
            tv_item_01.setText("备份视频");
            tv_item_02.setText("视频恢复");
            rel_03.setVisibility(View.GONE);
            rel_04.setVisibility(View.GONE);
            WaitingView.getInstance().showWaitingView(this);
            // Videos are matched against the cloud list with the same album-prefix rule as photos.
            if (!Configs.alreadyLoadVideo) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Configs.videoBeanList = FileUtils.getVideoFile(MainItemActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Configs.alreadyLoadVideo = true;
                                getUserFile(bean.getId());
                                tv_num.setText(String.valueOf(Configs.videoBeanList.size()));
                            }
                        });
                    }
                }).start();
            } else {
                getUserFile(bean.getId());
                tv_num.setText(String.valueOf(Configs.videoBeanList.size()));
            }
        } else if (bean.getId() == 9) {//微信QQ
            // For this category, rows 1 and 2 are WeChat backup and restore, and rows 3 and 4 are
            // QQ backup and restore. The intent's TYPE extra (1 or 2) tells the child screens
            // which is which.
            tv_type.setText("微信/QQ");
            tv_item_01.setText("备份微信");
            tv_item_02.setText("微信恢复");
            tv_item_03.setText("备份QQ");
            tv_item_04.setText("QQ恢复");

            // This category has no single local count, so the count area is hidden and tv_num is
            // never set for id 9.
            tv_show.setVisibility(View.GONE);
            lin_show.setVisibility(View.GONE);

            WaitingView.getInstance().showWaitingView(this);
            if (!Configs.alreadyLoadWeChatQQ) {
                // The same load-once pattern, written with lambdas. Only the cloud fetch follows,
                // since nothing sets a count here.
                new Thread(() -> {
                    Configs.weChatQQBeanList = FileUtils.getWeChatQQFile(MainItemActivity.this);
                    runOnUiThread(() -> {
                        Configs.alreadyLoadWeChatQQ = true;
                        getUserFile(bean.getId());
                    });
                }).start();
            } else {
                getUserFile(bean.getId());
            }
        }
    }

    /**
     * Dispatches on the tapped row first and on the category second. Every row tap sets
     * currClickTab, even where the category gives the row no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            // Contacts, SMS and calls ask local or cloud through a dialog. The other categories
            // open their backup screen at once, passing MENU_ID and the current cloud list, with
            // request code 1000 plus the menu id.
            case R.id.rel_01:
                currClickTab = 1;
                if (bean.getId() == 1) {//联系人
                    new ChooseItemDialog(MainItemActivity.this, MainItemActivity.this, R.style.DialogStyle, "备份到本地", "备份到云端").show();
                } else if (bean.getId() == 2) {//短信
                    new ChooseItemDialog(MainItemActivity.this, MainItemActivity.this, R.style.DialogStyle, "备份到本地", "备份到云端").show();
                } else if (bean.getId() == 3) {//照片
                    Intent intent = new Intent(MainItemActivity.this, PicBackupActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    // An ArrayList is Serializable, so the cast is enough for putExtra. The child
                    // screen gets whatever rows the latest getUserFile response has delivered so
                    // far.
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    startActivityForResult(intent, 1003);
                } else if (bean.getId() == 4) {//通话记录
                    new ChooseItemDialog(MainItemActivity.this, MainItemActivity.this, R.style.DialogStyle, "备份到本地", "备份到云端").show();
                } else if (bean.getId() == 5) {//文档
                    Intent intent = new Intent(MainItemActivity.this, FileBackupActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    startActivityForResult(intent, 1005);
                } else if (bean.getId() == 6) {//音频
                    Intent intent = new Intent(MainItemActivity.this, AudioBackupActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    startActivityForResult(intent, 1006);
                } else if (bean.getId() == 7) {//应用
                    Intent intent = new Intent(MainItemActivity.this, AppBackupActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    startActivityForResult(intent, 1007);
                } else if (bean.getId() == 8) {//视频
                    Intent intent = new Intent(MainItemActivity.this, VideoBackupActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    startActivityForResult(intent, 1008);
                } else if (bean.getId() == 9) {//微信QQ
                    Intent intent = new Intent(MainItemActivity.this, TenCentBackupActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    // TYPE 1 picks WeChat on the shared backup screen; the QQ row below passes
                    // TYPE 2 to the same activity.
                    intent.putExtra("TYPE", 1);
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    startActivityForResult(intent, 1009);
                }
                break;

            // Restore tap. Its routing mirrors the backup row: a dialog for categories 1, 2 and 4,
            // a direct recovery screen for the rest.
            case R.id.rel_02:
                currClickTab = 2;
                if (bean.getId() == 1) {//联系人
                    new ChooseItemDialog(MainItemActivity.this, MainItemActivity.this, R.style.DialogStyle, "本地恢复", "云端恢复").show();
                } else if (bean.getId() == 2) {//短信
                    new ChooseItemDialog(MainItemActivity.this, MainItemActivity.this, R.style.DialogStyle, "本地恢复", "云端恢复").show();
                } else if (bean.getId() == 3) {//照片
                    Intent intent = new Intent(MainItemActivity.this, PicRecoveryActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    startActivityForResult(intent, 1003);
                } else if (bean.getId() == 4) {//通话记录
                    new ChooseItemDialog(MainItemActivity.this, MainItemActivity.this, R.style.DialogStyle, "本地恢复", "云端恢复").show();
                } else if (bean.getId() == 5) {//文档
                    Intent intent = new Intent(MainItemActivity.this, FileRecoveryActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    startActivityForResult(intent, 1005);
                } else if (bean.getId() == 6) {//音频
                    Intent intent = new Intent(MainItemActivity.this, AudioRecoveryActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    startActivityForResult(intent, 1006);
                } else if (bean.getId() == 7) {//应用
                    Intent intent = new Intent(MainItemActivity.this, AppRecoveryActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    startActivityForResult(intent, 1007);
                } else if (bean.getId() == 8) {//视频
                    // Video restore opens the same recovery activity as photos, told apart only by
                    // MENU_ID 8 and request code 1008.
                    Intent intent = new Intent(MainItemActivity.this, PicRecoveryActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    startActivityForResult(intent, 1008);
                } else if (bean.getId() == 9) {//微信QQ
                    Intent intent = new Intent(MainItemActivity.this, TenCentRecoveryActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    intent.putExtra("TYPE", 1);
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    startActivityForResult(intent, 1009);
                }
                break;

            // Row 3 opens the backup-record list for contacts, SMS and calls, and QQ backup for
            // category 9. For the other categories this row is hidden.
            case R.id.rel_03:
                currClickTab = 3;
                if (bean.getId() == 1) {//联系人
                    Intent intent = new Intent(MainItemActivity.this, ContactRecordActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    // Record screens use 1000 plus the menu id (1001, 1002, 1004), so returning
                    // from them refreshes the count in onActivityResult.
                    startActivityForResult(intent, 1001);
                } else if (bean.getId() == 2) {//短信
                    Intent intent = new Intent(MainItemActivity.this, SmsRecordActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    startActivityForResult(intent, 1002);
                } else if (bean.getId() == 4) {//通话记录
                    Intent intent = new Intent(MainItemActivity.this, CallRecordActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    startActivityForResult(intent, 1004);
                } else if (bean.getId() == 9) {//微信QQ
                    Intent intent = new Intent(MainItemActivity.this, TenCentBackupActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    intent.putExtra("TYPE", 2);
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    startActivityForResult(intent, 1009);
                }
                break;
            // Only category 9 shows this row. It opens the QQ restore screen with TYPE 2.
            case R.id.rel_04:
                currClickTab = 4;
                if (bean.getId() == 9) {//微信QQ
                    Intent intent = new Intent(MainItemActivity.this, TenCentRecoveryActivity.class);
                    intent.putExtra("MENU_ID", bean.getId());
                    intent.putExtra("TYPE", 2);
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    startActivityForResult(intent, 1009);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 选择项 上部分
     */
    @Override
    public void selectTop() {
        //联系人
        if (bean.getId() == 1) {
            // TYPE 1 asks the backup screen for a local backup, and TYPE 2 (in selectBottom) for a
            // cloud one. The contact backup is started without a request code, so returning from
            // it does not refresh the count in onActivityResult.
            if (currClickTab == 1) {//备份通讯录到本地
                Intent intent = new Intent(MainItemActivity.this, ContactBackupActivity.class);
                intent.putExtra("TYPE", 1);
                intent.putExtra("MENU_ID", bean.getId());
                startActivity(intent);
            } else if (currClickTab == 2) {//本地恢复
                Intent intent = new Intent(MainItemActivity.this, ContactRecoveryFromLocalActivity.class);
                intent.putExtra("MENU_ID", bean.getId());
                startActivityForResult(intent, 1001);
            }
        } else if (bean.getId() == 2) {//短信
            if (currClickTab == 1) {//备份短信到本地
                Intent intent = new Intent(MainItemActivity.this, SmsBackupActivity.class);
                intent.putExtra("TYPE", 1);
                intent.putExtra("MENU_ID", bean.getId());
                startActivityForResult(intent, 1002);
            } else if (currClickTab == 2) {//本地恢复
                // The local restore screens for SMS and calls get no MENU_ID extra, unlike their
                // cloud versions.
                Intent intent = new Intent(MainItemActivity.this, SmsRecoveryFromLocalActivity.class);
                startActivityForResult(intent, 1002);
            }
        } else if (bean.getId() == 4) {//通话记录
            if (currClickTab == 1) {//备份通话记录到本地
                Intent intent = new Intent(MainItemActivity.this, CallBackupActivity.class);
                intent.putExtra("TYPE", 1);
                intent.putExtra("MENU_ID", bean.getId());
                startActivityForResult(intent, 1004);
            } else if (currClickTab == 2) {//本地恢复
                Intent intent = new Intent(MainItemActivity.this, CallRecoveryFromLocalActivity.class);
                startActivityForResult(intent, 1004);
            }
        }
    }

    /**
     * 选择项 下部分
     */
    @Override
    public void selectBottom() {
        // Called when the dialog's bottom option is picked, meaning the cloud target. The branches
        // mirror selectTop, but pass TYPE 2 and open the cloud recovery screens.
        if (bean.getId() == 1) {//联系人
            if (currClickTab == 1) {//备份通讯录到云端
                Intent intent = new Intent(MainItemActivity.this, ContactBackupActivity.class);
                intent.putExtra("TYPE", 2);
                intent.putExtra("MENU_ID", bean.getId());
                startActivity(intent);
            } else if (currClickTab == 2) {//云端恢复
                Intent intent = new Intent(MainItemActivity.this, ContactRecoveryFromCloudActivity.class);
                intent.putExtra("MENU_ID", bean.getId());
                startActivityForResult(intent, 1001);
            }
        } else if (bean.getId() == 2) {//短信
            if (currClickTab == 1) {//备份短信到云端
                Intent intent = new Intent(MainItemActivity.this, SmsBackupActivity.class);
                intent.putExtra("TYPE", 2);
                intent.putExtra("MENU_ID", bean.getId());
                startActivityForResult(intent, 1002);
            } else if (currClickTab == 2) {//云端恢复
                Intent intent = new Intent(MainItemActivity.this, SmsRecoveryFromCloudActivity.class);
                intent.putExtra("MENU_ID", bean.getId());
                startActivityForResult(intent, 1002);
            }
        } else if (bean.getId() == 4) {//通话记录
            if (currClickTab == 1) {//备份通话记录到云端
                Intent intent = new Intent(MainItemActivity.this, CallBackupActivity.class);
                intent.putExtra("TYPE", 2);
                intent.putExtra("MENU_ID", bean.getId());
                startActivityForResult(intent, 1004);
            } else if (currClickTab == 2) {//云端恢复
                Intent intent = new Intent(MainItemActivity.this, CallRecoveryFromCloudActivity.class);
                intent.putExtra("MENU_ID", bean.getId());
                startActivityForResult(intent, 1004);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so any return from a child started with a known code, including a
        // cancel, triggers the refresh. Counts are read from the shared Configs lists, so changes
        // the child made to those lists appear here.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("backup_log", "MainItemActivity>onActivityResult>requestCode>" + requestCode);
        Log.e("backup_log", "MainItemActivity>onActivityResult>resultCode>" + resultCode);
        if (requestCode == 1001) {//联系人
            tv_num.setText(String.valueOf(Configs.contactBeanList.size()));
        } else if (requestCode == 1002) {//短信
            tv_num.setText(String.valueOf(Configs.smsBeanList.size()));
        } else if (requestCode == 1003) {//照片
            // Fetching the cloud list again lets files uploaded on the child screen get marked as
            // backed up. getUserFile does not reopen the waiting view itself.
            getUserFile(bean.getId());
            tv_num.setText(String.valueOf(Configs.picBeanList.size()));
        } else if (requestCode == 1004) {//通话记录
            tv_num.setText(String.valueOf(Configs.callBeanList.size()));
        } else if (requestCode == 1005) {//文档
            getUserFile(bean.getId());
            tv_num.setText(String.valueOf(Configs.fileBeanList.size()));
        } else if (requestCode == 1006) {//音频
            getUserFile(bean.getId());
            tv_num.setText(String.valueOf(Configs.audioBeanList.size()));
        } else if (requestCode == 1007) {//应用
            getUserFile(bean.getId());
            tv_num.setText(String.valueOf(Configs.appBeanList.size()));
        } else if (requestCode == 1008) {//视频
            getUserFile(bean.getId());
            tv_num.setText(String.valueOf(Configs.videoBeanList.size()));
        } else if (requestCode == 1009) {//微信QQ
            // Category 9 has no count to refresh, so only the cloud list is fetched again.
            getUserFile(bean.getId());
        }
    }

    /**
     * 查询号码
     */
    private void byTel() {
        // Joins every call's number with commas and no trailing comma. For example, numbers
        // "10086", "123" and "456" give "10086,123,456", because the last index skips the
        // separator. Repeated numbers are sent as many times as they occur.
        String numbers = "";
        for (int i = 0; i < Configs.callBeanList.size(); i++) {
            if (i == Configs.callBeanList.size() - 1) {
                numbers += Configs.callBeanList.get(i).getNumber();
            } else {
                numbers += Configs.callBeanList.get(i).getNumber() + ",";
            }
        }

        // The server receives a single JSON field "tels" that holds the joined number string.
        Map<String, String> map = new HashMap<>();
        map.put("tels", numbers);

        // The call is asynchronous, and both callbacks close the waiting view that onCreate opened
        // for the call-log scan.
        RetrofitHelper.getInstance().getServer().byTel(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                //联网正常
                if (response.body() != null && response.body().has("code") && response.body().get("code").getAsInt() == 200) {
                    TelephoneAddressBean bean = new Gson().fromJson(response.body(), TelephoneAddressBean.class);//解析数据
                    if (bean.getData() != null && bean.getData().size() > 0) {
                        for (int i = 0; i < Configs.callBeanList.size(); i++) {
                            for (int j = 0; j < bean.getData().size(); j++) {
                                // For each call, the first result whose phone equals the call's
                                // number wins, and the inner loop stops there. Calls with no
                                // matching result keep their current address.
                                if (Configs.callBeanList.get(i).getNumber().equals(bean.getData().get(j).getPhone())) {
                                    // Replaces the province and city characters and the
                                    // enumeration comma with spaces. For example, "广东省深圳市" becomes
                                    // "广东 深圳 ", with a trailing space.
                                    Configs.callBeanList.get(i).setAddress(bean.getData().get(j).getAddress().replace("省", " ").replace("市", " ").replace("、", " "));
                                    break;
                                }
                            }
                        }
                    }
                }
                // The count is set only after the lookup. For a fresh scan, tv_num stays unset
                // until a reply or a failure arrives.
                tv_num.setText(String.valueOf(Configs.callBeanList.size()));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                // On a network failure the calls keep no address and only the count is shown.
                tv_num.setText(String.valueOf(Configs.callBeanList.size()));
            }
        });
    }

    /**
     * 获取用户备份的文件
     */
    private void getUserFile(int menuId) {
        // The list is cleared before the request, so rows from an earlier response never mix with
        // the new ones. Until the reply arrives, the list is empty.
        cloudFileList.clear();
        Log.e("backup_log", "开始获取云端备份");
        Map<String, String> map = new HashMap<>();
        // The menu id is sent as "settingId", so the server returns only the backups for this
        // category.
        map.put("settingId", String.valueOf(menuId));

        RetrofitHelper.getInstance().getServer().getUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Closed on every reply, including errors, which is why the media branches of
                // onCreate can open the waiting view without closing it themselves.
                WaitingView.getInstance().closeWaitingView();
                //联网正常
                if (response.body() != null && response.body().has("code")) {
                    // A non-200 code shows the server's "msg" text as a toast, and the cloud list
                    // stays empty.
                    if (response.body().get("code").getAsInt() != 200) {
                        showToast(response.body().get("msg").getAsString());
                    } else {
                        GetUserFileBean bean = new Gson().fromJson(response.body(), GetUserFileBean.class);//解析数据
                        // A null bean, null data, null rows or an empty row list all leave
                        // cloudFileList empty and the local backup flags unchanged.
                        if (bean != null && bean.getData() != null && bean.getData().getRows() != null && bean.getData().getRows().size() > 0) {
                            // Rows are kept for every category. Photos (3), videos (8), documents
                            // (5) and audio (6) also mark local entries below. The other
                            // categories use the list only to pass it to child screens.
                            cloudFileList.addAll(bean.getData().getRows());
                            Log.e("backup_log", "云端相册长度>" + cloudFileList.size());
                            for (int i = 0; i < cloudFileList.size(); i++) {
                                if (menuId == 3) {//照片
                                    // Photo paths on the server carry the album name and an
                                    // underscore, and the local path is the text after it. For
                                    // example "x_/sdcard/DCIM/a.jpg" matches "/sdcard/DCIM/a.jpg".
                                    // Paths without an underscore are skipped.
                                    if (cloudFileList.get(i).getPath() != null && cloudFileList.get(i).getPath().contains("_")) {
                                        String p = cloudFileList.get(i).getPath();
                                        // The search prefers "_/", so an underscore inside the
                                        // album name does not cut the path short. For
                                        // "my_album_/sdcard/a.jpg", indexOf("_/") is 8, and
                                        // substring(9) gives "/sdcard/a.jpg". A plain "_" search
                                        // would stop at index 2 and give "album_/sdcard/a.jpg".
                                        String path = p.substring((p.indexOf("_/") >= 0 ? p.indexOf("_/") : p.indexOf("_")) + 1);
                                        Log.e("backup_log", "云端相册路径>" + path);

                                        for (int j = 0; j < Configs.picBeanList.size(); j++) {
                                            // Only the first local entry with an equal path is
                                            // marked. This method only sets flags to true and
                                            // never clears one, so an entry marked earlier stays
                                            // marked even if a later response no longer lists it.
                                            if (path.equals(Configs.picBeanList.get(j).getPath())) {
                                                Log.e("backup_log", "找到备份文件>" + Configs.picBeanList.get(j).getName());
                                                Configs.picBeanList.get(j).setBackup(true);
                                                break;
                                            }
                                        }
                                    }
                                } else if (menuId == 8) {//视频
                                    // Video paths carry the album prefix like photos.
                                    if (cloudFileList.get(i).getPath() != null && cloudFileList.get(i).getPath().contains("_")) {
                                        String p = cloudFileList.get(i).getPath();
                                        // Same prefix stripping as for photos. For example,
                                        // "v_/sdcard/DCIM/b.mp4" has "_/" at index 1 and yields
                                        // "/sdcard/DCIM/b.mp4".
                                        String path = p.substring((p.indexOf("_/") >= 0 ? p.indexOf("_/") : p.indexOf("_")) + 1);
                                        for (int j = 0; j < Configs.videoBeanList.size(); j++) {
                                            if (path.equals(Configs.videoBeanList.get(j).getPath())) {
                                                Configs.videoBeanList.get(j).setBackup(true);
                                                break;
                                            }
                                        }
                                    }
                                } else if (menuId == 5) {//文档
                                    // Documents and audio compare the server path unchanged, with
                                    // no prefix stripping. A null path matches nothing, thanks to
                                    // the null check in the inner loop.
                                    String path = cloudFileList.get(i).getPath();
                                    Log.e("backup_log", "云端相册路径>" + path);
                                    for (int j = 0; j < Configs.fileBeanList.size(); j++) {
                                        if (path != null && path.equals(Configs.fileBeanList.get(j).getPath())) {
                                            Log.e("backup_log", "找到备份文件>" + Configs.fileBeanList.get(j).getPath());
                                            Configs.fileBeanList.get(j).setBackup(true);
                                            break;
                                        }
                                    }
                                } else if (menuId == 6) {//音频
                                    String path = cloudFileList.get(i).getPath();
                                    Log.e("backup_log", "云端相册路径>" + path);
                                    for (int j = 0; j < Configs.audioBeanList.size(); j++) {
                                        if (path != null && path.equals(Configs.audioBeanList.get(j).getPath())) {
                                            Log.e("backup_log", "找到备份文件>" + Configs.audioBeanList.get(j).getPath());
                                            Configs.audioBeanList.get(j).setBackup(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Reached when the body is missing or has no "code" field. The cloud list
                    // stays empty.
                    showToast("获取文件错误");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                // On a network failure, the list stays empty and the waiting view is still closed.
                showToast("获取文件错误");
            }
        });
    }

    /**
     * 备份记录
     */
    public void recoveryRecord(View v) {
        // Opens the record screen for the current category and passes its menu id. No result is
        // requested, so returning from it refreshes nothing. Its single View parameter matches the
        // signature Android needs for a handler named in a layout's onClick attribute.
        Intent intent = new Intent(this, RecoveryRecordActivity.class);
        intent.putExtra("MENU_ID", bean.getId());
        startActivity(intent);
    }
}
