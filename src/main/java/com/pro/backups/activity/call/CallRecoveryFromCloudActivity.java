/*
 * Loads a call-log backup from the cloud and restores the entries the user selects into the device
 * call log. getUserFile asks the server for the first page of backup files for the menu's setting
 * id and uses only the first row. downloadFile reads that file from the cache or downloads it, and
 * initList shows it in a selectable list. On restore, the device log is re-read into the shared
 * Configs.callBeanList, optionally tagged with locations by byTel, and then recovery() writes the
 * non-duplicate selected entries. adapterBeanList and selectNum are shared by the click handler,
 * the adapter callback and recovery().
 */
package com.pro.backups.activity.call;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.adapter.CallRecoveryFromCloudAdapter;
import com.pro.backups.bean.CallBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.TelephoneAddressBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.CallUtils;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opens RecoverySuccessActivity with request code 1000 after a restore, and closes itself when
 * that screen returns result 1000.
 */
public class CallRecoveryFromCloudActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView rv;
    private TextView tv_num;
    private TextView tv_title;
    private ImageView iv_check;
    private ImageView iv_back;
    private Button btn_backup;

    //适配器数据集
    private List<CallBean> adapterBeanList = new ArrayList<>();

    //适配器
    private CallRecoveryFromCloudAdapter adapter;

    //选中数量
    private int selectNum = 0;

    //云端配置id
    private int menuId = 1;

    /**
     * The waiting view shown by getUserFile stays up until initList or an error branch closes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_recovery_from_cloud);
        rv = findViewById(R.id.rv);
        tv_num = findViewById(R.id.tv_num);
        iv_check = findViewById(R.id.iv_check);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        btn_backup = findViewById(R.id.btn_backup);
        iv_check.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_backup.setOnClickListener(this);
        // Must be read before getUserFile, which sends it as settingId; the extra defaults to 1
        // when absent.
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        btn_backup.setText("恢复到本机");
        tv_title.setText("云端通话记录");
        getUserFile();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_backup:
                // selectNum is the only gate here, so it must stay in step with the isSelect flags
                // through the iv_check branch and updateBottomText.
                if (selectNum == 0) {
                    showToast("至少选择一个通话记录");
                } else {
                    WaitingView.getInstance().showWaitingView(this);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The device's current log is read on this worker thread and replaces
                            // Configs.callBeanList, which recovery() both checks for duplicates
                            // and appends to.
                            Configs.alreadyLoadCall = true;
                            Configs.callBeanList = CallUtils.getAllCall(CallRecoveryFromCloudActivity.this);
                            // Only a non-empty device log goes through byTel, whose callbacks call
                            // recovery() whether or not the lookup works; an empty log skips the
                            // network call.
                            if (Configs.callBeanList.size() > 0) {
                                byTel();
                            } else {
                                recovery();
                            }
                        }
                    }).start();

                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_check:
                // The toggle unselects everything only when every entry is selected; an empty list
                // also takes this branch, because size 0 equals selectNum 0.
                if (adapterBeanList.size() == selectNum) {
                    //此时应该是全不选
                    for (int i = 0; i < adapterBeanList.size(); i++) {
                        adapterBeanList.get(i).setSelect(false);
                    }
                    iv_check.setImageResource(R.drawable.icon_uncheck);
                    selectNum = 0;
                } else {
                    //此时应该是全选
                    for (int i = 0; i < adapterBeanList.size(); i++) {
                        adapterBeanList.get(i).setSelect(true);
                    }
                    iv_check.setImageResource(R.drawable.icon_check);
                    selectNum = adapterBeanList.size();
                }
                tv_num.setText("全选（已选" + selectNum + "）");
                // adapter stays null until initList has run, so the toggle can be tapped before
                // any data arrives.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * A selected entry counts as a duplicate only when its date is nonzero and equal, and its
     * number is non-null and equal, to a device entry. An entry with date 0 is always added. Each
     * added entry is also appended to Configs.callBeanList, so two selected entries with number
     * "123" and date 5000 give one addition: the second matches the first one just appended.
     */
    private void recovery() {

        //此时数据在 adapterBeanList ，看看里面重复的话不添加进来
        //只添加 adapterBeanList 里的选中条目
        Log.e("herb", "查找到本地数据条数>" + Configs.callBeanList.size());
        Log.e("herb", "查找到本地文件数据条数>" + adapterBeanList.size());
        List<CallBean> addList = new ArrayList<>();
        for (int i = 0; i < adapterBeanList.size(); i++) {
            if (adapterBeanList.get(i).isSelect()) {
                //如果选中,先去 callBeanList 查找重复，这里查找重复用日期跟电话号码分别比较，都相同才视为重复
                boolean hasSame = false;
                for (int j = 0; j < Configs.callBeanList.size(); j++) {
                    if ((adapterBeanList.get(i).getDate() != 0)
                            && (adapterBeanList.get(i).getDate() == Configs.callBeanList.get(j).getDate())
                            && (adapterBeanList.get(i).getNumber() != null && (adapterBeanList.get(i).getNumber().equals(Configs.callBeanList.get(j).getNumber())))) {
                        hasSame = true;
                        break;
                    }
                }
                if (!hasSame) {
                    //文件条目添加进待添加集合
                    Configs.callBeanList.add(adapterBeanList.get(i));
                    addList.add(adapterBeanList.get(i));
                }
            }
        }

        // When nothing is new, no restore is attempted and the success screen opens with NUM_ADD
        // 0.
        if (addList.size() == 0) {
            Intent intent = new Intent(CallRecoveryFromCloudActivity.this, RecoverySuccessActivity.class);
            intent.putExtra("NUM_ADD", addList.size());
            intent.putExtra("NUM_UPDATE", -1);
            intent.putExtra("NUM_DEL", -1);
            // Request code 1000 is matched in onActivityResult so this screen closes when the
            // success screen returns 1000.
            startActivityForResult(intent, 1000);
        } else {
            // restoreCall runs on its own thread; the failure branch goes through runOnUiThread to
            // close the waiting view and show the toast.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = CallUtils.restoreCall(getApplicationContext(), addList);
                    if (success) {
                        Log.e("herb", "合并后数据条数>" + Configs.callBeanList.size());
                        WaitingView.getInstance().closeWaitingView();
                        Intent intent = new Intent(CallRecoveryFromCloudActivity.this, RecoverySuccessActivity.class);
                        intent.putExtra("NUM_ADD", addList.size());
                        intent.putExtra("NUM_UPDATE", -1);
                        intent.putExtra("NUM_DEL", -1);
                        startActivityForResult(intent, 1000);
                    } else {
                        runOnUiThread(new Runnable() {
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
     * Requests page 1 with page size 10 and uses only the first row. A body without code, a
     * non-200 code (shown with the server msg) or an empty row list each close the waiting view
     * and end here. Only the success path leaves the waiting view open, for initList to close.
     */
    private void getUserFile() {
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", "1");
        map.put("pageSize", "10");
        map.put("settingId", String.valueOf(menuId));
        RetrofitHelper.getInstance().getServer().getUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        GetUserFileBean bean = new Gson().fromJson(response.body(), GetUserFileBean.class);
                        if (bean != null && bean.getData() != null && bean.getData().getRows() != null && bean.getData().getRows().size() > 0) {
                            downloadFile(bean.getData().getRows().get(0));
                        } else {
                            WaitingView.getInstance().closeWaitingView();
                            showToast("暂无备份");
                        }
                    } else {
                        WaitingView.getInstance().closeWaitingView();
                        showToast(response.body().get("msg").getAsString());
                    }
                } else {
                    WaitingView.getInstance().closeWaitingView();
                    showToast("获取文件错误");
                }
            }

            // A transport failure gets the same generic toast as a response without a code.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                showToast("获取文件错误");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }

    /**
     * 下载文件
     */
    private void downloadFile(GetUserFileBean.DataBean.RowsBean bean) {

        // Used only for reading a cached file and for logging; the containment check below uses
        // the File built from parent and child.
        String localPath = FileUtils.getCacheFilePath() + bean.getFileName();
        //先查找本地是否存在缓存文件，存在则直接读取，不存在则去下载
        File file = new File(FileUtils.getCacheFilePath(), bean.getFileName());
        // Rejects a server-supplied file name that resolves outside the cache folder, such as one
        // starting with "../", before any read or download.
        if (!isInsideFolder(new File(FileUtils.getCacheFilePath()), file)) {
            WaitingView.getInstance().closeWaitingView();
            showToast("获取文件错误");
            return;
        }
        // A cached file with the same name is parsed without downloading again, so a changed
        // backup under an unchanged name is not fetched.
        if (file.exists()) {
            //本地有缓存文件，直接读取
            Log.e("herb", "本地已经缓存，路径>" + localPath);
            adapterBeanList = FileUtils.readExcelForCall(localPath);
            initList();
        } else {
            Log.e("herb", "本地没有缓存，去下载文件，路径>" + bean.getFileUrl());
            //本地没有文件，下载后读取，文件以后台返回的文件名命名
            DownloadManager downloadManager = DownloadManager.getInstance();
            // The listener is set on the shared DownloadManager instance before start, so that
            // progressCompleted can parse the downloaded path and build the list.
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                /**
                 * 进度变化
                 */
                @Override
                public void progressChanged(int progress) {
                    Log.e("herb", "progress = " + progress);
                }

                /**
                 * 下载完成
                 */
                @Override
                public void progressCompleted(String path) {
                    Log.e("herb", "下载完成" + path);
                    // adapterBeanList is replaced, not filled, which is why initList builds a new
                    // adapter over the new list.
                    adapterBeanList = FileUtils.readExcelForCall(path);
                    initList();
                }
            });
            downloadManager.start(bean.getFileUrl(), bean.getFileName());
        }
    }

    /**
     * A separator is appended to the base path so that a base "/a/cache" does not accept
     * "/a/cache2/x". Canonical paths resolve ".." segments before the prefix test, and any
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Closes the waiting view opened by getUserFile, and creates a fresh adapter each time because
     * adapterBeanList may now be a different list object.
     */
    private void initList() {
        WaitingView.getInstance().closeWaitingView();
        adapter = new CallRecoveryFromCloudAdapter(this, adapterBeanList);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
    }


    /**
     * adapter回调
     */
    public void updateBottomText() {
        // Recounts from the flags on every call, so a missed update cannot leave selectNum wrong.
        // An empty list shows the checked icon, because 0 equals 0.
        selectNum = 0;
        for (int i = 0; i < adapterBeanList.size(); i++) {
            if (adapterBeanList.get(i).isSelect()) {
                selectNum += 1;
            }
        }
        if (adapterBeanList.size() == selectNum) {
            iv_check.setImageResource(R.drawable.icon_check);
        } else {
            iv_check.setImageResource(R.drawable.icon_uncheck);
        }
        tv_num.setText("全选（已选" + selectNum + "）");
    }


    @Override
    public void finish() {
        for (int i = 0; i < adapterBeanList.size(); i++) {
            adapterBeanList.get(i).setSelect(false);
        }
        selectNum = 0;
        super.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 1000) {
            finish();
        }
    }


    /**
     * 通过电话号码获取归属地
     */
    private void byTel() {
        String phones = "";
        for (int i = 0; i < Configs.callBeanList.size(); i++) {
            if (i == Configs.callBeanList.size() - 1) {
                phones = phones + Configs.callBeanList.get(i).getNumber();
            } else {
                phones = phones + Configs.callBeanList.get(i).getNumber() + ",";
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("tels", phones);
        RetrofitHelper.getInstance().getServer().byTel(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The waiting view closes before recovery(), which then shows a toast or opens the
                // success screen.
                WaitingView.getInstance().closeWaitingView();
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        TelephoneAddressBean bean = new Gson().fromJson(response.body(), TelephoneAddressBean.class);
                        if (bean.getData() != null && bean.getData().size() > 0) {
                            for (int i = 0; i < Configs.callBeanList.size(); i++) {
                                for (int j = 0; j < bean.getData().size(); j++) {
                                    // The first matching phone in the response sets the address,
                                    // and break stops the search. Every 省, 市 and 、 becomes a
                                    // space, so "A省B市" becomes "A B ".
                                    if (Configs.callBeanList.get(i).getNumber().equals(bean.getData().get(j).getPhone())) {
                                        //归属地地址中的 省、市、顿号 替换为空格
                                        Configs.callBeanList.get(i).setAddress(bean.getData().get(j).getAddress().replace("省", " ")
                                                .replace("市", " ")
                                                .replace("、", " "));
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        showToast(response.body().get("msg").getAsString());
                    }
                }
                // Restore continues even when the lookup returns a non-200 code or no data; the
                // entries then simply keep their previous addresses.
                recovery();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                recovery();
            }
        });
    }

}
