/*
 * Manages backup data on one pager screen whose pages 0 to 9 hold contacts, SMS, pictures, call
 * logs, files, audio, apps, videos and two further file groups; the contact, SMS and call pages
 * also switch between local and cloud lists through currTab. Once permissions are granted,
 * getCloudFile sorts the server listing into the static Configs lists, then getLocalContact,
 * getLocalSms and getLocalPic load device data in turn before initViewPager builds the pager. In
 * manager mode rows are ticked, and updateTopText collects them into the curr* selection lists and
 * shows only the bottom-bar actions that fit. The delete, export, note, download and restore
 * handlers read those lists, and restores merge backup rows into device data, skipping duplicates,
 * before reporting counts to RecoverySuccessActivity under request code 1000.
 */
package com.pro.backups.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.ExportForCloudActivity;
import com.pro.backups.activity.ExportForRecordActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.adapter.VPAdapterForCall;
import com.pro.backups.adapter.ViewPagerAdapter;
import com.pro.backups.bean.AppCloudBean;
import com.pro.backups.bean.CallBean;
import com.pro.backups.bean.ContactBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.bean.RecoveryBean;
import com.pro.backups.bean.SmsBean;
import com.pro.backups.bean.TelephoneAddressBean;
import com.pro.backups.db.DbManagerForFile;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.CallUtils;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.ContactUtils;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.LogToFileUtil;
import com.pro.backups.utils.SmsUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.DownloadDialog;
import com.pro.backups.view.NoteDialog;
import com.pro.backups.view.RecoveryDialog;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 这是云盘管理界面
 */
public class ManagerFragment extends BaseFragment implements NoteDialog.ClickListener, View.OnClickListener, DownloadDialog.DownloadDialogInterface, RecoveryDialog.ItemSelect, EasyPermissions.PermissionCallbacks {

    public static String TAG = "ManagerFragment";
    /**
     * Static, so the value is shared by every instance of this fragment and outlives any one view.
     * The tv_right handler sets it and onHiddenChanged clears it. updateTopText does nothing
     * beyond clearing the selection lists while it is false, so the bottom bar only reacts to
     * selection in manager mode.
     */
    public static boolean isManagerMode = false;
    private TextView tv_right;
    private View view_line;
    private LinearLayout lin_bottom, lin_del, lin_export, lin_remark, lin_download, lin_recovery;
    private ScrollIndicatorView siv;
    private ViewPager vp;
    private IndicatorViewPager ivp;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Text size of unselected tab titles. initViewPager makes the selected title 1.3 times this
     * value, so 12 becomes 15.6 for the current tab.
     */
    private float unSelectSize = 12;
    /**
     * Index of the visible page, 0 to 9, kept current by onPageSelected; every action handler
     * branches on it. For pages 0 to 7 the server settingId is currTap + 1, e.g. page 3 (call
     * logs) is settingId 4, while pages 8 and 9 both use settingId 9.
     */
    private int currTap = 0;
    /**
     * True until getLocalPic builds the pager for the first time; later passes through the loading
     * chain only refresh the existing adapters instead of creating a second ViewPagerAdapter.
     */
    public boolean isFirstLoad = true;
    /**
     * Local backup chosen through recoveryFileLocal. select, recoveryLocalSms and
     * recoveryLocalCall read its path and name later, so recoveryFileLocal has to run before any
     * of them.
     */
    private LocalFileBean localFileBean;
    /**
     * Cloud backup row chosen through recoveryFileCloud; select passes it to downloadFileContact
     * when fromType is 1.
     */
    private GetUserFileBean.DataBean.RowsBean rowsBean;
    private boolean goInstallApk = false;
    /**
     * Set to true only after every permission in the permissions array is held; the tv_right
     * handler refuses to enter manager mode while it is false.
     */
    private boolean isNotPermissions = false;
    /**
     * EasyPermissions.hasPermissions is checked against all seven entries, so getCloudFile starts
     * only when each one is granted; they cover contacts, SMS, the call log and external storage.
     */
    private String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
    /**
     * Selected rows of the visible local list, rebuilt from scratch by every updateTopText call.
     * Delete, export and note act on this list instead of rescanning Configs, so updateTopText
     * must run after any change to selection before those actions are used.
     */
    private List<LocalFileBean> currLocalBeanList = new ArrayList<>();
    /**
     * Selected rows of the visible cloud list for every page except apps; same rebuild rule as
     * currLocalBeanList.
     */
    private List<GetUserFileBean.DataBean.RowsBean> currCloudBeanList = new ArrayList<>();
    /**
     * Selected rows of the apps page, kept apart because those rows are AppCloudBean objects
     * rather than server file rows.
     */
    private List<AppCloudBean> currCloudFileListApp = new ArrayList<>();
    /**
     * Read by select to choose the contact restore source: 0 reads localFileBean, any other value
     * downloads rowsBean. recoveryFileLocal sets 0 and recoveryFileCloud sets 1.
     */
    private int fromType = 0;// 0.本地 1.云端
    public int numAdd = 0;//本次新增条数
    public int num_update = 0;//本次更新条数
    /**
     * Written by refreshContactList, sent as the NUM_DEL extra of the result screen and then reset
     * to 0, so a restore that never calls refreshContactList reports 0.
     */
    public int num_del = 0;//本次删除条数
    /**
     * Contacts read from a cloud backup spreadsheet. downloadFileContact fills it, recoveryContact
     * merges against it, and in mode 3 device contacts are appended to it before upload reports
     * its size as dataNum.
     */
    List<ContactBean> recoveryBeanList = new ArrayList<>();

