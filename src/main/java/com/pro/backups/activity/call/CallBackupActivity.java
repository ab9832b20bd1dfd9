/*
 * Lists the shared call records in Configs.callBeanList, lets the user pick some, and passes the
 * picks on for local export or cloud upload. Selection lives on each CallBean's select flag, so
 * this screen, its adapter and any other reader of that list see the same state; selectNum only
 * mirrors it for the header. Pressing backup copies the flagged records into the static sendList.
 * It then either checks with the server through uploadBefore before opening ExportActivity, or
 * opens BackupCloudActivity. Results from those screens either chain into the export or close this
 * one, and finish clears every flag.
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

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.ExportActivity;
import com.pro.backups.activity.VipCenterActivity;
import com.pro.backups.adapter.CallBackupAdapter;
import com.pro.backups.bean.CallBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.WaitingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 通话记录页面
 */
public class CallBackupActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv;
    /**
     * Public and static, so the records picked on the last backup press stay reachable after this
     * instance is gone; each press clears it and refills it in list order.
     */
    public static List<CallBean> sendList = new ArrayList<>();
    private TextView tv_num, tv_title;
    private ImageView iv_check, iv_back;
    private CallBackupAdapter adapter;
    /**
     * Count shown as 全选（已选n）; the select-all toggle compares it with the list size, so it must
     * match the flags, which updateBottomText recounts.
     */
    private int selectNum = 0;
    private Button btn_backup;
    private int menuId = 1;
    /**
     * Read from the TYPE extra. Any value other than 1 or 2 keeps the button's layout text, and a
     * backup press then only refills sendList.
     */
    private int type = 1;  // 本地备份、上传云端

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_backup);
        rv = (RecyclerView) findViewById(R.id.rv);
        tv_num = (TextView) findViewById(R.id.tv_num);
        iv_check = (ImageView) findViewById(R.id.iv_check);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_backup = (Button) findViewById(R.id.btn_backup);
        iv_check.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_backup.setOnClickListener(this);
        // Defaults to 1 and is passed on as settingId and as the MENU_ID extra of every screen
        // started here.
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        type = getIntent().getIntExtra("TYPE", 1);  // 1 导出到本地，2 上传到云端
        if (type == 1){
            btn_backup.setText("备份到本地");
        }else if (type == 2){
            btn_backup.setText("备份到云端");
        }
        tv_title.setText("本地通话记录");
        // The adapter is built over the shared list itself, whose select flags onClick and finish
        // change in place before it is notified.
        adapter = new CallBackupAdapter(this, Configs.callBeanList);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_backup:
                // 备份按钮
                sendList.clear();
                // What gets sent depends only on the flags, not on selectNum; with nothing
                // flagged, sendList ends up empty and the chosen path still runs.
                for (int i = 0; i < Configs.callBeanList.size(); i++) {
                    if (Configs.callBeanList.get(i).isSelect()) {
                        sendList.add(Configs.callBeanList.get(i));
                    }
                }
                if (type == 1){
                    uploadBefore();
                }else if (type == 2){
                    Intent intent = new Intent(CallBackupActivity.this, BackupCloudActivity.class);
                    intent.putExtra("MENU_ID", menuId);
                    intent.putExtra("BEAN_TYPE", "通话记录");
                    startActivityForResult(intent, 1000);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_check:
                // 全选按钮
                if (Configs.callBeanList.size() == selectNum) {
                    for (int i = 0; i < Configs.callBeanList.size(); i++) {
                        Configs.callBeanList.get(i).setSelect(false);
                    }
                    iv_check.setImageResource(R.drawable.icon_uncheck);
                    selectNum = 0;
                } else {
                    for (int i = 0; i < Configs.callBeanList.size(); i++) {
                        Configs.callBeanList.get(i).setSelect(true);
                    }
                    iv_check.setImageResource(R.drawable.icon_check);
                    selectNum = Configs.callBeanList.size();
                }
                tv_num.setText("全选（已选" + selectNum + "）");
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Recounts the flags from scratch instead of adjusting selectNum, so the count is right
     * whatever changed them. The icon is checked only when every record is flagged, and also for
     * an empty list, since 0 == 0.
     */
    public void updateBottomText(){
        // 更新底部标题文字，里面选项状态是否发生改变的
        selectNum = 0;
        for (int i = 0; i < Configs.callBeanList.size(); i++) {
            if (Configs.callBeanList.get(i).isSelect()) {
                selectNum++;
            }
        }
        if (Configs.callBeanList.size() == selectNum){
            iv_check.setImageResource(R.drawable.icon_check);
        }else {
            iv_check.setImageResource(R.drawable.icon_uncheck);
        }
        tv_num.setText("全选（已选" + selectNum + "）");
    }

    /**
     * Clears every flag on the shared list before closing, so a later visit starts with nothing
     * picked; this also runs when onActivityResult closes the screen.
     */
    @Override
    public void finish() {
        // 都改成不选择
        for (int i = 0; i < Configs.callBeanList.size(); i++) {
            Configs.callBeanList.get(i).setSelect(false);
        }
        selectNum = 0;
        super.finish();
    }

    private List<CallBean> getSelectList(){
        List<CallBean> list = new ArrayList<>();
        for (int i = 0; i < Configs.callBeanList.size(); i++) {
            if (Configs.callBeanList.get(i).isSelect()) {
                list.add(Configs.callBeanList.get(i));
            }
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 1002 is tested before the request code, so it starts the export whichever
        // child returned it; otherwise, coming back from request 1000 or 1001 closes this screen
        // whatever the result code.
        if (resultCode == 1002){
            Intent intent = new Intent(CallBackupActivity.this, ExportActivity.class);
            intent.putExtra("TYPE", 1);
            intent.putExtra("MENU_ID", menuId);
            intent.putExtra("BEAN_TYPE", "通话记录");
            intent.putExtra("NEED_BACKUP", true);
            startActivityForResult(intent, 1001);
        }else if (requestCode == 1000){
            finish();
        }else if (requestCode == 1001){
            finish();
        }
    }


    /**
     * Sends the platform name, menuId as settingId and the fixed values dataNum 1 and size 100.
     * Code 200, a null body, a body without code, and a network failure all open ExportActivity
     * under request 1001. Code 500 shows an error and opens VipCenterActivity under request 1000.
     * Any other code only closes the waiting view.
     */
    private void uploadBefore(){
        WaitingView.getInstance().showWaitingView(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelName", Configs.UPPER_PLATFORM);
        params.put("dataNum", "1");
        params.put("settingId", String.valueOf(menuId));
        params.put("size", String.valueOf(100));
        RetrofitHelper.getInstance().getServer().uploadBefore(JSONUtils.generateRequestBody(params)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                Log.e("herb", "上传oss通知结果 " + response.body() + "");
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        Intent intent = new Intent(CallBackupActivity.this, ExportActivity.class);
                        intent.putExtra("TYPE", 1);
                        intent.putExtra("MENU_ID", menuId);
                        intent.putExtra("BEAN_TYPE", "通话记录");
                        intent.putExtra("NEED_BACKUP", true);
                        startActivityForResult(intent, 1001);
                    }else if (response.body().get("code").getAsInt() == 500){
                        showToast(getResources().getString(R.string.error_msg));
                        Intent intent = new Intent(CallBackupActivity.this, VipCenterActivity.class);
                        intent.putExtra("TYPE", 1);
                        startActivityForResult(intent, 1000);
                    }
                }else {
                    Intent intent = new Intent(CallBackupActivity.this, ExportActivity.class);
                    intent.putExtra("TYPE", 1);
                    intent.putExtra("MENU_ID", menuId);
                    intent.putExtra("BEAN_TYPE", "通话记录");
                    intent.putExtra("NEED_BACKUP", true);
                    startActivityForResult(intent, 1001);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                    Intent intent = new Intent(CallBackupActivity.this, ExportActivity.class);
                    intent.putExtra("TYPE", 1);
                    intent.putExtra("MENU_ID", menuId);
                    intent.putExtra("BEAN_TYPE", "通话记录");
                    intent.putExtra("NEED_BACKUP", true);
                    startActivityForResult(intent, 1001);
            }
        });
    }

}
