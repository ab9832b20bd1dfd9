/*
 * Shows contacts from the user's cloud contact backup and lets the user restore the selected ones
 * to the device, or merge the device contacts into the backup and upload it. Loading runs as a
 * chain: getUserFile asks the server for backup rows of the menu id, downloadFile reuses or
 * downloads the first row's Excel file inside the cache folder, and initList sorts the parsed
 * contacts by pinyin and binds them to a searchable, letter-indexed list. Selection flags live on
 * the ContactBean objects in contactCloudBeanList, and selectNum is recounted from them. The
 * restore button opens RecoveryDialog, whose choice arrives in select; select reloads the device
 * contacts into the shared Configs.contactBeanList, merges in one of three modes, and opens
 * RecoverySuccessActivity with request code 1000, whose result code 1000 closes this screen.
 * selectTop and selectBottom hand the selection to ExportActivity instead.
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

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.ExportActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.bean.ContactBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.ContactUtils;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.utils.side.ContactRecoveryFromCloudAdapter;
import com.pro.backups.utils.side.DividerItemDecoration;
import com.pro.backups.utils.side.PinyinHelper;
import com.pro.backups.utils.side.SectionItemDecoration;
import com.pro.backups.utils.side.SideIndexLetter;
import com.pro.backups.view.ExportDialog;
import com.pro.backups.view.NotRecoveryDialog;
import com.pro.backups.view.RecoveryDialog;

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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener, as the ExportDialog callback (selectTop, selectBottom) and as
 * the RecoveryDialog callback (select), so dialogs report the user's choice straight back to this
 * activity.
 */