    /**
     * Inflates the layout, binds the action bar and bottom-bar buttons, and registers the page
     * listener before starting the permission check that in turn triggers the whole data load. The
     * pager adapter is created later by initViewPager, so viewPagerAdapter stays null until
     * loading finishes and notifyAdapter returns early until then.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manager, null);
        siv = view.findViewById(R.id.siv);
        vp = view.findViewById(R.id.vp);
        tv_right = view.findViewById(R.id.tv_right);
        view_line = view.findViewById(R.id.view_line);
        lin_bottom = view.findViewById(R.id.lin_bottom);
        lin_del = view.findViewById(R.id.lin_del);
        lin_export = view.findViewById(R.id.lin_export);
        lin_remark = view.findViewById(R.id.lin_remark);
        lin_download = view.findViewById(R.id.lin_download);
        lin_recovery = view.findViewById(R.id.lin_recovery);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Keeps currTap and the adapter's currTab in step with the visible page; currTab is
            // taken from the adapter's tabOf array at the page index, and updateTopText then
            // recomputes selection lists and buttons for the new page. Pages only exist once
            // viewPagerAdapter is set, so the field is non-null whenever this runs.
            @Override
            public void onPageSelected(int i) {
                Log.e("herb", "onPageSelected>" + i);
                currTap = i;
                viewPagerAdapter.currTab = viewPagerAdapter.tabOf[i];
                updateTopText();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        tv_right.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_export.setOnClickListener(this);
        lin_remark.setOnClickListener(this);
        lin_download.setOnClickListener(this);
        lin_recovery.setOnClickListener(this);
        // Loading starts here, so each time the view is created and permissions are already held,
        // the cloud listing is requested again and the cloud lists are cleared and refilled.
        getPermission();
        return view;
    }

    /**
     * With every permission held it sets the flag and loads at once; otherwise it asks with
     * request code 1, and the outcome reaches onPermissionsGranted or onPermissionsDenied through
     * onRequestPermissionsResult.
     */
    public void getPermission() {
        if (EasyPermissions.hasPermissions(getContext(), permissions)) {
            // Already have permission, do the thing
            isNotPermissions = true;
            getCloudFile();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "需要获取相关权限", 1, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The forward below is what lets EasyPermissions learn the outcome and call back into
        // onPermissionsGranted or onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Grant path of the request made in getPermission; it marks permissions as held and starts
        // the same load that getPermission starts directly.
        isNotPermissions = true;
        getCloudFile();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a toast: isNotPermissions stays false and getCloudFile is not called, so no data
        // loads and manager mode stays blocked.
        Toast.makeText(getContext(), "请同意相关权限，否则功能无法使用", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Routes the action bar and bottom-bar buttons. Every case except tv_right works on the
        // selection lists that updateTopText last built, and the bottom-bar buttons are only
        // visible when that selection suits them.
        switch (v.getId()) {
            case R.id.tv_right:
                //管理按钮
                if (!isNotPermissions) {
                    // Without permissions no data has been loaded and the pager may not exist, so
                    // manager mode is refused with a toast.
                    showToast("请同意相关权限，否则功能无法使用");
                    return;
                }
                // First press enters manager mode and shows the bottom bar and divider; later
                // presses toggle select-all. The button label doubles as the toggle state: if it
                // reads 全选 every row is selected and the label becomes 取消全选, otherwise every row
                // is cleared.
                if (!isManagerMode) {
                    //进入管理模式
                    tv_right.setText("全选");
                    lin_bottom.setVisibility(View.VISIBLE);
                    view_line.setVisibility(View.VISIBLE);
                    isManagerMode = true;
                    // Redraws every list so rows can show their selection state now that manager
                    // mode is on.
                    notifyAdapter();
                } else {
                    //已在管理模式，切换全选状态
                    if (tv_right.getText().equals("全选")) {
                        //全选
                        selectAll(true);
                        tv_right.setText("取消全选");
                    } else {
                        //取消全选
                        selectAll(false);
                        tv_right.setText("全选");
                    }
                }
                break;
            case R.id.lin_del:
                //删除
                delUserFile();
                break;
            case R.id.lin_export:
                //导出
                exportFile();
                break;
            // The note dialog reports the entered text back through sure, which hands it to
            // changeNote together with the position the dialog passes.
            case R.id.lin_remark:
                //备注
                new NoteDialog(getContext(), this, R.style.DialogStyle, 0).show();
                break;
            case R.id.lin_download:
                //下载
                List<GetUserFileBean.DataBean.RowsBean> downBeanList = new ArrayList<>();
                // Page 2 gathers from the adapter's mapPic, not from Configs; every list value in
                // the map is scanned and each row with its select flag set is collected.
                if (currTap == 2) {
                    //选择的是图片
                    for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : viewPagerAdapter.mapPic.entrySet()) {
                        for (int i = 0; i < entry.getValue().size(); i++) {
                            if (entry.getValue().get(i).isSelect()) {
                                downBeanList.add(entry.getValue().get(i));
                            }
                        }
                    }
                    // The waiting view stays up across the whole download chain and is closed
                    // after the last item finishes.
                    WaitingView.getInstance().showWaitingView(getContext());
                    // Starts the chain at index 0 with menu id 3, the picture settingId;
                    // downloadPicVideoFile moves to the next index itself. The download button is
                    // visible on this page only after updateTopText found at least one selected
                    // picture.
                    downloadPicVideoFile(downBeanList, 0, 3);
                } else if (currTap == 7) {
                    //选择的是视频
                    for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : viewPagerAdapter.mapVideo.entrySet()) {
                        for (int i = 0; i < entry.getValue().size(); i++) {
                            if (entry.getValue().get(i).isSelect()) {
                                downBeanList.add(entry.getValue().get(i));
                            }
                        }
                    }
                    WaitingView.getInstance().showWaitingView(getContext());
                    // Same chain for videos from mapVideo, with menu id 8, the video settingId.
                    downloadPicVideoFile(downBeanList, 0, 8);
                }
                Log.e("herb", "下载长度 " + downBeanList.size());
                break;
            case R.id.lin_recovery:
                //恢复
                List<GetUserFileBean.DataBean.RowsBean> selectList = new ArrayList<>();
                // Restore through download applies to files (tab 4, setting id 5), audio (tab 5,
                // setting id 6) and WeChat/QQ files (tabs 8 and 9, setting id 9).
                if (currTap == 4) {
                    //选择的是文件
                    for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : viewPagerAdapter.mapFile.entrySet()) {
                        // Files are gathered from mapFile; every selected row in every list value
                        // of the map is collected.
                        for (int i = 0; i < entry.getValue().size(); i++) {
                            if (entry.getValue().get(i).isSelect()) {
                                selectList.add(entry.getValue().get(i));
                            }
                        }
                    }
                    WaitingView.getInstance().showWaitingView(getContext());
                    // Menu id 5 is the file settingId; the chain continues inside
                    // downloadFileAndAudio until the last selected file completes.
                    downloadFileAndAudio(selectList, 0, 5);
                } else if (currTap == 5) {
                    //选择的是音频
                    for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : viewPagerAdapter.mapAudio.entrySet()) {
                        for (int i = 0; i < entry.getValue().size(); i++) {
                            if (entry.getValue().get(i).isSelect()) {
                                selectList.add(entry.getValue().get(i));
                            }
                        }
                    }
                    WaitingView.getInstance().showWaitingView(getContext());
                    // Menu id 6 is the audio settingId.
                    downloadFileAndAudio(selectList, 0, 6);
                } else if (currTap == 8 || currTap == 9) {
                    //选择的是微信/QQ文件
                    for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : (currTap == 8 ? viewPagerAdapter.mapWeChat : viewPagerAdapter.mapQQ).entrySet()) {
                        for (int i = 0; i < entry.getValue().size(); i++) {
                            if (entry.getValue().get(i).isSelect()) {
                                selectList.add(entry.getValue().get(i));
                            }
                        }
                    }
                    WaitingView.getInstance().showWaitingView(getContext());
                    downloadFileAndAudio(selectList, 0, 9);
                }
                Log.e("herb", "下载长度 " + selectList.size());
                break;
        }
    }

    /**
     * Keeps only the last segment of a server file name, e.g. "dir/sub/c.xls" becomes "c.xls";
     * null stays null. Every cache test and download start in this class passes names through
     * here, so the name checked for a cached copy is the same one handed to DownloadManager.start.
     */
    private static String localFileName(String fileName) {
        return fileName == null ? null : new File(fileName).getName();
    }

    /**
     * Downloads the row at currPosition and, when it completes, calls itself with the next index,
     * so selected files download one after another, not in parallel. After the last item completes
     * the waiting view closes and RecoverySuccessActivity opens with MENU_ID, NUM_ADD set to the
     * list size and -1 for the update and delete counts. No cache check is made here, unlike
     * downloadPicVideoFile.
     */
    private void downloadFileAndAudio(List<GetUserFileBean.DataBean.RowsBean> downBeanList, int currPosition, int menuId) {
        GetUserFileBean.DataBean.RowsBean downBean = downBeanList.get(currPosition);
        // Logs the part of the path after the first underscore, e.g. "5_docs/a.pdf" logs
        // "docs/a.pdf"; with no underscore indexOf gives -1 and the whole path is logged.
        Log.e("herb", "文件路径>" + downBean.getPath().substring(downBean.getPath().indexOf("_") + 1));
        Log.e("herb", "一共 " + downBeanList.size() + " ,当前第 " + currPosition + " 个");
        Log.e("herb", "本地没有缓存，去下载文件，路径>" + downBean.getFileUrl());
        DownloadManager downloadManager = DownloadManager.getInstance();
        // A fresh listener is set on the DownloadManager singleton for each item, capturing that
        // item's index and the list.
        downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
            @Override
            public void progressChanged(int progress) {
                //下载进度发生变化
                Log.e("herb", "progress = " + progress);
            }

            @Override
            public void progressCompleted(String filePath) {
                //下载完成
                Log.e("herb", "下载完成" + filePath);
                // The completion screen opens only after the item at the last index finishes, e.g.
                // index 2 of a three-item list.
                if (currPosition == downBeanList.size() - 1) {
                    //下载完毕
                    WaitingView.getInstance().closeWaitingView();
                    Intent intent = new Intent(getContext(), RecoverySuccessActivity.class);
                    intent.putExtra("MENU_ID", menuId);
                    intent.putExtra("NUM_ADD", downBeanList.size());
                    intent.putExtra("NUM_UPDATE", -1);
                    intent.putExtra("NUM_DEL", -1);
                    startActivityForResult(intent, 1000);
                } else {
                    //还未下载完毕，继续下载
                    downloadFileAndAudio(downBeanList, currPosition + 1, menuId);
                }
            }
        });
        // Both calls use the same trimmed name; addRecovery runs right after start returns, not
        // inside progressCompleted.
        downloadManager.start(downBean.getFileUrl(), localFileName(downBean.getFileName()));
        downloadManager.addRecovery(getContext(),menuId,localFileName(downBean.getFileName()));
    }

    /**
     * Same sequential chain as downloadFileAndAudio for pictures and videos, but an item whose
     * file already exists in FileUtils.getPicFilePath under DownloadManager.getSaveName is not
     * downloaded and the chain moves straight on. Videos are checked against the same picture
     * folder.
     */
    private void downloadPicVideoFile(List<GetUserFileBean.DataBean.RowsBean> downBeanList, int currPosition, int menuId) {
        GetUserFileBean.DataBean.RowsBean downBean = downBeanList.get(currPosition);
        LogToFileUtil.e("herb", "文件路径>" + downBean.getPath().substring(downBean.getPath().indexOf("_") + 1));
        DownloadManager downloadManager = DownloadManager.getInstance();
        // On a cache hit the next item is handled by a direct recursive call, so a run of cached
        // items adds one stack frame per item before any download starts.
        if (new File(FileUtils.getPicFilePath() + DownloadManager.getSaveName(downBean.getFileName())).exists()) {
            Log.e("herb", "有缓存，路径>" + downBean.getFileUrl());
            if (currPosition == downBeanList.size() - 1) {
                //下载完毕
                WaitingView.getInstance().closeWaitingView();
                Intent intent = new Intent(getContext(), RecoverySuccessActivity.class);
                intent.putExtra("MENU_ID", menuId);
                intent.putExtra("NUM_ADD", downBeanList.size());
                intent.putExtra("NUM_UPDATE", -1);
                intent.putExtra("NUM_DEL", -1);
                startActivityForResult(intent, 1000);
            } else {
                //还未下载完毕，继续下载
                downloadPicVideoFile(downBeanList, currPosition + 1, menuId);
            }
        } else {
            LogToFileUtil.e("herb", "一共 " + downBeanList.size() + " ,当前第 " + currPosition + " 个");
            LogToFileUtil.e("herb", "本地没有缓存，去下载文件，路径>" + downBean.getFileUrl());
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    //下载进度发生变化
                }

                @Override
                public void progressCompleted(String filePath) {
                    //下载完成
                    LogToFileUtil.e("herb", "下载完成" + filePath);
                    if (currPosition == downBeanList.size() - 1) {
                        //下载完毕
                        WaitingView.getInstance().closeWaitingView();
                        Intent intent = new Intent(getContext(), RecoverySuccessActivity.class);
                        intent.putExtra("MENU_ID", menuId);
                        intent.putExtra("NUM_ADD", downBeanList.size());
                        intent.putExtra("NUM_UPDATE", -1);
                        intent.putExtra("NUM_DEL", -1);
                        startActivityForResult(intent, 1000);
                    } else {
                        //还未下载完毕，继续下载
                        downloadPicVideoFile(downBeanList, currPosition + 1, menuId);
                    }
                }
            });
            downloadManager.start(downBean.getFileUrl(), localFileName(downBean.getFileName()));
        }
        // Runs for cached and downloaded items alike, and runs right after start for a downloaded
        // one rather than on completion.
        downloadManager.addRecovery(getContext(), menuId, localFileName(downBean.getFileName()));
    }

    /**
     * Sets the select flag on every row of the list shown for currTap, then redraws that page's
     * adapter. On pages 0, 1 and 3 a currTab of 0 picks the local list and any other value the
     * cloud list; the other pages have only cloud lists. Pictures and videos are changed in the
     * Configs lists here, while the download handler reads the adapter's maps. The closing
     * updateTopText rebuilds the selection lists and buttons.
     */
    private void selectAll(boolean isSelect) {
        if (currTap == 0) {
            //选择的是通讯录
            if (viewPagerAdapter.currTab == 0) {
                //选择的是本地
                for (int i = 0; i < Configs.localFileListContact.size(); i++) {
                    // Local record backups are flagged directly in Configs; updateTopText later
                    // reads the same flags back.
                    Configs.localFileListContact.get(i).setSelect(isSelect);
                }
            } else {
                //选择的是云端
                for (int i = 0; i < Configs.cloudFileListContact.size(); i++) {
                    Configs.cloudFileListContact.get(i).setSelect(isSelect);
                }
            }
            viewPagerAdapter.adapterContact.notifyDataSetChanged();
        } else if (currTap == 1) {
            //选择的是短信
            if (viewPagerAdapter.currTab == 0) {
                //选择的是本地
                for (int i = 0; i < Configs.localFileListSms.size(); i++) {
                    Configs.localFileListSms.get(i).setSelect(isSelect);
                }
            } else {
                //选择的是云端
                for (int i = 0; i < Configs.cloudFileListSms.size(); i++) {
                    Configs.cloudFileListSms.get(i).setSelect(isSelect);
                }
            }
            viewPagerAdapter.adapterSms.notifyDataSetChanged();
        } else if (currTap == 2) {
            //选择的是图片
            for (int i = 0; i < Configs.cloudFileListPic.size(); i++) {
                Configs.cloudFileListPic.get(i).setSelect(isSelect);
            }
            viewPagerAdapter.firstAdapterPic.notifyDataSetChanged();
        } else if (currTap == 3) {
            //选择的是通话记录
            if (viewPagerAdapter.currTab == 0) {
                //选择的是本地
                for (int i = 0; i < Configs.localFileListCall.size(); i++) {
                    Configs.localFileListCall.get(i).setSelect(isSelect);
                }
            } else {
                //选择的是云端
                for (int i = 0; i < Configs.cloudFileListCall.size(); i++) {
                    Configs.cloudFileListCall.get(i).setSelect(isSelect);
                }
            }
            viewPagerAdapter.adapterCall.notifyDataSetChanged();
        } else if (currTap == 4) {
            //选择的是文件
            for (int i = 0; i < Configs.cloudFileListFile.size(); i++) {
                Configs.cloudFileListFile.get(i).setSelect(isSelect);
            }
            viewPagerAdapter.firstAdapterFile.notifyDataSetChanged();
        } else if (currTap == 5) {
            //选择的是音频
            for (int i = 0; i < Configs.cloudFileListAudio.size(); i++) {
                Configs.cloudFileListAudio.get(i).setSelect(isSelect);
            }
            viewPagerAdapter.firstAdapterAudio.notifyDataSetChanged();
        } else if (currTap == 6) {
            //选择的是应用
            for (int i = 0; i < Configs.cloudFileListApp.size(); i++) {
                Configs.cloudFileListApp.get(i).setSelect(isSelect);
            }
            viewPagerAdapter.firstAdapterApp.notifyDataSetChanged();
        } else if (currTap == 7) {
            //选择的是视频
            for (int i = 0; i < Configs.cloudFileListVideo.size(); i++) {
                Configs.cloudFileListVideo.get(i).setSelect(isSelect);
            }
            viewPagerAdapter.firstAdapterVideo.notifyDataSetChanged();
        } else if (currTap == 8) {
            for (int i = 0; i < Configs.cloudFileListWeChat.size(); i++) {
                Configs.cloudFileListWeChat.get(i).setSelect(isSelect);
            }
            viewPagerAdapter.firstAdapterWeChat.notifyDataSetChanged();
        } else if (currTap == 9) {
            for (int i = 0; i < Configs.cloudFileListQQ.size(); i++) {
                Configs.cloudFileListQQ.get(i).setSelect(isSelect);
            }
            viewPagerAdapter.firstAdapterQQ.notifyDataSetChanged();
        }
        // Without this call the selection lists used by delete, export and note would still hold
        // the previous selection.
        updateTopText();
    }

    /**
     * Rebuilds the three selection lists from the select flags of the list visible under currTap
     * and currTab, shows only the bottom-bar actions that fit the selection, and sets tv_right to
     * 取消全选 when every row is selected or to 全选 otherwise. Outside manager mode it just empties the
     * selection lists. Delete, export, note and restore read what it builds, so code that changes
     * selection calls it afterwards.
     */
    public void updateTopText() {
        currLocalBeanList.clear();
        currCloudBeanList.clear();
        currCloudFileListApp.clear();
        // Starts true and any unselected row clears it, so an empty list counts as fully selected
        // and shows 取消全选.
        boolean isAllSelect = true;
        Log.e("herb", "currTap " + currTap);
        if (isManagerMode) {
            //管理模式
            if (currTap == 0) {
                //选择的是通讯录
                if (viewPagerAdapter.currTab == 0) {
                    //选择的是本地
                    for (int i = 0; i < Configs.localFileListContact.size(); i++) {
                        // Each row either clears isAllSelect or joins currLocalBeanList, so after
                        // the loop the list holds exactly the selected local backups in list
                        // order.
                        if (!Configs.localFileListContact.get(i).isSelect()) {
                            isAllSelect = false;
                        } else {
                            //本地已选择的条目
                            currLocalBeanList.add(Configs.localFileListContact.get(i));
                        }
                    }
                    // Record pages (0, 1 and 3): no selection hides every action; exactly one
                    // allows delete, export and note; two or more allow only delete, because
                    // exportFile reads only the first selected item. Download and restore stay
                    // hidden on these pages.
                    if (currLocalBeanList.size() == 0) {
                        lin_del.setVisibility(View.GONE);
                        lin_export.setVisibility(View.GONE);
                        lin_remark.setVisibility(View.GONE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    } else if (currLocalBeanList.size() == 1) {
                        lin_del.setVisibility(View.VISIBLE);
                        lin_export.setVisibility(View.VISIBLE);
                        lin_remark.setVisibility(View.VISIBLE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    } else {
                        lin_del.setVisibility(View.VISIBLE);
                        lin_export.setVisibility(View.GONE);
                        lin_remark.setVisibility(View.GONE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    }
                } else {
                    //选择的是云端
                    for (int i = 0; i < Configs.cloudFileListContact.size(); i++) {
                        if (!Configs.cloudFileListContact.get(i).isSelect()) {
                            isAllSelect = false;
                        } else {
                            //云端已选择的条目
                            currCloudBeanList.add(Configs.cloudFileListContact.get(i));
                        }
                    }
                    if (currCloudBeanList.size() == 0) {
                        lin_del.setVisibility(View.GONE);
                        lin_export.setVisibility(View.GONE);
                        lin_remark.setVisibility(View.GONE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    } else if (currCloudBeanList.size() == 1) {
                        lin_del.setVisibility(View.VISIBLE);
                        lin_export.setVisibility(View.VISIBLE);
                        lin_remark.setVisibility(View.VISIBLE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    } else {
                        lin_del.setVisibility(View.VISIBLE);
                        lin_export.setVisibility(View.GONE);
                        lin_remark.setVisibility(View.GONE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    }
                }
                // The label reflects the scan above, so ticking the last unticked row by hand also
                // switches it to 取消全选.
                if (isAllSelect) {
                    tv_right.setText("取消全选");
                } else {
                    tv_right.setText("全选");
                }
            } else if (currTap == 1) {
                //选择的是短信
                if (viewPagerAdapter.currTab == 0) {
                    //选择的是本地
                    for (int i = 0; i < Configs.localFileListSms.size(); i++) {
                        if (!Configs.localFileListSms.get(i).isSelect()) {
                            isAllSelect = false;
                        } else {
                            //本地已选择的条目
                            currLocalBeanList.add(Configs.localFileListSms.get(i));
                        }
                    }
                    if (currLocalBeanList.size() == 0) {
                        lin_del.setVisibility(View.GONE);
                        lin_export.setVisibility(View.GONE);
                        lin_remark.setVisibility(View.GONE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    } else if (currLocalBeanList.size() == 1) {
                        lin_del.setVisibility(View.VISIBLE);
                        lin_export.setVisibility(View.VISIBLE);
                        lin_remark.setVisibility(View.VISIBLE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    } else {
                        lin_del.setVisibility(View.VISIBLE);
                        lin_export.setVisibility(View.GONE);
                        lin_remark.setVisibility(View.GONE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    }
                } else {
                    //选择的是云端
                    for (int i = 0; i < Configs.cloudFileListSms.size(); i++) {
                        if (!Configs.cloudFileListSms.get(i).isSelect()) {
                            isAllSelect = false;
                        } else {
                            //云端已选择的条目
                            currCloudBeanList.add(Configs.cloudFileListSms.get(i));
                        }
                    }
                    if (currCloudBeanList.size() == 0) {
                        lin_del.setVisibility(View.GONE);
                        lin_export.setVisibility(View.GONE);
                        lin_remark.setVisibility(View.GONE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    } else if (currCloudBeanList.size() == 1) {
                        lin_del.setVisibility(View.VISIBLE);
                        lin_export.setVisibility(View.VISIBLE);
                        lin_remark.setVisibility(View.VISIBLE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    } else {
                        lin_del.setVisibility(View.VISIBLE);
                        lin_export.setVisibility(View.GONE);
                        lin_remark.setVisibility(View.GONE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    }
                }
                if (isAllSelect) {
                    tv_right.setText("取消全选");
                } else {
                    tv_right.setText("全选");
                }
            } else if (currTap == 2) {
                //选择的是图片
                Log.e("herb", "图片选择 " + Configs.cloudFileListPic.size());
                // Pictures allow delete and download for any nonzero selection, whatever its size;
                // export, note and restore stay hidden.
                for (int i = 0; i < Configs.cloudFileListPic.size(); i++) {
                    if (!Configs.cloudFileListPic.get(i).isSelect()) {
                        isAllSelect = false;
                    } else {
                        currCloudBeanList.add(Configs.cloudFileListPic.get(i));
                    }
                }
                Log.e("herb", "图片已选择 " + currCloudBeanList.size());
                if (currCloudBeanList.size() == 0) {
                    lin_del.setVisibility(View.GONE);
                    lin_export.setVisibility(View.GONE);
                    lin_remark.setVisibility(View.GONE);
                    lin_download.setVisibility(View.GONE);
                    lin_recovery.setVisibility(View.GONE);
                } else {
                    lin_del.setVisibility(View.VISIBLE);
                    lin_export.setVisibility(View.GONE);
                    lin_remark.setVisibility(View.GONE);
                    lin_download.setVisibility(View.VISIBLE);
                    lin_recovery.setVisibility(View.GONE);
                }
                if (isAllSelect) {
                    tv_right.setText("取消全选");
                } else {
                    tv_right.setText("全选");
                }
            } else if (currTap == 3) {
                //选择的是通话记录
                if (viewPagerAdapter.currTab == 0) {
                    //选择的是本地
                    for (int i = 0; i < Configs.localFileListCall.size(); i++) {
                        if (!Configs.localFileListCall.get(i).isSelect()) {
                            isAllSelect = false;
                        } else {
                            //本地已选择的条目
                            currLocalBeanList.add(Configs.localFileListCall.get(i));
                        }
                    }
                    if (currLocalBeanList.size() == 0) {
                        lin_del.setVisibility(View.GONE);
                        lin_export.setVisibility(View.GONE);
                        lin_remark.setVisibility(View.GONE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    } else if (currLocalBeanList.size() == 1) {
                        lin_del.setVisibility(View.VISIBLE);
                        lin_export.setVisibility(View.VISIBLE);
                        lin_remark.setVisibility(View.VISIBLE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    } else {
                        lin_del.setVisibility(View.VISIBLE);
                        lin_export.setVisibility(View.GONE);
                        lin_remark.setVisibility(View.GONE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    }
                } else {
                    //选择的是云端
                    for (int i = 0; i < Configs.cloudFileListCall.size(); i++) {
                        if (!Configs.cloudFileListCall.get(i).isSelect()) {
                            isAllSelect = false;
                        } else {
                            //云端已选择的条目
                            currCloudBeanList.add(Configs.cloudFileListCall.get(i));
                        }
                    }
                    if (currCloudBeanList.size() == 0) {
                        lin_del.setVisibility(View.GONE);
                        lin_export.setVisibility(View.GONE);
                        lin_remark.setVisibility(View.GONE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    } else if (currCloudBeanList.size() == 1) {
                        lin_del.setVisibility(View.VISIBLE);
                        lin_export.setVisibility(View.VISIBLE);
                        lin_remark.setVisibility(View.VISIBLE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    } else {
                        lin_del.setVisibility(View.VISIBLE);
                        lin_export.setVisibility(View.GONE);
                        lin_remark.setVisibility(View.GONE);
                        lin_download.setVisibility(View.GONE);
                        lin_recovery.setVisibility(View.GONE);
                    }
                }
                if (isAllSelect) {
                    tv_right.setText("取消全选");
                } else {
                    tv_right.setText("全选");
                }
            } else if (currTap == 4) {
                //选择的是文件
                for (int i = 0; i < Configs.cloudFileListFile.size(); i++) {
                    // Files follow the record-page rules plus restore: one selected shows delete,
                    // export, note and restore, several show delete and restore only.
                    if (!Configs.cloudFileListFile.get(i).isSelect()) {
                        isAllSelect = false;
                    } else {
                        currCloudBeanList.add(Configs.cloudFileListFile.get(i));
                    }
                }
                if (currCloudBeanList.size() == 0) {
                    lin_del.setVisibility(View.GONE);
                    lin_export.setVisibility(View.GONE);
                    lin_remark.setVisibility(View.GONE);
                    lin_download.setVisibility(View.GONE);
                    lin_recovery.setVisibility(View.GONE);
                } else if (currCloudBeanList.size() == 1) {
                    lin_del.setVisibility(View.VISIBLE);
                    lin_export.setVisibility(View.VISIBLE);
                    lin_remark.setVisibility(View.VISIBLE);
                    lin_download.setVisibility(View.GONE);
                    lin_recovery.setVisibility(View.VISIBLE);
                } else {
                    lin_del.setVisibility(View.VISIBLE);
                    lin_export.setVisibility(View.GONE);
                    lin_remark.setVisibility(View.GONE);
                    lin_download.setVisibility(View.GONE);
                    lin_recovery.setVisibility(View.VISIBLE);
                }
                if (isAllSelect) {
                    tv_right.setText("取消全选");
                } else {
                    tv_right.setText("全选");
                }
            } else if (currTap == 5) {
                //选择的是音频
                for (int i = 0; i < Configs.cloudFileListAudio.size(); i++) {
                    if (!Configs.cloudFileListAudio.get(i).isSelect()) {
                        isAllSelect = false;
                    } else {
                        currCloudBeanList.add(Configs.cloudFileListAudio.get(i));
                    }
                }
                // Audio uses the same rules as files, with restore shown for any nonzero
                // selection.
                if (currCloudBeanList.size() == 0) {
                    lin_del.setVisibility(View.GONE);
                    lin_export.setVisibility(View.GONE);
                    lin_remark.setVisibility(View.GONE);
                    lin_download.setVisibility(View.GONE);
                    lin_recovery.setVisibility(View.GONE);
                } else if (currCloudBeanList.size() == 1) {
                    lin_del.setVisibility(View.VISIBLE);
                    lin_export.setVisibility(View.VISIBLE);
                    lin_remark.setVisibility(View.VISIBLE);
                    lin_download.setVisibility(View.GONE);
                    lin_recovery.setVisibility(View.VISIBLE);
                } else {
                    lin_del.setVisibility(View.VISIBLE);
                    lin_export.setVisibility(View.GONE);
                    lin_remark.setVisibility(View.GONE);
                    lin_download.setVisibility(View.GONE);
                    lin_recovery.setVisibility(View.VISIBLE);
                }
                if (isAllSelect) {
                    tv_right.setText("取消全选");
                } else {
                    tv_right.setText("全选");
                }
            } else if (currTap == 6) {
                //选择的是应用
                for (int i = 0; i < Configs.cloudFileListApp.size(); i++) {
                    if (!Configs.cloudFileListApp.get(i).isSelect()) {
                        isAllSelect = false;
                    } else {
                        // App selections go to currCloudFileListApp because these rows are
                        // AppCloudBean; any nonzero selection shows only delete.
                        currCloudFileListApp.add(Configs.cloudFileListApp.get(i));
                    }
                }
                if (currCloudFileListApp.size() == 0) {
                    lin_del.setVisibility(View.GONE);
                    lin_export.setVisibility(View.GONE);
                    lin_remark.setVisibility(View.GONE);
                    lin_download.setVisibility(View.GONE);
                    lin_recovery.setVisibility(View.GONE);
                } else {
                    lin_del.setVisibility(View.VISIBLE);
                    lin_export.setVisibility(View.GONE);
                    lin_remark.setVisibility(View.GONE);
                    lin_download.setVisibility(View.GONE);
                    lin_recovery.setVisibility(View.GONE);
                }
                if (isAllSelect) {
                    tv_right.setText("取消全选");
                } else {
                    tv_right.setText("全选");
                }
            } else if (currTap == 7) {
                //选择的是视频
                for (int i = 0; i < Configs.cloudFileListVideo.size(); i++) {
                    if (!Configs.cloudFileListVideo.get(i).isSelect()) {
                        isAllSelect = false;
                    } else {
                        currCloudBeanList.add(Configs.cloudFileListVideo.get(i));
                    }
                }
                // Videos mirror pictures: delete and download for any nonzero selection.
                if (currCloudBeanList.size() == 0) {
                    lin_del.setVisibility(View.GONE);
                    lin_export.setVisibility(View.GONE);
                    lin_remark.setVisibility(View.GONE);
                    lin_download.setVisibility(View.GONE);
                    lin_recovery.setVisibility(View.GONE);
                } else {
                    lin_del.setVisibility(View.VISIBLE);
                    lin_export.setVisibility(View.GONE);
                    lin_remark.setVisibility(View.GONE);
                    lin_download.setVisibility(View.VISIBLE);
                    lin_recovery.setVisibility(View.GONE);
                }
                if (isAllSelect) {
                    tv_right.setText("取消全选");
                } else {
                    tv_right.setText("全选");
                }
            } else if (currTap == 8) {
                // Pages 8 and 9 show delete and restore for any nonzero selection; export and note
                // are never shown on them through this bar.
                for (int i = 0; i < Configs.cloudFileListWeChat.size(); i++) {
                    if (!Configs.cloudFileListWeChat.get(i).isSelect()) {
                        isAllSelect = false;
                    } else {
                        currCloudBeanList.add(Configs.cloudFileListWeChat.get(i));
                    }
                }
                if (currCloudBeanList.size() == 0) {
                    lin_del.setVisibility(View.GONE);
                    lin_export.setVisibility(View.GONE);
                    lin_remark.setVisibility(View.GONE);
                    lin_download.setVisibility(View.GONE);
                    lin_recovery.setVisibility(View.GONE);
                } else {
                    lin_del.setVisibility(View.VISIBLE);
                    lin_export.setVisibility(View.GONE);
                    lin_remark.setVisibility(View.GONE);
                    lin_download.setVisibility(View.GONE);
                    lin_recovery.setVisibility(View.VISIBLE);
                }
                if (isAllSelect) {
                    tv_right.setText("取消全选");
                } else {
                    tv_right.setText("全选");
                }
            } else if (currTap == 9) {
                for (int i = 0; i < Configs.cloudFileListQQ.size(); i++) {
                    if (!Configs.cloudFileListQQ.get(i).isSelect()) {
                        isAllSelect = false;
                    } else {
                        currCloudBeanList.add(Configs.cloudFileListQQ.get(i));
                    }
                }
                if (currCloudBeanList.size() == 0) {
                    lin_del.setVisibility(View.GONE);
                    lin_export.setVisibility(View.GONE);
                    lin_remark.setVisibility(View.GONE);
                    lin_download.setVisibility(View.GONE);
                    lin_recovery.setVisibility(View.GONE);
                } else {
                    lin_del.setVisibility(View.VISIBLE);
                    lin_export.setVisibility(View.GONE);
                    lin_remark.setVisibility(View.GONE);
                    lin_download.setVisibility(View.GONE);
                    lin_recovery.setVisibility(View.VISIBLE);
                }
                if (isAllSelect) {
                    tv_right.setText("取消全选");
                } else {
                    tv_right.setText("全选");
                }
            }
        }
    }

    /**
     * Clears every cloud list, reloads the three local backup lists, then requests all user files
     * and sorts each returned row by settingId into the Configs lists. Whether the request
     * succeeds, returns an error or fails outright, control continues with getLocalContact, which
     * leads through getLocalSms to getLocalPic, where the waiting view shown here is closed and
     * the pager is built or refreshed.
     */
    public void getCloudFile() {
        Log.e(TAG, "开始获取云端备份");
        WaitingView.getInstance().showWaitingView(getContext());
        Configs.cloudFileListContact.clear();
        Configs.cloudFileListSms.clear();
        Configs.cloudFileListCall.clear();
        Configs.cloudFileListPic.clear();
        Configs.cloudFileListFile.clear();
        Configs.cloudFileListAudio.clear();
        Configs.cloudFileListVideo.clear();
        Configs.cloudFileListApp.clear();
        Configs.cloudFileListWeChat.clear();
        Configs.cloudFileListQQ.clear();

        // The old local lists are emptied before the fields are replaced with new lists from
        // FileUtils, so any adapter still holding an old list object sees it empty until it is
        // redrawn.
        Configs.localFileListContact.clear();
        Configs.localFileListSms.clear();
        Configs.localFileListCall.clear();
        // Local backups are found by file name prefix, one prefix per record type: contact, SMS
        // and call.
        Configs.localFileListContact = FileUtils.getLocalFileList(getContext(), "contact_local_");
        Configs.localFileListSms = FileUtils.getLocalFileList(getContext(), "sms_local_");
        Configs.localFileListCall = FileUtils.getLocalFileList(getContext(), "call_local_");
        Map<String, String> map = new HashMap<>();
        // An empty settingId is sent; the response is then split by each row's own settingId, so
        // rows of every type handled below are accepted.
        map.put("settingId", "");
        RetrofitHelper.getInstance().getServer().getUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A null body, or one without a code field, shows a generic error toast; a code
                // other than 200 shows the server's msg text instead.
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        Gson gson = new Gson();
                        GetUserFileBean getUserFileBean = gson.fromJson(response.body(), GetUserFileBean.class);
                        // Sorting runs only when rows exist; with none, the cloud lists stay empty
                        // and the counts logged below are all zero.
                        if (getUserFileBean != null && getUserFileBean.getData() != null && getUserFileBean.getData().getRows() != null && getUserFileBean.getData().getRows().size() > 0) {
                            Log.e(TAG, "云端文件总长度>" + getUserFileBean.getData().getRows().size());
                            List<String> appNameList = new ArrayList<>();
                            for (int i = 0; i < getUserFileBean.getData().getRows().size(); i++) {
                                GetUserFileBean.DataBean.RowsBean bean = getUserFileBean.getData().getRows().get(i);
                                // settingIds 1 to 8 each map to one Configs list, in the same
                                // order as pages 0 to 7 except that 3 is pictures and 4 is call
                                // logs. settingId 9 rows are split by FileUtils.isWeChatOrQQFile
                                // on the path, 1 to cloudFileListWeChat and 2 to cloudFileListQQ;
                                // other results keep the row in neither list.
                                if (bean.getSettingId() == 1) {
                                    //通讯录
                                    Configs.cloudFileListContact.add(bean);
                                } else if (bean.getSettingId() == 2) {
                                    //短信
                                    Configs.cloudFileListSms.add(bean);
                                } else if (bean.getSettingId() == 3) {
                                    //图片
                                    Configs.cloudFileListPic.add(bean);
                                } else if (bean.getSettingId() == 4) {
                                    //通话记录
                                    Configs.cloudFileListCall.add(bean);
                                } else if (bean.getSettingId() == 5) {
                                    //文件
                                    Configs.cloudFileListFile.add(bean);
                                } else if (bean.getSettingId() == 6) {
                                    //音频
                                    Configs.cloudFileListAudio.add(bean);
                                } else if (bean.getSettingId() == 7) {
                                    //应用
                                    Log.e("herb", "APP详情>" + bean.toString());
                                    // App rows carry a space-separated path: the first token is
                                    // apk or icon, the second the package name, the third is
                                    // stored with setApkLocalPath, e.g. "apk com.a.b /x/b.apk".
                                    // Rows with fewer than three tokens are skipped, and the apk
                                    // and icon rows of one package are merged into a single
                                    // AppCloudBean.
                                    if (bean != null && bean.getPath() != null) {
                                        String[] arr = bean.getPath().split(" ");
                                        if (arr.length > 2) {
                                            //此APP 详情
                                            if (!appNameList.contains(arr[1])) {
                                                //第一次找到此APP
                                                appNameList.add(arr[1]);
                                                // appNameList holds the packages already met in this
                                                // response, so only the first row of a package
                                                // reaches here and creates the bean; later rows for
                                                // it take the update branch below.
                                                AppCloudBean appBean = new AppCloudBean();
                                                try {
                                                    // The display name is the URL-decoded file name with
                                                    // ".apk" removed, e.g. "Foo%20Bar.apk" becomes "Foo
                                                    // Bar"; a name without ".apk" leaves the name unset.
                                                    if (URLDecoder.decode(bean.getFileName(), "UTF-8").contains(".apk")) {
                                                        appBean.setName(URLDecoder.decode(bean.getFileName(), "UTF-8").replace(".apk", ""));
                                                    }
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                                appBean.setPackageName(arr[1]);
                                                appBean.setApkLocalPath(arr[2]);
                                                // Only the row type that arrives first fills its own
                                                // URL and id here; the remark is taken only when
                                                // that first row is the apk row.
                                                if (arr[0].equals("apk")) {
                                                    appBean.setApkFileUrl(bean.getFileUrl());
                                                    appBean.setApkId(bean.getId());
                                                    appBean.setRemark(bean.getRemark());
                                                } else if (arr[0].equals("icon")) {
                                                    appBean.setIconFileUrl(bean.getFileUrl());
                                                    appBean.setIconId(bean.getId());
                                                }
                                                // The app counts as installed when its package
                                                // appears in Configs.appBeanList; with that list
                                                // empty, every cloud app is marked not installed.
                                                boolean isInstall = false;
                                                for (int j = 0; j < Configs.appBeanList.size(); j++) {
                                                    if (Configs.appBeanList.get(j).getApkPackageName().equals(arr[1])) {
                                                        //已安装过此APP
                                                        isInstall = true;
                                                        break;
                                                    }
                                                }
                                                appBean.setInstall(isInstall);
                                                appBean.setCreateTime(bean.getCreateTime());
                                                Log.e("herb", "找到云端APP>" + appBean.toString());
                                                Configs.cloudFileListApp.add(appBean);
                                            } else {
                                                //列表已经存在此APP，更新地址、ID、默认名
                                                for (int j = 0; j < Configs.cloudFileListApp.size(); j++) {
                                                    if (Configs.cloudFileListApp.get(j).getPackageName().equals(arr[1])) {
                                                        // A later apk row sets the APK URL, id and name; a
                                                        // later icon row sets the icon URL and id, so the
                                                        // bean ends up with both halves whichever order the
                                                        // rows arrive in.
                                                        if (arr[0].equals("apk")) {
                                                            Configs.cloudFileListApp.get(j).setApkFileUrl(bean.getFileUrl());
                                                            Configs.cloudFileListApp.get(j).setApkId(bean.getId());
                                                            try {
                                                                if (URLDecoder.decode(bean.getFileName(), "UTF-8").contains(".apk")) {
                                                                    Configs.cloudFileListApp.get(j).setName(URLDecoder.decode(bean.getFileName(), "UTF-8").replace(".apk", ""));
                                                                }
                                                            } catch (UnsupportedEncodingException e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else if (arr[0].equals("icon")) {
                                                            Configs.cloudFileListApp.get(j).setIconFileUrl(bean.getFileUrl());
                                                            Configs.cloudFileListApp.get(j).setIconId(bean.getId());
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                } else if (bean.getSettingId() == 8) {
                                    //视频
                                    Configs.cloudFileListVideo.add(bean);
                                } else if (bean.getSettingId() == 9) {
                                    //微信 QQ
                                    if (FileUtils.isWeChatOrQQFile(bean.getPath()) == 1) {
                                        // 微信
                                        Configs.cloudFileListWeChat.add(bean);
                                    } else if (FileUtils.isWeChatOrQQFile(bean.getPath()) == 2) {
                                        // QQ
                                        Configs.cloudFileListQQ.add(bean);
                                    }
                                }
                            }
                            //这里检测下应用可用性
                            for (int i = 0; i < Configs.cloudFileListApp.size(); i++) {
                                // Apps are kept only when both an icon URL and an APK URL arrived,
                                // null or empty counting as missing; removal by index is followed
                                // by i-- so the app that shifts into slot i is not skipped.
                                if (Configs.cloudFileListApp.get(i).getIconFileUrl() == null || Configs.cloudFileListApp.get(i).getIconFileUrl().equals("")
                                        || Configs.cloudFileListApp.get(i).getApkFileUrl() == null || Configs.cloudFileListApp.get(i).getApkFileUrl().equals("")) {
                                    Configs.cloudFileListApp.remove(i);
                                    i--;
                                }
                            }
                        }
                        Log.e(TAG, "通讯录文件备份长度>" + Configs.cloudFileListContact.size());
                        Log.e(TAG, "短信文件备份长度>" + Configs.cloudFileListSms.size());
                        Log.e(TAG, "照片文件备份长度>" + Configs.cloudFileListPic.size());
                        Log.e(TAG, "通话记录文件备份长度>" + Configs.cloudFileListCall.size());
                        Log.e(TAG, "文档文件备份长度>" + Configs.cloudFileListFile.size());
                        Log.e(TAG, "音频文件备份长度>" + Configs.cloudFileListAudio.size());
                        Log.e(TAG, "应用文件备份长度>" + Configs.cloudFileListApp.size());
                        Log.e(TAG, "视频文件备份长度>" + Configs.cloudFileListVideo.size());
                        Log.e(TAG, "微信文件备份长度>" + Configs.cloudFileListWeChat.size());
                        Log.e(TAG, "QQ文件备份长度>" + Configs.cloudFileListQQ.size());
                    } else {
                        // A non-200 code shows the server's msg text; the local loading chain
                        // still runs below.
                        showToast(response.body().get("msg").getAsString());
                    }
                } else {
                    showToast("获取备份错误");
                }
                // Reached after both the success and error paths, so local data and the pager
                // still load when the server reports an error.
                getLocalContact();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network failure also continues the chain, leaving the cloud lists empty.
                showToast("获取备份错误");
                getLocalContact();
            }
        });
    }

    /**
     * Deletes the current selection. Local record backups on pages 0, 1 and 3 are deleted as files
     * at once and dropped from their Configs list; cloud rows are joined into a comma-separated id
     * string, e.g. ids 12, 15 and 30 give "12,15,30", and handed to delCloudFile. Everything is
     * read from the selection lists of the last updateTopText call.
     */
    private void delUserFile() {
        if (currTap == 0) {
            //选择的是通讯录
            if (viewPagerAdapter.currTab == 0) {
                //选择的是本地
                for (int i = 0; i < currLocalBeanList.size(); i++) {
                    // A local backup is deleted from storage only if its file still exists; the
                    // list entry is removed either way.
                    File file = new File(currLocalBeanList.get(i).getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    // List.remove(Object) drops the first element equal to the selected bean,
                    // which takes out the row updateTopText collected from this same list.
                    Configs.localFileListContact.remove(currLocalBeanList.get(i));
                }
                viewPagerAdapter.adapterContact.notifyDataSetChanged();
                // The rebuilt selection is empty, so the bottom-bar actions hide again.
                updateTopText();
            } else {
                //选择的是云端
                String ids = "";
                for (int i = 0; i < currCloudBeanList.size(); i++) {
                    // The first selected id starts the string without a leading comma; each
                    // further id is appended after a comma.
                    if (currCloudBeanList.get(i).isSelect()) {
                        if (ids.equals("")) {
                            ids = String.valueOf(currCloudBeanList.get(i).getId());
                        } else {
                            ids = ids + "," + currCloudBeanList.get(i).getId();
                        }
                    }
                }
                delCloudFile(ids);
            }
        } else if (currTap == 1) {
            //选择的是短信
            if (viewPagerAdapter.currTab == 0) {
                //选择的是本地
                for (int i = 0; i < currLocalBeanList.size(); i++) {
                    File file = new File(currLocalBeanList.get(i).getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    Configs.localFileListSms.remove(currLocalBeanList.get(i));
                }
                viewPagerAdapter.adapterSms.notifyDataSetChanged();
                updateTopText();
            } else {
                //选择的是云端
                String ids = "";
                for (int i = 0; i < currCloudBeanList.size(); i++) {
                    if (currCloudBeanList.get(i).isSelect()) {
                        if (ids.equals("")) {
                            ids = String.valueOf(currCloudBeanList.get(i).getId());
                        } else {
                            ids = ids + "," + currCloudBeanList.get(i).getId();
                        }
                    }
                }
                delCloudFile(ids);
            }
        } else if (currTap == 2) {
            //选择的是图片
            String ids = "";
            for (int i = 0; i < currCloudBeanList.size(); i++) {
                if (currCloudBeanList.get(i).isSelect()) {
                    if (ids.equals("")) {
                        ids = String.valueOf(currCloudBeanList.get(i).getId());
                    } else {
                        ids = ids + "," + currCloudBeanList.get(i).getId();
                    }
                }
            }
            delCloudFile(ids);
        } else if (currTap == 3) {
            //选择的是通话记录
            if (viewPagerAdapter.currTab == 0) {
                //选择的是本地
                for (int i = 0; i < currLocalBeanList.size(); i++) {
                    File file = new File(currLocalBeanList.get(i).getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    Configs.localFileListCall.remove(currLocalBeanList.get(i));
                }
                viewPagerAdapter.adapterCall.notifyDataSetChanged();
                updateTopText();
            } else {
                //选择的是云端
                String ids = "";
                for (int i = 0; i < currCloudBeanList.size(); i++) {
                    if (currCloudBeanList.get(i).isSelect()) {
                        if (ids.equals("")) {
                            ids = String.valueOf(currCloudBeanList.get(i).getId());
                        } else {
                            ids = ids + "," + currCloudBeanList.get(i).getId();
                        }
                    }
                }
                delCloudFile(ids);
            }
        } else if (currTap == 4) {
            //选择的是文件
            String ids = "";
            for (int i = 0; i < currCloudBeanList.size(); i++) {
                if (currCloudBeanList.get(i).isSelect()) {
                    if (ids.equals("")) {
                        ids = String.valueOf(currCloudBeanList.get(i).getId());
                    } else {
                        ids = ids + "," + currCloudBeanList.get(i).getId();
                    }
                }
            }
            delCloudFile(ids);
        } else if (currTap == 5) {
            //选择的是音频
            String ids = "";
            for (int i = 0; i < currCloudBeanList.size(); i++) {
                if (currCloudBeanList.get(i).isSelect()) {
                    if (ids.equals("")) {
                        ids = String.valueOf(currCloudBeanList.get(i).getId());
                    } else {
                        ids = ids + "," + currCloudBeanList.get(i).getId();
                    }
                }
            }
            delCloudFile(ids);
        } else if (currTap == 6) {
            //选择的是应用
            String ids = "";
            for (int i = 0; i < currCloudFileListApp.size(); i++) {
                if (currCloudFileListApp.get(i).isSelect()) {
                    if (ids.equals("")) {
                        // Each app contributes two ids, its APK row and its icon row, e.g. apk 7
                        // with icon 8 and apk 9 with icon 10 give "7,8,9,10", so both server rows
                        // are removed together.
                        ids = currCloudFileListApp.get(i).getApkId() + "," + currCloudFileListApp.get(i).getIconId();
                    } else {
                        ids = ids + "," + currCloudFileListApp.get(i).getApkId() + "," + currCloudFileListApp.get(i).getIconId();
                    }
                }
            }
            delCloudFile(ids);
        } else if (currTap == 7) {
            //选择的是视频
            String ids = "";
            for (int i = 0; i < currCloudBeanList.size(); i++) {
                if (currCloudBeanList.get(i).isSelect()) {
                    if (ids.equals("")) {
                        ids = String.valueOf(currCloudBeanList.get(i).getId());
                    } else {
                        ids = ids + "," + currCloudBeanList.get(i).getId();
                    }
                }
            }
            delCloudFile(ids);
        } else if (currTap == 8) {
            //选择的是微信
            String ids = "";
            for (int i = 0; i < currCloudBeanList.size(); i++) {
                if (currCloudBeanList.get(i).isSelect()) {
                    if (ids.equals("")) {
                        ids = String.valueOf(currCloudBeanList.get(i).getId());
                    } else {
                        ids = ids + "," + currCloudBeanList.get(i).getId();
                    }
                }
            }
            delCloudFile(ids);
        } else if (currTap == 9) {
            //选择的是QQ
            String ids = "";
            for (int i = 0; i < currCloudBeanList.size(); i++) {
                if (currCloudBeanList.get(i).isSelect()) {
                    if (ids.equals("")) {
                        ids = String.valueOf(currCloudBeanList.get(i).getId());
                    } else {
                        ids = ids + "," + currCloudBeanList.get(i).getId();
                    }
                }
            }
            delCloudFile(ids);
        }
    }

    /**
     * Sends the comma-separated ids to the server; only a 200 code removes the selected rows of
     * the current page's Configs list, so any other answer leaves the lists unchanged. currTap is
     * read when the response arrives, not when the request is sent, and the selection flags decide
     * which rows go.
     */
    private void delCloudFile(String ids) {
        WaitingView.getInstance().showWaitingView(getContext());
        Map<String, String> map = new HashMap<>();
        map.put("ids", ids);
        RetrofitHelper.getInstance().getServer().delUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The waiting view closes on every response path, including a null or malformed
                // body.
                WaitingView.getInstance().closeWaitingView();
                // A null body or one without a code field ends here with no message; a non-200
                // code shows the server's msg.
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        Log.e("herb", "删除云端文件成功");
                        if (currTap == 0) {
                            // Removal by index is followed by i--, so selected rows at adjacent
                            // positions, e.g. 2 and 3, are both removed instead of the second
                            // being skipped.
                            for (int i = 0; i < Configs.cloudFileListContact.size(); i++) {
                                if (Configs.cloudFileListContact.get(i).isSelect()) {
                                    //应该删除
                                    Configs.cloudFileListContact.remove(i);
                                    i--;
                                }
                            }
                            viewPagerAdapter.adapterContact.notifyDataSetChanged();
                        } else if (currTap == 1) {
                            for (int i = 0; i < Configs.cloudFileListSms.size(); i++) {
                                if (Configs.cloudFileListSms.get(i).isSelect()) {
                                    //应该删除
                                    Configs.cloudFileListSms.remove(i);
                                    i--;
                                }
                            }
                            viewPagerAdapter.adapterSms.notifyDataSetChanged();
                        } else if (currTap == 2) {
                            for (int i = 0; i < Configs.cloudFileListPic.size(); i++) {
                                if (Configs.cloudFileListPic.get(i).isSelect()) {
                                    //应该删除
                                    Configs.cloudFileListPic.remove(i);
                                    i--;
                                }
                            }
                            viewPagerAdapter.firstAdapterPic.notifyDataSetChanged();
                        } else if (currTap == 3) {
                            for (int i = 0; i < Configs.cloudFileListCall.size(); i++) {
                                if (Configs.cloudFileListCall.get(i).isSelect()) {
                                    //应该删除
                                    Configs.cloudFileListCall.remove(i);
                                    i--;
                                }
                            }
                            viewPagerAdapter.adapterCall.notifyDataSetChanged();
                        } else if (currTap == 4) {
                            for (int i = 0; i < Configs.cloudFileListFile.size(); i++) {
                                if (Configs.cloudFileListFile.get(i).isSelect()) {
                                    //应该删除
                                    Configs.cloudFileListFile.remove(i);
                                    i--;
                                }
                            }
                            viewPagerAdapter.firstAdapterFile.notifyDataSetChanged();
                        } else if (currTap == 5) {
                            for (int i = 0; i < Configs.cloudFileListAudio.size(); i++) {
                                if (Configs.cloudFileListAudio.get(i).isSelect()) {
                                    //应该删除
                                    Configs.cloudFileListAudio.remove(i);
                                    i--;
                                }
                            }
                            viewPagerAdapter.firstAdapterAudio.notifyDataSetChanged();
                        } else if (currTap == 6) {
                            for (int i = 0; i < Configs.cloudFileListApp.size(); i++) {
                                // Apps are removed by their own select flag, which is what built
                                // the pair of ids sent for each app.
                                if (Configs.cloudFileListApp.get(i).isSelect()) {
                                    //应该删除
                                    Configs.cloudFileListApp.remove(i);
                                    i--;
                                }
                            }
                            viewPagerAdapter.firstAdapterApp.notifyDataSetChanged();
                        } else if (currTap == 7) {
                            for (int i = 0; i < Configs.cloudFileListVideo.size(); i++) {
                                if (Configs.cloudFileListVideo.get(i).isSelect()) {
                                    //应该删除
                                    Configs.cloudFileListVideo.remove(i);
                                    i--;
                                }
                            }
                            viewPagerAdapter.firstAdapterVideo.notifyDataSetChanged();
                        } else if (currTap == 8) {
                            for (int i = 0; i < Configs.cloudFileListWeChat.size(); i++) {
                                if (Configs.cloudFileListWeChat.get(i).isSelect()) {
                                    //应该删除
                                    Configs.cloudFileListWeChat.remove(i);
                                    i--;
                                }
                            }
                            viewPagerAdapter.firstAdapterWeChat.notifyDataSetChanged();
                        } else if (currTap == 9) {
                            for (int i = 0; i < Configs.cloudFileListQQ.size(); i++) {
                                if (Configs.cloudFileListQQ.get(i).isSelect()) {
                                    //应该删除
                                    Configs.cloudFileListQQ.remove(i);
                                    i--;
                                }
                            }
                            viewPagerAdapter.firstAdapterQQ.notifyDataSetChanged();
                        }
                        // notifyAdapter redraws every list, and updateTopText rebuilds the now
                        // empty selection, hiding the bottom-bar actions.
                        notifyAdapter();
                        updateTopText();
                    } else {
                        showToast(response.body().get("msg").getAsString());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure nothing is removed locally and the selection stays as it was.
                showToast("删除失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }

    /**
     * Opens an export screen for the first selected item only. updateTopText shows the export
     * button only for a single selection on pages 0, 1, 3, 4 and 5. MENU_ID carries the settingId:
     * currTap + 1 for pages 0 to 7, 9 for pages 8 and 9, and 7 for apps.
     */
    private void exportFile() {
        if (currTap == 0 || currTap == 1 || currTap == 3) {
            if (viewPagerAdapter.currTab == 0) {
                //选择的是本地
                RecoveryBean bean = new RecoveryBean();
                // A local backup is passed as a RecoveryBean built from the file's time, name and
                // path; the cloud branch passes the server row itself.
                bean.setLastModifiedTime(currLocalBeanList.get(0).getLastModifiedTime());
                bean.setName(currLocalBeanList.get(0).getName());
                bean.setPath(currLocalBeanList.get(0).getPath());
                Intent intent = new Intent(getContext(), ExportForRecordActivity.class);
                // e.g. the contact page (0) sends MENU_ID 1 and the call page (3) sends 4.
                intent.putExtra("MENU_ID", currTap + 1);
                intent.putExtra("BEAN", bean);
                startActivity(intent);
            } else {
                //选择的是云端
                Intent intent = new Intent(getContext(), ExportForCloudActivity.class);
                intent.putExtra("MENU_ID", currTap + 1);
                intent.putExtra("BEAN", currCloudBeanList.get(0));
                startActivity(intent);
            }
        } else if (currTap == 2 || currTap == 4 || currTap == 5
                || currTap == 7 || currTap == 8 || currTap == 9) {
            //选择的是图片 文件 音频 视频 微信 QQ
            Intent intent = new Intent(getContext(), ExportForCloudActivity.class);
            // Pages 8 and 9 both export with MENU_ID 9; the others use currTap + 1, e.g. audio (5)
            // sends 6.
            intent.putExtra("MENU_ID", (currTap == 8 || currTap == 9) ? 9 : currTap + 1);
            intent.putExtra("BEAN", currCloudBeanList.get(0));
            startActivity(intent);
        } else if (currTap == 6) {
            //选择的是应用
            Intent intent = new Intent(getContext(), ExportForCloudActivity.class);
            // Apps send MENU_ID 7 and pass the AppCloudBean rather than a server row.
            intent.putExtra("MENU_ID", 7);
            intent.putExtra("BEAN", currCloudFileListApp.get(0));
            startActivity(intent);
        }
    }

    /**
     * First link of the device-data chain: reads all contacts on a new thread unless
     * Configs.alreadyLoadContact shows they were loaded earlier, then continues with getLocalSms
     * on the UI thread. Each link skips its read once its flag is set, so later passes through the
     * chain only rebuild or refresh the pager.
     */
    private void getLocalContact() {
        if (!Configs.alreadyLoadContact) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Configs.contactBeanList = ContactUtils.getAllContacts(getContext());
                    // Posting back to the UI thread keeps the rest of the chain, including the
                    // pager build, on the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Configs.alreadyLoadContact = true;
                            getLocalSms();
                        }
                    });
                }
            }).start();
        } else {
            getLocalSms();
        }
    }

    private void getLocalSms() {
        // Second link: loads device SMS into Configs.smsBeanList once, then moves on to
        // getLocalPic.
        if (!Configs.alreadyLoadSms) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Configs.smsBeanList = SmsUtils.getAllSms(getContext());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Configs.alreadyLoadSms = true;
                            getLocalPic();
                        }
                    });
                }
            }).start();
        } else {
            getLocalPic();
        }
    }

    private void getLocalPic() {
        // Last link: loads the picture list once, closes the waiting view opened by getCloudFile,
        // then builds the pager on the first pass or redraws it on later ones.
        if (!Configs.alreadyLoadPic) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Configs.picBeanList = FileUtils.getPicFile(getContext());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Configs.alreadyLoadPic = true;
                            WaitingView.getInstance().closeWaitingView();
                            // isFirstLoad is cleared before initViewPager, so a later reload only
                            // calls notifyAdapter and keeps the existing pager adapter.
                            if (isFirstLoad) {
                                isFirstLoad = false;
                                initViewPager();
                            } else {
                                notifyAdapter();
                            }
                        }
                    });
                }
            }).start();
        } else {
            WaitingView.getInstance().closeWaitingView();
            if (isFirstLoad) {
                isFirstLoad = false;
                initViewPager();
            } else {
                notifyAdapter();
            }
        }
    }

    /**
     * Redraws the pager adapter and every child adapter that already exists; it returns early
     * before initViewPager has run, and each child is checked for null because it may not have
     * been created yet.
     */
    public void notifyAdapter() {
        if (viewPagerAdapter == null) {
            //页面尚未初始化
            return;
        }
        viewPagerAdapter.notifyDataSetChanged();
        if (viewPagerAdapter.adapterContact != null) {
            viewPagerAdapter.adapterContact.notifyDataSetChanged();
        }
        if (viewPagerAdapter.adapterSms != null) {
            viewPagerAdapter.adapterSms.notifyDataSetChanged();
        }
        if (viewPagerAdapter.adapterCall != null) {
            viewPagerAdapter.adapterCall.notifyDataSetChanged();
        }
        if (viewPagerAdapter.firstAdapterPic != null) {
            viewPagerAdapter.firstAdapterPic.notifyDataSetChanged();
        }
        if (viewPagerAdapter.firstAdapterFile != null) {
            viewPagerAdapter.firstAdapterFile.notifyDataSetChanged();
        }
        if (viewPagerAdapter.firstAdapterAudio != null) {
            viewPagerAdapter.firstAdapterAudio.notifyDataSetChanged();
        }
        if (viewPagerAdapter.firstAdapterApp != null) {
            viewPagerAdapter.firstAdapterApp.notifyDataSetChanged();
        }
        if (viewPagerAdapter.firstAdapterVideo != null) {
            viewPagerAdapter.firstAdapterVideo.notifyDataSetChanged();
        }
        if (viewPagerAdapter.firstAdapterWeChat != null) {
            viewPagerAdapter.firstAdapterWeChat.notifyDataSetChanged();
        }
        if (viewPagerAdapter.firstAdapterQQ != null) {
            viewPagerAdapter.firstAdapterQQ.notifyDataSetChanged();
        }
    }

    /**
     * Looks up locations for every number in Configs.callBeanList in one request: numbers are
     * joined with commas, e.g. three calls give "n1,n2,n3" with no trailing comma. Each call takes
     * the address of the first returned entry with the same phone, with 省, 市 and 、 replaced by
     * spaces. Whether the request succeeds or fails, the count goes into tv_num and adapterCall is
     * attached to rv, so the list appears in both cases.
     */
    public void byTel(TextView tv_num, RecyclerView rv, VPAdapterForCall adapterCall) {
        //查询通话记录归属地
        String tels = "";
        // An empty call list sends an empty tels string.
        for (int i = 0; i < Configs.callBeanList.size(); i++) {
            if (i == Configs.callBeanList.size() - 1) {
                tels = tels + Configs.callBeanList.get(i).getNumber();
            } else {
                tels = tels + Configs.callBeanList.get(i).getNumber() + ",";
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("tels", tels);
        RetrofitHelper.getInstance().getServer().byTel(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The caller is expected to have shown the waiting view; both response paths close
                // it.
                WaitingView.getInstance().closeWaitingView();
                Log.e("response》》》1", "&&& " + map.toString());
                Log.e("response》》》2", "&&& " + response.body());
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        Gson gson = new Gson();
                        TelephoneAddressBean telephoneAddressBean = gson.fromJson(response.body(), TelephoneAddressBean.class);
                        if (telephoneAddressBean.getData() != null && telephoneAddressBean.getData().size() > 0) {
                            for (int i = 0; i < Configs.callBeanList.size(); i++) {
                                for (int j = 0; j < telephoneAddressBean.getData().size(); j++) {
                                    // Calls with a null number are never matched and keep their
                                    // existing address.
                                    if (Configs.callBeanList.get(i).getNumber() != null && Configs.callBeanList.get(i).getNumber().equals(telephoneAddressBean.getData().get(j).getPhone())) {
                                        Configs.callBeanList.get(i).setAddress(telephoneAddressBean.getData().get(j).getAddress().replace("省", " ").replace("市", " ").replace("、", " "));
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        response.body().get("msg");
                    }
                }
                // Runs for every response, including non-200 codes, so the list is shown with
                // whatever addresses were filled in.
                tv_num.setText(String.valueOf(Configs.callBeanList.size()));
                rv.setAdapter(adapterCall);
            }

            //接口报错，直接返回原数据
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                tv_num.setText(String.valueOf(Configs.callBeanList.size()));
                rv.setAdapter(adapterCall);
            }
        });
    }

    /**
     * Builds the tab indicator and pager once: the selected title is blue 0xFF1577FF at 15.6 (12 ×
     * 1.3), others gray at 12, under a blue bar 4 high and 120 wide, and the pager keeps two pages
     * on each side of the current one alive. viewPagerAdapter becomes non-null here, which
     * notifyAdapter checks before touching it.
     */
    private void initViewPager() {
        siv.setOnTransitionListener(new OnTransitionTextListener().setColor(0xFF1577FF, Color.GRAY).setSize(unSelectSize * 1.3f, unSelectSize));
        ColorBar colorBar = new ColorBar(getContext(), 0xFF1577FF, 4);
        colorBar.setWidth(120);
        siv.setScrollBar(colorBar);
        //设置viewPager预加载页数
        vp.setOffscreenPageLimit(2);
        ivp = new IndicatorViewPager(siv, vp);
        viewPagerAdapter = new ViewPagerAdapter(this);
        ivp.setAdapter(viewPagerAdapter);
    }

    @Override
    public void sure(int position, String note) {
        // NoteDialog calls this after the user confirms; position and text go straight to
        // changeNote.
        changeNote(position, note);
    }

    /**
     * Local record backups (pages 0, 1 and 3 with currTab 0) store the note in the local database
     * keyed by file name and copy it into the matching Configs entry, found by path. Every other
     * case sends the row id and note to the server and, after a 200 code, sets the remark on the
     * selected bean and redraws that page's adapter. position indexes the selection list
     * updateTopText last built.
     */
    private void changeNote(int position, String note) {
        if ((currTap == 0 || currTap == 1 || currTap == 3) && viewPagerAdapter.currTab == 0) {
            //本地修改备注
            if (DbManagerForFile.getInstance(getContext()).updateNote(currLocalBeanList.get(position).getName(), note)) {
                //更新 通讯录 备注成功
                showToast("备注成功");
                if (currTap == 0) {
                    // The match is by path, so the Configs entry is updated even when it is a
                    // different object from the selected one.
                    for (int i = 0; i < Configs.localFileListContact.size(); i++) {
                        if (currLocalBeanList.get(position).getPath().equals(Configs.localFileListContact.get(i).getPath())) {
                            //找到这个文件
                            Configs.localFileListContact.get(i).setNote(note);
                            break;
                        }
                    }
                    viewPagerAdapter.adapterContact.notifyDataSetChanged();
                } else if (currTap == 1) {
                    for (int i = 0; i < Configs.localFileListSms.size(); i++) {
                        if (currLocalBeanList.get(position).getPath().equals(Configs.localFileListSms.get(i).getPath())) {
                            //找到这个文件
                            Configs.localFileListSms.get(i).setNote(note);
                            break;
                        }
                    }
                    viewPagerAdapter.adapterSms.notifyDataSetChanged();
                } else if (currTap == 3) {
                    for (int i = 0; i < Configs.localFileListCall.size(); i++) {
                        if (currLocalBeanList.get(position).getPath().equals(Configs.localFileListCall.get(i).getPath())) {
                            //找到这个文件
                            Configs.localFileListCall.get(i).setNote(note);
                            break;
                        }
                    }
                    viewPagerAdapter.adapterCall.notifyDataSetChanged();
                }
            } else {
                // A false result from updateNote leaves every list unchanged.
                showToast("备注失败");
            }
        } else {
            //云端修改备注
            WaitingView.getInstance().showWaitingView(getContext());
            Map<String, String> map = new HashMap<>();
            // The request carries the selected row's id and the note as remark.
            map.put("id", String.valueOf(currCloudBeanList.get(position).getId()));
            map.put("remark", note);
            RetrofitHelper.getInstance().getServer().updateUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    WaitingView.getInstance().closeWaitingView();
                    // A null body or one without a code field only closes the waiting view, with
                    // no message.
                    if (response.body() != null && response.body().has("code")) {
                        if (response.body().get("code").getAsInt() == 200) {
                            //备注修改成功
                            showToast("备注成功");
                            if (currTap == 0) {
                                // After the server accepts the note, the selected row gets the
                                // new remark.
                                currCloudBeanList.get(position).setRemark(note);
                                viewPagerAdapter.adapterContact.notifyDataSetChanged();
                            } else if (currTap == 1) {
                                currCloudBeanList.get(position).setRemark(note);
                                viewPagerAdapter.adapterSms.notifyDataSetChanged();
                            } else if (currTap == 2) {
                                currCloudBeanList.get(position).setRemark(note);
                                viewPagerAdapter.firstAdapterPic.notifyDataSetChanged();
                            } else if (currTap == 3) {
                                currCloudBeanList.get(position).setRemark(note);
                                viewPagerAdapter.adapterCall.notifyDataSetChanged();
                            } else if (currTap == 4) {
                                currCloudBeanList.get(position).setRemark(note);
                                viewPagerAdapter.firstAdapterFile.notifyDataSetChanged();
                            } else if (currTap == 5) {
                                currCloudBeanList.get(position).setRemark(note);
                                viewPagerAdapter.firstAdapterAudio.notifyDataSetChanged();
                            } else if (currTap == 6) {
                                // The apps page keeps its selection in currCloudFileListApp, so
                                // the remark is set on the AppCloudBean.
                                currCloudFileListApp.get(position).setRemark(note);
                                viewPagerAdapter.firstAdapterApp.notifyDataSetChanged();
                            } else if (currTap == 7) {
                                currCloudBeanList.get(position).setRemark(note);
                                viewPagerAdapter.firstAdapterVideo.notifyDataSetChanged();
                            } else if (currTap == 8) {
                                currCloudBeanList.get(position).setRemark(note);
                                viewPagerAdapter.firstAdapterWeChat.notifyDataSetChanged();
                            } else if (currTap == 9) {
                                currCloudBeanList.get(position).setRemark(note);
                                viewPagerAdapter.firstAdapterQQ.notifyDataSetChanged();
                            }
                        } else {
                            // A non-200 code shows the server's msg and leaves the local remark
                            // unchanged.
                            String msg = response.body().get("msg").getAsString();
                            showToast(msg);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    showToast("添加备注失败");
                    WaitingView.getInstance().closeWaitingView();
                }
            });
        }
    }

    /**
     * Entry for restoring a local record backup, called with the backup and a page-style index: 0
     * opens the contact restore-mode dialog, answered in select; 1 restores SMS; 3 restores calls;
     * other values do nothing. fromType 0 tells select to read localFileBean.
     */
    public void recoveryFileLocal(LocalFileBean localFileBean, int settingId) {
        //恢复本地文件
        this.localFileBean = localFileBean;
        fromType = 0;
        if (settingId == 0) {
            //通讯录
            new RecoveryDialog(getContext(), this, R.style.DialogStyle, 1).show();
        } else if (settingId == 1) {
            //短信
            recoveryLocalSms();
        } else if (settingId == 3) {
            //通话记录
            recoveryLocalCall();
        }
    }

    /**
     * Same dispatch for a cloud backup: contacts go through the dialog and then
     * downloadFileContact, SMS and calls through downloadFile with settingId 1 or 3. fromType 1
     * tells select to download rowsBean.
     */
    public void recoveryFileCloud(GetUserFileBean.DataBean.RowsBean rowsBean, int settingId) {
        //恢复云端文件
        this.rowsBean = rowsBean;
        fromType = 1;
        if (settingId == 0) {
            //通讯录
            new RecoveryDialog(getContext(), this, R.style.DialogStyle, 1).show();
        } else if (settingId == 1) {
            //短信
            downloadFile(rowsBean, 1);
        } else if (settingId == 3) {
            //通话记录
            downloadFile(rowsBean, 3);
        }
    }

    /**
     * Every entry of the backup is considered. A call is a duplicate when it has the same
     * nonzero date and the same non-null number as one on the device. New calls are added to the
     * cached list before the write, so the cache counts them even if restoreCall then fails.
     */
    private void recoveryCloudCall(List<CallBean> beanList) {
        Log.e("herb", "查找到本地数据条数>" + Configs.callBeanList.size());
        // addList holds only the backup calls not already on the device; it is what restoreCall
        // writes and what NUM_ADD counts.
        List<CallBean> addList = new ArrayList<>();
        for (int i = 0; i < beanList.size(); i++) {
            boolean isExist = false;
            for (int j = 0; j < Configs.callBeanList.size(); j++) {
                if (beanList.get(i).getDate() != 0 && beanList.get(i).getDate() == Configs.callBeanList.get(j).getDate() && beanList.get(i).getNumber() != null && beanList.get(i).getNumber().equals(Configs.callBeanList.get(j).getNumber())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                Configs.callBeanList.add(beanList.get(i));
                addList.add(beanList.get(i));
            }
        }
        // With nothing new, no write happens and the result screen opens directly with NUM_ADD 0.
        if (addList.size() == 0) {
            WaitingView.getInstance().closeWaitingView();
            Intent intent = new Intent(getContext(), RecoverySuccessActivity.class);
            intent.putExtra("NUM_ADD", addList.size());
            intent.putExtra("NUM_UPDATE", -1);
            intent.putExtra("NUM_DEL", -1);
            startActivityForResult(intent, 1000);
        } else {
            // The write runs on a worker thread; only the failure toast is posted back to the UI
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (CallUtils.restoreCall(getContext(), addList)) {
                        Log.e("herb", "合并后数据条数>" + Configs.callBeanList.size());
                        WaitingView.getInstance().closeWaitingView();
                        Intent intent = new Intent(getActivity(), RecoverySuccessActivity.class);
                        intent.putExtra("NUM_ADD", addList.size());
                        intent.putExtra("NUM_UPDATE", -1);
                        intent.putExtra("NUM_DEL", -1);
                        startActivityForResult(intent, 1000);
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WaitingView.getInstance().closeWaitingView();
                                showToast("恢复失败");
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Reads calls from the local backup at localFileBean's path, adds those whose number and
     * nonzero date match no device call to both Configs.callBeanList and addList, then writes
     * addList with CallUtils.restoreCall on a worker thread. It starts the write even when addList
     * is empty.
     */
    private void recoveryLocalCall() {
        List<CallBean> beanList = FileUtils.readExcelForCall(localFileBean.getPath());
        Log.e("herb", "查找到本地数据条数>" + Configs.callBeanList.size());
        Log.e("herb", "查找到本地文件数据条数>" + beanList.size());
        List<CallBean> addList = new ArrayList<>();
        for (int i = 0; i < beanList.size(); i++) {
            boolean isExist = false;
            for (int j = 0; j < Configs.callBeanList.size(); j++) {
                // Same duplicate rule as recoveryCloudCall with the tests in another order; a null
                // number or a zero date never counts as a match, so such a backup call is always
                // added.
                if (beanList.get(i).getNumber() != null && beanList.get(i).getNumber().equals(Configs.callBeanList.get(j).getNumber()) && beanList.get(i).getDate() != 0 && beanList.get(i).getDate() == Configs.callBeanList.get(j).getDate()) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                Configs.callBeanList.add(beanList.get(i));
                addList.add(beanList.get(i));
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CallUtils.restoreCall(getContext(), addList)) {
                    Log.e("herb", "合并后数据条数>" + Configs.callBeanList.size());
                    WaitingView.getInstance().closeWaitingView();
                    Intent intent = new Intent(getContext(), RecoverySuccessActivity.class);
                    intent.putExtra("NUM_ADD", addList.size());
                    intent.putExtra("NUM_UPDATE", -1);
                    intent.putExtra("NUM_DEL", -1);
                    startActivityForResult(intent, 1000);
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaitingView.getInstance().closeWaitingView();
                            showToast("恢复失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Gets a cloud SMS or call backup as a spreadsheet: uses the cached file in
     * FileUtils.getCacheFilePath when one with the trimmed name exists, otherwise downloads it
     * under that name and reads the path the download reports. The parsed rows go to
     * recoveryCloudSms for settingId 1 or recoveryCloudCall for 3.
     */
    private void downloadFile(GetUserFileBean.DataBean.RowsBean rowsBean, int settingId) {
        // The waiting view opened here is closed by the restore step that follows.
        WaitingView.getInstance().showWaitingView(getContext());
        Log.e("herb", "云端短信 " + rowsBean.toString());
        // The trimmed name is used both for the cache test and for the download, so a finished
        // download is found as a cached copy next time.
        String fileName = localFileName(rowsBean.getFileName());
        String path = FileUtils.getCacheFilePath() + fileName;
        if (new File(FileUtils.getCacheFilePath(), fileName).exists()) {
            //excel文件已经缓存到本地
            Log.e("herb", "本地已经缓存，路径>" + path);
            if (settingId == 1) {
                //短信
                List<SmsBean> beanList = FileUtils.readExcelForSms(path);
                recoveryCloudSms(beanList);
            } else if (settingId == 3) {
                //通话记录
                List<CallBean> beanList = FileUtils.readExcelForCall(path);
                recoveryCloudCall(beanList);
            }
        } else {
            Log.e("herb", "本地没有缓存，去下载文件，路径>" + rowsBean.getFileUrl());
            DownloadManager downloadManager = DownloadManager.getInstance();
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    //下载进度发生变化
                    Log.e("herb", "progress = " + progress);
                }

                @Override
                public void progressCompleted(String filePath) {
                    //下载完成
                    Log.e("herb", "下载完成" + filePath);
                    if (settingId == 1) {
                        //短信
                        List<SmsBean> beanList = FileUtils.readExcelForSms(filePath);
                        recoveryCloudSms(beanList);
                    } else if (settingId == 3) {
                        //通话记录
                        List<CallBean> beanList = FileUtils.readExcelForCall(filePath);
                        recoveryCloudCall(beanList);
                    }
                }
            });
            // The listener set just above receives the completion of this start call and parses
            // the file it reports.
            downloadManager.start(rowsBean.getFileUrl(), fileName);
        }
    }

    /**
     * Rereads device SMS on a worker thread so the comparison uses current data, then merges on
     * the UI thread: a backup message is new unless some device message has the same nonzero date,
     * number and body. From Android 4.4 a write needs this app to be the default SMS app; when
     * another app is default, the user is sent to the change-default screen and nothing is written
     * in that pass.
     */
    private void recoveryCloudSms(List<SmsBean> beanList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Configs.smsBeanList = SmsUtils.getAllSms(getContext());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fresh read also marks SMS as loaded, so getLocalSms will not read it
                        // again.
                        Configs.alreadyLoadSms = true;
                        Log.e("herb", "查找到本地数据条数>" + Configs.smsBeanList.size());
                        Log.e("herb", "查找到本地文件数据条数>" + beanList.size());
                        List<SmsBean> addList = new ArrayList<>();
                        for (int i = 0; i < beanList.size(); i++) {
                            boolean isExist = false;
                            for (int j = 0; j < Configs.smsBeanList.size(); j++) {
                                if (beanList.get(i).getDate() != 0 && beanList.get(i).getDate() == Configs.smsBeanList.get(j).getDate() && beanList.get(i).getPhoneNumber() != null
                                        && beanList.get(i).getPhoneNumber().equals(Configs.smsBeanList.get(j).getPhoneNumber()) && beanList.get(i).getSmsBody() != null && beanList.get(i).getSmsBody().equals(Configs.smsBeanList.get(j).getSmsBody())) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                // New messages join Configs.smsBeanList before the write, so the
                                // cached list already includes them when the result screen opens.
                                Configs.smsBeanList.add(beanList.get(i));
                                addList.add(beanList.get(i));
                            }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            //4.4以上
                            String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getContext());
                            String packageName = getContext().getPackageName();
                            Log.e("herb", "当前默认短信的包名 " + defaultSmsApp);
                            Log.e("herb", "获取到的包名 " + packageName);
                            // A null default package is treated like this app being default, so
                            // the write is attempted.
                            if (defaultSmsApp == null || defaultSmsApp.equals(packageName)) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (SmsUtils.restoreSms(getContext(), addList)) {
                                            Log.e("herb", "合并后数据条数>" + Configs.smsBeanList.size());
                                            WaitingView.getInstance().closeWaitingView();
                                            Intent intent = new Intent(getContext(), RecoverySuccessActivity.class);
                                            intent.putExtra("NUM_ADD", addList.size());
                                            intent.putExtra("NUM_UPDATE", -1);
                                            intent.putExtra("NUM_DEL", -1);
                                            startActivityForResult(intent, 1000);
                                        } else {
                                            WaitingView.getInstance().closeWaitingView();
                                            getActivity().runOnUiThread(() -> showToast("恢复失败"));
                                        }
                                    }
                                }).start();
                            } else {
                                Log.e("herb", "跳转到设置默认应用");
                                WaitingView.getInstance().closeWaitingView();
                                // The platform change-default intent carries this app's package,
                                // so the system asks the user to make this app the default SMS
                                // handler.
                                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                                startActivity(intent);
                            }
                        } else {
                            //4.4以下
                            new Thread(new Runnable() {
                                // Below Android 4.4 no default-app check exists, so the write is
                                // attempted directly.
                                @Override
                                public void run() {
                                    if (SmsUtils.restoreSms(getContext(), addList)) {
                                        Log.e("herb", "合并后数据条数>" + Configs.smsBeanList.size());
                                        WaitingView.getInstance().closeWaitingView();
                                        Intent intent = new Intent(getContext(), RecoverySuccessActivity.class);
                                        intent.putExtra("NUM_ADD", addList.size());
                                        intent.putExtra("NUM_UPDATE", -1);
                                        intent.putExtra("NUM_DEL", -1);
                                        startActivityForResult(intent, 1000);
                                    } else {
                                        WaitingView.getInstance().closeWaitingView();
                                        getActivity().runOnUiThread(() -> showToast("恢复失败"));
                                    }
                                }
                            }).start();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Merges the local SMS backup against Configs.smsBeanList as it is cached, without rereading
     * device SMS, then writes only the new messages on a worker thread. No default-app check is
     * made here.
     */
    private void recoveryLocalSms() {
        List<SmsBean> beanList = FileUtils.readExcelForSms(localFileBean.getPath());
        Log.e("herb", "查找到本地数据条数>" + Configs.smsBeanList.size());
        Log.e("herb", "查找到本地文件数据条数>" + beanList.size());
        List<SmsBean> addList = new ArrayList<>();
        for (int i = 0; i < beanList.size(); i++) {
            boolean isExist = false;
            for (int j = 0; j < Configs.smsBeanList.size(); j++) {
                // A backup message counts as a duplicate only when its nonzero date, number and
                // body all match one device message, e.g. the same number and body with a
                // different date is still added.
                if (beanList.get(i).getDate() != 0 && beanList.get(i).getDate() == Configs.smsBeanList.get(j).getDate() && beanList.get(i).getPhoneNumber() != null
                        && beanList.get(i).getPhoneNumber().equals(Configs.smsBeanList.get(j).getPhoneNumber()) && beanList.get(i).getSmsBody() != null && beanList.get(i).getSmsBody().equals(Configs.smsBeanList.get(j).getSmsBody())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                Configs.smsBeanList.add(beanList.get(i));
                addList.add(beanList.get(i));
            }
        }
        // The waiting view appears only after the merge, just before the write starts.
        WaitingView.getInstance().showWaitingView(getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SmsUtils.restoreSms(getContext(), addList)) {
                    Log.e("herb", "合并后数据条数>" + Configs.smsBeanList.size());
                    WaitingView.getInstance().closeWaitingView();
                    Intent intent = new Intent(getContext(), RecoverySuccessActivity.class);
                    intent.putExtra("NUM_ADD", addList.size());
                    intent.putExtra("NUM_UPDATE", -1);
                    intent.putExtra("NUM_DEL", -1);
                    startActivityForResult(intent, 1000);
                } else {
                    WaitingView.getInstance().closeWaitingView();
                    // Nothing was written, so the merged entries leave the list again.
                    getActivity().runOnUiThread(() -> {
                        Configs.smsBeanList.removeAll(addList);
                        showToast("恢复失败");
                    });
                }
            }
        }).start();
    }

    @Override
    public void downloadFinish(String path, String name) {
        // DownloadDialog callback: the finished APK goes straight to installation.
        installApk(path, name);
    }

    /**
     * Records the restored app with menu id 7 and opens the system package installer. From API 24
     * the file is shared through the FileProvider authority com.pro.backups.provider with read
     * permission granted, since file URIs can't be handed to other apps on those versions; older
     * versions use a plain file URI. Request code 1001 lets onActivityResult react when the
     * installer returns.
     */
    public void installApk(String path, String name) {
        Log.e("herb", "apk路径 " + path);
        DownloadManager.getInstance().addRecoveryForApp(getContext(),7,path,name);
        Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
        installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri_study;
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= 24) {
            uri_study = FileProvider.getUriForFile(getContext(), "com.pro.backups.provider", file);
            installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installApkIntent.setDataAndType(uri_study, "application/vnd.android.package-archive");
        } else {
            installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri_study = Uri.fromFile(file);
            installApkIntent.setDataAndType(uri_study, "application/vnd.android.package-archive");
        }
        // Started for a result so that onActivityResult sees code 1001 when the installer closes.
        startActivityForResult(installApkIntent, 1001);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the installer returning: Configs.alreadyLoadApp is cleared and the lists
        // redrawn. 1000 is any restore result screen returning, which only redraws.
        if (requestCode == 1001) {
            //安装器返回，重新读取已安装应用
            Configs.alreadyLoadApp = false;
            notifyAdapter();
        } else if (requestCode == 1000) {
            //恢复结果页返回，刷新数量
            notifyAdapter();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Leaving the page while in manager mode resets it: the bottom bar and divider hide, the
        // label returns to 管理 and the lists redraw. Row selection flags are not cleared here.
        if (hidden && isManagerMode) {
            //离开管理页，退出管理模式
            isManagerMode = false;
            lin_bottom.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
            tv_right.setText("管理");
            notifyAdapter();
        }
    }

    /**
     * RecoveryDialog callback with the chosen contact restore mode. Mode 1 adds backup contacts
     * whose name and phone pair is new; mode 2 also renames device contacts whose number matches a
     * backup entry with another name; mode 3 merges device contacts into the backup file instead
     * of the device. Local backups are handled here after a fresh read of device contacts; cloud
     * backups go to downloadFileContact and recoveryContact, which run the same three modes.
     */
    @Override
    public void select(int position) {
        //选择恢复方式
        if (fromType == 0) {
            WaitingView.getInstance().showWaitingView(getContext());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Configs.contactBeanList.clear();
                    // Device contacts are reread on a worker thread so every mode compares against
                    // the device as it is now, not a cached list.
                    Configs.contactBeanList = ContactUtils.getAllContacts(getContext());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Configs.alreadyLoadContact = true;
                            // Counters start at zero for each restore; only num_del is filled
                            // later, by refreshContactList.
                            numAdd = 0;
                            num_update = 0;
                            num_del = 0;
                            //恢复通讯录
                            List<ContactBean> beanList = new ArrayList<>();
                            // Only .xls and .vcf paths are parsed; any other extension leaves
                            // beanList empty, so modes 1 and 2 add nothing.
                            if (localFileBean.getPath().endsWith(".xls")) {
                                //Excel
                                beanList = FileUtils.readExcelForContact(localFileBean.getPath());
                            } else if (localFileBean.getPath().endsWith(".vcf")) {
                                //vcf
                                beanList = FileUtils.readVcardForContact(localFileBean.getPath());
                            }
                            Log.e("herb", "查找到本地通讯录数据条数>" + Configs.contactBeanList.size());
                            Log.e("herb", "查找到本地文件通讯录数据条数>" + beanList.size());
                            if (position == 1) {
                                //仅追加新联系人的新电话
                                List<ContactBean> addList = new ArrayList<>();
                                for (int i = 0; i < beanList.size(); i++) {
                                    boolean isExist = false;
                                    for (int j = 0; j < Configs.contactBeanList.size(); j++) {
                                        // Mode 1 needs both name and phone to match, e.g. the same
                                        // name with a new number counts as new and is added as a
                                        // separate contact.
                                        if (beanList.get(i).getName() != null && beanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName()) && beanList.get(i).getPhone() != null && beanList.get(i).getPhone().equals(Configs.contactBeanList.get(j).getPhone())) {
                                            isExist = true;
                                            break;
                                        }
                                    }
                                    if (!isExist) {
                                        Configs.contactBeanList.add(beanList.get(i));
                                        addList.add(beanList.get(i));
                                    }
                                }
                                WaitingView.getInstance().showWaitingView(getContext());
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only addList is written to the device; device contacts
                                        // that already match are left untouched.
                                        ContactUtils.addContactsList(getContext(), addList);
                                        Log.e("herb", "本地通讯录合并 后 数据条数>" + Configs.contactBeanList.size());
                                        // refreshContactList deletes duplicates from both the list
                                        // and the device and sets num_del for the extra below.
                                        Configs.contactBeanList = refreshContactList(Configs.contactBeanList);
                                        WaitingView.getInstance().closeWaitingView();
                                        Intent intent = new Intent(getContext(), RecoverySuccessActivity.class);
                                        intent.putExtra("NUM_ADD", addList.size());
                                        intent.putExtra("NUM_UPDATE", -1);
                                        // NUM_UPDATE is -1 because mode 1 never renames; num_del
                                        // is reset after use so the next restore starts from zero.
                                        intent.putExtra("NUM_DEL", num_del);
                                        num_del = 0;
                                        startActivityForResult(intent, 1000);
                                    }
                                }).start();
                            } else if (position == 2) {
                                // In mode 2, the renames, the device write and refreshContactList,
                                // with its duplicate deletions, run on a worker thread.
                                final List<ContactBean> backupList = beanList;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                List<ContactBean> beanList = backupList;
                                //允许回写
                                List<ContactBean> addList = new ArrayList<>();
                                List<ContactBean> updateList = new ArrayList<>();
                                for (int i = 0; i < beanList.size(); i++) {
                                    boolean isExist = false;
                                    boolean isExist2 = false;
                                    for (int j = 0; j < Configs.contactBeanList.size(); j++) {
                                        // Example: backup (name A, 123) against device (name B,
                                        // 123) matches on phone with differing names, so the
                                        // device contact is renamed A, counted as an update and
                                        // not added. Every device contact with that number is
                                        // checked, so one backup entry can rename several of them.
                                        if (beanList.get(i).getPhone() != null && beanList.get(i).getPhone().equals(Configs.contactBeanList.get(j).getPhone())) {
                                            //肯定存在了这个位置，需要检测名字是否一致
                                            if (beanList.get(i).getName() != null && beanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName())) {
                                                isExist = true;
                                            }
                                            if (beanList.get(i).getName() != null && !beanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName())) {
                                                isExist2 = true;
                                                //修改原记录
                                                updateList.add(beanList.get(i));
                                                // The device record is renamed first, then the
                                                // cached bean, so the cache matches what was
                                                // written.
                                                ContactUtils.updateContacts(getContext(), Configs.contactBeanList.get(j), beanList.get(i).getName());
                                                Configs.contactBeanList.get(j).setName(beanList.get(i).getName());
                                            }
                                        }
                                    }
                                    // A backup entry is added only when no device contact shares
                                    // its phone number.
                                    if (!isExist && !isExist2) {
                                        Log.e("herb", "本机通讯录新增>" + beanList.get(i).toString());
                                        Configs.contactBeanList.add(beanList.get(i));
                                        addList.add(beanList.get(i));
                                    }
                                }
                                // Added contacts are written in one batch after the whole scan;
                                // refreshContactList then removes duplicates the merge may have
                                // created.
                                ContactUtils.addContactsList(getContext(), addList);
                                Configs.contactBeanList = refreshContactList(Configs.contactBeanList);
                                WaitingView.getInstance().closeWaitingView();
                                Intent intent = new Intent(getContext(), RecoverySuccessActivity.class);
                                intent.putExtra("NUM_ADD", addList.size());
                                intent.putExtra("NUM_UPDATE", updateList.size());
                                // num_del comes from refreshContactList and is reset right after
                                // being passed on.
                                intent.putExtra("NUM_DEL", num_del);
                                num_del = 0;
                                startActivityForResult(intent, 1000);
                                    }
                                }).start();
                            } else if (position == 3) {
                                //覆盖恢复：将本机联系人合并到备份文件
                                List<ContactBean> addList = new ArrayList<>();
                                // Mode 3 walks the device contacts against the backup instead: a
                                // device contact whose number is in the backup under another name
                                // renames that backup entry; one with no number match is appended
                                // to beanList. Device contacts are not written.
                                List<ContactBean> updateList = new ArrayList<>();
                                for (int i = 0; i < Configs.contactBeanList.size(); i++) {
                                    boolean isExist = false;
                                    boolean isExist2 = false;
                                    for (int j = 0; j < beanList.size(); j++) {
                                        if (Configs.contactBeanList.get(i).getPhone() != null && Configs.contactBeanList.get(i).getPhone().equals(beanList.get(j).getPhone())) {
                                            //肯定存在了这个位置，需要检测名字是否一致
                                            if (Configs.contactBeanList.get(i).getName() != null && Configs.contactBeanList.get(i).getName().equals(beanList.get(j).getName())) {
                                                isExist = true;
                                            }
                                            if (Configs.contactBeanList.get(i).getName() != null && !Configs.contactBeanList.get(i).getName().equals(beanList.get(j).getName())) {
                                                isExist2 = true;
                                                //修改原记录
                                                updateList.add(Configs.contactBeanList.get(i));
                                                Log.e("herb", "更新号码为 " + beanList.get(j).getPhone() + " 的联系人> " + beanList.get(j).getName() + " >为 " + Configs.contactBeanList.get(i).getName());
                                                // The backup entry takes the device name, so in this
                                                // mode the device version of a name wins.
                                                beanList.get(j).setName(Configs.contactBeanList.get(i).getName());
                                            }
                                        }
                                    }
                                    if (!isExist && !isExist2) {
                                        Log.e("herb", "本地通讯录新增>" + Configs.contactBeanList.get(i).toString());
                                        beanList.add(Configs.contactBeanList.get(i));
                                        addList.add(Configs.contactBeanList.get(i));
                                    }
                                }
                                // The merged list is written as a new spreadsheet for this local
                                // backup; updateNum then receives excelPath[1] and the merged
                                // size.
                                String[] excelPath = FileUtils.generateExcelForContact(getContext(), null, beanList, 1, localFileBean.getName());
                                DbManagerForFile.getInstance(getContext()).updateNum(excelPath[1], beanList.size());
                                WaitingView.getInstance().closeWaitingView();
                                Intent intent = new Intent(getContext(), RecoverySuccessActivity.class);
                                intent.putExtra("NUM_ADD", addList.size());
                                intent.putExtra("NUM_UPDATE", updateList.size());
                                // refreshContactList is not called in mode 3, so num_del is still
                                // the 0 set at the start.
                                intent.putExtra("NUM_DEL", num_del);
                                num_del = 0;
                                startActivityForResult(intent, 1000);
                            }
                        }
                    });
                }
            }).start();
        } else {
            // Cloud backups download or reuse the spreadsheet first; the chosen mode travels with
            // it to recoveryContact.
            downloadFileContact(rowsBean, position);
        }
    }

    /**
     * Removes entries that share a non-null phone and a name with a later entry, from both the
     * list and the device contacts. For each index only the first later match is sought and the
     * earlier entry is the one marked, so of three equal entries the first two are marked and the
     * last one stays. num_del is set to the number marked, for the result screen.
     */
    private List<ContactBean> refreshContactList(List<ContactBean> list) {
        //去重
        Log.e("herb", "去重前的列表长度>" + list.size());
        List<ContactBean> delList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                if (list.get(i).getPhone() != null && list.get(i).getPhone().equals(list.get(j).getPhone())) {
                    //找到了重复条目
                    if (list.get(i).getName() != null && list.get(i).getName().equals(list.get(j).getName())) {
                        delList.add(list.get(i));
                        break;
                    }
                }
            }
        }
        Log.e("herb", "找到重复的数据条数>" + delList.size());
        num_del = delList.size();
        for (int i = 0; i < delList.size(); i++) {
            // list.remove(Object) drops the first element equal to the marked entry, and
            // delContacts removes it from the device.
            list.remove(delList.get(i));
            ContactUtils.delContacts(getContext(), delList.get(i));
        }
        Log.e("herb", "去重后的列表长度>" + list.size());
        return list;
    }

    /**
     * Cloud contact restore: fills recoveryBeanList from the cached spreadsheet or, failing that,
     * from a fresh download under the same trimmed name, then runs recoveryContact with the chosen
     * mode. Only the spreadsheet reader is used here, so cloud contact backups are read as .xls
     * data.
     */
    private void downloadFileContact(GetUserFileBean.DataBean.RowsBean rowsBean, int position) {
        String fileName = localFileName(rowsBean.getFileName());
        String path = FileUtils.getCacheFilePath() + fileName;
        // The old contents are cleared, and the field is then replaced by the list the reader
        // returns.
        recoveryBeanList.clear();
        if (new File(FileUtils.getCacheFilePath(), fileName).exists()) {
            //excel文件已经缓存到本地
            Log.e("herb", "本地已经缓存，路径>" + path);
            recoveryBeanList = FileUtils.readExcelForContact(path);
            recoveryContact(position);
        } else {
            Log.e("herb", "本地没有缓存，去下载文件，路径>" + rowsBean.getFileUrl());
            DownloadManager downloadManager = DownloadManager.getInstance();
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    //下载进度发生变化
                    Log.e("herb", "progress = " + progress);
                }

                @Override
                public void progressCompleted(String filePath) {
                    //下载完成
                    Log.e("herb", "下载完成" + filePath);
                    recoveryBeanList = FileUtils.readExcelForContact(filePath);
                    recoveryContact(position);
                }
            });
            downloadManager.start(rowsBean.getFileUrl(), fileName);
        }
    }

    /**
     * Cloud counterpart of select's local branch: rereads device contacts on a worker thread, then
     * applies mode 1, 2 or 3 to recoveryBeanList. Modes 1 and 2 write to device contacts and
     * remove duplicates; mode 3 leaves the device untouched and uploads the merged list as a new
     * cloud contact backup.
     */
    private void recoveryContact(int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Configs.contactBeanList.clear();
                Configs.contactBeanList = ContactUtils.getAllContacts(getContext());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks contacts as loaded, so getLocalContact will not read them again.
                        Configs.alreadyLoadContact = true;
                        numAdd = 0;
                        num_update = 0;
                        num_del = 0;
                        Log.e("herb", "查找到本地通讯录数据条数>" + Configs.contactBeanList.size());
                        Log.e("herb", "查找到云端通讯录数据条数>" + recoveryBeanList.size());
                        if (position == 1) {
                            //仅追加新联系人的新电话
                            List<ContactBean> addList = new ArrayList<>();
                            for (int i = 0; i < recoveryBeanList.size(); i++) {
                                boolean isExist = false;
                                for (int j = 0; j < Configs.contactBeanList.size(); j++) {
                                    // As in the local mode 1, a backup contact is new unless some
                                    // device contact has both the same name and the same phone.
                                    if (recoveryBeanList.get(i).getName() != null && recoveryBeanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName()) && recoveryBeanList.get(i).getPhone() != null && recoveryBeanList.get(i).getPhone().equals(Configs.contactBeanList.get(j).getPhone())) {
                                        isExist = true;
                                        break;
                                    }
                                }
                                if (!isExist) {
                                    Configs.contactBeanList.add(recoveryBeanList.get(i));
                                    addList.add(recoveryBeanList.get(i));
                                }
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ContactUtils.addContactsList(getContext(), addList);
                                    Log.e("herb", "本地通讯录合并 后 数据条数>" + Configs.contactBeanList.size());
                                    Configs.contactBeanList = refreshContactList(Configs.contactBeanList);
                                    WaitingView.getInstance().closeWaitingView();
                                    Intent intent = new Intent(getContext(), RecoverySuccessActivity.class);
                                    intent.putExtra("NUM_ADD", addList.size());
                                    intent.putExtra("NUM_UPDATE", -1);
                                    intent.putExtra("NUM_DEL", num_del);
                                    num_del = 0;
                                    startActivityForResult(intent, 1000);
                                }
                            }).start();
                        } else if (position == 2) {
                            // As in mode 1, the device writes and the result screen run on a
                            // worker thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                            //允许回写
                            List<ContactBean> addList = new ArrayList<>();
                            List<ContactBean> updateList = new ArrayList<>();
                            for (int i = 0; i < recoveryBeanList.size(); i++) {
                                boolean isExist = false;
                                boolean isExist2 = false;
                                for (int j = 0; j < Configs.contactBeanList.size(); j++) {
                                    // Same rename rule as the local mode 2: a phone match with a
                                    // different name renames the device contact to the backup name
                                    // and counts one update.
                                    if (recoveryBeanList.get(i).getPhone() != null && recoveryBeanList.get(i).getPhone().equals(Configs.contactBeanList.get(j).getPhone())) {
                                        //肯定存在了这个位置，需要检测名字是否一致
                                        if (recoveryBeanList.get(i).getName() != null && recoveryBeanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName())) {
                                            isExist = true;
                                        }
                                        if (recoveryBeanList.get(i).getName() != null && !recoveryBeanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName())) {
                                            isExist2 = true;
                                            //修改原记录
                                            updateList.add(recoveryBeanList.get(i));
                                            ContactUtils.updateContacts(getContext(), Configs.contactBeanList.get(j), recoveryBeanList.get(i).getName());
                                            Configs.contactBeanList.get(j).setName(recoveryBeanList.get(i).getName());
                                        }
                                    }
                                }
                                if (!isExist && !isExist2) {
                                    Log.e("herb", "本机通讯录新增>" + recoveryBeanList.get(i).toString());
                                    Configs.contactBeanList.add(recoveryBeanList.get(i));
                                    addList.add(recoveryBeanList.get(i));
                                }
                            }
                            // The batch write follows the full scan, and refreshContactList then
                            // removes duplicates and sets num_del.
                            ContactUtils.addContactsList(getContext(), addList);
                            Configs.contactBeanList = refreshContactList(Configs.contactBeanList);
                            WaitingView.getInstance().closeWaitingView();
                            Intent intent = new Intent(getContext(), RecoverySuccessActivity.class);
                            intent.putExtra("NUM_ADD", addList.size());
                            intent.putExtra("NUM_UPDATE", updateList.size());
                            intent.putExtra("NUM_DEL", num_del);
                            num_del = 0;
                            startActivityForResult(intent, 1000);
                                }
                            }).start();
                        } else if (position == 3) {
                            //覆盖恢复 - 将本机新增联系人和新电话 追加到 恢复的列表数据 - 生成新的excel上传
                            List<ContactBean> addList = new ArrayList<>();
                            List<ContactBean> updateList = new ArrayList<>();
                            // Mode 3 scans device contacts against the cloud backup, renaming
                            // backup entries to device names and appending device contacts with no
                            // number match to recoveryBeanList.
                            for (int i = 0; i < Configs.contactBeanList.size(); i++) {
                                boolean isExist = false;
                                boolean isExist2 = false;
                                for (int j = 0; j < recoveryBeanList.size(); j++) {
                                    // Null beans and null phones are skipped on both sides, so
                                    // such entries never match and are appended.
                                    if (Configs.contactBeanList.get(i) != null && Configs.contactBeanList.get(i).getPhone() != null && recoveryBeanList.get(j) != null && Configs.contactBeanList.get(i).getPhone().equals(recoveryBeanList.get(j).getPhone())) {
                                        //肯定存在了这个位置，需要检测名字是否一致
                                        if (Configs.contactBeanList.get(i) != null && Configs.contactBeanList.get(i).getName() != null && recoveryBeanList.get(j) != null && Configs.contactBeanList.get(i).getName().equals(recoveryBeanList.get(j).getName())) {
                                            isExist = true;
                                        }
                                        if (Configs.contactBeanList.get(i) != null && Configs.contactBeanList.get(i).getName() != null && recoveryBeanList.get(j) != null && !Configs.contactBeanList.get(i).getName().equals(recoveryBeanList.get(j).getName())) {
                                            isExist2 = true;
                                            //修改原记录
                                            updateList.add(Configs.contactBeanList.get(i));
                                            Log.e("herb", "更新号码为 " + recoveryBeanList.get(j).getPhone() + " 的联系人> " + recoveryBeanList.get(j).getName() + " >为 " + Configs.contactBeanList.get(i).getName());
                                            recoveryBeanList.get(j).setName(Configs.contactBeanList.get(i).getName());
                                        }
                                    }
                                }
                                if (!isExist && !isExist2) {
                                    Log.e("herb", "本地通讯录新增>" + Configs.contactBeanList.get(i).toString());
                                    recoveryBeanList.add(Configs.contactBeanList.get(i));
                                    addList.add(Configs.contactBeanList.get(i));
                                }
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The spreadsheet is generated off the UI thread; an empty
                                    // excelPath[0] means generation failed, otherwise upload sends
                                    // the file with settingId 1.
                                    String[] excelPath = FileUtils.generateExcelForContact(getContext(), null, recoveryBeanList, 2, "");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            WaitingView.getInstance().closeWaitingView();
                                            if (excelPath[0].equals("")) {
                                                //生成失败
                                                showToast("生成excel失败");
                                            } else {
                                                // Add and update counts pass through upload to the
                                                // result screen, which opens only after a successful
                                                // upload.
                                                upload(excelPath[0], addList.size(), updateList.size(), 1);
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the file as multipart form data with the platform channel, settingId, dataNum
     * (recoveryBeanList's current size, which includes appended device contacts) and the local
     * path. The file part's name is URL-encoded, e.g. "a b.xls" becomes "a+b.xls". A response
     * without an integer data field shows 备份失败 and opens no result screen.
     */
    private void upload(String path, final int numAdd, final int numUpdate, int settingId) {
        Log.e("herb", "开始上传文件>");
        File file = new File(path);
        // okhttp's RequestBody.create(MediaType, File) streams the file from disk when the request
        // is sent.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody body = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the encoding in the file
            // part does not throw here.
            body = new MultipartBody.Builder()
                    .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                    .addFormDataPart("settingId", String.valueOf(settingId))
                    .addFormDataPart("dataNum", String.valueOf(recoveryBeanList.size()))
                    .addFormDataPart("file", URLEncoder.encode(file.getName(), "UTF-8"), requestFile)
                    .addFormDataPart("path", path)
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RetrofitHelper.getInstance().getServer().upload(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit leaves body() null for a non-2xx response; the resulting exception
                    // is caught here like a missing or non-integer data field.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int uploadId = jsonObject.getInt("data");
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("备份失败");
                    return;
                }
                Log.e("herb", "上传文件成功>" + String.valueOf(response.body()));
                // The result screen opens once the response yields an upload id.
                Intent intent = new Intent(getContext(), RecoverySuccessActivity.class);
                intent.putExtra("NUM_ADD", numAdd);
                intent.putExtra("NUM_UPDATE", numUpdate);
                // Upload is reached only from mode 3 of recoveryContact, where num_del was reset
                // and refreshContactList is not called, so NUM_DEL is 0 here.
                intent.putExtra("NUM_DEL", num_del);
                num_del = 0;
                startActivityForResult(intent, 1000);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("herb", "上传文件失败>");
                showToast("备份失败");
            }
        });
    }
}
