/*
 * Shows the contacts held in one backup record and lets the user restore a selection of them to
 * the device or re-upload a merged copy. The record comes either from a local file, parsed as
 * vCard or Excel, or from a cloud row whose Excel file is read from the cache or downloaded first.
 * Both paths end in initList, which sorts the contacts and binds them to the list and the side
 * index. Selection lives in each ContactBean's isSelect flag, and selectNum keeps a running count
 * of it. The recovery callback reloads the device contacts into the shared Configs.contactBeanList
 * on a worker thread, merges in one of three ways, and reports the counts to
 * RecoverySuccessActivity, whose result can close this screen.
 */
package com.pro.backups.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.ExportActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.bean.ContactBean;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.db.DbManagerForFile;
import com.pro.backups.retrofit.JSONUtils;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.ContactUtils;
import com.pro.backups.utils.DownloadManager;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.utils.side.ContactRecordDetailsAdapter;
import com.pro.backups.utils.side.DividerItemDecoration;
import com.pro.backups.utils.side.PinyinHelper;
import com.pro.backups.utils.side.SectionItemDecoration;
import com.pro.backups.utils.side.SideIndexLetter;
import com.pro.backups.view.ExportDialog;
import com.pro.backups.view.NoteDialog;
import com.pro.backups.view.RecoveryDialog;

import java.io.File;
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

//通讯录备份记录详情
public class ContactRecordDetailsActivity extends BaseActivity implements View.OnClickListener, NoteDialog.ClickListener, ExportDialog.ItemSelect, RecoveryDialog.ItemSelect {
    private RecyclerView rv;
    private SideIndexLetter sil;
    private ImageView iv_back;
    private TextView tv_title, tv_num_top, tv_note, tv_time, tv_remark, tv_num;
    private ImageView iv_check;
    private Button btn_backup;
    private ContactRecordDetailsAdapter adapter;
    private LocalFileBean localFileBean;
    private LinearLayoutManager linearLayoutManager;
    private PinyinHelper mPinyinHelper;
    /**
     * Sent as MENU_ID to ExportActivity and as the settingId form field on upload. It stays 1 for
     * local records, because only the cloud branch reads the MENU_ID extra.
     */
    private int menuId = 1;

    /**
     * Contacts of the record being viewed, whatever their source. initList, the adapter and both
     * item decorations are given this same list object, and select with choice 3 appends device
     * contacts to it.
     */
    private List<ContactBean> contactCloudBeanList = new ArrayList<>();
    /**
     * Cloud record row, set only when type is not 1. changeNote reads its id, so remark edits go
     * to the server only in that mode.
     */
    private GetUserFileBean.DataBean.RowsBean bean;
    /**
     * A value of 1 means a local backup file passed as a LocalFileBean. Any other value is handled
     * as a cloud record.
     */
    private int type = 1;
    /**
     * Count of contacts whose isSelect flag is set. onClick, updateBottomText and finish keep it
     * in step with the flags, and btn_backup refuses to go on while it is zero.
     */
    private int selectNum = 0;

