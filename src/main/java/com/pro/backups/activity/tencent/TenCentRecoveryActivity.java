/*
 * Shows cloud-stored files handed over by the launching intent, grouped by the date part of their
 * creation time in a four-tab pager, and lets the user select, delete or restore them. onCreate
 * reads TYPE, MENU_ID and CLOUD_LIST, builds the tab indicator, and initData keeps only items
 * whose FileUtils.isWeChatOrQQFile result equals type, groups them into listMap and gives them to
 * a ViewPagerForWqRecoveryAdapter. The adapter's per-tab maps currListMap01..04 and list adapters
 * firstAdapter01..04 are the shared state every action reads, and currTap, set by the page
 * listener, picks which one. Deleting posts the selected ids and prunes that tab on success.
 * Restoring fetches the selected files one by one before opening RecoverySuccessActivity, whose
 * return closes this screen.
 */
package com.pro.backups.activity.tencent;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.adapter.ViewPagerForWqRecoveryAdapter;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.NotRecoveryDialog;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every tab-dependent method repeats the same branch on currTap 0 to 3, so a fifth tab would need
 * a new branch in deleteFile, recovery, selectAll, updateTopText and delUserFile.
 */
public class TenCentRecoveryActivity extends BaseActivity implements View.OnClickListener {
    private ScrollIndicatorView siv;
    private ViewPager vp;
    private IndicatorViewPager ivp;
    private ViewPagerForWqRecoveryAdapter vpAdapter;
    private LinearLayout lin_del,lin_recovery;
    public TextView tv_right;
    /**
     * Date-to-rows groups built by initData; LinkedHashMap keeps the dates in the order they are
     * first met while scanning the cloud list.
     */
    private Map<String, List<GetUserFileBean.DataBean.RowsBean>> listMap = new LinkedHashMap<>();
    /**
     * Forwarded to DownloadManager.addRecovery and to RecoverySuccessActivity; 1 is used when the
     * intent has no MENU_ID.
     */
    private int menuId = 1;
    /**
     * Compared against the value returned by FileUtils.isWeChatOrQQFile, so only 1 or 2 ever put
     * rows into listMap; any other value leaves every tab empty.
     */
    private int type = 1;//1微信 2QQ
    /**
     * Replaced in onCreate by the CLOUD_LIST extra, which can be null when the extra is absent,
     * hence the null checks in onCreate and onClick.
     */
    private List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>();
    /**
     * Working copy of the cloud rows; a successful delete removes the entry whose path matches
     * each deleted row.
     */
    private List<GetUserFileBean.DataBean.RowsBean> currBeanList = new ArrayList<>();
    /**
     * Text size of unselected tabs; the selected tab uses 1.3 times this, 15.6.
     */
    private float unSelectSize = 12;
    /**
     * Index of the shown tab, matching the order of titles in initData (0 photos, 1 videos, 2
     * documents, 3 other); only onPageSelected changes it, so it starts at 0.
     */
    private int currTap = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencent_recovery);
        siv = findViewById(R.id.siv);
        vp = findViewById(R.id.vp);
        tv_right = findViewById(R.id.tv_right);
        lin_del = findViewById(R.id.lin_del);
        lin_recovery = findViewById(R.id.lin_recovery);

        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_right.setText("全选");
        findViewById(R.id.tv_left).setOnClickListener(this);
        tv_right.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_recovery.setOnClickListener(this);

        // Both extras fall back to 1 when missing, so a launch without TYPE behaves as type 1.
        type = getIntent().getIntExtra("TYPE", 1);
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        // Any type other than 1 gets the second title, even though initData groups rows only for 1
        // and 2.
        if(type == 1){
            ((TextView) findViewById(R.id.tv_title)).setText("云端微信");
        }else{
            ((TextView) findViewById(R.id.tv_title)).setText("云端QQ");
        }
        //获取云端的历史记录
        cloudFileList = (List<GetUserFileBean.DataBean.RowsBean>) getIntent().getSerializableExtra("CLOUD_LIST");

        // Must run before initData, because initData calls ivp.setAdapter and ivp is created in
        // initViewPager.
        initViewPager();
        // With a null or empty list no adapter is ever created, which is why onClick checks the
        // list before deleteFile and recovery, and checks vpAdapter before selecting all.
        if (cloudFileList != null && cloudFileList.size() > 0) {
            initData();
        }

    }

    private void initViewPager() {
        // Selected tab text is opaque blue at 15.6, unselected text is gray at 12.
        siv.setOnTransitionListener(new OnTransitionTextListener().setColor(0xFF1577FF, Color.GRAY).setSize(1.3f * unSelectSize, unSelectSize));
        // The underline bar under the selected tab uses the same blue as the selected text.
        ColorBar colorBar = new ColorBar(this, 0xFF1577FF, 4);
        colorBar.setWidth(120);
        siv.setScrollBar(colorBar);

        // Keeps up to two pages on each side of the shown page alive; from tab 0 that covers tabs
        // 1 and 2, while tab 3 may be destroyed and rebuilt.
        vp.setOffscreenPageLimit(2);
        ivp = new IndicatorViewPager(siv, vp);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("herb", "onPageSelected>" + position);
                // currTap must be set before updateTopText, which reads it to decide which tab's
                // selection drives the label.
                currTap = position;
                updateTopText();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.lin_del:
                // This check also guarantees vpAdapter exists, since initData ran whenever the
                // list was non-empty; deleteFile dereferences vpAdapter without its own null
                // check.
                if (cloudFileList != null && cloudFileList.size() > 0) {
                    deleteFile();
                }else{
                    NotRecoveryDialog p = new NotRecoveryDialog(TenCentRecoveryActivity.this, R.style.DialogStyle, "当前没有可删除的数据");
                    p.show();
                }
                break;
            case R.id.lin_recovery:
                // Same guard as delete: recovery reads vpAdapter's maps directly and would need
                // the adapter built by initData.
                if (cloudFileList != null && cloudFileList.size() > 0) {
                    recovery();
                }else{
                    NotRecoveryDialog p = new NotRecoveryDialog(TenCentRecoveryActivity.this, R.style.DialogStyle, "当前没有可恢复的数据");
                    p.show();
                }
                break;
            case R.id.tv_right:
                // The button label itself is the selection state. The strings compared here must
                // match the ones written in initData and updateTopText exactly, or the toggle
                // stops flipping. With no cloud list there is no adapter and nothing to select.
                if (vpAdapter == null) {
                    break;
                }
                if (tv_right.getText().toString().equals("全选")) {
                    tv_right.setText("取消全选");
                    selectAll(true);
                } else {
                    tv_right.setText("全选");
                    selectAll(false);
                }
                break;
        }

    }


    /**
     * Gathers every selected row from the current tab's date groups into one list and hands it to
     * delUserFile; a currTap outside 0 to 3 leaves the list empty.
     */
    private void deleteFile() {
        List<GetUserFileBean.DataBean.RowsBean> selectList = new ArrayList<>();
        if (currTap == 0) {
            // A null or empty map for the tab simply yields no selected rows.
            if (vpAdapter.currListMap01 != null && vpAdapter.currListMap01.size() > 0) {
                Set<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> entries = vpAdapter.currListMap01.entrySet();
                for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : entries) {
                    List<GetUserFileBean.DataBean.RowsBean> value = entry.getValue();
                    for (int i = 0; i < value.size(); i++) {
                        if (value.get(i).isSelect()) {
                            selectList.add(value.get(i));
                        }
                    }
                }
            }
        }else if (currTap == 1) {

            if (vpAdapter.currListMap02 != null && vpAdapter.currListMap02.size() > 0) {
                Set<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> entries = vpAdapter.currListMap02.entrySet();
                for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : entries) {
                    List<GetUserFileBean.DataBean.RowsBean> value = entry.getValue();
                    for (int i = 0; i < value.size(); i++) {
                        if (value.get(i).isSelect()) {
                            selectList.add(value.get(i));
                        }
                    }
                }
            }
        }else if (currTap == 2) {

            if (vpAdapter.currListMap03 != null && vpAdapter.currListMap03.size() > 0) {
                Set<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> entries = vpAdapter.currListMap03.entrySet();
                for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : entries) {
                    List<GetUserFileBean.DataBean.RowsBean> value = entry.getValue();
                    for (int i = 0; i < value.size(); i++) {
                        if (value.get(i).isSelect()) {
                            selectList.add(value.get(i));
                        }
                    }
                }
            }
        }else if (currTap == 3) {

            if (vpAdapter.currListMap04 != null && vpAdapter.currListMap04.size() > 0) {
                Set<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> entries = vpAdapter.currListMap04.entrySet();
                for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : entries) {
                    List<GetUserFileBean.DataBean.RowsBean> value = entry.getValue();
                    for (int i = 0; i < value.size(); i++) {
                        if (value.get(i).isSelect()) {
                            selectList.add(value.get(i));
                        }
                    }
                }
            }
        }
        // currTap is passed by value so the response prunes the tab that was shown at click time,
        // even if the user swipes before the server answers.
        delUserFile(selectList,currTap);
    }

    /**
     * Collects the current tab's selected rows; with none it shows a tab-specific toast and
     * downloads nothing, otherwise it shows the waiting view and starts the chain in downloadFile
     * at index 0.
     */
    private void recovery() {
        List<GetUserFileBean.DataBean.RowsBean> selectList = new ArrayList<>();
        if (currTap == 0) {
            // Unlike deleteFile there is no null or empty check here, so this relies on the
            // adapter providing a map for the tab.
            for (List<GetUserFileBean.DataBean.RowsBean> list2 : vpAdapter.currListMap01.values()) {
                for (int i = 0; i < list2.size(); i++) {
                    if (list2.get(i).isSelect()) {
                        selectList.add(list2.get(i));
                    }
                }
            }
            if(selectList.size() == 0){
                showToast("请至少选择一组照片");
            }else{
                // The waiting view stays up for the whole chain and is closed only when the last
                // item in downloadFile finishes.
                WaitingView.getInstance().showWaitingView(TenCentRecoveryActivity.this);
                downloadFile(selectList,0);
            }
        }else if (currTap == 1) {
            for (List<GetUserFileBean.DataBean.RowsBean> list2 : vpAdapter.currListMap02.values()) {
                for (int i = 0; i < list2.size(); i++) {
                    if (list2.get(i).isSelect()) {
                        selectList.add(list2.get(i));
                    }
                }
            }
            if(selectList.size() == 0){
                showToast("请至少选择一组视频");
            }else{
                WaitingView.getInstance().showWaitingView(TenCentRecoveryActivity.this);
                downloadFile(selectList,0);
            }
        }else if (currTap == 2) {
            for (List<GetUserFileBean.DataBean.RowsBean> list2 : vpAdapter.currListMap03.values()) {
                for (int i = 0; i < list2.size(); i++) {
                    if (list2.get(i).isSelect()) {
                        selectList.add(list2.get(i));
                    }
                }
            }
            if(selectList.size() == 0){
                showToast("请至少选择一组文件");
            }else{
                WaitingView.getInstance().showWaitingView(TenCentRecoveryActivity.this);
                downloadFile(selectList,0);
            }
        }else if (currTap == 3) {
            for (List<GetUserFileBean.DataBean.RowsBean> list2 : vpAdapter.currListMap04.values()) {
                for (int i = 0; i < list2.size(); i++) {
                    if (list2.get(i).isSelect()) {
                        selectList.add(list2.get(i));
                    }
                }
            }
            if(selectList.size() == 0){
                showToast("请至少选择一组其他");
            }else{
                WaitingView.getInstance().showWaitingView(TenCentRecoveryActivity.this);
                downloadFile(selectList,0);

            }
        }


    }

    /**
     * Sets the select flag on every row of every date group in the current tab, then tells that
     * tab's list adapter to redraw; the label is changed by the caller, not here.
     */
    private void selectAll(boolean select) {
        //获取元素 , 使用Map.Entry遍历map , 获取对应的value
        if (currTap == 0) {
            Set<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> entries = vpAdapter.currListMap01.entrySet();
            for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : entries) {
                List<GetUserFileBean.DataBean.RowsBean> value = entry.getValue();
                for (int i = 0; i < value.size(); i++) {
                    value.get(i).setSelect(select);
                }
            }
            vpAdapter.firstAdapter01.notifyDataSetChanged();
        }else if (currTap == 1) {
            Set<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> entries = vpAdapter.currListMap02.entrySet();
            for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : entries) {
                List<GetUserFileBean.DataBean.RowsBean> value = entry.getValue();
                for (int i = 0; i < value.size(); i++) {
                    value.get(i).setSelect(select);
                }
            }
            vpAdapter.firstAdapter02.notifyDataSetChanged();
        }else if (currTap == 2) {
            Set<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> entries = vpAdapter.currListMap03.entrySet();
            for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : entries) {
                List<GetUserFileBean.DataBean.RowsBean> value = entry.getValue();
                for (int i = 0; i < value.size(); i++) {
                    value.get(i).setSelect(select);
                }
            }
            vpAdapter.firstAdapter03.notifyDataSetChanged();
        }else if (currTap == 3) {
            Set<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> entries = vpAdapter.currListMap04.entrySet();
            for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : entries) {
                List<GetUserFileBean.DataBean.RowsBean> value = entry.getValue();
                for (int i = 0; i < value.size(); i++) {
                    value.get(i).setSelect(select);
                }
            }
            vpAdapter.firstAdapter04.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds listMap from cloudFileList: it resets the label, clears old groups, clears every
     * row's select flag and copies the rows into currBeanList, then groups the rows of the
     * matching kind by date.
     */
    private void initData() {
        tv_right.setText("全选");
        listMap.clear();
        currBeanList.clear();
        for (int i = 0; i < cloudFileList.size(); i++) {
            // Rows arrive serialized through the intent and may carry a select flag, so each one
            // starts unselected.
            cloudFileList.get(i).setSelect(false);
            currBeanList.add(cloudFileList.get(i));
            Log.e("herb","获取到的对象 "+cloudFileList.get(i).toString());
        }
        for (int i = 0; i < currBeanList.size(); i++) {
            if(type == 1){//微信
                if (FileUtils.isWeChatOrQQFile(currBeanList.get(i).getPath()) == 1) {
                    // Keeps the text before the first space of createTime, so a value shaped like
                    // "day time" groups under "day"; a value without a space is used whole.
                    String time = currBeanList.get(i).getCreateTime().split(" ")[0];//还是根据日期分组
                    // Get-or-create: a missing date gets a fresh list, and putting an existing key
                    // again does not change its position in the LinkedHashMap.
                    List<GetUserFileBean.DataBean.RowsBean> appList = listMap.get(time);
                    if (appList == null) {
                        appList = new ArrayList<>();
                    }
                    appList.add(currBeanList.get(i));
                    listMap.put(time, appList);
                }
            }else if(type == 2){//QQ
                if (FileUtils.isWeChatOrQQFile(currBeanList.get(i).getPath()) == 2) {
                    String time = currBeanList.get(i).getCreateTime().split(" ")[0];//还是根据日期分组
                    List<GetUserFileBean.DataBean.RowsBean> appList = listMap.get(time);
                    if (appList == null) {
                        appList = new ArrayList<>();
                    }
                    appList.add(currBeanList.get(i));
                    listMap.put(time, appList);
                }
            }

        }
        // The order of these titles fixes the tab indices that currTap and every branch below rely
        // on.
        List<String> titles = new ArrayList<>();
        titles.add("照片");
        titles.add("视频");
        titles.add("文档");
        titles.add("其他");
        // The adapter receives the grouped rows and titles; the per-tab maps and list adapters
        // read by the other methods are reached through it.
        vpAdapter = new ViewPagerForWqRecoveryAdapter(this, titles, listMap);
        Log.e("herb","数据长度 " + listMap.size());
        ivp.setAdapter(vpAdapter);
    }

    /**
     * Sets the label to the deselect text only when the current tab has at least one date group
     * and every row in it is selected; otherwise it shows the select-all text.
     */
    public void updateTopText() {
        int flag = 1;
        Map<String, List<GetUserFileBean.DataBean.RowsBean>> currMap = new LinkedHashMap<>();
        if (currTap == 0) {
            currMap = vpAdapter.currListMap01;
        }else if (currTap == 1) {
            currMap = vpAdapter.currListMap02;
        }else if (currTap == 2) {
            currMap = vpAdapter.currListMap03;
        }else if (currTap == 3) {
            currMap = vpAdapter.currListMap04;
        }
        Set<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> entries = currMap.entrySet();
        // flag drops to 0 at the first unselected row and both loops stop. Example: groups
        // [selected, selected] and [selected, unselected] give flag 0 and the select-all label.
        for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : entries) {
            List<GetUserFileBean.DataBean.RowsBean> value = entry.getValue();
            for (int i = 0; i < value.size(); i++) {
                if (!value.get(i).isSelect()) {
                    flag = 0;
                    break;
                }
            }
            if (flag == 0) {
                break;
            }
        }
        // The size check keeps an empty tab showing the select-all text rather than the deselect
        // text.
        if (flag == 1 && currMap.size() > 0) {
            tv_right.setText("取消全选");
        } else {
            tv_right.setText("全选");
        }
    }


    /**
     * Sends the ids of the given rows as one comma-separated string under the key "ids", and on a
     * 200 code removes those rows from the tab given by position.
     */
    private void delUserFile(List<GetUserFileBean.DataBean.RowsBean> lists, int position) {
        WaitingView.getInstance().showWaitingView(TenCentRecoveryActivity.this);
        String collect = "";
        // Joins ids without a trailing comma: rows with ids 5, 8 and 13 give "5,8,13".
        for (int i = 0; i < lists.size(); i++) {
            if (i == 0) {
                collect = String.valueOf(lists.get(i).getId());
            } else {
                collect = collect + "," + lists.get(i).getId();
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("ids", collect);
        RetrofitHelper.getInstance().getServer().delUserFile(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The waiting view closes on any response, before the body is checked.
                WaitingView.getInstance().closeWaitingView();
                // A null body or one without "code" closes the waiting view and shows nothing
                // else.
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        Log.e("herb", "删除云端文件成功");
                        // Pruning starts here. For each selected row it removes the first
                        // currBeanList entry with the same path, then removes the row from its
                        // group.
                        if (position == 0) {
                            List<String> listRemove = new ArrayList<>();
                            Set<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> entries = vpAdapter.currListMap01.entrySet();
                            for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : entries) {
                                String key = entry.getKey();
                                List<GetUserFileBean.DataBean.RowsBean> value = entry.getValue();
                                for (int i = 0; i < value.size(); i++) {
                                    if (value.get(i).isSelect()) {
                                        for (int i1 = 0; i1 < currBeanList.size(); i1++) {
                                            if (value.get(i).getPath().equals(currBeanList.get(i1).getPath())) {
                                                currBeanList.remove(i1);
                                                break;
                                            }
                                        }
                                        value.remove(i);
                                        // Stepping i back makes the row that shifted into slot i
                                        // get checked too. Example: [A selected, B selected, C]
                                        // removes A, i goes to -1 then 0, and B is checked and
                                        // removed next.
                                        i--;
                                    }
                                }
                                // Emptied dates are only recorded here, because removing a key
                                // from the map while iterating its entrySet with for-each would
                                // throw ConcurrentModificationException.
                                if (value.size() == 0) {
                                    listRemove.add(key);
                                    Log.e("herb", "删除这个日期>" + key);
                                }
                            }
                            // A single iterator walks forward across all the keys in listRemove.
                            // This works because listRemove was filled in the map's own iteration
                            // order, so each key sits after the one removed before it.
                            Set<String> strings = vpAdapter.currListMap01.keySet();
                            Iterator<String> iterator = strings.iterator();
                            for (int i = 0; i < listRemove.size(); i++) {
                                while (iterator.hasNext()) {
                                    String next = iterator.next();
                                    if (next.equals(listRemove.get(i))) {
                                        Log.e("herb", "确认移除>" + next);
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            // The tab's list adapter is handed the pruned map before redrawing so
                            // it shows the removed rows and emptied dates as gone.
                            vpAdapter.firstAdapter01.updateValueList(vpAdapter.currListMap01);
                            vpAdapter.firstAdapter01.notifyDataSetChanged();
                        } else if (position == 1) {
                            List<String> listRemove = new ArrayList<>();
                            Set<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> entries = vpAdapter.currListMap02.entrySet();
                            for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : entries) {
                                String key = entry.getKey();
                                List<GetUserFileBean.DataBean.RowsBean> value = entry.getValue();
                                for (int i = 0; i < value.size(); i++) {
                                    if (value.get(i).isSelect()) {
                                        for (int i1 = 0; i1 < currBeanList.size(); i1++) {
                                            if (value.get(i).getPath().equals(currBeanList.get(i1).getPath())) {
                                                currBeanList.remove(i1);
                                                break;
                                            }
                                        }
                                        value.remove(i);
                                        // Same pruning as tab 0, applied to the video tab's map
                                        // and list adapter.
                                        i--;
                                    }
                                }
                                if (value.size() == 0) {
                                    listRemove.add(key);
                                    Log.e("herb", "删除这个日期>" + key);
                                }
                            }
                            Set<String> strings = vpAdapter.currListMap02.keySet();
                            Iterator<String> iterator = strings.iterator();
                            for (int i = 0; i < listRemove.size(); i++) {
                                while (iterator.hasNext()) {
                                    String next = iterator.next();
                                    if (next.equals(listRemove.get(i))) {
                                        Log.e("herb", "确认移除>" + next);
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            vpAdapter.firstAdapter02.updateValueList(vpAdapter.currListMap02);
                            vpAdapter.firstAdapter02.notifyDataSetChanged();
                        }else if (position == 2) {
                            List<String> listRemove = new ArrayList<>();
                            Set<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> entries = vpAdapter.currListMap03.entrySet();
                            for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : entries) {
                                String key = entry.getKey();
                                List<GetUserFileBean.DataBean.RowsBean> value = entry.getValue();
                                for (int i = 0; i < value.size(); i++) {
                                    if (value.get(i).isSelect()) {
                                        for (int i1 = 0; i1 < currBeanList.size(); i1++) {
                                            if (value.get(i).getPath().equals(currBeanList.get(i1).getPath())) {
                                                currBeanList.remove(i1);
                                                break;
                                            }
                                        }
                                        value.remove(i);
                                        // Same pruning as tab 0, applied to the document tab's map
                                        // and list adapter.
                                        i--;
                                    }
                                }
                                if (value.size() == 0) {
                                    listRemove.add(key);
                                    Log.e("herb", "删除这个日期>" + key);
                                }
                            }
                            Set<String> strings = vpAdapter.currListMap03.keySet();
                            Iterator<String> iterator = strings.iterator();
                            for (int i = 0; i < listRemove.size(); i++) {
                                while (iterator.hasNext()) {
                                    String next = iterator.next();
                                    if (next.equals(listRemove.get(i))) {
                                        Log.e("herb", "确认移除>" + next);
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            vpAdapter.firstAdapter03.updateValueList(vpAdapter.currListMap03);
                            vpAdapter.firstAdapter03.notifyDataSetChanged();
                        }else if (position == 3) {
                            List<String> listRemove = new ArrayList<>();
                            Set<Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>>> entries = vpAdapter.currListMap04.entrySet();
                            for (Map.Entry<String, List<GetUserFileBean.DataBean.RowsBean>> entry : entries) {
                                String key = entry.getKey();
                                List<GetUserFileBean.DataBean.RowsBean> value = entry.getValue();
                                for (int i = 0; i < value.size(); i++) {
                                    if (value.get(i).isSelect()) {
                                        for (int i1 = 0; i1 < currBeanList.size(); i1++) {
                                            if (value.get(i).getPath().equals(currBeanList.get(i1).getPath())) {
                                                currBeanList.remove(i1);
                                                break;
                                            }
                                        }
                                        value.remove(i);
                                        // Same pruning as tab 0, applied to the "other" tab's map
                                        // and list adapter.
                                        i--;
                                    }
                                }
                                if (value.size() == 0) {
                                    listRemove.add(key);
                                    Log.e("herb", "删除这个日期>" + key);
                                }
                            }
                            Set<String> strings = vpAdapter.currListMap04.keySet();
                            Iterator<String> iterator = strings.iterator();
                            for (int i = 0; i < listRemove.size(); i++) {
                                while (iterator.hasNext()) {
                                    String next = iterator.next();
                                    if (next.equals(listRemove.get(i))) {
                                        Log.e("herb", "确认移除>" + next);
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            vpAdapter.firstAdapter04.updateValueList(vpAdapter.currListMap04);
                            vpAdapter.firstAdapter04.notifyDataSetChanged();
                        }


                    } else {
                        // Any code other than 200 shows the server's msg text, and the local lists
                        // are left unchanged.
                        showToast(response.body().get("msg").getAsString());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or parse failure keeps every row in place; only a toast and closing the
                // waiting view happen.
                showToast("删除失败");
                WaitingView.getInstance().closeWaitingView();
            }
        });
    }

    /**
     * Handles the item at currPosition and then moves to the next one. A cached file advances at
     * once; otherwise the next call happens from progressCompleted, so downloads run strictly one
     * after another. The caller must pass a non-empty list, since index 0 is read without a check.
     */
    private void downloadFile(List<GetUserFileBean.DataBean.RowsBean> downBeanList, int currPosition) {
        GetUserFileBean.DataBean.RowsBean downBean = downBeanList.get(currPosition);
        Log.e("herb","文件路径>"+downBean.getPath().substring(downBean.getPath().indexOf("_")+1));
        DownloadManager downloadManager = DownloadManager.getInstance();
        String filePath;
        // Pictures and videos go under FileUtils.getPicFilePath and everything else under the
        // cache path. The existence check below uses the same DownloadManager.getSaveName name, so
        // this choice decides whether a file counts as already present.
        if (FileUtils.getFileTypeForWq(downBean.getFileName()).equals("picture") || FileUtils.getFileTypeForWq(downBean.getFileName()).equals("video")) {
            //下载到图片目录
            filePath = FileUtils.getPicFilePath() + DownloadManager.getSaveName(downBean.getFileName());
        } else {
            //下载到缓存目录
            filePath = FileUtils.getCacheFilePath() + DownloadManager.getSaveName(downBean.getFileName());
        }
        if(!new File(filePath).exists()){
            Log.e("herb","一共 "+downBeanList.size()+" ,当前第 "+currPosition+" 个");
            Log.e("herb","本地没有缓存，去下载文件，路径>"+downBean.getFileUrl());
            // The listener is set again on the shared DownloadManager instance for each item, so
            // only the current item's completion moves the chain on.
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    Log.e("herb", "progress = " + progress);
                }

                @Override
                public void progressCompleted(String filePath) {
                    Log.e("herb", "下载完成" + filePath);
                    // After the last index the waiting view closes and RecoverySuccessActivity
                    // opens with NUM_ADD set to the count and -1 for the other counts. Example:
                    // three items finish at currPosition 2.
                    if(currPosition == downBeanList.size()-1){
                        WaitingView.getInstance().closeWaitingView();
                        Intent intent = new Intent(TenCentRecoveryActivity.this, RecoverySuccessActivity.class);
                        intent.putExtra("MENU_ID", menuId);
                        intent.putExtra("NUM_ADD", downBeanList.size());
                        intent.putExtra("NUM_UPDATE", -1);
                        intent.putExtra("NUM_DEL", -1);
                        startActivityForResult(intent, 1000);
                    }else{
                        downloadFile(downBeanList,currPosition+1);
                    }
                    // This runs after the next download has been started or the success screen
                    // launched, so each item is recorded only after the chain has already moved
                    // on.
                    downloadManager.addRecovery(TenCentRecoveryActivity.this, menuId, downBean.getFileName());
                }
            });
            downloadManager.start(downBean.getFileUrl(), downBean.getFileName());
        }else{
            Log.e("herb","有缓存，路径>"+filePath);
            // A file already present is still recorded as restored and counted in NUM_ADD, but
            // nothing is downloaded.
            downloadManager.addRecovery(TenCentRecoveryActivity.this, menuId, downBean.getFileName());
            if(currPosition == downBeanList.size()-1){
                WaitingView.getInstance().closeWaitingView();
                Intent intent = new Intent(TenCentRecoveryActivity.this, RecoverySuccessActivity.class);
                intent.putExtra("MENU_ID", menuId);
                intent.putExtra("NUM_ADD", downBeanList.size());
                intent.putExtra("NUM_UPDATE", -1);
                intent.putExtra("NUM_DEL", -1);
                startActivityForResult(intent, 1000);
            }else{
                downloadFile(downBeanList,currPosition+1);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the success screen with request code 1000 closes this screen as well,
        // whatever the result code.
        if (requestCode == 1000) {
            finish();
        }
    }

}
