/*
 * Builds a screen for choosing which of the messages in Configs.smsBeanList to back up, grouped
 * either by contact name or by time range. initSmsList splits that shared list into the two
 * grouped maps and their display rows, and the tab handlers switch which RecyclerView and
 * selection counter are live. On backup, the selected groups' messages are gathered into the
 * static sendList and either ExportActivity (local) or BackupCloudActivity (cloud) is started for
 * a result. Local backup first notifies the server through uploadBefore, which may divert to
 * VipCenterActivity. onActivityResult then resumes the export or finishes this screen.
 */
package com.pro.backups.activity.sms;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.ExportActivity;
import com.pro.backups.activity.VipCenterActivity;
import com.pro.backups.adapter.SmsPersonAdapter;
import com.pro.backups.adapter.SmsTimeAdapter;
import com.pro.backups.bean.SmsBean;
import com.pro.backups.bean.SmsTimeBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.DateUtils;
import com.pro.backups.utils.WaitingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsBackupActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_check, iv_back;
    private TextView tv_num, tv_title, lin_person_tv, lin_time_tv;
    private View lin_person_view, lin_time_view;
    private Button btn_backup, btn_time;
    private LinearLayout lin_person, lin_time;
    private RecyclerView rv_person, rv_time;
    private RelativeLayout rel_person;
    private EditText et;
    private SmsPersonAdapter smsPersonAdapter;
    private SmsTimeAdapter smsTimeAdapter;
    /**
     * Public and static, so it outlives this activity; every backup click clears it and then fills
     * it with the chosen messages before the next activity is started.
     */
    public static List<SmsBean> sendList = new ArrayList<>();

    /**
     * Cached counts of selected rows per tab; the select-all toggle compares them with the list
     * sizes, so they are only accurate after updateBottomText or the toggle itself has run.
     */
    private int selectNumPerson = 0;
    private int selectNumTime = 0;

    /**
     * type 1 means local backup and type 2 means cloud backup, as the button labels set in
     * onCreate show; menuId is only passed on to the server and to the next activities.
     */
    private int type = 1;
    private int menuId = 1;

    /**
     * Both maps are LinkedHashMaps so that the rows built from them keep insertion order; in
     * particular the all-time bucket stays first in listMapTime.
     */
    private Map<String, List<SmsBean>> listMapPerson = new LinkedHashMap<>();
    private Map<String, List<SmsBean>> listMapTime = new LinkedHashMap<>();
    /**
     * Display rows: listPerson holds one row per contact key of listMapPerson, and listTime holds
     * one row per key of listMapTime, whose getContent() is that key.
     */
    private List<SmsBean> listPerson = new ArrayList<>();
    private List<SmsTimeBean> listTime = new ArrayList<>();

    private int currTab = 1; //当前选中的tab

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_backup);

        btn_time = findViewById(R.id.btn_time);
        rel_person = findViewById(R.id.rel_person);
        et = findViewById(R.id.et);
        rv_person = findViewById(R.id.rv_person);
        rv_time = findViewById(R.id.rv_time);
        tv_num = findViewById(R.id.tv_num);
        iv_check = findViewById(R.id.iv_check);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        btn_backup = findViewById(R.id.btn_backup);
        lin_person = findViewById(R.id.lin_person);
        lin_time = findViewById(R.id.lin_time);
        lin_person_tv = findViewById(R.id.lin_person_tv);
        lin_time_tv = findViewById(R.id.lin_time_tv);
        lin_person_view = findViewById(R.id.lin_person_view);
        lin_time_view = findViewById(R.id.lin_time_view);

        iv_check.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_backup.setOnClickListener(this);
        lin_person.setOnClickListener(this);
        lin_time.setOnClickListener(this);
        btn_time.setOnClickListener(this);

        // Both extras default to 1, so an intent without them opens in local-backup mode.
        type = getIntent().getIntExtra("TYPE", 1);
        menuId = getIntent().getIntExtra("MENU_ID", 1);

        if (type == 1) {
            btn_backup.setText("备份到本地");
        } else if (type == 2) {
            btn_backup.setText("备份到云端");
        }

        tv_title.setText("本地短信");

        initSmsList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_time is only visible on the time tab and btn_backup's row only on the person
            // tab, so both start the same backup flow.
            case R.id.btn_backup:
            case R.id.btn_time:
                // Cleared before either path fills it, so repeated clicks don't pile up messages
                // from earlier attempts.
                sendList.clear();

                if (type == 1) {
                    uploadBefore();
                } else if (type == 2) {
                    // Person tab: every selected contact adds its whole message group, e.g.
                    // contacts A (2 messages) and B (1 message) both selected gives 3 messages.
                    if (currTab == 1) {
                        for (int i = 0; i < listPerson.size(); i++) {
                            if (listPerson.get(i).isSelect()) {
                                List<SmsBean> list = listMapPerson.get(listPerson.get(i).getName());
                                sendList.addAll(list);
                            }
                        }
                    } else if (currTab == 2) {
                        // Time tab: only the first selected bucket is used because of the break;
                        // with select-all on, that is the all-time bucket at index 0, which
                        // already holds every message.
                        for (int i = 0; i < listTime.size(); i++) {
                            if (listTime.get(i).isSelect()) {
                                List<SmsBean> list = listMapTime.get(listTime.get(i).getContent());
                                sendList.addAll(list);
                                break;
                            }
                        }
                    }

                    Intent intent = new Intent(this, BackupCloudActivity.class);
                    intent.putExtra("MENU_ID", menuId);
                    intent.putExtra("BEAN_TYPE", "短信");
                    // Request code 1000 is shared with the VIP center; onActivityResult finishes
                    // this screen only when that request returns result code 1000.
                    startActivityForResult(intent, 1000);
                }
                break;

            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_check:
                if (currTab == 1) {
                    // If every row is already selected, all are cleared; otherwise all are
                    // selected. With an empty list, 0 equals 0, so the clear branch runs and the
                    // count stays 0.
                    if (listPerson.size() == selectNumPerson) {
                        for (int i = 0; i < listPerson.size(); i++) {
                            listPerson.get(i).setSelect(false);
                        }

                        iv_check.setImageResource(R.drawable.icon_uncheck);
                        selectNumPerson = 0;

                    } else {
                        for (int i = 0; i < listPerson.size(); i++) {
                            listPerson.get(i).setSelect(true);
                        }

                        iv_check.setImageResource(R.drawable.icon_check);
                        selectNumPerson = listPerson.size();
                    }

                    tv_num.setText("全选（已选" + selectNumPerson + "）");
                    smsPersonAdapter.notifyDataSetChanged();

                } else if (currTab == 2) {
                    if (listTime.size() == selectNumTime) {
                        for (int i = 0; i < listTime.size(); i++) {
                            listTime.get(i).setSelect(false);
                        }

                        iv_check.setImageResource(R.drawable.icon_uncheck);
                        selectNumTime = 0;

                    } else {
                        for (int i = 0; i < listTime.size(); i++) {
                            listTime.get(i).setSelect(true);
                        }

                        iv_check.setImageResource(R.drawable.icon_check);
                        selectNumTime = listTime.size();
                    }

                    tv_num.setText("全选（已选" + selectNumTime + "）");
                    // 没有短信时不会创建时间列表的adapter
                    if (smsTimeAdapter != null) {
                        smsTimeAdapter.notifyDataSetChanged();
                    }
                }
                break;

            // Switching tabs changes only which list, header and bottom controls are visible;
            // selections on each tab are kept and the bottom text is recounted for the new tab.
            case R.id.lin_person:
                currTab = 1;

                lin_person_tv.setTextColor(getResources().getColor(R.color.blue));
                lin_person_view.setVisibility(View.VISIBLE);
                lin_time_tv.setTextColor(getResources().getColor(R.color.side_tab_color));
                lin_time_view.setVisibility(View.INVISIBLE);

                rv_person.setVisibility(View.VISIBLE);
                rv_time.setVisibility(View.GONE);

                rel_person.setVisibility(View.VISIBLE);
                btn_time.setVisibility(View.GONE);

                updateBottomText();
                break;

            case R.id.lin_time:
                currTab = 2;

                lin_person_tv.setTextColor(getResources().getColor(R.color.side_tab_color));
                lin_person_view.setVisibility(View.INVISIBLE);
                lin_time_tv.setTextColor(getResources().getColor(R.color.blue));
                lin_time_view.setVisibility(View.VISIBLE);

                rv_person.setVisibility(View.GONE);
                rv_time.setVisibility(View.VISIBLE);

                rel_person.setVisibility(View.GONE);
                btn_time.setVisibility(View.VISIBLE);

                updateBottomText();
                break;
        }
    }

    /**
     * Rebuilds both groupings from Configs.smsBeanList on each call, so the four collections are
     * cleared first to avoid duplicate rows.
     */
    private void initSmsList() {
        listMapPerson.clear();
        listMapTime.clear();
        listPerson.clear();
        listTime.clear();

        for (int i = 0; i < Configs.smsBeanList.size(); i++) {
            // Messages with equal getName() values share one group; the map key, not the phone
            // number, ties a person row back to its messages.
            List<SmsBean> list = listMapPerson.get(Configs.smsBeanList.get(i).getName());
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(Configs.smsBeanList.get(i));
            listMapPerson.put(Configs.smsBeanList.get(i).getName(), list);

            // Put on every iteration, but since a LinkedHashMap keeps a key's first insertion
            // position, this key always comes first; its value is the shared source list itself,
            // not a copy.
            listMapTime.put("全部时间", Configs.smsBeanList);

            String time = DateUtils.longTransferToString(Configs.smsBeanList.get(i).getDate());
            // An empty result puts the message in no time bucket, so it is reachable on the time
            // tab only through the all-time row.
            time = DateUtils.getTimeType(time);

            if (!time.equals("")) {
                List<SmsBean> listTime = listMapTime.get(time);
                if (listTime == null) {
                    listTime = new ArrayList<>();
                }
                listTime.add(Configs.smsBeanList.get(i));
                listMapTime.put(time, listTime);
            }
        }

        // Each contact row is a new SmsBean copied from the first message of its group, starting
        // unselected; a group is never empty because it is only created when a message is added.
        for (Map.Entry<String, List<SmsBean>> entry : listMapPerson.entrySet()) {
            String name = entry.getKey();
            List<SmsBean> list = entry.getValue();
            SmsBean smsBean = new SmsBean(list.get(0).getName(), list.get(0).getPhoneNumber(), list.get(0).getSmsBody(), list.get(0).getDate(), list.get(0).getType());
            smsBean.setSelect(false);
            listPerson.add(smsBean);
        }

        for (Map.Entry<String, List<SmsBean>> entry : listMapTime.entrySet()) {
            String time = entry.getKey();
            List<SmsBean> list = entry.getValue();
            listTime.add(new SmsTimeBean(time, list.size(), false));
        }

        smsPersonAdapter = new SmsPersonAdapter(this, listPerson);
        rv_person.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_person.setAdapter(smsPersonAdapter);

        // When there are no messages listTime is empty, so the time adapter is never created;
        // otherwise the all-time row starts selected.
        if (listTime.size() > 0) {
            listTime.get(0).setSelect(true);

            smsTimeAdapter = new SmsTimeAdapter(this, listTime);
            rv_time.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            rv_time.setAdapter(smsTimeAdapter);
        }
    }

    /**
     * Recounts selections from the rows' own select flags instead of trusting the cached counters,
     * then sets the select-all icon and the count label for the current tab.
     */
    public void updateBottomText() {
        if (currTab == 1) {
            selectNumPerson = 0;
            for (int i = 0; i < listPerson.size(); i++) {
                if (listPerson.get(i).isSelect()) {
                    selectNumPerson++;
                }
            }

            if (listPerson.size() == selectNumPerson) {
                iv_check.setImageResource(R.drawable.icon_check);
            } else {
                iv_check.setImageResource(R.drawable.icon_uncheck);
            }

            tv_num.setText("全选（已选" + selectNumPerson + "）");

        } else if (currTab == 2) {
            selectNumTime = 0;
            for (int i = 0; i < listTime.size(); i++) {
                if (listTime.get(i).isSelect()) {
                    selectNumTime++;
                }
            }

            if (listTime.size() == selectNumTime) {
                iv_check.setImageResource(R.drawable.icon_check);
            } else {
                iv_check.setImageResource(R.drawable.icon_uncheck);
            }

            tv_num.setText("全选（已选" + selectNumTime + "）");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked before the request code, so a 1002 result from any started activity continues
        // straight to the export step.
        if (resultCode == 1002) {
            uploadForVip();

        } else if (requestCode == 1000) {
            if (resultCode == 1000) {
                finish();
            }

        } else if (requestCode == 1001) {
            finish();
        }
    }

    //上传前先通知服务器，返回500时跳转会员中心
    private void uploadBefore() {
        // The waiting view is closed in both callbacks, so it is dismissed whether or not the
        // request succeeds.
        WaitingView.getInstance().showWaitingView(this);

        Map<String, String> map = new HashMap<>();
        map.put("channelName", Configs.UPPER_PLATFORM);
        // dataNum is always 1 and size always 100, whatever is selected.
        map.put("dataNum", "1");
        map.put("settingId", String.valueOf(menuId));
        map.put("size", String.valueOf(100));

        RetrofitHelper.getInstance().getServer().uploadBefore(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();

                Log.e("herb", "上传oss通知结果 " + response.body());
                // A body without a code field, like a network failure below, does not block the
                // backup and goes straight to the export step.
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        uploadForVip();

                    } else if (response.body().get("code").getAsInt() == 500) {
                        showToast(getResources().getString(R.string.error_msg));

                        Intent intent = new Intent(SmsBackupActivity.this, VipCenterActivity.class);
                        intent.putExtra("TYPE", 1);
                        startActivityForResult(intent, 1000);
                    }

                } else {
                    uploadForVip();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();

                uploadForVip();
            }
        });
    }

    private void uploadForVip() {
        // Uses the same gathering rules as the cloud path in onClick: all selected contacts, or
        // only the first selected time bucket.
        if (currTab == 1) {
            for (int i = 0; i < listPerson.size(); i++) {
                if (listPerson.get(i).isSelect()) {
                    List<SmsBean> list = listMapPerson.get(listPerson.get(i).getName());
                    sendList.addAll(list);
                }
            }

        } else if (currTab == 2) {
            for (int i = 0; i < listTime.size(); i++) {
                if (listTime.get(i).isSelect()) {
                    List<SmsBean> list = listMapTime.get(listTime.get(i).getContent());
                    sendList.addAll(list);
                    break;
                }
            }
        }

        // NEED_BACKUP and the 1001 request code send the gathered sendList into the export flow;
        // when it returns, onActivityResult finishes this screen.
        Intent intent = new Intent(this, ExportActivity.class);
        intent.putExtra("TYPE", 1);
        intent.putExtra("MENU_ID", menuId);
        intent.putExtra("BEAN_TYPE", "短信");
        intent.putExtra("NEED_BACKUP", true);
        startActivityForResult(intent, 1001);
    }

}