    public int numAdd = 0;
    public int num_update = 0;
    /**
     * Set by refreshContactList to the number of duplicates it deleted, copied into the NUM_DEL
     * extra, then reset to 0 so a later result does not reuse it.
     */
    public int num_del = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_record_details);
        initView();
    }

    private void initView() {
        rv = findViewById(R.id.rv);
        sil = findViewById(R.id.sil);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_num_top = findViewById(R.id.tv_num_top);
        tv_note = findViewById(R.id.tv_note);
        tv_time = findViewById(R.id.tv_time);
        tv_remark = findViewById(R.id.tv_remark);
        iv_check = findViewById(R.id.iv_check);
        tv_num = findViewById(R.id.tv_num);
        btn_backup = findViewById(R.id.btn_backup);

        iv_back.setOnClickListener(this);
        tv_remark.setOnClickListener(this);
        iv_check.setOnClickListener(this);
        btn_backup.setOnClickListener(this);


        // The TYPE extra picks how the record is loaded. When the extra is missing, the local
        // branch is used.
        type = getIntent().getIntExtra("TYPE", 1);
        if (type == 1) {
            localFileBean = (LocalFileBean) getIntent().getSerializableExtra("BEAN");
            // A path ending in .vcf is parsed as vCard and any other path as an Excel sheet. The
            // count shown next comes from this parsed list.
            contactCloudBeanList = localFileBean.getPath().endsWith(".vcf") ? FileUtils.readVcardForContact(localFileBean.getPath()) : FileUtils.readExcelForContact(localFileBean.getPath());
            tv_title.setText("本地备份记录");
            tv_num_top.setText(String.valueOf(contactCloudBeanList.size()));

            // searchFile's result is used directly, so a database row must exist for this file
            // name. An empty note leaves just the prefix. A null note is concatenated as the text
            // "null", which the check below turns into the placeholder.
            String note = "备注：" + DbManagerForFile.getInstance(this).searchFile(localFileBean.getName()).getNote();
            if (note.equals("备注：")) {
                note = "备注：暂无备注";
            } else {
                note = "备注：" + DbManagerForFile.getInstance(this).searchFile(localFileBean.getName()).getNote();
            }
            note = "备注：null".equals(note) ? "备注：暂无备注" : note;
            tv_note.setText(note);

            tv_time.setText("更新于" + localFileBean.getLastModifiedTime());

            initList();
        } else {
            menuId = getIntent().getIntExtra("MENU_ID", 1);
            bean = (GetUserFileBean.DataBean.RowsBean) getIntent().getSerializableExtra("BEAN");
            tv_title.setText("云端备份记录");
            // The count comes from the row's dataNum because the file has not been read yet at
            // this point.
            tv_num_top.setText(String.valueOf(bean.getDataNum()));

            String note = "备注：" + bean.getRemark();
            note = "备注：null".equals(note) ? "备注：暂无备注" : note;
            tv_note.setText(note);

            tv_time.setText("更新于" + bean.getCreateTime());

            //下载文件
            downloadFile(bean);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_remark:
                // NoteDialog reports the entered text through sure(), which saves it locally or on
                // the server depending on type.
                NoteDialog dialog = new NoteDialog(this, this, R.style.DialogStyle, 0);
                dialog.show();
                break;
            case R.id.iv_check:
                // Works as a toggle: when every contact is selected it clears them all, otherwise
                // it selects them all. For an empty list, size 0 equals selectNum 0, so it takes
                // the clearing branch and the count stays at zero.
                if (contactCloudBeanList.size() == selectNum) {
                    //取消全选
                    for (int i = 0; i < contactCloudBeanList.size(); i++) {
                        contactCloudBeanList.get(i).setSelect(false);
                    }
                    iv_check.setImageResource(R.drawable.icon_uncheck);
                    selectNum = 0;
                } else {
                    //全选
                    for (int i = 0; i < contactCloudBeanList.size(); i++) {
                        contactCloudBeanList.get(i).setSelect(true);
                    }
                    iv_check.setImageResource(R.drawable.icon_check);
                    selectNum = contactCloudBeanList.size();
                }
                tv_num.setText("全选（已选" + selectNum + "）");
                // adapter is null until initList runs, and for a cloud record that waits on the
                // download.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_backup:
                if (selectNum == 0) {
                    showToast("至少选择一个联系人");
                } else {
                    // The merge itself runs in select(choose), where choose picks one of the three
                    // strategies.
                    RecoveryDialog dialog_recovery = new RecoveryDialog(this, this, R.style.DialogStyle, 2);
                    dialog_recovery.show();
                }
                break;
        }
    }

    private void downloadFile(GetUserFileBean.DataBean.RowsBean bean) {
        // A file already in the cache directory under the row's file name is reused instead of
        // downloaded again. The cached copy is always parsed as Excel, whatever its extension.
        String destFileName = FileUtils.getCacheFilePath() + bean.getFileName();
        File fi = new File(FileUtils.getCacheFilePath(), bean.getFileName());
        if (fi.exists()) {
            //已经下载过，直接使用
            Log.e("herb", "本地已经缓存，路径>" + destFileName);
            contactCloudBeanList = FileUtils.readExcelForContact(destFileName);
            initList();
        } else {
            //未下载
            Log.e("herb", "本地没有缓存，去下载文件，路径>" + bean.getFileUrl());
            DownloadManager downloadManager = DownloadManager.getInstance();
            // The listener is set on the shared DownloadManager instance before start is called.
            // Its completion callback parses the file at the reported path and then builds the
            // list.
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void progressChanged(int progress) {
                    Log.e("herb", "progress = " + progress);
                }

                @Override
                public void progressCompleted(String dirPath) {
                    Log.e("herb", "下载完成" + dirPath);
                    contactCloudBeanList = FileUtils.readExcelForContact(dirPath);
                    initList();
                }
            });
            downloadManager.start(bean.getFileUrl(), bean.getFileName());
        }
    }

    /**
     * Sorts the list with a fresh PinyinHelper, then wires the side index, layout manager, section
     * and divider decorations and adapter to that same list object. It needs contactCloudBeanList
     * to be loaded before it is called.
     */
    private void initList() {
        mPinyinHelper = new PinyinHelper();
        mPinyinHelper.sortSourceData(contactCloudBeanList);
        sil.setListener(new SideIndexLetter.ISideIndexLetterTouchListener() {
            @Override
            public void onTouchAction(String letter, int position) {
                if (contactCloudBeanList != null && contactCloudBeanList.size() > 0) {
                    int count = contactCloudBeanList.size();
                    for (int i = 0; i < count; i++) {
                        // Compares only the first character of the touched letter and of each
                        // index tag, and scrolls to the first match. It therefore relies on the
                        // sort having grouped the contacts by tag. A letter with no match leaves
                        // the scroll position unchanged.
                        if (TextUtils.equals(letter.substring(0, 1), contactCloudBeanList.get(i).getIndexTag().substring(0, 1))
                                && linearLayoutManager != null) {
                            linearLayoutManager.scrollToPositionWithOffset(i, 0);
                            return;
                        }
                    }
                }
            }
        });


        adapter = new ContactRecordDetailsAdapter(this, contactCloudBeanList);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        // Inserting at indices 0 and 1 puts the section decoration before the divider in the
        // RecyclerView's decoration order.
        rv.addItemDecoration(new SectionItemDecoration(this, contactCloudBeanList), 0);
        rv.addItemDecoration(new DividerItemDecoration(this, contactCloudBeanList), 1);

        rv.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every RecoverySuccessActivity launch here uses request code 1000, and only a result code
        // of 1000 from it closes this screen. Request 1001 closes the screen whatever its result.
        if (requestCode == 1000) {
            if (resultCode == 1000) {
                //直接关闭
                finish();
            }
        } else if (requestCode == 1001) {
            finish();
        }
    }

    /**
     * Sends the new remark for the cloud row's id to updateUserFile. The label changes only when
     * the reply's code is 200; for any other code the server's msg is shown. A null body, or one
     * without a code field, just closes the waiting view and leaves the label as it was.
     */
    private void changeNote(final String content) {
        WaitingView.getInstance().showWaitingView(this);

        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(bean.getId()));
        map.put("remark", content);

        RetrofitHelper.getInstance().getServer().updateUserFile(JSONUtils.generateRequestBody(map))
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        WaitingView.getInstance().closeWaitingView();
                        if (response.body() != null && response.body().has("code")) {
                            int code = response.body().get("code").getAsInt();
                            if (code == 200) {
                                showToast("备注成功");
                                tv_note.setText("备注：" + content);
                            } else {
                                showToast(response.body().get("msg").getAsString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        showToast("添加备注失败");
                        WaitingView.getInstance().closeWaitingView();
                    }

                });
    }

    @Override
    public void sure(int choose, String content) {
        // Local notes are written to the file database and shown at once, without waiting. Cloud
        // notes update the label only after changeNote's request succeeds.
        if (type == 1) {
            tv_note.setText("备注：" + content);
            DbManagerForFile.getInstance(this).updateNote(localFileBean.getName(), content);
        } else {
            changeNote(content);
        }
    }


    //选择框的设置
    public void updateBottomText() {
        // Recounts from the isSelect flags instead of adjusting selectNum, so the count is right
        // whichever rows changed. Example: 3 of 5 selected shows the unchecked icon and 已选3, and
        // all 5 selected shows the checked icon. An empty list also shows checked, because 0
        // equals 0.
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
        // Choices 1 and 2 of select add these same ContactBean objects to the shared
        // Configs.contactBeanList, so clearing the flags here stops a selection from staying on
        // them after this screen closes.
        for (int i = 0; i < contactCloudBeanList.size(); i++) {
            contactCloudBeanList.get(i).setSelect(false);
        }
        selectNum = 0;

        super.finish();
    }

    @Override
    public void selectTop() {
        // selectTop and selectBottom differ only in TYPE, 1 or 2. Both pass the current selection
        // with BEAN_TYPE 通讯录, and the Serializable cast holds because getSelectList builds an
        // ArrayList.
        Intent intent = new Intent(ContactRecordDetailsActivity.this, ExportActivity.class);
        intent.putExtra("TYPE", 1);
        intent.putExtra("LIST", (Serializable) getSelectList());
        intent.putExtra("MENU_ID", menuId);
        intent.putExtra("BEAN_TYPE", "通讯录");
        startActivity(intent);
    }

    @Override
    public void selectBottom() {
        Intent intent = new Intent(ContactRecordDetailsActivity.this, ExportActivity.class);
        intent.putExtra("TYPE", 2);
        intent.putExtra("LIST", (Serializable) getSelectList());
        intent.putExtra("MENU_ID", menuId);
        intent.putExtra("BEAN_TYPE", "通讯录");
        startActivity(intent);
    }

    private List<ContactBean> getSelectList() {
        // Returns a new list of the selected bean objects in display order. The beans themselves
        // are shared, not copied.
        List<ContactBean> beanList = new ArrayList<>();
        for (int i = 0; i < contactCloudBeanList.size(); i++) {
            if (contactCloudBeanList.get(i).isSelect) {
                beanList.add(contactCloudBeanList.get(i));
            }
        }
        return beanList;
    }

    @Override
    public void select(int choose) {
        // The waiting view stays up through the worker threads below. Each of the three branches
        // closes it once its own work ends.
        WaitingView.getInstance().showWaitingView(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Device contacts are read on this worker thread. The old shared list is cleared
                // and then replaced by the newly read one, and the comparisons below run against
                // that list.
                Configs.contactBeanList.clear();
                Configs.contactBeanList = ContactUtils.getAllContacts(ContactRecordDetailsActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // From here on, Configs.contactBeanList holds the device contacts, and
                        // this flag marks the shared list as loaded.
                        Configs.alreadyLoadContact = true;
                        numAdd = 0;
                        num_update = 0;
                        num_del = 0;
                        Log.e("herb", "查找到本地通讯录数据条数>" + Configs.contactBeanList.size());
                        Log.e("herb", "查找到云端通讯录数据条数>" + contactCloudBeanList.size());

                        // Counts renamed contacts for choices 2 and 3. Choice 1 reports -1 for
                        // updates instead.
                        final List<ContactBean> list_update = new ArrayList<>();

                        if (choose == 1) {
                            //只合并
                            final List<ContactBean> list_add = new ArrayList<>();

                            for (int i = 0; i < contactCloudBeanList.size(); i++) {
                                if (!contactCloudBeanList.get(i).isSelect) continue;
                                boolean isHaveSame = false;
                                for (int j = 0; j < Configs.contactBeanList.size(); j++) {
                                    // Choice 1 only adds contacts. A selected record contact
                                    // counts as present when some device contact has exactly the
                                    // same non-null name and phone. Example: record (Ann, 123)
                                    // with device (Ann, 123) is skipped, while record (Ann, 999)
                                    // is added.
                                    if (contactCloudBeanList.get(i).getName() != null && contactCloudBeanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName()) &&
                                            contactCloudBeanList.get(i).getPhone() != null && contactCloudBeanList.get(i).getPhone().equals(Configs.contactBeanList.get(j).getPhone())) {
                                        isHaveSame = true;
                                        break;
                                    }
                                }

                                if (!isHaveSame) {
                                    // Adding to the shared list as well lets refreshContactList
                                    // check the new entries together with the device ones.
                                    Configs.contactBeanList.add(contactCloudBeanList.get(i));
                                    list_add.add(contactCloudBeanList.get(i));
                                }
                            }


                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Writes the new contacts to the device, then removes
                                    // duplicates from both the shared list and the device before
                                    // reporting. NUM_UPDATE is -1 because this mode renames
                                    // nothing.
                                    ContactUtils.addContactsList(ContactRecordDetailsActivity.this, list_add);
                                    Log.e("herb", "本地通讯录合并 后 数据条数>" + Configs.contactBeanList.size());
                                    refreshContactList(Configs.contactBeanList);
                                    WaitingView.getInstance().closeWaitingView();
                                    Intent intent = new Intent(ContactRecordDetailsActivity.this, RecoverySuccessActivity.class);
                                    intent.putExtra("NUM_ADD", list_add.size());
                                    intent.putExtra("NUM_UPDATE", -1);
                                    intent.putExtra("NUM_DEL", num_del);
                                    num_del = 0;

                                    startActivityForResult(intent, 1000);
                                }
                            }).start();
                        } else if (choose == 2) {
                            //更新同号码联系人的名称，并新增本机没有的联系人
                            List<ContactBean> list_add = new ArrayList<>();

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                            // Choice 2 runs entirely on a new thread and matches by phone. A
                            // device contact with the same phone and the same name marks the
                            // record contact as present. A device contact with the same phone but
                            // a different name is renamed on the device and in memory, and each
                            // such rename adds the record contact to list_update once.
                            for (int i = 0; i < contactCloudBeanList.size(); i++) {
                                if (!contactCloudBeanList.get(i).isSelect) continue;
                                boolean isHaveSame = false;
                                boolean isUpdateSameName = false;
                                for (int j = 0; j < Configs.contactBeanList.size(); j++) {
                                    if (contactCloudBeanList.get(i).getPhone() != null && contactCloudBeanList.get(i).getPhone().equals(Configs.contactBeanList.get(j).getPhone())) {
                                        //手机号相同，判断名称是否需要更新
                                        if (contactCloudBeanList.get(i).getName() != null && contactCloudBeanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName())) {
                                            isHaveSame = true;
                                        }

                                        if (contactCloudBeanList.get(i).getName() != null && !contactCloudBeanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName())) {
                                            //名称不同，更新本机联系人的名称
                                            list_update.add(contactCloudBeanList.get(i));
                                            // Renames the device entry first, then copies the new
                                            // name into the shared list, so the duplicate check
                                            // that follows compares current names.
                                            ContactUtils.updateContacts(ContactRecordDetailsActivity.this, Configs.contactBeanList.get(j), contactCloudBeanList.get(i).getName());
                                            Configs.contactBeanList.get(j).setName(contactCloudBeanList.get(i).getName());
                                            isUpdateSameName = true;
                                        }
                                    }
                                }

                                // A contact is added only when no device contact shares its phone.
                                // Example: record (Ann, 123) against device (Annie, 123) renames
                                // Annie to Ann and adds nothing, while record (Bob, 456) with no
                                // phone match is added. A record contact with a null name and a
                                // matching phone sets neither flag, so it is added too.
                                if (!isHaveSame&&!isUpdateSameName) {
                                    Log.e("herb", "本机通讯录新增>" + contactCloudBeanList.get(i).toString());
                                    Configs.contactBeanList.add(contactCloudBeanList.get(i));
                                    list_add.add(contactCloudBeanList.get(i));
                                }
                            }

                            // Device writes and deduplication stay on this worker thread. Only
                            // closing the waiting view and opening the next screen are posted back
                            // to the UI thread.
                            ContactUtils.addContactsList(ContactRecordDetailsActivity.this, list_add);
                            refreshContactList(Configs.contactBeanList);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                            WaitingView.getInstance().closeWaitingView();
                            Intent intent = new Intent(ContactRecordDetailsActivity.this, RecoverySuccessActivity.class);
                            intent.putExtra("NUM_ADD", list_add.size());
                            intent.putExtra("NUM_UPDATE", list_update.size());
                            intent.putExtra("NUM_DEL", num_del);
                            num_del = 0;

                            startActivityForResult(intent, 1000);
                                }
                            });
                                }
                            }).start();
                        } else if (choose == 3) {
                            //生成excel并上传到云端
                            final List<ContactBean> list_add = new ArrayList<>();

                            // Choice 3 goes the other way: it walks every device contact, selected
                            // or not, and folds it into the record list. On a phone match with a
                            // different name, the record's entry is renamed to the device name.
                            // Appended device contacts enlarge contactCloudBeanList, so later
                            // device entries are compared against them too, and a second device
                            // entry with the same phone and name is then treated as present.
                            for (int i = 0; i < Configs.contactBeanList.size(); i++) {
                                boolean isHaveSame = false;
                                boolean isUpdateSameName = false;
                                for (int j = 0; j < contactCloudBeanList.size(); j++) {
                                    if (Configs.contactBeanList.get(i).getPhone() != null
                                            && Configs.contactBeanList.get(i).getPhone().equals(contactCloudBeanList.get(j).getPhone())) {
                                        if (Configs.contactBeanList.get(i).getName() != null
                                                && Configs.contactBeanList.get(i).getName().equals(contactCloudBeanList.get(j).getName())) {
                                            isHaveSame = true;
                                        }

                                        if (Configs.contactBeanList.get(i).getName() != null
                                                && !Configs.contactBeanList.get(i).getName().equals(contactCloudBeanList.get(j).getName())) {
                                            list_update.add(Configs.contactBeanList.get(i));
                                            Log.e("herb", "更新号码为 " + contactCloudBeanList.get(j).getPhone() + " 的联系人> " + contactCloudBeanList.get(j).getName() + " >为 " + Configs.contactBeanList.get(i).getName());
                                            //更新云端通讯录数据
                                            contactCloudBeanList.get(j).setName(Configs.contactBeanList.get(i).getName());
                                            isUpdateSameName = true;
                                        }
                                    }
                                }

                                if (!isHaveSame&&!isUpdateSameName) {
                                    Log.e("herb", "本地通讯录新增>" + Configs.contactBeanList.get(i).toString());
                                    contactCloudBeanList.add(Configs.contactBeanList.get(i));
                                    list_add.add(Configs.contactBeanList.get(i));
                                }
                            }


                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The whole merged record list is written out. The code treats
                                    // an empty first element of the returned array as a failed
                                    // export and otherwise uses it as the file path.
                                    final String[] filePath = FileUtils.generateExcelForContact(ContactRecordDetailsActivity.this, null, contactCloudBeanList, 2, "");

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            WaitingView.getInstance().closeWaitingView();
                                            if (filePath[0].equals("")) {
                                                showToast("生成excel失败");
                                            } else {
                                                // The counts are handed to upload because the
                                                // success screen opens only after the server accepts
                                                // the file. num_del is still 0 here, since this
                                                // branch never calls refreshContactList.
                                                upload(filePath[0], list_add.size(), list_update.size());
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
     * Marks an entry as a duplicate when some later entry has the same non-null phone and name, so
     * from each group of equal entries only the last survives. Example: three entries (Ann, 123)
     * mark the first two, num_del becomes 2 and one remains. Marked entries are removed from the
     * given list with List.remove(Object), which matches by equals, and each is also deleted from
     * the device. The same list object is returned.
     */
    private List<ContactBean> refreshContactList(List<ContactBean> list_all) {
        Log.e("herb", "去重前的列表长度>" + list_all.size());
        List<ContactBean> selectList = new ArrayList<>();
        for (int i = 0; i < list_all.size(); i++) {
            for (int j = i + 1; j < list_all.size(); j++) {
                if (list_all.get(i).getPhone() != null && list_all.get(j).getPhone() != null && list_all.get(i).getPhone().equals(list_all.get(j).getPhone()) &&
                        list_all.get(i).getName() != null && list_all.get(j).getName() != null && list_all.get(i).getName().equals(list_all.get(j).getName())) {
                    //号码名称都相同，去重
                    selectList.add(list_all.get(i));
                    break;
                }
            }
        }


        Log.e("herb", "找到重复的数据条数>" + selectList.size());
        num_del = selectList.size();


        for (int k = 0; k < selectList.size(); k++) {
            list_all.remove(selectList.get(k));
            ContactUtils.delContacts(ContactRecordDetailsActivity.this, selectList.get(k));
        }

        Log.e("herb", "去重后的列表长度>" + list_all.size());
        return list_all;
    }


    //--------------------上传---------------------

    private void upload(String filePath, final int numAdd, final int numUpdate) {
        // Sends the generated Excel file as multipart form data, along with the platform channel,
        // menuId as settingId and the merged list size as dataNum. The name of the file part is
        // URL-encoded as UTF-8.
        Log.e("herb", "开始上传文件>");
        File file = new File(filePath);

        RequestBody photoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        MultipartBody fileBody = null;
        // UTF-8 is a charset every Java platform must support, so this encoding exception is not
        // expected here.
        try {
            fileBody = new MultipartBody.Builder()
                    .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                    .addFormDataPart("settingId", String.valueOf(menuId))
                    .addFormDataPart("dataNum", String.valueOf(contactCloudBeanList.size()))
                    .addFormDataPart("file", URLEncoder.encode(file.getName(), "UTF-8"), photoRequestBody)
                    .addFormDataPart("path", filePath)
                    .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RetrofitHelper.getInstance().getServer().upload(fileBody)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Success is judged by parsing the body as JSON and reading an integer
                        // data field, whose value is then discarded. Retrofit gives a null body
                        // for non-2xx replies, and that, non-JSON text or a missing field all
                        // throw and end in the failure toast.
                        try {
                            //解析JSONObject中的数据
                            new JSONObject(response.body().string()).getInt("data");
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("备份失败");
                            return;
                        }

                        Log.e("herb", "上传文件成功>" + String.valueOf(response.body()));
                        // On success, the counts from select and the current num_del open the
                        // result screen with request code 1000, which onActivityResult uses to
                        // close this screen.
                        Intent intent = new Intent(ContactRecordDetailsActivity.this, RecoverySuccessActivity.class);
                        intent.putExtra("NUM_ADD", numAdd);
                        intent.putExtra("NUM_UPDATE", numUpdate);
                        intent.putExtra("NUM_DEL", num_del);
                        num_del = 0;

                        startActivityForResult(intent, 1000);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // The waiting view was already closed before upload started, so a failure
                        // only logs and shows a toast.
                        Log.e("herb", "上传文件失败>");
                        showToast("备份失败");
                    }
                });
    }


}
