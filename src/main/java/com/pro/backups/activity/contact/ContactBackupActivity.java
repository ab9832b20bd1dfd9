/*
 * Lets the user pick contacts from the shared Configs.contactBeanList and send the chosen ones to
 * either a local export flow or a cloud backup screen. onCreate reads TYPE and MENU_ID, then
 * initList sorts the shared list on a worker thread and, back on the UI thread, wires up the
 * search box, the side letter index and the RecyclerView with its header and divider decorations.
 * Selection lives in each ContactBean's select flag. selectNum mirrors how many are set and is
 * reset in finish. For local backup, uploadBefore asks the server first and usually opens
 * ExportDialog, whose selectTop and selectBottom callbacks start ExportActivity. Child screens
 * report back through onActivityResult, which either reopens the dialog or closes this screen.
 */
package com.pro.backups.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.pro.backups.bean.ComparatorContact;
import com.pro.backups.bean.ContactBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.utils.side.ContactBackupAdapter;
import com.pro.backups.utils.side.DividerItemDecoration;
import com.pro.backups.utils.side.PinyinHelper;
import com.pro.backups.utils.side.SectionItemDecoration;
import com.pro.backups.utils.side.SideIndexLetter;
import com.pro.backups.view.ExportDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactBackupActivity extends BaseActivity implements View.OnClickListener, ExportDialog.ItemSelect {
    private EditText et;
    private RecyclerView rv;
    private SideIndexLetter sil;
    private ContactBackupAdapter adapter;
    private PinyinHelper mPinyinHelper;
    private TextView tv_num, tv_title;
    private ImageView iv_check, iv_back;
    private Button btn_backup;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Filtered subset shown while the search box has text; it is cleared and refilled on every
     * text change, and the side index scrolls within it instead of the full list.
     */
    private List<ContactBean> contactBeanListForSearch = new ArrayList<>();
    /**
     * Number of selected contacts; compared with the list size to decide the check icon and
     * whether the select-all button selects or clears.
     */
    private int selectNum = 0;
    private int type = 1; // 1 - 备份到本地  2 - 备份到云端
    /**
     * Setting id forwarded to child screens and sent to the server as settingId; stays 1 when the
     * intent carries no MENU_ID.
     */
    private int menuId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_backup);
        initView();
        // Read after initView so btn_backup exists when its label is set; a TYPE other than 1 or 2
        // leaves the layout's label and makes the backup button do nothing.
        type = getIntent().getIntExtra("TYPE", 1);
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        if (type == 1)
            btn_backup.setText("备份到本地");
        else if (type == 2)
            btn_backup.setText("备份到云端");
        tv_title.setText("本地通讯录");
        // Must follow initView, because the UI-thread part of initList uses et, sil and rv.
        initList();
    }

    private void initView() {
        et = (EditText) findViewById(R.id.et);
        rv = (RecyclerView) findViewById(R.id.rv);
        sil = (SideIndexLetter) findViewById(R.id.sil);
        tv_num = (TextView) findViewById(R.id.tv_num);
        iv_check = (ImageView) findViewById(R.id.iv_check);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_backup = (Button) findViewById(R.id.btn_backup);
        iv_check.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_backup.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Toggles all flags: if every contact is selected they are all cleared, otherwise all
            // are set. With 5 contacts and 3 selected, one tap selects all 5 (selectNum 5), and
            // the next clears them (selectNum 0). An empty list counts as fully selected, since 0
            // equals 0.
            case R.id.iv_check:
                if (Configs.contactBeanList.size() == selectNum) {
                    for (int i = 0; i < Configs.contactBeanList.size(); i++) {
                        Configs.contactBeanList.get(i).setSelect(false);
                    }
                    iv_check.setImageResource(R.drawable.icon_uncheck);
                    selectNum = 0;
                } else {
                    for (int i = 0; i < Configs.contactBeanList.size(); i++) {
                        Configs.contactBeanList.get(i).setSelect(true);
                    }
                    iv_check.setImageResource(R.drawable.icon_check);
                    selectNum = Configs.contactBeanList.size();
                }
                tv_num.setText("全选（已选"+ selectNum +"）");
                // The flags were changed on the beans directly, so the adapter must redraw to show
                // the new check states.
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_backup:
                if (type == 1)
                    uploadBefore();
                else if (type == 2) {
                    // Cloud path hands the selected beans to BackupCloudActivity under request
                    // code 1000; onActivityResult closes this screen if it answers with result
                    // 1000.
                    Intent intent = new Intent(ContactBackupActivity.this, BackupCloudActivity.class);
                    // The cast holds because getSelectList returns an ArrayList.
                    intent.putExtra("LIST", (Serializable) getSelectList());
                    intent.putExtra("MENU_ID", menuId);
                    intent.putExtra("BEAN_TYPE", "通讯录");
                    startActivityForResult(intent, 1000);
                }
                break;
        }
    }

    /**
     * Sorts the shared contact list in place off the main thread, then builds every list-related
     * view piece on the UI thread. Search and the side index are attached only after sorting, so
     * they never see the unsorted order.
     */
    private void initList() {
        // 获取list
        mPinyinHelper = new PinyinHelper();
        // Shown before the worker starts and closed in the UI runnable once sorting has finished.
        WaitingView.getInstance().showWaitingView(ContactBackupActivity.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread and mutates the shared static list before the
                // comparator sort that follows.
                mPinyinHelper.sortSourceData(Configs.contactBeanList);
                ComparatorContact comparatorContact = new ComparatorContact();
                Collections.sort(Configs.contactBeanList, comparatorContact); //根据拼音，从小到大来进行排序
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // From here on everything runs on the main thread, where view and adapter
                        // changes are allowed.
                        WaitingView.getInstance().closeWaitingView();
                        // 搜索的功能
                        et.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // An empty keyword restores the full list; otherwise a contact
                                // matches if its name contains the keyword or its indexTag equals
                                // the upper-cased keyword. For example, keyword "k" matches any
                                // contact tagged "K", even if "k" is not in the name. The name
                                // test comes first, so a contact is added at most once.
                                String keyword = s.toString();
                                if (TextUtils.isEmpty(keyword)) {
                                    ((SectionItemDecoration) rv.getItemDecorationAt(0)).setData(Configs.contactBeanList);
                                    adapter.updateData(Configs.contactBeanList);
                                } else {
                                    contactBeanListForSearch.clear();
                                    Log.i("backup_log", "afterTextChanged()--keyword==" + keyword);
                                    for (int i = 0; i < Configs.contactBeanList.size(); i++) {
                                        if (Configs.contactBeanList.get(i).getName().contains(keyword)) {
                                            contactBeanListForSearch.add(Configs.contactBeanList.get(i));
                                            Log.i("backup_log", "result1==" + Configs.contactBeanList.get(i));
                                        } else if(Configs.contactBeanList.get(i).getIndexTag().equals(keyword.toUpperCase())) {
                                            contactBeanListForSearch.add(Configs.contactBeanList.get(i));
                                            Log.i("backup_log", "result2==" + Configs.contactBeanList.get(i));
                                        }
                                    }
                                    // The filtered list gets the same sortSourceData pass before
                                    // the header decoration and adapter receive it.
                                    mPinyinHelper.sortSourceData(contactBeanListForSearch);
                                    ((SectionItemDecoration) rv.getItemDecorationAt(0)).setData(contactBeanListForSearch);
                                    adapter.updateData(contactBeanListForSearch);
                                }
                            }
                        });
                        sil.setListener(new SideIndexLetter.ISideIndexLetterTouchListener() {
                            @Override
                            public void onTouchAction(String letter, int position) {
                                // Picks whichever list is on screen, so letter positions match the
                                // adapter's rows.
                                List<ContactBean> shownList = TextUtils.isEmpty(et.getText()) ? Configs.contactBeanList : contactBeanListForSearch;
                                if (shownList != null && shownList.size() > 0) {
                                    final int size = shownList.size();
                                    for (int x = 0; x < size; x++) {
                                        // Compares only first characters and scrolls to the first
                                        // match, e.g. touching "M" jumps to the first row whose
                                        // indexTag starts with "M". If no row matches, nothing
                                        // scrolls.
                                        if (TextUtils.equals(letter.substring(0, 1), shownList.get(x).getIndexTag().substring(0, 1))) {
                                            // The layout manager is assigned a few lines below in
                                            // the same UI runnable, so it is normally set by the
                                            // time a touch arrives.
                                            if (linearLayoutManager != null) {
                                                linearLayoutManager.scrollToPositionWithOffset(x, 0);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        // Adapter starts on the full sorted list; searching later swaps its data
                        // through updateData.
                        adapter = new ContactBackupAdapter(ContactBackupActivity.this, Configs.contactBeanList);
                        linearLayoutManager = new LinearLayoutManager(ContactBackupActivity.this, LinearLayoutManager.VERTICAL, false);
                        rv.setLayoutManager(linearLayoutManager);
                        Log.e("backup_log", "联系人个数 " + Configs.contactBeanList.size());
                        // Fixed positions 0 and 1 matter: the search handler fetches the header
                        // decoration by index 0.
                        rv.addItemDecoration(new SectionItemDecoration(ContactBackupActivity.this, Configs.contactBeanList), 0); // 头部
                        rv.addItemDecoration(new DividerItemDecoration(ContactBackupActivity.this, Configs.contactBeanList), 1); // 间隔线
                        rv.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }

    /**
     * Recounts selected flags from scratch instead of adjusting selectNum, so the count and icon
     * match the beans whatever changed them.
     */
    public void updateBottomText() {
        selectNum = 0;
        for (int i = 0; i < Configs.contactBeanList.size(); i++) {
            if (Configs.contactBeanList.get(i).isSelect)
                selectNum++;
        }
        if (Configs.contactBeanList.size() == selectNum)
            iv_check.setImageResource(R.drawable.icon_check);
        else
            iv_check.setImageResource(R.drawable.icon_uncheck);
        tv_num.setText("全选（已选"+ selectNum +"）");
    }

    /**
     * Clears every select flag on the shared static list so the next screen using it starts
     * unselected. This runs on every exit path, including back and the finish calls in
     * onActivityResult.
     */
    @Override
    public void finish() {
        for (int i = 0; i < Configs.contactBeanList.size(); i++) {
            Configs.contactBeanList.get(i).setSelect(false);
        }
        selectNum = 0;
        super.finish();
    }

    /**
     * ExportDialog callback for export TYPE 1. It shares request code 1001 with selectBottom, so
     * any return closes this screen unless the result is 1002.
     */
    @Override
    public void selectTop() {
        Intent intent2 = new Intent(ContactBackupActivity.this, ExportActivity.class);
        intent2.putExtra("TYPE", 1);
        intent2.putExtra("LIST", (Serializable) getSelectList());
        intent2.putExtra("MENU_ID", menuId);
        intent2.putExtra("BEAN_TYPE", "通讯录");
        intent2.putExtra("NEED_BACKUP", true);
        startActivityForResult(intent2, 1001);
    }

    /**
     * Same as selectTop but with export TYPE 2.
     */
    @Override
    public void selectBottom() {
        Intent intent = new Intent(ContactBackupActivity.this, ExportActivity.class);
        intent.putExtra("TYPE", 2);
        intent.putExtra("LIST", (Serializable) getSelectList());
        intent.putExtra("BEAN_TYPE", "通讯录");
        intent.putExtra("MENU_ID", menuId);
        intent.putExtra("NEED_BACKUP", true);
        startActivityForResult(intent, 1001);
    }

    /**
     * A result of 1002 from any child reopens ExportDialog. Otherwise, request 1000 (cloud backup
     * or VIP centre) finishes this screen only on result 1000, while request 1001 (export) always
     * finishes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1002) {
            new ExportDialog(ContactBackupActivity.this, ContactBackupActivity.this, R.style.DialogStyle).show();
        } else {
            if (requestCode == 1000) {
                if (resultCode == 1000)
                    finish();
            } else if (requestCode == 1001) {
                finish();
            }
        }
    }

    /**
     * Builds a new list in the current sorted order of the shared list; it is empty when nothing
     * is selected.
     */
    private List<ContactBean> getSelectList() {
        List<ContactBean> selectList = new ArrayList<>();
        for (int i = 0; i < Configs.contactBeanList.size(); i++) {
            if (Configs.contactBeanList.get(i).isSelect)
                selectList.add(Configs.contactBeanList.get(i));
        }
        return selectList;
    }

    /**
     * Asks the server before a local backup. Code 200, a missing body or a body without "code"
     * opens ExportDialog. Code 500 shows an error and opens VipCenterActivity. Any other code only
     * closes the waiting view.
     */
    private void uploadBefore() {
        WaitingView.getInstance().showWaitingView(ContactBackupActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("channelName", Configs.UPPER_PLATFORM);
        map.put("dataNum", "1");
        map.put("settingId", String.valueOf(menuId));
        map.put("size", String.valueOf(100));
        // The map is turned into a JSON request body, and enqueue delivers both callbacks on
        // Android's main thread, so dialogs and toasts can be shown directly.
        RetrofitHelper.getInstance().getServer().uploadBefore(JSONUtils.generateRequestBody(map)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                WaitingView.getInstance().closeWaitingView();
                Log.e("backup_log", "上传oss通知结果 " + response.body()); // code 200正确
                if (response.body() != null && response.body().has("code")) {
                    if (response.body().get("code").getAsInt() == 200) {
                        new ExportDialog(ContactBackupActivity.this, ContactBackupActivity.this, R.style.DialogStyle).show();
                    } else if (response.body().get("code").getAsInt() == 500) {
                        showToast(getResources().getString(R.string.error_msg));
                        Intent intent2 = new Intent(ContactBackupActivity.this, VipCenterActivity.class);
                        intent2.putExtra("TYPE", 1);
                        // Uses request code 1000, so a result of 1000 from the VIP centre closes
                        // this screen, and 1002 reopens the export dialog.
                        startActivityForResult(intent2, 1000);
                    }
                } else {
                    new ExportDialog(ContactBackupActivity.this, ContactBackupActivity.this, R.style.DialogStyle).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                WaitingView.getInstance().closeWaitingView();
                // A network failure still lets the user continue to the export choices.
                new ExportDialog(ContactBackupActivity.this, ContactBackupActivity.this, R.style.DialogStyle).show();
            }
        });
    }
}