public class ContactRecoveryFromCloudActivity extends BaseActivity implements View.OnClickListener, ExportDialog.ItemSelect, RecoveryDialog.ItemSelect {
    private EditText et;
    private RecyclerView rv;
    private ContactRecoveryFromCloudAdapter adapter;
    /**
     * Replaced as a whole by the parsed Excel result before initList runs; the adapter and both
     * item decorations are built over this same list object. Mode 3 of select appends device
     * contacts to it and renames entries in place before it is written back out.
     */
    private List<ContactBean> contactCloudBeanList = new ArrayList<>(); //通讯录云端备份数据
    /**
     * Reused for every non-empty keyword: cleared, then refilled with the same bean objects as the
     * full list, so a contact ticked while filtering is also ticked in contactCloudBeanList.
     */
    private List<ContactBean> contactBeanListForSearch = new ArrayList<>(); //搜索结果列表
    private LinearLayoutManager linearLayoutManager;
    private TextView tv_num; //已选项数
    private ImageView iv_back;
    private Button btn_backup;
    private ImageView iv_check;
    private TextView tv_title;
    //索引栏
    private SideIndexLetter sil;
    private PinyinHelper mPinyinHelper;
    /**
     * Count of beans in contactCloudBeanList whose select flag is set; the restore button refuses
     * to open the dialog while it is 0.
     */
    private int selectNum = 0;
    /**
     * Read from the "MENU_ID" extra, default 1, and sent as settingId when listing and uploading
     * backups, and passed on to ExportActivity.
     */
    private int menuId = 1;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_backup);
        initView();
        initListener();

        // Must run after initListener, because the request body uses menuId, which initListener
        // reads from the intent.
        getUserFile();
    }

    private void initView() {
        et = (EditText) findViewById(R.id.et);
        rv = (RecyclerView) findViewById(R.id.rv);
        sil = findViewById(R.id.sil);
        tv_num = (TextView) findViewById(R.id.tv_num);
        iv_check = findViewById(R.id.iv_check);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        btn_backup = findViewById(R.id.btn_backup);
    }

    private void initListener() {
        iv_check.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_backup.setOnClickListener(this);
        menuId = getIntent().getIntExtra("MENU_ID", 1);

        // The screen reuses the backup layout, so the button and title texts are overwritten here
        // for the restore use.
        btn_backup.setText("恢复到本机");
        tv_title.setText("云端" + "通讯录");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_backup:
                // Restoring needs a selection; the dialog's choice comes back through
                // select(position).
                if (selectNum == 0) {
                    showToast("至少选择一个联系人");
                    return;
                }
                new RecoveryDialog(this, this, R.style.DialogStyle, 2).show();
                break;
            // Select-all toggle. With an empty or not yet loaded list only a dialog is shown,
            // which also keeps adapter, created only in initList, from being touched before any
            // data is bound.
            case R.id.iv_check:
                if (contactCloudBeanList == null || contactCloudBeanList.size() == 0) {
                    NotRecoveryDialog notRecoveryDialog = new NotRecoveryDialog(ContactRecoveryFromCloudActivity.this, R.style.DialogStyle, "当前没有可备份的文件,暂无备份");
                    notRecoveryDialog.show();
                    return;
                } else {
                    // Compared with the full list, not the search results, so the toggle always
                    // acts on every contact. Example: 3 of 10 selected sets all 10 and selectNum
                    // 10; 10 of 10 clears them all and sets 0.
                    if (contactCloudBeanList.size() == selectNum) {
                        for (int i = 0; i < contactCloudBeanList.size(); i++) {
                            contactCloudBeanList.get(i).setSelect(false);
                        }
                        iv_check.setImageResource(R.drawable.icon_uncheck);
                        selectNum = 0;
                    } else {
                        for (int i = 0; i < contactCloudBeanList.size(); i++) {
                            contactCloudBeanList.get(i).setSelect(true);
                        }
                        iv_check.setImageResource(R.drawable.icon_check);
                        selectNum = contactCloudBeanList.size();
                    }
                    tv_num.setText("全选（已选" + selectNum + "）");
                    // Redraws the rows so their check marks follow the flags just changed.
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.iv_back:
                this.finish();
                break;
        }
    }

    /**
     * Step1: 获取通讯录备份列表和文件路径
     */
    private void getUserFile() {
        // The waiting view opened here stays up on success until initList closes it; each error
        // branch below closes it itself.
        WaitingView.getInstance().showWaitingView(ContactRecoveryFromCloudActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", "1");
        map.put("pageSize", "10");
        map.put("settingId", String.valueOf(menuId));
        RetrofitHelper.getInstance().getServer().getUserFile(JSONUtils.generateRequestBody(map))
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // A body without a "code" field counts as an error, the same as an empty
                        // body.
                        if (response.body() != null && response.body().has("code")) {
                            if (response.body().get("code").getAsInt() == 200) {
                                GetUserFileBean getUserFileBean = new Gson().fromJson(response.body(), GetUserFileBean.class);
                                // Each level of the parsed reply is null-checked, so a reply with
                                // no data or zero rows ends with a toast instead of a download.
                                if (getUserFileBean != null && getUserFileBean.getData() != null && getUserFileBean.getData().getRows() != null && getUserFileBean.getData().getRows().size() > 0) {
                                    // Only the first returned row is used, so the server's
                                    // ordering of the page decides which backup is shown.
                                    downloadFile(getUserFileBean.getData().getRows().get(0));
                                } else {
                                    WaitingView.getInstance().closeWaitingView();
                                    showToast("暂无备份");
                                }
                            } else {
                                WaitingView.getInstance().closeWaitingView();
                                // Shows the server's own "msg" text for any code other than 200.
                                showToast(response.body().get("msg").getAsString());
                            }
                        } else {
                            WaitingView.getInstance().closeWaitingView();
                            showToast("获取文件错误");
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Network or parsing failure of the call itself; the list stays empty.
                        showToast("获取文件错误");
                        WaitingView.getInstance().closeWaitingView();
                    }
                });
    }

    /**
     * Step2: 下载excel文件,并显示在列表
     */
    private void downloadFile(GetUserFileBean.DataBean.RowsBean rowsBean) {
        String path = FileUtils.getCacheFilePath() + rowsBean.getFileName();
        fileName = rowsBean.getFileName();
        // 如果本地已经有了就不下了
        File file = new File(FileUtils.getCacheFilePath(), rowsBean.getFileName());
        // The name comes from the server, so the resolved file must lie under the cache folder; a
        // name such as "../x" is rejected. The waiting view is closed here because initList, which
        // normally closes it, will not run.
        if (!isInsideCacheFolder(file)) {
            WaitingView.getInstance().closeWaitingView();
            showToast("获取文件错误");
            return;
        }
        // A file of the same name already in the cache is parsed directly and no download is
        // started.
        if (file.exists()) {
            Log.e("herb", "本地已经缓存，路径>" + path);
            contactCloudBeanList = FileUtils.readExcelForContact(path);
            initList();
        } else {
            Log.e("herb", "本地没有缓存，去下载文件，路径>" + rowsBean.getFileUrl());
            DownloadManager downloadManager = DownloadManager.getInstance();
            // The listener is set on the shared DownloadManager instance before start, so
            // completion is reported here; progress is only logged.
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    Log.e("herb", "progress = " + progress);
                }

                @Override
                public void progressCompleted(String filename) {
                    Log.e("herb", "下载完成" + filename);
                    // Parses the saved file from the path the manager reports, then builds the
                    // list, which also closes the waiting view.
                    contactCloudBeanList = FileUtils.readExcelForContact(filename);
                    initList();
                }
            });
            downloadManager.start(rowsBean.getFileUrl(), rowsBean.getFileName());
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links before the prefix test. Any
     * IOException while resolving counts as outside, so the file is rejected.
     */
    private static boolean isInsideCacheFolder(File file) {
        try {
            String base = new File(FileUtils.getCacheFilePath()).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The base always gets a trailing separator before the prefix test. Example: base
            // /c/cache and target /c/cache2/x give prefix "/c/cache/", so the sibling folder
            // fails; a target equal to the base folder itself also fails.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Step3: 初始化列表
     */
    private void initList() {
        WaitingView.getInstance().closeWaitingView();
        // Sorting happens before the adapter and decorations are created, so section headers and
        // index-bar positions line up with the sorted order.
        mPinyinHelper = new PinyinHelper();
        mPinyinHelper.sortSourceData(contactCloudBeanList);

        //搜索功能
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // An empty keyword restores the full list in both the section decoration and the
                // adapter.
                if (TextUtils.isEmpty(keyword)) {
                    //第1步：把原来的数据重新 绑定 RecyclerView
                    SectionItemDecoration sectionItemDecoration = (SectionItemDecoration) rv.getItemDecorationAt(0);
                    sectionItemDecoration.setData(contactCloudBeanList);
                    adapter.updateData(contactCloudBeanList);

                } else {
                    //第1步：清空原有数据
                    contactBeanListForSearch.clear();
                    Log.i("herb", "afterTextChanged()--keyword==" + keyword);

                    // A contact matches when its name contains the keyword (case-sensitive) or its
                    // index tag equals the upper-cased keyword. Example: keyword "z" finds names
                    // containing "z" and every contact tagged "Z".
                    for (int i = 0; i < contactCloudBeanList.size(); i++) {
                        if (contactCloudBeanList.get(i).getName() != null && contactCloudBeanList.get(i).getName().contains(keyword)) {
                            contactBeanListForSearch.add(contactCloudBeanList.get(i));
                            Log.i("herb", "result1==" + contactCloudBeanList.get(i));

                        } else if (contactCloudBeanList.get(i).getIndexTag().equals(keyword.toUpperCase())) {
                            contactBeanListForSearch.add(contactCloudBeanList.get(i));
                            Log.i("herb", "result2==" + contactCloudBeanList.get(i));
                        }
                    }

                    //第2步：把原来的数据重新排序
                    mPinyinHelper.sortSourceData(contactBeanListForSearch);

                    //第3步：重新把数据 绑定 RecyclerView
                    SectionItemDecoration sectionItemDecoration2 = (SectionItemDecoration) rv.getItemDecorationAt(0);
                    sectionItemDecoration2.setData(contactBeanListForSearch);
                    adapter.updateData(contactBeanListForSearch);
                }
            }
        });

        //右侧字母索引
        sil.setListener(new SideIndexLetter.ISideIndexLetterTouchListener() {
            @Override
            public void onTouchAction(String letter, int position) {
                // Positions come from the list that is shown, the search results while a keyword
                // is typed. The first entry whose tag starts with the touched letter wins.
                List<ContactBean> shownList = TextUtils.isEmpty(et.getText()) ? contactCloudBeanList : contactBeanListForSearch;
                if (shownList != null && shownList.size() > 0) {
                    int size = shownList.size();
                    for (int j = 0; j < size; j++) {
                        // Only the first character of the touched letter and of each tag are
                        // compared; a letter with no matching contact leaves the list where it is.
                        if (TextUtils.equals(letter.substring(0, 1), shownList.get(j).getIndexTag().substring(0, 1))) {

                            // The listener is attached before linearLayoutManager is assigned
                            // further down, so touches are ignored until it exists.
                            if (linearLayoutManager != null) {
                                linearLayoutManager.scrollToPositionWithOffset(j, 0);
                                return;
                            }
                        }
                    }
                }
            }
        });

        // The adapter works on contactCloudBeanList itself, so select flags it sets are the ones
        // updateBottomText and getSelectList read.
        adapter = new ContactRecoveryFromCloudAdapter(this, contactCloudBeanList);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);

        //添加分割线
        SectionItemDecoration sid = new SectionItemDecoration(this, contactCloudBeanList);
        // Must stay at index 0: the search watcher fetches it by that index and casts it.
        rv.addItemDecoration(sid, 0); // 添加各种装饰
        DividerItemDecoration did = new DividerItemDecoration(this, contactCloudBeanList);
        rv.addItemDecoration(did, 1);
        rv.setAdapter(adapter);
    }

    //根据选中状态更新全选图标和已选数量
    public void updateBottomText() {
        // Recounts from scratch over the full list. Example: 5 of 5 selected shows the checked
        // icon; 4 of 5 shows unchecked. An empty list gives 0 == 0 and shows checked.
        selectNum = 0;
        for (int i = 0; i < contactCloudBeanList.size(); i++) {
            if (contactCloudBeanList.get(i).isSelect) {
                selectNum++;
            }
        }
        if (contactCloudBeanList.size() == selectNum) {
            iv_check.setImageResource(R.drawable.icon_check);
        } else {
            iv_check.setImageResource(R.drawable.icon_uncheck);
        }
        tv_num.setText("全选（已选" + selectNum + "）");
    }

    @Override
    public void finish() {
        // Clears every select flag on the way out. Mode 1 and 2 of select add these same bean
        // objects to the shared Configs.contactBeanList, so flags left set would outlive this
        // screen.
        for (int i = 0; i < contactCloudBeanList.size(); i++) {
            contactCloudBeanList.get(i).setSelect(false);
        }
        selectNum = 0;
        super.finish();
    }

    @Override
    public void selectTop() {
        // Export with TYPE 1; selectBottom below differs only in TYPE 2.
        Intent intent = new Intent(ContactRecoveryFromCloudActivity.this, ExportActivity.class);
        intent.putExtra("TYPE", 1);
        // getSelectList returns an ArrayList, which is Serializable, but every ContactBean in it
        // must also be serializable for the extra to be written when the activity starts.
        intent.putExtra("LIST", (Serializable) getSelectList());
        intent.putExtra("MENU_ID", menuId);
        intent.putExtra("BEAN_TYPE", "通讯录");//通讯录
        startActivity(intent);
    }

    @Override
    public void selectBottom() {
        Intent intent = new Intent(ContactRecoveryFromCloudActivity.this, ExportActivity.class);
        intent.putExtra("TYPE", 2);
        intent.putExtra("LIST", (Serializable) getSelectList());
        intent.putExtra("MENU_ID", menuId);
        intent.putExtra("BEAN_TYPE", "通讯录");//通讯录
        startActivity(intent);
    }

    /**
     * Step: 获取列表中已选择的
     * @return 已选择的联系人
     */
    private List<ContactBean> getSelectList() {
        // Reads flags from the full list, not the search results, so the selection is returned in
        // the sorted list order whatever keyword is typed.
        List<ContactBean> list = new ArrayList<>();
        for (int i = 0; i < contactCloudBeanList.size(); i++) {
            if (contactCloudBeanList.get(i).isSelect) {
                list.add(contactCloudBeanList.get(i));
            }
        }
        return list;
    }

    public int numAdd = 0;
    public int num_update = 0;
    /**
     * Set by refreshContactList, passed as NUM_DEL to the result screen and reset to 0 right after
     * each use.
     */
    public int num_del = 0;

    @Override
    public void select(int position) {
        // The waiting view is closed by each mode's own path once its writes or file generation
        // finish.
        WaitingView.getInstance().showWaitingView(this);
        //重新把最新的本地通讯录内容读取一下
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The device contacts are read again on a worker thread so the merge below
                // compares against the current device state, not an earlier copy.
                Configs.contactBeanList.clear();
                Configs.contactBeanList = ContactUtils.getAllContacts(ContactRecoveryFromCloudActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Configs.alreadyLoadContact = true;
                        numAdd = 0;
                        num_update = 0;
                        num_del = 0;
                        Log.e("herb", "查找到本地通讯录数据条数>" + Configs.contactBeanList.size());
                        Log.e("herb", "查找到云端通讯录数据条数>" + contactCloudBeanList.size());
                        // Mode 1, add only: a selected cloud contact is skipped when a device
                        // contact has the same name and the same phone. Example: cloud
                        // {A,111},{B,222} selected and device {A,111} gives addList [{B,222}].
                        if (position == 1) {
                            List<ContactBean> addList = new ArrayList<>();
                            for (int i = 0; i < contactCloudBeanList.size(); i++) {
                                if (!contactCloudBeanList.get(i).isSelect) continue;
                                boolean match = false;
                                for (int j = 0; j < Configs.contactBeanList.size(); j++) {
                                    if (contactCloudBeanList.get(i).getName() != null
                                            && contactCloudBeanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName())
                                            && contactCloudBeanList.get(i).getPhone() != null && contactCloudBeanList.get(i).getPhone().equals(Configs.contactBeanList.get(j).getPhone())) {
                                        match = true;
                                        break;
                                    }
                                }
                                //如果未匹配到，则直接新增到系统
                                if (!match) {
                                    // Added to the shared list as well, so refreshContactList
                                    // below sees the new entries along with the device ones.
                                    Configs.contactBeanList.add(contactCloudBeanList.get(i));
                                    addList.add(contactCloudBeanList.get(i));
                                }
                            }

                            // Device writes, de-duplication and the result screen run off the UI
                            // thread. NUM_UPDATE is -1 because this mode never renames.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ContactUtils.addContactsList(ContactRecoveryFromCloudActivity.this, addList);
                                    Log.e("herb", "本地通讯录合并 后 数据条数>" + Configs.contactBeanList.size());
                                    //去重
                                    refreshContactList(Configs.contactBeanList);
                                    WaitingView.getInstance().closeWaitingView();
                                    Intent intent = new Intent(ContactRecoveryFromCloudActivity.this, RecoverySuccessActivity.class);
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
                            // Mode 2, cloud wins: matching is by phone. Same phone and same name
                            // is a match; same phone and another name renames that device contact
                            // to the cloud name. No phone match, including a null cloud phone,
                            // means the contact is added.
                            List<ContactBean> addList = new ArrayList<>();
                            List<ContactBean> updateList = new ArrayList<>();
                            for (int i = 0; i < contactCloudBeanList.size(); i++) {
                                if (!contactCloudBeanList.get(i).isSelect) continue;
                                boolean match = false;
                                boolean change = false;
                                // Every device entry with the phone is checked, so a cloud contact
                                // whose phone sits on two differently named device entries renames
                                // both and is counted in updateList twice.
                                for (int j = 0; j < Configs.contactBeanList.size(); j++) {
                                    //如果手机号码匹配上了，联系人姓名不一样，以云端为主，更新本机
                                    if (contactCloudBeanList.get(i).getPhone() != null
                                            && contactCloudBeanList.get(i).getPhone().equals(Configs.contactBeanList.get(j).getPhone())) {

                                        if (contactCloudBeanList.get(i).getName() != null
                                                && contactCloudBeanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName())) {
                                            match = true;
                                        }

                                        if (contactCloudBeanList.get(i).getName() != null
                                                && !contactCloudBeanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName())) {
                                            updateList.add(contactCloudBeanList.get(i));
                                            ContactUtils.updateContacts(ContactRecoveryFromCloudActivity.this, Configs.contactBeanList.get(j), contactCloudBeanList.get(i).getName());
                                            // The shared list is renamed too, so
                                            // refreshContactList sees the new name and can find
                                            // duplicates created by the rename.
                                            Configs.contactBeanList.get(j).setName(contactCloudBeanList.get(i).getName());
                                            change = true;
                                        }
                                    }
                                }

                                // A contact renamed on the device is not added again; only those
                                // with no phone match at all are added.
                                if (!match && !change) {
                                    Log.e("herb", "本机通讯录新增>" + contactCloudBeanList.get(i).toString());
                                    Configs.contactBeanList.add(contactCloudBeanList.get(i));
                                    addList.add(contactCloudBeanList.get(i));
                                }
                            }

                            ContactUtils.addContactsList(ContactRecoveryFromCloudActivity.this, addList);
                            //去重
                            refreshContactList(Configs.contactBeanList);
                            WaitingView.getInstance().closeWaitingView();
                            Intent intent = new Intent(ContactRecoveryFromCloudActivity.this, RecoverySuccessActivity.class);
                            intent.putExtra("NUM_ADD", addList.size());
                            intent.putExtra("NUM_UPDATE", updateList.size());
                            intent.putExtra("NUM_DEL", num_del);
                            num_del = 0;
                            startActivityForResult(intent, 1000);
                                }
                            }).start();

                        } else if (position == 3) {
                            List<ContactBean> addList = new ArrayList<>();
                            List<ContactBean> updateList = new ArrayList<>();
                            // Mode 3, device wins: every device contact is walked, without
                            // checking select flags. Same phone with another name renames the
                            // cloud entry to the device name; no phone match appends the device
                            // contact to the cloud list. Example: device {Ann,111} and cloud
                            // {Anna,111} give cloud {Ann,111} and one update.
                            for (int i = 0; i < Configs.contactBeanList.size(); i++) {
                                boolean match = false;
                                boolean change = false;
                                for (int j = 0; j < contactCloudBeanList.size(); j++) {

                                    //如果手机号码匹配上了，名字没匹配上，以本机为主，更新云端
                                    if (Configs.contactBeanList.get(i).getPhone() != null
                                            && Configs.contactBeanList.get(i).getPhone().equals(contactCloudBeanList.get(j).getPhone())) {

                                        if (Configs.contactBeanList.get(i).getName() != null
                                                && Configs.contactBeanList.get(i).getName().equals(contactCloudBeanList.get(j).getName())) {
                                            match = true;
                                        }

                                        if (Configs.contactBeanList.get(i).getName() != null
                                                && !Configs.contactBeanList.get(i).getName().equals(contactCloudBeanList.get(j).getName())) {
                                            updateList.add(Configs.contactBeanList.get(i));
                                            Log.e("herb", "更新号码为 " + contactCloudBeanList.get(j).getPhone() + " 的联系人> " + contactCloudBeanList.get(j).getName() + " >为 " + Configs.contactBeanList.get(i).getName());
                                            contactCloudBeanList.get(j).setName(Configs.contactBeanList.get(i).getName());
                                            change = true;
                                        }
                                    }

                                }

                                //新增到云端
                                if (!match && !change) {
                                    Log.e("herb", "本地通讯录新增>" + Configs.contactBeanList.get(i).toString());
                                    // Appended to the list being rebuilt, so a later device entry
                                    // with the same phone and name finds it and is not added
                                    // twice.
                                    contactCloudBeanList.add(Configs.contactBeanList.get(i));
                                    addList.add(Configs.contactBeanList.get(i));
                                }
                            }

                            //完成之后覆盖云端
                            Log.e("herb", "以本机为主，覆盖云端");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The whole merged cloud list is written to a new Excel file
                                    // off the UI thread; no device contacts are changed or deleted
                                    // in this mode, so num_del stays at the 0 set above.
                                    String[] generateExcelResult = FileUtils.generateExcelForContact(ContactRecoveryFromCloudActivity.this, null, contactCloudBeanList, 2, "");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            WaitingView.getInstance().closeWaitingView();
                                            // A non-empty first element is taken as the generated
                                            // file path and uploaded; otherwise only a toast is
                                            // shown. The waiting view is already closed while the
                                            // upload runs.
                                            if (!generateExcelResult[0].equals("")) {
                                                upload(generateExcelResult[0], addList.size(), updateList.size());
                                            } else {
                                                showToast("生成excel失败");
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
     * Removes contacts that appear more than once with the same non-null phone and name, from the
     * list and from the device. An entry is marked when any later entry matches it, so in a group
     * of copies all but the last are removed. Example: copies at indices 0, 2 and 5 mark 0 and 2,
     * keep 5, and num_del becomes 2.
     */
    private List<ContactBean> refreshContactList(List<ContactBean> contactBeanList) {
        //去重
        Log.e("herb", "去重前的列表长度>" + contactBeanList.size());
        List<ContactBean> dataBeans = new ArrayList<>();
        for (int i = 0; i < contactBeanList.size(); i++) {
            for (int j = i + 1; j < contactBeanList.size(); j++) {

                // Entries without a phone are never treated as duplicates.
                if (contactBeanList.get(i).getPhone() == null || contactBeanList.get(j).getPhone() == null) {
                    continue;
                }

                if (contactBeanList.get(i).getPhone().equals(contactBeanList.get(j).getPhone())
                        && contactBeanList.get(i).getName() != null && contactBeanList.get(j).getName() != null
                        && contactBeanList.get(i).getName().equals(contactBeanList.get(j).getName())) {
                    dataBeans.add(contactBeanList.get(i));
                    break;
                }

            }
        }
        Log.e("herb", "找到重复的数据条数>" + dataBeans.size());
        num_del = dataBeans.size();
        for (int i = 0; i < dataBeans.size(); i++) {
            // List.remove(Object) drops the first element equal to the marked bean; each marked
            // bean is also deleted from the device.
            contactBeanList.remove(dataBeans.get(i));
            ContactUtils.delContacts(ContactRecoveryFromCloudActivity.this, dataBeans.get(i));
        }
        Log.e("herb", "去重后的列表长度>" + contactBeanList.size());
        return contactBeanList;
    }

    //上传更新通讯录excel文件>>
    private void upload(String path, int numAdd, int numUpdate) {
        Log.e("herb", "开始上传文件>");
        File file = new File(path);
        // 创建request body，用于封装请求体
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // 封装到part中
        MultipartBody multipartBody = null;
        try {
            multipartBody = new MultipartBody.Builder()
                    .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                    .addFormDataPart("settingId", String.valueOf(menuId))
                    .addFormDataPart("dataNum", String.valueOf(contactCloudBeanList.size()))
                    .addFormDataPart("file", URLEncoder.encode(file.getName(), "UTF-8"), requestBody)
                    .addFormDataPart("path", path)
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RetrofitHelper.getInstance()
                .getServer()
                .upload(multipartBody)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // An HTTP error status or an empty body fails before any parsing.
                        if (!response.isSuccessful() || response.body() == null) {
                            showToast("备份失败");
                            return;
                        }
                        try {
                            // The body stream can be read only once. The parsed value is not used,
                            // but a reply with an error code or without a numeric data field
                            // counts as a failure.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.has("code") && jsonObject.getInt("code") != 200) {
                                showToast("备份失败");
                                return;
                            }
                            jsonObject.getInt("data");
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("备份失败");
                            return;
                        }
                        // The body was already read above, so this logs the ResponseBody object,
                        // not its text.
                        Log.e("herb", "上传文件成功>" + String.valueOf(response.body()));

                        // The result screen gets the counts from the mode 3 merge, and num_del is
                        // cleared for the next run.
                        Intent intent = new Intent(ContactRecoveryFromCloudActivity.this, RecoverySuccessActivity.class);
                        intent.putExtra("NUM_ADD", numAdd);
                        intent.putExtra("NUM_UPDATE", numUpdate);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the restore modes and the upload start RecoverySuccessActivity with request 1000;
        // only a result code of 1000 closes this screen, through finish, which also clears the
        // selections.
        if (requestCode == 1000 && resultCode == 1000) {
            this.finish();
        }
    }
}
