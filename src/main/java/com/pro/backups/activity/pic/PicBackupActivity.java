/*
 * Lists the photos in the shared Configs.picBeanList grouped by day, filtered by backup state, and
 * lets the user select, delete or send them on for backup. showTypePic filters the global list
 * into currPicBeanList and groups that subset by date into listMap, which feeds firstAdapter. The
 * filter buttons, the select-all toggle and the delete action all rebuild or edit listMap and then
 * refresh the adapter. onCreate must call showTypePic with isFirst true before any handler runs,
 * because that call is what creates firstAdapter. The backup action passes the selected photos to
 * PicChooseAlbumActivity and closes this screen when that screen returns.
 */
package com.pro.backups.activity.pic;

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
import com.pro.backups.adapter.PicBackupFirstAdapter;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.PicBean;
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

/**
 * 照片备份
 * */
public class PicBackupActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv;
    private TextView tv_right;
    private Button btn_all;//全部
    private Button btn_backup_no;//未备份
    private Button btn_backup_yes;//已备份
    private LinearLayout lin_del;
    private LinearLayout lin_backup;

    /**
     * Date groups keyed by the day part of each photo's formatted date. LinkedHashMap keeps the
     * groups in the order their first photo appears in currPicBeanList, which is the order of
     * Configs.picBeanList.
     */
    private Map<String, List<PicBean>> listMap = new LinkedHashMap<>();
    /**
     * Stays null until showTypePic runs with isFirst true, and the select-all and delete handlers
     * and updateTopText all call it.
     */
    public PicBackupFirstAdapter firstAdapter;
    private int menuId = 1;
    private List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>();

    /**
     * Holds the same PicBean objects as Configs.picBeanList, so a select flag set through this
     * list is also seen in the global list.
     */
    private List<PicBean> currPicBeanList =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_backup);
        rv = (RecyclerView)findViewById(R.id.rv);
        tv_right = (TextView)findViewById(R.id.tv_right);
        btn_all = (Button)findViewById(R.id.btn_all);
        btn_backup_no = (Button)findViewById(R.id.btn_backup_no);
        btn_backup_yes = (Button)findViewById(R.id.btn_backup_yes);
        lin_del = (LinearLayout)findViewById(R.id.lin_del);
        lin_backup = (LinearLayout)findViewById(R.id.lin_backup);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("本地照片");
        tv_right.setText("全选");
        tv_right.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        btn_backup_no.setOnClickListener(this);
        btn_backup_yes.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_backup.setOnClickListener(this);
        // The menu id and the cloud file list are not used here except to pass them to the album
        // screen; the menu id defaults to 1.
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        cloudFileList = (List<GetUserFileBean.DataBean.RowsBean>)getIntent().getSerializableExtra("CLOUD_LIST");
        showTypePic(1,true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_all:
                // Each filter button highlights itself, resets the other two and reloads with type
                // 1 (all), 2 (not backed up) or 3 (backed up).
                btn_all.setTextColor(getResources().getColor(R.color.white));
                btn_all.setBackgroundResource(R.drawable.pic_bg_blue);
                btn_backup_no.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_white);
                showTypePic(1,false);
                break;
            case R.id.btn_backup_no:
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_no.setTextColor(getResources().getColor(R.color.white));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_blue);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_white);
                showTypePic(2,false);
                break;
            case R.id.btn_backup_yes:
                btn_all.setTextColor(getResources().getColor(R.color.blue));
                btn_all.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_no.setTextColor(getResources().getColor(R.color.blue));
                btn_backup_no.setBackgroundResource(R.drawable.pic_bg_white);
                btn_backup_yes.setTextColor(getResources().getColor(R.color.white));
                btn_backup_yes.setBackgroundResource(R.drawable.pic_bg_blue);
                showTypePic(3,false);
                break;
            case R.id.tv_right:
                // The label text holds the toggle state: "全选" selects every photo in the current
                // filter and "取消全选" clears them. initData then rebuilds listMap with the new
                // flags.
                if (tv_right.getText().toString().equals("全选")) {
                    tv_right.setText("取消全选");
                    initData(true);
                }else {
                    tv_right.setText("全选");
                    initData(false);
                }
                firstAdapter.notifyDataSetChanged();
                break;
            case R.id.lin_del:
                // Deletes each selected file from disk. On success, the photo is removed from the
                // global list (first matching path only), from currPicBeanList and from its date
                // group. A photo whose delete fails stays listed and selected.
                List<String> noNeeds = new ArrayList<>();//无需的日期
                for(Map.Entry<String,List<PicBean>> entry : listMap.entrySet()){
                    String date = entry.getKey();
                    List<PicBean> picBeans = entry.getValue();
                    for (int j = 0; j < picBeans.size(); j++) {
                        if (picBeans.get(j).isSelect()) {
                            File file = new File(picBeans.get(j).getPath());
                            Log.e("herb","文件是否存在>"+file.exists());
                            if (file.exists() && file.delete()) {
                                for (int k = 0; k < Configs.picBeanList.size(); k++) {
                                    if (picBeans.get(j).getPath().equals(Configs.picBeanList.get(k)
                                            .getPath())) {
                                        Configs.picBeanList.remove(k);
                                        break;
                                    }
                                }
                                currPicBeanList.remove(picBeans.get(j));
                                picBeans.remove(j);
                                // Removing at j shifts the next photo down to j, so j steps back
                                // to visit it. For example, if photos 0 and 1 are both selected, 0
                                // is removed, j returns to 0, and the former photo 1 is checked
                                // there.
                                j--;
                            }else {
                                Log.e("herb","删除 "+picBeans.get(j).getPath()+" 失败");
                            }
                        }
                    }
                    // Empty date groups are only recorded here, because removing entries from
                    // listMap while its entrySet is being iterated would throw
                    // ConcurrentModificationException.
                    if (picBeans.size() == 0) {
                        noNeeds.add(date);
                        Log.e("herb","删除这个日期>"+date);
                    }
                }
                // One iterator serves every name in noNeeds. This works because noNeeds was filled
                // in map order, so each search resumes just past the previous match.
                Iterator<String> it = listMap.keySet().iterator();
                for (int i = 0; i < noNeeds.size(); i++) {
                    while (it.hasNext()) {
                        String date = it.next();
                        if (date.equals(noNeeds.get(i))) {
                            Log.e("herb","确认移除>"+date);
                            it.remove();
                            break;
                        }
                    }
                }
                firstAdapter.updateValueList(listMap);
                firstAdapter.notifyDataSetChanged();
                // Runs on every delete tap, even when nothing was selected or deleted.
                RefreshMediaUtils.updateMedia(PicBackupActivity.this);
                break;
            case R.id.lin_backup:
                // Gathers the selected photos across groups in map order; if there are none, a
                // toast is shown and nothing is started.
                List<PicBean> selectList = new ArrayList<>();
                for (List<PicBean> picBeans : listMap.values()) {
                    for (int j = 0; j < picBeans.size(); j++) {
                        if (picBeans.get(j).isSelect()) {
                            selectList.add(picBeans.get(j));
                        }
                    }
                }
                if (selectList.size() == 0) {
                    showToast("请至少选择一张照片");
                    return;
                }
                Intent intent1 = new Intent(this, PicChooseAlbumActivity.class);
                intent1.putExtra("LIST", (Serializable) selectList);
                intent1.putExtra("MENU_ID", menuId);
                intent1.putExtra("CLOUD_LIST", (Serializable)cloudFileList);
                // onActivityResult finishes this screen for request code 1000 whatever result
                // comes back.
                startActivityForResult(intent1, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Regroups currPicBeanList the same way showTypePic does and sets every photo's select flag to
     * isSelect. Photos outside the current filter keep their flags.
     */
    private void initData(boolean isSelect) {
        listMap.clear();
        for (int i = 0; i < currPicBeanList.size(); i++) {
            // Splits the formatted date at spaces and keeps only the first piece, so photos whose
            // text before the first space matches share one group.
            String date = DateUtils.longTransferToString(currPicBeanList.get(i).getDate()).split(" ")[0];
            List<PicBean> list = listMap.get(date);
            if (list == null) {
                list = new ArrayList<>();
            }
            currPicBeanList.get(i).setSelect(isSelect);
            list.add(currPicBeanList.get(i));
            listMap.put(date, list);
        }
    }

    /**
     * 选中或取消选中后更改顶部文字
     * */
    public void updateTopText() {
        // Becomes false as soon as any photo is unselected. The break leaves only the current
        // group's loop, which does not change the result. When there are no photos, the flag stays
        // true and the label reads "取消全选".
        boolean isAllSelect = true;
        for (List<PicBean> picBeans : listMap.values()) {
            for (int j = 0; j < picBeans.size(); j++) {
                if (!picBeans.get(j).isSelect()) {
                    isAllSelect = false;
                    break;
                }
            }
        }
        if (isAllSelect) {
            tv_right.setText("取消全选");
        } else {
            tv_right.setText("全选");
        }
        firstAdapter.notifyDataSetChanged();

    }

    /**
     * 1全部，2未备份，3已备份
     * @param type 请求类型，
     * @param isFirst 是否第一次加载，
     * */
    private void showTypePic(int type,boolean isFirst) {
        // Clears the selection on every global photo, including those the filter then drops, so
        // switching filters always starts with nothing selected.
        tv_right.setText("全选");
        listMap.clear();
        currPicBeanList.clear();
        for (int i = 0; i < Configs.picBeanList.size(); i++) {
            Configs.picBeanList.get(i).setSelect(false);
            if (type == 1) {
                currPicBeanList.add(Configs.picBeanList.get(i));
            } else if (type == 2) {
                if (!Configs.picBeanList.get(i).isBackup()) {
                    currPicBeanList.add(Configs.picBeanList.get(i));
                }
            } else if (type == 3) {
                if (Configs.picBeanList.get(i).isBackup()) {
                    currPicBeanList.add(Configs.picBeanList.get(i));
                }
            }
        }

        for (int i = 0; i < currPicBeanList.size(); i++) {
            String date = DateUtils.longTransferToString(currPicBeanList.get(i).getDate()).split(" ")[0];
            List<PicBean> list = listMap.get(date);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(currPicBeanList.get(i));
            listMap.put(date, list);
        }
        // The first load sets up the layout manager and creates the adapter; later loads hand the
        // rebuilt map to the existing adapter.
        if (isFirst) {
            rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            firstAdapter = new PicBackupFirstAdapter(this, listMap);
            rv.setAdapter(firstAdapter);
        } else {
            firstAdapter.updateValueList(listMap);
            firstAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            finish();
        }
    }
}
