/*
 * Restores contacts from a local backup file (an .xls sheet or .vcf card) listed on screen, or
 * writes the device's contacts back into that file. The list comes from FileUtils. The restore
 * button opens a RecoveryDialog, which calls select with the chosen mode: 1 merges, 2 overwrites
 * device names and 3 rewrites the file. select reloads the device contacts into the shared
 * Configs.contactBeanList on a worker thread, then reads the backup on the UI thread and runs the
 * chosen mode on another thread. Each mode ends by opening RecoverySuccessActivity with added,
 * updated and deleted counts.
 */
package com.pro.backups.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.BaseActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.adapter.ContactRecoveryAdapter;
import com.pro.backups.bean.ContactBean;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.db.DbManagerForFile;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.ContactUtils;
import com.pro.backups.utils.FileUtils;
import com.pro.backups.utils.WaitingView;
import com.pro.backups.view.NotRecoveryDialog;
import com.pro.backups.view.RecoveryDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactRecoveryFromLocalActivity extends BaseActivity implements View.OnClickListener, RecoveryDialog.ItemSelect {
    private ImageView iv_back;
    private TextView tv_title;
    private Button btn_backup;
    private RecyclerView rv;
    /**
     * Backup files shown in the list; the adapter holds this same instance, so it is refilled in
     * place rather than replaced.
     */
    private List<LocalFileBean> fileBeanList = new ArrayList<>();
    private ContactRecoveryAdapter adapter;
    public int numAdd = 0;
    public int num_update = 0;
    /**
     * Number of duplicates removed by the last refreshContactList run; it is sent as NUM_DEL and
     * then reset to 0.
     */
    public int num_del = 0;
    /**
     * Index into fileBeanList of the backup to restore from; it starts at 0, the first listed
     * file.
     */
    public int choosePosition = 0;
    /**
     * Taken from the MENU_ID extra, defaulting to 1 when the extra is absent.
     */
    private int menuId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_recovery);
        rv = (RecyclerView) findViewById(R.id.rv);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_backup = (Button) findViewById(R.id.btn_backup);
        iv_back.setOnClickListener(this);
        btn_backup.setOnClickListener(this);
        // A missing extra leaves menuId at 1.
        menuId = getIntent().getIntExtra("MENU_ID", 1);
        tv_title.setText("本地备份文件");
        initList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_backup:
                // Mode 1 opens the dialog's restore choices; picking one comes back through
                // select(position).
                new RecoveryDialog(ContactRecoveryFromLocalActivity.this, this, R.style.DialogStyle, 1).show();
                break;
        }
    }

    /**
     * Fills the list with local files whose names carry the "contact_local_" prefix and attaches a
     * vertical list layout. Clearing first means a second call does not duplicate entries.
     */
    private void initList() {
        fileBeanList.clear();
        fileBeanList.addAll(FileUtils.getLocalFileList(ContactRecoveryFromLocalActivity.this, "contact_local_"));
        adapter = new ContactRecoveryAdapter(ContactRecoveryFromLocalActivity.this, fileBeanList);
        rv.setLayoutManager(new LinearLayoutManager(ContactRecoveryFromLocalActivity.this, LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
    }

    /**
     * Clears the select flag on every listed file before closing, so no file stays marked as
     * chosen.
     */
    @Override
    public void finish() {
        for (int i = 0; i < fileBeanList.size(); i++) {
            fileBeanList.get(i).setSelect(false);
        }
        super.finish();
    }

    /**
     * Runs one restore mode on the chosen backup: 1 merges, 2 overwrites the device and 3 rewrites
     * the file. With no backups it only shows a notice and returns before any thread starts. Any
     * other position reloads contacts and reads the file but changes nothing and opens no result
     * screen.
     */
    @Override
    public void select(int position) {
        if (fileBeanList == null || fileBeanList.size() == 0) {
            new NotRecoveryDialog(ContactRecoveryFromLocalActivity.this, R.style.DialogStyle, "当前没有备份的数据用以恢复").show();
            return;
        }
        WaitingView.getInstance().showWaitingView(ContactRecoveryFromLocalActivity.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The old shared list is emptied before the reference is replaced, so any other
                // holder of it sees an empty list rather than stale contacts.
                Configs.contactBeanList.clear();
                Configs.contactBeanList = ContactUtils.getAllContacts(ContactRecoveryFromLocalActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the shared contact list as loaded from the device.
                        Configs.alreadyLoadContact = true;
                        // Counters are reset so the counts from an earlier restore do not leak
                        // into this one.
                        numAdd = 0;
                        num_update = 0;
                        num_del = 0;
                        final List<ContactBean> beanList = new ArrayList<>();
                        //利用数据源读取内容
                        if (fileBeanList != null && fileBeanList.size() > choosePosition) {
                            // Only .xls and .vcf paths are read; any other extension leaves
                            // beanList empty, and every mode then has nothing to add from the
                            // file.
                            if (fileBeanList.get(choosePosition).getPath().endsWith(".xls")) {
                                beanList.addAll(FileUtils.readExcelForContact(fileBeanList.get(choosePosition).getPath()));
                            } else if (fileBeanList.get(choosePosition).getPath().endsWith(".vcf")) {
                                beanList.addAll(FileUtils.readVcardForContact(fileBeanList.get(choosePosition).getPath()));
                            }
                        }
                        Log.e("ContactRecovery", "查找到本地通讯录数据条数>" + Configs.contactBeanList.size());
                        Log.e("ContactRecovery", "查找到本地文件通讯录数据条数>" + beanList.size());
                        // Merge adds only file contacts that have no device contact with both the
                        // same name and the same phone. Example: file (Ann,123),(Bob,456) against
                        // device (Ann,123) gives an addList of [Bob], so NUM_ADD is 1. This
                        // comparison runs on the UI thread, while the writes run on a new worker
                        // thread.
                        if (position == 1) {//合并
                            final List<ContactBean> addList = new ArrayList<>();
                            for (int i = 0; i < beanList.size(); i++) {
                                boolean isExitOnNumber = false;
                                for (int j = 0; j < Configs.contactBeanList.size(); j++) {
                                    // A null name or phone in the file entry never counts as a
                                    // match, so that entry is always added.
                                    if (beanList.get(i).getName() != null && beanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName()) &&
                                            beanList.get(i).getPhone() != null && beanList.get(i).getPhone().equals(Configs.contactBeanList.get(j).getPhone())) {
                                        isExitOnNumber = true;
                                        break;
                                    }
                                }
                                if (!isExitOnNumber) {
                                    //新增到本地
                                    Configs.contactBeanList.add(beanList.get(i));
                                    addList.add(beanList.get(i));
                                }
                            }
                            WaitingView.getInstance().showWaitingView(ContactRecoveryFromLocalActivity.this);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ContactUtils.addContactsList(ContactRecoveryFromLocalActivity.this, addList);
                                    Log.e("ContactRecovery", "本地通讯录合并 后 数据条数>" + Configs.contactBeanList.size());
                                    // Removes repeated name and phone pairs from the shared list
                                    // and the device, which also sets num_del for the extra below.
                                    refreshContactList(Configs.contactBeanList);//去重加载数据
                                    WaitingView.getInstance().closeWaitingView();

                                    Intent intent = new Intent(ContactRecoveryFromLocalActivity.this, RecoverySuccessActivity.class);
                                    intent.putExtra("NUM_ADD", addList.size());
                                    // Merge never renames anyone, so it sends -1 for the update
                                    // count instead of a number.
                                    intent.putExtra("NUM_UPDATE", -1);
                                    intent.putExtra("NUM_DEL", num_del);
                                    num_del=0;
                                    // Request code 1000 lets onActivityResult close this screen
                                    // when the result screen answers with 1000.
                                    startActivityForResult(intent, 1000);
                                }
                            }).start();
                        } else if (position == 2) {//覆盖
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                            // Overwrite walks the file entries. A device contact with the same
                            // phone and a different name is renamed to the file's name. A file
                            // entry with no phone match at all is added. Example: file (Ann,123)
                            // with device (Anna,123) renames Anna to Ann, giving NUM_UPDATE 1 and
                            // NUM_ADD 0.
                            final List<ContactBean> addList = new ArrayList<>();//新增的
                            final List<ContactBean> updateList = new ArrayList<>();//修改的
                            //有则更新本地数据--无则新增
                            for (int i = 0; i < beanList.size(); i++) {
                                boolean isExitOnNumber = false;

                                boolean isExitOnName = false;
                                // Every device entry is scanned, so one file entry can rename
                                // several device contacts sharing its phone and be counted in
                                // updateList once per rename.
                                for (int j = 0; j < Configs.contactBeanList.size(); j++) {
                                    //判断号码是否存在
                                    if (beanList.get(i).getPhone() != null && beanList.get(i).getPhone().equals(Configs.contactBeanList.get(j).getPhone())) {

                                        if (beanList.get(i).getName() != null && beanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName())) {//本地已经存在
                                            isExitOnName = true;
                                            // continue rather than break, so the remaining device
                                            // entries with this phone are still checked for
                                            // renaming.
                                            continue;
                                        }

                                        //1.  修改本地通讯录中号码相同、名字不同的联系人
                                        if (beanList.get(i).getName() != null && !beanList.get(i).getName().equals(Configs.contactBeanList.get(j).getName())) {
                                            //加入到更新列表
                                            updateList.add(beanList.get(i));
                                            //执行更新
                                            ContactUtils.updateContacts(ContactRecoveryFromLocalActivity.this, Configs.contactBeanList.get(j), beanList.get(i).getName());
                                            // The cached bean is renamed too, so the duplicate
                                            // pass below sees the updated name and can remove
                                            // pairs that are now identical.
                                            Configs.contactBeanList.get(j).setName(beanList.get(i).getName());
                                            isExitOnNumber = true;
                                        }
                                    }
                                }
                                //2.  本机不存在则新增联系人
                                if (!isExitOnNumber && !isExitOnName) {
                                    // Neither flag set means no device contact has this phone, so
                                    // the file entry is added.
                                    Log.e("ContactRecovery", "本机通讯录新增>" + beanList.get(i).toString());
                                    Configs.contactBeanList.add(beanList.get(i));
                                    addList.add(beanList.get(i));
                                }
                            }
                            // Device writes happen only after the whole comparison, in one batch
                            // call.
                            ContactUtils.addContactsList(ContactRecoveryFromLocalActivity.this, addList);
                            refreshContactList(Configs.contactBeanList);//去重加载数据
                            WaitingView.getInstance().closeWaitingView();
                            Intent intent = new Intent(ContactRecoveryFromLocalActivity.this, RecoverySuccessActivity.class);
                            intent.putExtra("NUM_ADD", addList.size());
                            intent.putExtra("NUM_UPDATE", updateList.size());
                            intent.putExtra("NUM_DEL", num_del);
                            num_del=0;
                            startActivityForResult(intent, 1000);
                                }
                            }).start();
                        } else if (position == 3) {//生成一份新的excel文件
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                            // Mode 3 reverses the direction. Device contacts are merged into the
                            // file's list: a file entry with the same phone and a different name
                            // takes the device's name, and a device contact whose phone is not in
                            // the file is appended. Example: device (Ann,123),(Cy,789) against
                            // file (Anna,123) renames Anna to Ann and appends Cy.
                            final List<ContactBean> addList = new ArrayList<>();//新增的
                            final List<ContactBean> updateList = new ArrayList<>();//修改的
                            //有则更新文件数据--无则新增
                            for (int i = 0; i < Configs.contactBeanList.size(); i++) {
                                boolean isExitOnNumber = false;
                                boolean isExitOnName = false;
                                // beanList grows inside the outer loop, so later device contacts
                                // are also compared with entries appended earlier in this same
                                // pass.
                                for (int j = 0; j < beanList.size(); j++) {
                                    //判断号码是否存在
                                    if (Configs.contactBeanList.get(i).getPhone() != null && Configs.contactBeanList.get(i).getPhone().equals(beanList.get(j).getPhone())) {

                                        if (Configs.contactBeanList.get(i).getName() != null && Configs.contactBeanList.get(i).getName().equals(beanList.get(j).getName())) {//文件中已经存在
                                            isExitOnName = true;
                                            continue;
                                        }

                                        //1.  用本机的名字覆盖文件中号码相同、名字不同的联系人
                                        if (Configs.contactBeanList.get(i).getName() != null && !Configs.contactBeanList.get(i).getName().equals(beanList.get(j).getName())) {
                                            //加入到更新列表
                                            updateList.add(Configs.contactBeanList.get(i));
                                            Log.e("ContactRecovery", "更新号码为 " + beanList.get(j).getPhone() + " 的联系人> " + beanList.get(j).getName() + " >为 " + Configs.contactBeanList.get(i).getName());
                                            //执行更新
                                            beanList.get(j).setName(Configs.contactBeanList.get(i).getName());
                                            isExitOnNumber = true;
                                        }
                                    }
                                }
                                //2.  文件中不存在则新增联系人
                                if (!isExitOnNumber && !isExitOnName) {
                                    Log.e("ContactRecovery", "本地通讯录新增>" + Configs.contactBeanList.get(i).toString());
                                    beanList.add(Configs.contactBeanList.get(i));
                                    addList.add(Configs.contactBeanList.get(i));
                                }
                            }
                            // The file is regenerated under the chosen file's own name, choosing
                            // the vCard or Excel writer by its .vcf extension.
                            String name = fileBeanList.get(choosePosition).getName();
                            String[] strings = name.endsWith(".vcf") ? FileUtils.generateVcardForContact(ContactRecoveryFromLocalActivity.this, null, beanList, 1, name) : FileUtils.generateExcelForContact(ContactRecoveryFromLocalActivity.this, null, beanList, 1, name);
                            // The second returned string is the key for updateNum, which stores
                            // the new entry count of the rewritten file.
                            DbManagerForFile.getInstance(ContactRecoveryFromLocalActivity.this).updateNum(strings[1], beanList.size());//更新备份数据数
                            WaitingView.getInstance().closeWaitingView();

                            Intent intent = new Intent(ContactRecoveryFromLocalActivity.this, RecoverySuccessActivity.class);
                            intent.putExtra("NUM_ADD", addList.size());
                            intent.putExtra("NUM_UPDATE", updateList.size());
                            intent.putExtra("NUM_DEL", num_del);
                            // num_del is still 0 here, since this mode runs no duplicate pass.
                            num_del=0;
                            startActivityForResult(intent, 1000);
                                }
                            }).start();
                        }
                    }
                });
            }
        }).start();
    }

    //去重联系人
    private List<ContactBean> refreshContactList(List<ContactBean> entities) {
        // Marks an entry as a duplicate when a later entry has the same non-null phone and name,
        // so the last copy of each pair survives. Example: three (Ann,1) entries mark indices 0
        // and 1, leaving one, and num_del becomes 2. Each marked entry is removed from the list
        // and deleted from the device. The list passed in is changed in place and also returned.
        Log.e("ContactRecovery", "去重前的列表长度>" + entities.size());
        List<ContactBean> deletes = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {
            for (int j = i + 1; j < entities.size(); j++) {
                if (entities.get(i).getPhone() != null && entities.get(i).getPhone().equals(entities.get(j).getPhone())) {
                    if (entities.get(i).getName() != null && entities.get(i).getName().equals(entities.get(j).getName())) {
                        deletes.add(entities.get(i));
                        // One later match is enough to mark entry i, so the inner scan stops
                        // there.
                        break;
                    }
                }
            }
        }
        Log.e("ContactRecovery", "找到重复的数据条数>" + deletes.size());
        num_del=deletes.size();
        for (int i = 0; i < deletes.size(); i++) {
            // remove(Object) drops the first element equal to the marked bean.
            entities.remove(deletes.get(i));
            //删除通讯录中的此联系人
            ContactUtils.delContacts(ContactRecoveryFromLocalActivity.this, deletes.get(i));
        }
        Log.e("ContactRecovery", "去重后的列表长度>" + entities.size());
        return entities;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 1000) {
            finish();
        }
    }
}
