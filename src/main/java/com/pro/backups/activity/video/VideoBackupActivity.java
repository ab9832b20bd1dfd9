/*
 * Lists the device videos held in the shared Configs.videoBeanList, grouped by day, so the user
 * can filter, select, delete or send them on for backup. showType copies the chosen subset into
 * currBeanList and regroups it into listMap. The adapter is built once from listMap and given the
 * rebuilt map after each change. Selection lives in each VideoBean's select flag, and the adapter
 * shows it. The backup flow passes the selected items to VideoChooseAlbumActivity, and this screen
 * closes when that activity returns.
 */
package com.pro.backups.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.adapter.VideoBackupFirstAdapter;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.VideoBean;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.DateUtils;
import com.pro.backups.utils.RefreshMediaUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoBackupActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView rv;
    public VideoBackupFirstAdapter firstAdapter;
    private TextView tv_right;
    private Button btn_all, btn_backup_no, btn_backup_yes;
    private LinearLayout lin_del, lin_backup;
    /**
     * Insertion order is kept, so day groups appear in the order their first video appears in
     * currBeanList.
     */
    private Map<String, List<VideoBean>> listMap = new LinkedHashMap<>(); //日期：视频数据
    private int menuId = 1;
    private List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>();
    /**
     * Holds the same VideoBean objects as Configs.videoBeanList, so select flags set here are seen
     * through both lists.
     */
    private List<VideoBean> currBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_backup);
        rv = findViewById(R.id.rv);
        tv_right = findViewById(R.id.tv_right);
        btn_all = findViewById(R.id.btn_all);
        btn_backup_no = findViewById(R.id.btn_backup_no);
        btn_backup_yes = findViewById(R.id.btn_backup_yes);
        lin_del = findViewById(R.id.lin_del);
        lin_backup = findViewById(R.id.lin_backup);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("本地视频");
        tv_right.setText("全选");
        tv_right.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        btn_backup_no.setOnClickListener(this);
        btn_backup_yes.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_backup.setOnClickListener(this);
        // Both extras are only forwarded to the album screen; cloudFileList takes whatever the
        // caller stored, including null if the extra is absent.
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        cloudFileList = (List<GetUserFileBean.DataBean.RowsBean>) getIntent().getSerializableExtra("CLOUD_LIST");
        // Must run with true before any click can arrive, because it creates firstAdapter, which
        // every later branch dereferences.
        showType(1, true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: //返回
                finish();
                break;
            case R.id.tv_right: //全选
                // The label text doubles as the toggle state: "全选" means nothing is fully selected
                // yet, so pressing it selects every shown video.
                if (tv_right.getText().toString().equals("全选")) {
                    tv_right.setText("取消全选");
                    initData(true);
                } else {
                    tv_right.setText("全选");
                    initData(false);
                }
                firstAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_all: //所有
                btn_all.setTextColor(getResources().getColor(R.color.white));
                btn_all.setBackgroundResource(R.drawable.pic_bg_blue);
                btn_backup_no.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_white);
                // Each filter button restyles all three buttons so exactly one looks active, then
                // rebuilds the list, which also clears every selection.
                showType(1, false);
                break;
            case R.id.btn_backup_no: //未备份
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_no.setTextColor(getResources().getColor(R.color.white));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_blue);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_white);
                showType(2, false);
                break;
            case R.id.btn_backup_yes: //已备份
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_no.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.white));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_blue);
                showType(3, false);
                break;
            case R.id.lin_backup: //备份
                List<VideoBean> currList = new ArrayList<>();
                // Collects selected videos from every day group in map order, so the list passed
                // on keeps the on-screen order.
                for (List<VideoBean> valus : listMap.values()) {
                    for (int j = 0; j < valus.size(); j++) {
                        if (valus.get(j).isSelect()) {
                            currList.add(valus.get(j));
                        }
                    }
                }
                if(currList.size()==0){
                    showToast("请至少选择一个视频");
                }else{
                    Intent intent = new Intent(this, VideoChooseAlbumActivity.class);
                    intent.putExtra("LIST", (Serializable) currList);
                    intent.putExtra("MENU_ID", menuId);
                    intent.putExtra("CLOUD_LIST", (Serializable) cloudFileList);
                    // Request code 1000 is matched in onActivityResult, which closes this screen
                    // once the album screen returns.
                    startActivityForResult(intent, 1000);
                }
                break;
            case R.id.lin_del: //移除
                List<String> delDateList = new ArrayList<>();
                for (Map.Entry<String, List<VideoBean>> entry : listMap.entrySet()) {
                    String date = entry.getKey();
                    List<VideoBean> beanList = entry.getValue();
                    for (int j = 0; j < beanList.size(); j++) {
                        if (beanList.get(j).isSelect()) {
                            File file = new File(beanList.get(j).getPath());
                            Log.e("VideoBackup", "文件是否存在>" + file.exists());
                            // An item leaves the lists only if its file existed and was actually
                            // deleted; otherwise it stays selected and on screen.
                            if (file.exists() && file.delete()) {
                                // Removes only the first shared entry with the same path, so the
                                // other screens that read Configs.videoBeanList no longer see the
                                // deleted file.
                                for (int k = 0; k < Configs.videoBeanList.size(); k++) {
                                    if (beanList.get(j).getPath().equals(Configs.videoBeanList.get(k).getPath())) {
                                        Configs.videoBeanList.remove(k);
                                        break;
                                    }
                                }
                                // Removed from currBeanList before beanList, because
                                // beanList.get(j) is still needed here to find it.
                                currBeanList.remove(beanList.get(j));
                                beanList.remove(j);
                                // Steps back so the element that moved into slot j after the
                                // removal is not skipped.
                                j--;
                            } else {
                                Log.e("VideoBackup", "删除 " + beanList.get(j).getPath() + " 失败");
                            }
                        }
                    }
                    // Emptied groups are only recorded here, because removing keys from listMap
                    // during the entrySet loop would break that iteration.
                    if (beanList.size() == 0) {
                        delDateList.add(date);
                        Log.e("VideoBackup", "删除这个日期>" + date);
                    }
                }
                // Keys to remove are in map order, so one shared iterator suffices
                Iterator<String> it = listMap.keySet().iterator();
                loop:
                for (int j = 0; j < delDateList.size(); j++) {
                    while (it.hasNext()) {
                        String key = it.next();
                        if (key.equals(delDateList.get(j))) {
                            Log.e("VideoBackup", "确认移除>" + key);
                            it.remove();
                            continue loop;
                        }
                    }
                }
                // The adapter gets the same map object, now without the deleted items and empty
                // days.
                firstAdapter.updateValueList(listMap);
                firstAdapter.notifyDataSetChanged();
                // Asks RefreshMediaUtils to refresh media for this activity after the files are
                // gone.
                RefreshMediaUtils.updateMedia(this);
                break;
        }
    }

    /**
     * Regroups currBeanList by day and sets every item's select flag to isAll, which also changes
     * the shared objects in Configs.videoBeanList.
     */
    private void initData(boolean isAll) {
        listMap.clear();
        for (int j = 0; j < currBeanList.size(); j++) {
            // The group key is the formatted date text before its first space; for "A B" the key
            // is "A", so videos from the same day share a list.
            String date = DateUtils.longTransferToString(currBeanList.get(j).getDate()).split(" ")[0];
            List<VideoBean> beanList = listMap.get(date);
            if (beanList == null) {
                beanList = new ArrayList<>();
            }
            currBeanList.get(j).setSelect(isAll);
            beanList.add(currBeanList.get(j));
            // Putting the list back is needed for a new day's list, and harmless when the list was
            // already in the map.
            listMap.put(date, beanList);
        }
    }

    /**
     * Public so code outside this class can call it after a selection changes; it syncs the toggle
     * label with the current selection.
     */
    public void updateTopText() {
        // Starts true, so an empty listMap also shows "取消全选"; the break exits only the inner loop,
        // and the result cannot change back to true.
        boolean isAll = true;
        for (List<VideoBean> valus : listMap.values()) {
            for (int j = 0; j < valus.size(); j++) {
                if (!valus.get(j).isSelect()) {
                    isAll = false;
                    break;
                }
            }
        }
        if (isAll) {
            tv_right.setText("取消全选");
        } else {
            tv_right.setText("全选");
        }
        firstAdapter.notifyDataSetChanged();
    }

    /**
     * type 1 keeps all videos, 2 only those not backed up, 3 only backed up ones; any other value
     * leaves the list empty.
     */
    private void showType(int type, boolean isFirstShow) {
        // The label is reset because every select flag is cleared in the loop below.
        tv_right.setText("全选");
        listMap.clear();
        currBeanList.clear();
        for (int j = 0; j < Configs.videoBeanList.size(); j++) {
            // Clears the flag on every shared video, including ones the filter leaves out, so no
            // hidden video stays selected.
            Configs.videoBeanList.get(j).setSelect(false);
            if (type == 1) { //all
                currBeanList.add(Configs.videoBeanList.get(j));
            } else if (type == 2) { //未备份的
                if (!Configs.videoBeanList.get(j).isBackup()) {
                    currBeanList.add(Configs.videoBeanList.get(j));
                }
            } else if (type == 3) { //已备份的
                if (Configs.videoBeanList.get(j).isBackup()) {
                    currBeanList.add(Configs.videoBeanList.get(j));
                }
            }
        }

        // Same day grouping as initData, but flags stay cleared.
        for (int j = 0; j < currBeanList.size(); j++) {
            String date = DateUtils.longTransferToString(currBeanList.get(j).getDate()).split(" ")[0];
            List<VideoBean> beanList = listMap.get(date);
            if (beanList == null) {
                beanList = new ArrayList<>();
            }
            beanList.add(currBeanList.get(j));
            listMap.put(date, beanList);
        }
        // Only the first call sets the layout manager and creates the adapter; later calls hand
        // the rebuilt map to the existing adapter.
        if (isFirstShow) {
            rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            firstAdapter = new VideoBackupFirstAdapter(this, listMap);
            rv.setAdapter(firstAdapter);
        } else {
            firstAdapter.updateValueList(listMap);
            firstAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen whenever the album screen returns, whatever its result code, so a
        // cancelled backup also leaves.
        if (requestCode == 1000) {
            finish();
        }
    }
}
