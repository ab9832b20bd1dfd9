/*
 * Shows the WeChat or QQ items from the shared Configs.weChatQQBeanList, grouped by day across
 * four tabs (photos, videos, documents, other), and lets the user select them, delete them locally
 * or back them up. onCreate reads TYPE, MENU_ID and CLOUD_LIST from the intent and builds the
 * indicator pager. initData then groups the items into listMap and hands it to a
 * ViewPagerForWqAdapter. The other methods read and edit that adapter's per-tab maps currListMap01
 * to currListMap04, picked by currTap, which changes with the visible page. A backup runs
 * uploadBefore, then upload chains one request per selected item, then opens BackupCloudActivity.
 */
package com.pro.backups.activity.tencent;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.VipCenterActivity;
import com.pro.backups.adapter.ViewPagerForWqAdapter;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.UploadFileResultBean;
import com.pro.backups.bean.WeChatQQBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.RefreshMediaUtils;
import com.pro.backups.utils.WaitingView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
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
 * Handles clicks for the back icon, the select-all toggle, delete and backup; all four are routed
 * through onClick by view id.
 */
public class TenCentBackupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Binds the ScrollIndicatorView tab strip to the ViewPager; it is created in initViewPager and
     * gets its adapter in initData, so that order must hold.
     */
    private IndicatorViewPager ivp;
    private ScrollIndicatorView siv;
    private ViewPager vp;
    public TextView tv_right;
    /**
     * Set in initData; its currListMap01 to currListMap04 and firstAdapter01 to firstAdapter04 are
     * the per-tab data and list adapters that every action method edits directly.
     */
    private ViewPagerForWqAdapter vpAdapter;
    /**
     * Day key to that day's items for the chosen platform; a LinkedHashMap keeps days in the order
     * they first appear in Configs.weChatQQBeanList.
     */
    private Map<String, List<WeChatQQBean>> listMap = new LinkedHashMap<>();
    /**
     * Setting id from the MENU_ID extra; it is sent as settingId to both uploadBefore and upload,
     * and is passed on to BackupCloudActivity.
     */
    private int menuId = 1;
    /**
     * 1 selects WeChat items (getIsWeChatOrQQ() == 1) and 2 selects QQ items; any other value
     * leaves listMap empty.
     */
    private int type = 1;
    /**
     * Replaced in onCreate by the CLOUD_LIST extra, which may be null if the extra is absent;
     * nothing else in this class reads it.
     */
    private List<GetUserFileBean.DataBean.RowsBean> cloudFileList = new ArrayList<>();
    /**
     * Snapshot of Configs.weChatQQBeanList taken in initData; it holds the same bean objects, so
     * selection flags set here are seen by the shared list.
     */
    private List<WeChatQQBean> currBeanList = new ArrayList<>();

    private LinearLayout lin_del, lin_backup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencent_backup);
        siv = (ScrollIndicatorView) findViewById(R.id.siv);
        vp = (ViewPager) findViewById(R.id.vp);
        tv_right = findViewById(R.id.tv_right);
        lin_del = findViewById(R.id.lin_del);
        lin_backup = findViewById(R.id.lin_backup);

        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_right.setText("全选");
        findViewById(R.id.tv_left).setOnClickListener(this);
        tv_right.setOnClickListener(this);
        lin_del.setOnClickListener(this);
        lin_backup.setOnClickListener(this);

        // Both extras default to 1, so an intent without them opens the WeChat view with setting
        // id 1.
        type = getIntent().getIntExtra("TYPE", 1);
        menuId = getIntent().getIntExtra("MENU_ID", 1);

        if (type == 1) {
            ((TextView) findViewById(R.id.tv_title)).setText("微信备份");
        } else {
            ((TextView) findViewById(R.id.tv_title)).setText("QQ备份");
        }
        // Unchecked cast of a Serializable extra; it yields null when CLOUD_LIST was not put on
        // the intent.
        cloudFileList = (List<GetUserFileBean.DataBean.RowsBean>) getIntent().getSerializableExtra("CLOUD_LIST");
        // initViewPager must run before initData, because initData calls ivp.setAdapter and ivp is
        // only created in initViewPager.
        initViewPager();
        initData();
    }

    private void initViewPager() {
        //顶部滑动栏设置
        siv.setOnTransitionListener(new OnTransitionTextListener().setColor(0xFF1577FF, Color.GRAY).setSize(unSelectSize * 1.3f, unSelectSize));
        ColorBar colorBar = new ColorBar(TenCentBackupActivity.this, 0xFF1577FF, 4);
        colorBar.setWidth(120);
        siv.setScrollBar(colorBar);

        // A limit of 2 lets the two pages on each side stay alive, so from any page of the four at
        // most one page is destroyed.
        vp.setOffscreenPageLimit(2);
        ivp = new IndicatorViewPager(siv, vp);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // currTap drives which tab map every action uses, and updateTopText then syncs the
            // select-all label with the new tab's selection state.
            @Override
            public void onPageSelected(int i) {
                Log.e("herb", "onPageSelected>" + i);
                currTap = i;
                updateTopText();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The toggle decides its action from its current label. updateTopText rewrites that
            // label on page change, so the label always reflects the visible tab.
            case R.id.tv_right:
                if (tv_right.getText().toString().equals("全选")) {
                    tv_right.setText("取消全选");
                    selectAll(true);
                } else {
                    tv_right.setText("全选");
                    selectAll(false);
                }
                break;
            case R.id.lin_del:
                deleteFile();
                break;
            case R.id.lin_backup:
                backUp();
                break;
        }
    }

    /**
     * Static so the label survives this activity instance and can be reused by onActivityResult.
     * backUp sets it per tab before uploading, and it is appended to the WeChat/QQ prefix in
     * BEAN_TYPE.
     */
    private static String fileType = "其他";

    /**
     * 上传前先通知服务端，返回500时跳转会员中心，其余情况执行上传
     *
     * @param size 文件大小
     */
    private void uploadBefore(long size) {
        WaitingView.getInstance().showWaitingView(TenCentBackupActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("channelName", Configs.UPPER_PLATFORM);
        map.put("dataNum", "1");
        map.put("settingId", String.valueOf(menuId));
        map.put("size", String.valueOf(size));
        // Only the first selected item's size is sent as size, and dataNum is fixed at "1",
        // whatever the number of items in selectList.
        RetrofitHelper.getInstance().getServer().uploadBefore(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("herb", "上传oss通知结果 " + response.body());
                // Code 500 is the only response that stops the backup: it closes the waiting view
                // and opens VipCenterActivity with request code 1000. Every other outcome,
                // including a missing body, a missing code or a network failure, goes on to upload
                // from index 0.
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        upload(selectList, 0, fileType);
                    } else if (response.body().get("code").getAsInt() == 500) {
                        WaitingView.getInstance().closeWaitingView();
                        showToast(getResources().getString(R.string.error_msg));
                        // Request code 1000 makes onActivityResult finish this activity when
                        // VipCenterActivity returns.
                        startActivityForResult(new Intent(TenCentBackupActivity.this, VipCenterActivity.class).putExtra("TYPE", 1), 1000);
                    } else {
                        upload(selectList, 0, fileType);
                    }
                } else {
                    upload(selectList, 0, fileType);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                upload(selectList, 0, fileType);
            }
        });
    }

    /**
     * 备份文件
     */
    private void backUp() {
        // selectList is static and reused, so it is cleared first. Otherwise items from an earlier
        // backup would be uploaded again.
        selectList.clear();
        // Each branch gathers the selected beans of one tab in map order, day by day. It also sets
        // the matching fileType label, which is later combined into BEAN_TYPE.
        if (currTap == 0) {
            for (List<WeChatQQBean> list : vpAdapter.currListMap01.values()) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelect()) {
                        selectList.add(list.get(i));
                    }
                }
            }
            // With nothing selected only a toast is shown, and no request is made.
            if (selectList.size() == 0) {
                showToast("请至少选择一组照片");
            } else {
                fileType = "照片";
                uploadBefore(selectList.get(0).getSize());
            }
        } else if (currTap == 1) {
            for (List<WeChatQQBean> list : vpAdapter.currListMap02.values()) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelect()) {
                        selectList.add(list.get(i));
                    }
                }
            }
            if (selectList.size() == 0) {
                showToast("请至少选择一组视频");
            } else {
                fileType = "视频";
                uploadBefore(selectList.get(0).getSize());
            }
        } else if (currTap == 2) {
            for (List<WeChatQQBean> list : vpAdapter.currListMap03.values()) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelect()) {
                        selectList.add(list.get(i));
                    }
                }
            }
            if (selectList.size() == 0) {
                showToast("请至少选择一组文件");
            } else {
                fileType = "文件";
                uploadBefore(selectList.get(0).getSize());
            }
        } else if (currTap == 3) {
            for (List<WeChatQQBean> list : vpAdapter.currListMap04.values()) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelect()) {
                        selectList.add(list.get(i));
                    }
                }
            }
            if (selectList.size() == 0) {
                showToast("请至少选择一组其他");
            } else {
                fileType = "其他";
                uploadBefore(selectList.get(0).getSize());
            }
        }
    }

    /**
     * Static list of the items being uploaded, shared by uploadBefore, upload and
     * onActivityResult, so the chain can restart from index 0 after returning from another screen.
     */
    private static List<WeChatQQBean> selectList = new ArrayList<>();

    /**
     * 删除本地文件
     */
    private void deleteFile() {
        // Collects day keys whose lists become empty after deletion; they are removed from the map
        // after the entry loop, because removing during entrySet iteration would break that
        // iteration.
        List<String> symbolList = new ArrayList<>();//存储空日期
        if (currTap == 0) {
            for (Map.Entry<String, List<WeChatQQBean>> entry : vpAdapter.currListMap01.entrySet()) {
                String symbol = entry.getKey();
                List<WeChatQQBean> list = entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelect()) {
                        File file = new File(list.get(i).getPath());
                        Log.e("herb", "文件是否存在>" + file.exists());
                        // The bean leaves both the shared Configs list and this tab's list only
                        // when the file existed and File.delete returned true. Otherwise it stays,
                        // still selected, and only a log line is written.
                        if (file.exists() && file.delete()) {
                            // Matching is by path and only the first match is removed, so
                            // duplicate entries with the same path would leave the later ones in
                            // Configs.weChatQQBeanList.
                            for (int j = 0; j < Configs.weChatQQBeanList.size(); j++) {
                                if (list.get(i).getPath().equals(Configs.weChatQQBeanList.get(j).getPath())) {
                                    Configs.weChatQQBeanList.remove(j);
                                    break;
                                }
                            }
                            // Post-decrement keeps i on the same index, because the next bean has
                            // shifted into it. For example, deleting index 2 of 5 makes i 1, and
                            // the loop re-checks the new index 2.
                            list.remove(i--);
                        } else {
                            Log.e("herb", "删除 " + list.get(i).getPath() + " 失败");
                        }
                    }
                }
                if (list.size() == 0) {
                    symbolList.add(symbol);
                    Log.e("herb", "删除这个日期>" + symbol);
                }
            }
            // One iterator is shared across all symbols. This works because symbolList was filled
            // while walking the same map, so its keys come in the map's iteration order and each
            // search resumes where the previous one stopped.
            Iterator<String> iterator = vpAdapter.currListMap01.keySet().iterator();
            for (int i = 0; i < symbolList.size(); i++) {
                while (iterator.hasNext()) {
                    String day = iterator.next();
                    if (day.equals(symbolList.get(i))) {
                        Log.e("herb", "确认移除>" + day);
                        iterator.remove();
                        break;
                    }
                }
            }
            // The tab adapter is given the edited map and then told to redraw; both calls are
            // needed for removed days and items to disappear.
            vpAdapter.firstAdapter01.updateValueList(vpAdapter.currListMap01);
            vpAdapter.firstAdapter01.notifyDataSetChanged();
        } else if (currTap == 1) {
            // Same deletion steps as the photo tab, applied to the video tab's map and adapter.
            for (Map.Entry<String, List<WeChatQQBean>> entry : vpAdapter.currListMap02.entrySet()) {
                String symbol = entry.getKey();
                List<WeChatQQBean> list = entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelect()) {
                        File file = new File(list.get(i).getPath());
                        Log.e("herb", "文件是否存在>" + file.exists());
                        if (file.exists() && file.delete()) {
                            for (int j = 0; j < Configs.weChatQQBeanList.size(); j++) {
                                if (list.get(i).getPath().equals(Configs.weChatQQBeanList.get(j).getPath())) {
                                    Configs.weChatQQBeanList.remove(j);
                                    break;
                                }
                            }
                            list.remove(i--);
                        } else {
                            Log.e("herb", "删除 " + list.get(i).getPath() + " 失败");
                        }
                    }
                }
                if (list.size() == 0) {
                    symbolList.add(symbol);
                    Log.e("herb", "删除这个日期>" + symbol);
                }
            }
            Iterator<String> iterator = vpAdapter.currListMap02.keySet().iterator();
            for (int i = 0; i < symbolList.size(); i++) {
                while (iterator.hasNext()) {
                    String day = iterator.next();
                    if (day.equals(symbolList.get(i))) {
                        Log.e("herb", "确认移除>" + day);
                        iterator.remove();
                        break;
                    }
                }
            }
            vpAdapter.firstAdapter02.updateValueList(vpAdapter.currListMap02);
            vpAdapter.firstAdapter02.notifyDataSetChanged();
        } else if (currTap == 2) {
            // Same deletion steps, applied to the document tab's map and adapter.
            for (Map.Entry<String, List<WeChatQQBean>> entry : vpAdapter.currListMap03.entrySet()) {
                String symbol = entry.getKey();
                List<WeChatQQBean> list = entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelect()) {
                        File file = new File(list.get(i).getPath());
                        Log.e("herb", "文件是否存在>" + file.exists());
                        if (file.exists() && file.delete()) {
                            for (int j = 0; j < Configs.weChatQQBeanList.size(); j++) {
                                if (list.get(i).getPath().equals(Configs.weChatQQBeanList.get(j).getPath())) {
                                    Configs.weChatQQBeanList.remove(j);
                                    break;
                                }
                            }
                            list.remove(i--);
                        } else {
                            Log.e("herb", "删除 " + list.get(i).getPath() + " 失败");
                        }
                    }
                }
                if (list.size() == 0) {
                    symbolList.add(symbol);
                    Log.e("herb", "删除这个日期>" + symbol);
                }
            }
            Iterator<String> iterator = vpAdapter.currListMap03.keySet().iterator();
            for (int i = 0; i < symbolList.size(); i++) {
                while (iterator.hasNext()) {
                    String day = iterator.next();
                    if (day.equals(symbolList.get(i))) {
                        Log.e("herb", "确认移除>" + day);
                        iterator.remove();
                        break;
                    }
                }
            }
            vpAdapter.firstAdapter03.updateValueList(vpAdapter.currListMap03);
            vpAdapter.firstAdapter03.notifyDataSetChanged();
        } else if (currTap == 3) {
            // Same deletion steps, applied to the other tab's map and adapter.
            for (Map.Entry<String, List<WeChatQQBean>> entry : vpAdapter.currListMap04.entrySet()) {
                String symbol = entry.getKey();
                List<WeChatQQBean> list = entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelect()) {
                        File file = new File(list.get(i).getPath());
                        Log.e("herb", "文件是否存在>" + file.exists());
                        if (file.exists() && file.delete()) {
                            for (int j = 0; j < Configs.weChatQQBeanList.size(); j++) {
                                if (list.get(i).getPath().equals(Configs.weChatQQBeanList.get(j).getPath())) {
                                    Configs.weChatQQBeanList.remove(j);
                                    break;
                                }
                            }
                            list.remove(i--);
                        } else {
                            Log.e("herb", "删除 " + list.get(i).getPath() + " 失败");
                        }
                    }
                }
                if (list.size() == 0) {
                    symbolList.add(symbol);
                    Log.e("herb", "删除这个日期>" + symbol);
                }
            }
            Iterator<String> iterator = vpAdapter.currListMap04.keySet().iterator();
            for (int i = 0; i < symbolList.size(); i++) {
                while (iterator.hasNext()) {
                    String day = iterator.next();
                    if (day.equals(symbolList.get(i))) {
                        Log.e("herb", "确认移除>" + day);
                        iterator.remove();
                        break;
                    }
                }
            }
            vpAdapter.firstAdapter04.updateValueList(vpAdapter.currListMap04);
            vpAdapter.firstAdapter04.notifyDataSetChanged();
        }
        // Runs after any branch, even when nothing was deleted, so the media scan is requested on
        // every delete click.
        RefreshMediaUtils.updateMedia(TenCentBackupActivity.this);
    }

    /**
     * Sets or clears every item of the current tab only. Beans are shared with
     * Configs.weChatQQBeanList, so the flags change there too, and the other tabs keep their own
     * state.
     */
    private void selectAll(boolean select) {
        /*
        1、修改每天的选中状态
        2、通知更新视图
         */
        if (currTap == 0) {
            for (Map.Entry<String, List<WeChatQQBean>> entry : vpAdapter.currListMap01.entrySet()) {
                List<WeChatQQBean> list = entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(select);
                }
            }
            vpAdapter.firstAdapter01.notifyDataSetChanged();
        } else if (currTap == 1) {
            for (Map.Entry<String, List<WeChatQQBean>> entry : vpAdapter.currListMap02.entrySet()) {
                List<WeChatQQBean> list = entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(select);
                }
            }
            vpAdapter.firstAdapter02.notifyDataSetChanged();
        } else if (currTap == 2) {
            for (Map.Entry<String, List<WeChatQQBean>> entry : vpAdapter.currListMap03.entrySet()) {
                List<WeChatQQBean> list = entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(select);
                }
            }
            vpAdapter.firstAdapter03.notifyDataSetChanged();
        } else if (currTap == 3) {
            for (Map.Entry<String, List<WeChatQQBean>> entry : vpAdapter.currListMap04.entrySet()) {
                List<WeChatQQBean> list = entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(select);
                }
            }
            vpAdapter.firstAdapter04.notifyDataSetChanged();
        }
    }

    /**
     * Text size of unselected tabs; selected tabs use 1.3 times this value.
     */
    private float unSelectSize = 12;
    /**
     * Index of the visible page: 0 photos, 1 videos, 2 documents, 3 other, the order of the titles
     * built in initData.
     */
    private int currTap = 0;

    private void initData() {
        // The label is reset because every bean's selection is cleared just below.
        tv_right.setText("全选");
        listMap.clear();
        currBeanList.clear();
        // Every shared bean is deselected here, including beans of the other platform, so earlier
        // selections are not carried over.
        for (int i = 0; i < Configs.weChatQQBeanList.size(); i++) {
            Configs.weChatQQBeanList.get(i).setSelect(false);
            currBeanList.add(Configs.weChatQQBeanList.get(i));
        }
        for (int i = 0; i < currBeanList.size(); i++) {
            if (type == 1) {//微信
                if (currBeanList.get(i).getIsWeChatOrQQ() == 1) {
                    // The day key is the part of getDate() before the first space, so a value such
                    // as "d1 10:30" is grouped under "d1".
                    String symbol = currBeanList.get(i).getDate().split(" ")[0];
                    // Reads the existing list for the day or starts a new one; put is harmless
                    // when the list already exists, since it replaces the key with the same list.
                    List<WeChatQQBean> list = listMap.get(symbol);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(currBeanList.get(i));
                    listMap.put(symbol, list);
                }
            } else if (type == 2) {//qq
                if (currBeanList.get(i).getIsWeChatOrQQ() == 2) {
                    String symbol = currBeanList.get(i).getDate().split(" ")[0];
                    List<WeChatQQBean> list = listMap.get(symbol);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(currBeanList.get(i));
                    listMap.put(symbol, list);
                }
            }
        }
        // Tab titles, in the order that currTap indexes and that backUp and deleteFile assume.
        List<String> list = new ArrayList<>();
        list.add("照片");
        list.add("视频");
        list.add("文档");
        list.add("其他");
        // The adapter receives the whole grouped map; the per-tab maps read elsewhere come from
        // this adapter.
        vpAdapter = new ViewPagerForWqAdapter(TenCentBackupActivity.this, list, listMap);
        ivp.setAdapter(vpAdapter);
    }

    /**
     * 更新顶部文字
     */
    public void updateTopText() {
        boolean isAllSelect = true;
        // The new map is only a default; if currTap is outside 0 to 3 it stays empty, and the
        // label falls back to "全选".
        Map<String, List<WeChatQQBean>> listMap = new LinkedHashMap<>();
        if (currTap == 0) {
            listMap = vpAdapter.currListMap01;
        } else if (currTap == 1) {
            listMap = vpAdapter.currListMap02;
        } else if (currTap == 2) {
            listMap = vpAdapter.currListMap03;
        } else if (currTap == 3) {
            listMap = vpAdapter.currListMap04;
        }
        // Stops at the first unselected item. The label becomes "取消全选" only when every item is
        // selected and at least one day exists, so an empty tab shows "全选".
        for (Map.Entry<String, List<WeChatQQBean>> entry : listMap.entrySet()) {
            List<WeChatQQBean> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isSelect()) {
                    isAllSelect = false;
                    break;
                }
            }
            if (!isAllSelect) {
                break;
            }
        }
        if (isAllSelect && listMap.size() > 0) {
            tv_right.setText("取消全选");
        } else {
            tv_right.setText("全选");
        }
    }

    /**
     * 上传文件
     *
     * @param currUploadPosition 当前正在上传的文件位置
     */
    private void upload(List<WeChatQQBean> selectList, int currUploadPosition, String fileType) {
        // Uploads the item at currUploadPosition and, on a code-200 reply, calls itself with the
        // next index, so items go up one at a time in selectList order. currUploadPosition must be
        // a valid index of selectList.
        Log.e("herb", "开始上传文件>总共>" + selectList.size() + ",当前>" + currUploadPosition);
        File file = new File(selectList.get(currUploadPosition).getPath());
        Log.e("herb", "上传文件信息 " + selectList.get(currUploadPosition).toString());
        // The whole file is sent as the part body with a generic multipart/form-data type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody requestFile = null;
        try {
            requestFile = new MultipartBody.Builder()
                    .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                    .addFormDataPart("settingId", String.valueOf(menuId))
                    .addFormDataPart("dataNum", "1")
                    .addFormDataPart("file", URLEncoder.encode(selectList.get(currUploadPosition).getName(), "UTF-8"), requestBody)
                    .addFormDataPart("path", selectList.get(currUploadPosition).getPath())
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RetrofitHelper.getInstance().getServer().upload(requestFile).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        // The body is read as text and parsed with Gson; a parse result of null
                        // counts as a failed backup.
                        String result = response.body().string();
                        Gson gson = new Gson();
                        UploadFileResultBean bean = gson.fromJson(result, UploadFileResultBean.class);
                        if (bean != null) {
                            if (bean.getCode() == 200) {
                                // After the last item, the waiting view is closed and
                                // BackupCloudActivity receives the setting id, the uploaded beans
                                // and a BEAN_TYPE such as "微信照片" or "QQ视频".
                                if (currUploadPosition == selectList.size() - 1) {
                                    WaitingView.getInstance().closeWaitingView();
                                    Intent intent = new Intent(TenCentBackupActivity.this, BackupCloudActivity.class);
                                    intent.putExtra("MENU_ID", menuId);
                                    intent.putExtra("LIST", (Serializable) selectList);
                                    if (type == 1) {//微信
                                        intent.putExtra("BEAN_TYPE","微信"+fileType);
                                    } else if (type == 2) {//qq
                                        intent.putExtra("BEAN_TYPE", "QQ"+fileType);
                                    }
                                    // Request code 1000 means this activity finishes when
                                    // BackupCloudActivity returns.
                                    startActivityForResult(intent, 1000);
                                } else {
                                    upload(selectList, currUploadPosition + 1, fileType);
                                }
                                Log.e("herb", "上传文件成功>" + result);
                            } else if (bean.getCode() == 500) {
                                WaitingView.getInstance().closeWaitingView();
                                showToast(getResources().getString(R.string.error_msg));
                                startActivityForResult(new Intent(TenCentBackupActivity.this, VipCenterActivity.class).putExtra("TYPE", 1), 1000);
                            } else {
                                showToast("备份失败");
                                WaitingView.getInstance().closeWaitingView();
                            }
                        } else {
                            showToast("备份失败");
                            WaitingView.getInstance().closeWaitingView();
                        }
                    } catch (IOException e) {
                        // A failure reading the body closes the waiting view and ends the chain
                        // without a toast.
                        WaitingView.getInstance().closeWaitingView();
                        Log.e("herb", "获取文件路径失败>" + e.toString());
                        e.printStackTrace();
                    }
                } else {
                    showToast("备份失败");
                    WaitingView.getInstance().closeWaitingView();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure ends the chain; items after the current one are not uploaded,
                // and no toast is shown.
                WaitingView.getInstance().closeWaitingView();
                Log.e("herb", "上传文件失败>");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both screens this activity starts use request code 1000, so their return always finishes
        // it. The resultCode 1002 branch is reached only for results with other request codes.
        if (requestCode == 1000) {
            finish();
        } else if (resultCode == 1002) {//开始备份
            WaitingView.getInstance().showWaitingView(this);
            // Restarts the chain from the first item, reusing the static selectList and fileType
            // from the last backUp call.
            upload(selectList, 0, fileType);
        }
    }
}
