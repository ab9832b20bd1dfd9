/*
 * Lists the device's audio files held in the shared Configs.audioBeanList and lets the user filter
 * them by backup state and name text, select them, delete them, re-sort them and upload them to
 * the cloud service. updateBeanList rebuilds currBeanList, the list the adapter shows, from the
 * shared list whenever the tab, search text or sort changes, and it clears every selection as it
 * does so. Backing up first posts a notice carrying one file size through uploadBefore. upload
 * then sends the selected files one request at a time, each success starting the next request. A
 * 500 reply sends the user to VipCenterActivity, and returning from it with 1002 restarts the
 * chain from the first selected file.
 */
package com.pro.backups.activity.audio;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.VipCenterActivity;
import com.pro.backups.adapter.AudioBackupAdapter;
import com.pro.backups.adapter.SortAdapter;
import com.pro.backups.bean.AudioBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.SortBean;
import com.pro.backups.bean.UploadFileResultBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.DisplayUtil;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.RefreshMediaUtils;
import com.pro.backups.utils.WaitingView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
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
 * Acts as its own click listener for every clickable view. State is split between currBeanList,
 * the visible filtered subset held by the adapter, and the app-wide Configs.audioBeanList that it
 * is rebuilt from.
 */
public class AudioBackupActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the MENU_ID extra. Sent as settingId in the pre-upload notice and in every upload
     * request, and forwarded to BackupCloudActivity.
     */
    private int menuId = 1; //菜单ID
    private RecyclerView rv;
    /**
     * Created once by the first updateBeanList call; later calls only notify it.
     */
    public AudioBackupAdapter adapter;
    private TextView tv_right; //全选
    private Button btn_all, btn_backup_no, btn_backup_yes;//全部文件，未备份，已备份
    private LinearLayout lin_del, lin_backup; //删除文件，备份文件
    private ImageView iv_sort;
    /**
     * Replaced by the CLOUD_LIST extra in initView. Its path values are compared with local paths
     * to set the backup flag after a re-sort.
     */
    private List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>(); //云端文件
    /**
     * The same instance is handed to AudioBackupAdapter once, so it is cleared and refilled in
     * place rather than reassigned.
     */
    private List<AudioBean> currBeanList = new ArrayList<>(); //当前显示的文件列表
    /**
     * Static, so one list is shared by all instances of this activity. It holds the selection
     * captured when backup was pressed, and onActivityResult reuses it to restart the upload.
     */
    private static List<AudioBean> selectList = new ArrayList<>();
    private int currType = 1; //当前类型 1：全部文件，2：未备份，3：已备份

    public PopupWindow popupWindow; //下拉框
    private RecyclerView popup_window_rv;
    private EditText et; //文本
    /**
     * Index into sortBeanList and passed to FileUtils.getAudioFile as the sort choice. The default
     * 0 matches the first option, which is created already marked.
     */
    public int selectPosition = 0; //当前选择排序
    private List<SortBean> sortBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_backup);
        initView();
        initPopupWindow();
        // Any edit to the search text refilters at once, which also clears the current selection.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateBeanList(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView() {
        rv = findViewById(R.id.rv);
        tv_right = findViewById(R.id.tv_right);
        btn_all = findViewById(R.id.btn_all);
        btn_backup_no = findViewById(R.id.btn_backup_no);
        btn_backup_yes = findViewById(R.id.btn_backup_yes);
        lin_del = findViewById(R.id.lin_del);
        lin_backup = findViewById(R.id.lin_backup);
        et = findViewById(R.id.et);
        iv_sort = findViewById(R.id.iv_sort);

        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("本地音频");
        tv_right.setText("全选");

        // 设置监听器
        tv_right.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        btn_backup_no.setOnClickListener(this);
        btn_backup_yes.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_backup.setOnClickListener(this);
        iv_sort.setOnClickListener(this);

        // 从意图中获取传递的数据
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        // Unchecked cast of the serialized extra; in this class the list is only read.
        cloudFileList = (List<GetUserFileBean.DataBean.RowsBean>) getIntent().getSerializableExtra("CLOUD_LIST");
        currType = 1;
        // Passing true makes this first call create the layout manager and adapter. Later calls
        // only notify the adapter, so this call has to come before any other call to
        // updateBeanList.
        updateBeanList(true);
    }

    @Override
    public void onClick(View view) {
        // The three tab buttons follow one pattern. The chosen button turns white on blue, the
        // other two turn blue on white, then currType is set and the list is refiltered.
        switch (view.getId()) {
            case R.id.btn_all: // 全部
                btn_all.setTextColor(getResources().getColor(R.color.white));
                btn_all.setBackgroundResource(R.drawable.pic_bg_blue);

                btn_backup_no.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_white);

                btn_backup_yes.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_white);

                currType = 1;
                updateBeanList(false);
                break;
            case R.id.btn_backup_no: // 未备份
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);

                btn_backup_no.setTextColor(getResources().getColor(R.color.white));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_blue);

                btn_backup_yes.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_white);

                currType = 2;
                updateBeanList(false);
                break;
            case R.id.btn_backup_yes: // 已备份
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);

                btn_backup_no.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_white);

                btn_backup_yes.setTextColor(getResources().getColor(R.color.white));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_blue);

                currType = 3;
                updateBeanList(false);
                break;
            case R.id.tv_right: // 全选
                // The label doubles as the toggle state: "全选" selects every visible item, and any
                // other text clears them. Only currBeanList is touched.
                if (tv_right.getText().toString().equals("全选")) {
                    tv_right.setText("取消全选");
                    for (int i = 0; i < currBeanList.size(); i++) {
                        currBeanList.get(i).setSelect(true);
                    }
                } else {
                    tv_right.setText("全选");
                    for (int i = 0; i < currBeanList.size(); i++) {
                        currBeanList.get(i).setSelect(false);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_back: // 返回
                finish();
                break;
            case R.id.lin_del: // 删除选中文件
                // Deletes each selected file from storage. On success it removes the file's bean
                // from both the shared list and the visible list. Beans whose file is missing or
                // cannot be deleted stay listed and selected.
                for (int i = 0; i < currBeanList.size(); i++) {
                    if (currBeanList.get(i).isSelect()) {
                        File file = new File(currBeanList.get(i).getPath());
                        Log.e("herb", "文件是否存在>" + file.exists());
                        // exists() is checked first, so a missing file takes the failure branch
                        // and is logged.
                        if (file.exists() && file.delete()) {
                            //删除Configs中的实体类
                            for (int j = 0; j < Configs.audioBeanList.size(); j++) {
                                if (currBeanList.get(i).getPath().equals(Configs.audioBeanList.get(j).getPath())) {
                                    // break stops after the first shared bean with the same path,
                                    // so at most one entry per deleted file is removed.
                                    Configs.audioBeanList.remove(j);
                                    break;
                                }
                            }
                            currBeanList.remove(i);
                            // Stepping i back keeps the element that slid into slot i from being
                            // skipped. With selected items at 0 and 1, removing item 0 moves the
                            // second one to 0, i becomes -1, and the loop's i++ revisits index 0.
                            i--;
                        } else {
                            Log.e("herb", "删除 " + currBeanList.get(i).getPath() + " 失败");
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // 通知系统媒体库，文件已被删除
                RefreshMediaUtils.updateMedia(this);
                break;
            case R.id.lin_backup: // 备份文件到网盘
                // Collects the selected visible beans in display order, so selectList.get(0) is
                // the first one shown.
                selectList.clear();
                for (int i = 0; i < currBeanList.size(); i++) {
                    if (currBeanList.get(i).isSelect()) {
                        selectList.add(currBeanList.get(i));
                    }
                }
                if (selectList.size() == 0) {
                    showToast("请至少选择一张照片");
                } else {
                    // 向OSS申请上传通知
                    uploadBefore(selectList.get(0).getSize());
                }
                break;
            case R.id.iv_sort:
                // The sort icon toggles the drop-down anchored under itself.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(iv_sort);
                }
                break;
        }
    }

    /**
     * 初始化pop
     */
    private void initPopupWindow() {
        // 一、时间降序，二、时间升序，三、文件名升序，四、文件名降序，五、大小降序，六、大小升序
        sortBeanList.add(new SortBean("修改日期(从新到旧)", true));
        // Positions 0 to 5 in this list are the selectPosition values. Only entry 0 starts marked,
        // matching selectPosition's initial value of 0.
        sortBeanList.add(new SortBean("修改日期(从旧到新)", false));
        sortBeanList.add(new SortBean("文件名(从A到Z)", false));
        sortBeanList.add(new SortBean("文件名(从Z到A)", false));
        sortBeanList.add(new SortBean("大小(从大到小)", false));
        sortBeanList.add(new SortBean("大小(从小到大)", false));
        popupWindow = new PopupWindow(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_sort, null); //此处为popupWindow指定Layout
        popup_window_rv = contentView.findViewById(R.id.popup_window_rv);
        popupWindow.setContentView(contentView); //显示的view
        // 120 dp converted to pixels for this screen's density; the height follows the content.
        popupWindow.setWidth(DisplayUtil.dip2px(this, 120)); //宽度
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); //高度
        popupWindow.setOutsideTouchable(true); //触摸popupWindow以外地方是否消失
        popupWindow.setBackgroundDrawable(null);

        popup_window_rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        popup_window_rv.setAdapter(new SortAdapter(this, sortBeanList));
    }

    /**
     * 开始上传文件
     *
     * @param list               待上传的文件列表
     * @param currUploadPosition 当前上传文件下标
     */
    private void upload(List<AudioBean> list, int currUploadPosition) {
        // Uploads the file at currUploadPosition. On a 200 reply it calls itself with the next
        // index from inside the network callback, so files go one at a time in list order. For a
        // list of 3, indices 0, 1 and 2 are sent, and only the reply for index 2 opens
        // BackupCloudActivity. The waiting view opened by the caller stays up for the whole chain
        // and is closed on the last success or on any other outcome.
        Log.e("herb", "开始上传文件>总共>" + list.size() + ",当前>" + currUploadPosition);

        File file = new File(list.get(currUploadPosition).getPath());
        // 创建包含文件的请求体
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // 创建包含文件信息和请求体的MultipartBody
        MultipartBody requestBodyMultipart = null;
        try {
            // The file name is URL-encoded as UTF-8 before being used as the part's filename, and
            // the local path goes in a separate path field. dataNum is "1" because each request
            // carries exactly one file.
            requestBodyMultipart = new MultipartBody.Builder()
                    .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                    .addFormDataPart("settingId", String.valueOf(menuId))
                    .addFormDataPart("dataNum", "1")
                    .addFormDataPart("file", URLEncoder.encode(list.get(currUploadPosition).getName(), "UTF-8"), requestBody)
                    .addFormDataPart("path", list.get(currUploadPosition).getPath())
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 调用上传文件的方法
        RetrofitHelper.getInstance().getServer().upload(requestBodyMultipart).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        // string() consumes the body. The parsed code decides whether to continue,
                        // open the VIP screen or stop.
                        String result = response.body().string();
                        UploadFileResultBean resultBean = new Gson().fromJson(result, UploadFileResultBean.class);
                        if (resultBean != null) {
                            if (resultBean.getCode() == 200) {
                                if (currUploadPosition == list.size() - 1) {
                                    WaitingView.getInstance().closeWaitingView();
                                    Intent intent = new Intent(AudioBackupActivity.this, BackupCloudActivity.class);
                                    intent.putExtra("MENU_ID", menuId);
                                    // The whole uploaded list is passed on, so the list and
                                    // AudioBean must be serializable at runtime.
                                    intent.putExtra("LIST", (Serializable) list);
                                    intent.putExtra("BEAN_TYPE", "音频");
                                    startActivityForResult(intent, 1000);
                                } else {
                                    upload(list, currUploadPosition + 1);
                                }
                                Log.e("herb", "上传文件成功>" + result);
                            } else if (resultBean.getCode() == 500) {
                                WaitingView.getInstance().closeWaitingView();
                                showToast(getResources().getString(R.string.error_msg));
                                Intent intent = new Intent(AudioBackupActivity.this, VipCenterActivity.class);
                                intent.putExtra("TYPE", 1);
                                startActivityForResult(intent, 1000);
                            } else {
                                WaitingView.getInstance().closeWaitingView();
                                showToast("备份失败");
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
                } else {
                    WaitingView.getInstance().closeWaitingView();
                    showToast("备份失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // A network failure ends the chain without a toast. Files before the failed index
                // have already been sent.
                WaitingView.getInstance().closeWaitingView();
                Log.e("herb", "上传文件失败>");
            }
        });
    }

    /**
     * 更新顶部全选文字
     */
    public void updateTopText() {
        // 判断是否全选
        boolean isSelectAll = true;
        // An empty visible list leaves isSelectAll true, so the label becomes "取消全选" in that case.
        for (int i = 0; i < currBeanList.size(); i++) {
            if (!currBeanList.get(i).isSelect()) {
                isSelectAll = false;
                break;
            }
        }
        if (isSelectAll) {
            tv_right.setText("取消全选");
        } else {
            tv_right.setText("全选");
        }
        // Also refreshes the rows, so callers need not notify the adapter themselves.
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新排序之后的数据
     */
    public void updateSortData() {
        // The media scan runs on a background thread. Only its result is applied on the UI thread,
        // where the shared list and the adapter are changed.
        WaitingView.getInstance().showWaitingView(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AudioBean> sortedList = FileUtils.getAudioFile(AudioBackupActivity.this, selectPosition);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The old list is cleared and then replaced by the newly sorted one, and
                        // alreadyLoadAudio marks the shared cache as loaded.
                        Configs.audioBeanList.clear();
                        Configs.audioBeanList = sortedList;
                        Configs.alreadyLoadAudio = true;
                        // Each cloud path is compared with every local path, and the first exact
                        // match is flagged as backed up. For cloud paths [a, c] and local paths
                        // [a, b, c], a and c are flagged and b is left as it was.
                        for (int i = 0; i < cloudFileList.size(); i++) {
                            String path = cloudFileList.get(i).getPath();
                            Log.e("herb", "云端相册路径>" + path);
                            for (int j = 0; j < Configs.audioBeanList.size(); j++) {
                                if (path.equals(Configs.audioBeanList.get(j).getPath())) {
                                    Log.e("herb", "找到备份文件>" + Configs.audioBeanList.get(j).getPath());
                                    Configs.audioBeanList.get(j).setBackup(true);
                                    break;
                                }
                            }
                        }
                        // Refiltering after the flags are set lets the "未备份" and "已备份" tabs
                        // reflect the new matches.
                        updateBeanList(false);
                        WaitingView.getInstance().closeWaitingView();
                    }
                });
            }
        }).start();
    }

    /**
     * 更新集合
     */
    public void updateBeanList(boolean isFirst) {
        Log.e("herb", "文本>" + et.getText().toString());
        tv_right.setText("全选");
        // Every call resets the header label and clears the select flag on every shared bean,
        // visible or not. Switching tabs, typing or re-sorting therefore drops the selection.
        currBeanList.clear();
        for (int i = 0; i < Configs.audioBeanList.size(); i++) {
            Configs.audioBeanList.get(i).setSelect(false);

            // 全部文件
            if (currType == 1) {
                // Name matching is a case-sensitive substring test, and empty search text matches
                // every name. For example, tab 2 with text "ab" keeps the beans that are not
                // backed up and whose name contains "ab".
                if (Configs.audioBeanList.get(i).getName().contains(et.getText().toString())) {
                    currBeanList.add(Configs.audioBeanList.get(i));
                }
            } else if (currType == 2) { // 未备份
                if (!Configs.audioBeanList.get(i).isBackup()) {
                    if (Configs.audioBeanList.get(i).getName().contains(et.getText().toString())) {
                        currBeanList.add(Configs.audioBeanList.get(i));
                    }
                }
            } else if (currType == 3) { // 已备份
                if (Configs.audioBeanList.get(i).isBackup()) {
                    if (Configs.audioBeanList.get(i).getName().contains(et.getText().toString())) {
                        currBeanList.add(Configs.audioBeanList.get(i));
                    }
                }
            }
        }
        if (isFirst) {
            rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            adapter = new AudioBackupAdapter(AudioBackupActivity.this, currBeanList);
            rv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from request 1000 finishes this screen, unless the VIP screen reports 1002
        // (paid), which restarts the upload.
        if (requestCode == 1000 && resultCode != 1002) {
            finish();
        } else if (resultCode == 1002) {
            // 重新上传选中的文件
            WaitingView.getInstance().showWaitingView(this);
            // selectList still holds the selection made when backup was pressed, so the chain
            // restarts at its first file.
            upload(selectList, 0);
        }
    }

    /**
     * 向OSS申请上传通知
     */
    private void uploadBefore(long size) {
        // Shows the waiting view that the upload chain or an error branch closes later.
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("channelName", Configs.UPPER_PLATFORM);
        map.put("dataNum", "1");
        map.put("settingId", String.valueOf(menuId));
        map.put("size", String.valueOf(size));

        // The JSON request body is built from this map by JSONUtils.generateRequestBody.
        RetrofitHelper.getInstance().getServer().uploadBefore(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("herb", "上传oss通知结果 " + response.body());
                // A 200 code starts the upload at index 0, a 500 code opens the VIP center for a
                // result, and any other code stops with a toast.
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        upload(selectList, 0);
                    } else if (response.body().get("code").getAsInt() == 500) {
                        WaitingView.getInstance().closeWaitingView();
                        showToast(getResources().getString(R.string.error_msg));
                        Intent intent = new Intent(AudioBackupActivity.this, VipCenterActivity.class);
                        intent.putExtra("TYPE", 1);
                        startActivityForResult(intent, 1000);
                    } else {
                        WaitingView.getInstance().closeWaitingView();
                        showToast("备份失败");
                    }
                } else {
                    // A reply with no body, or with no code field, still goes on to the upload.
                    upload(selectList, 0);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                // A failed notice request also goes on to the upload, leaving the upload replies
                // to decide the outcome.
                upload(selectList, 0);
            }
        });
    }
}
