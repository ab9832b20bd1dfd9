/*
 * Tests the contacts flow: local backups as .xls or vCard with a shared download link, cloud
 * backups, restores in each merge mode, the records screen with paging, remarks, deletion and
 * export. Each test fills the fake contacts provider with addContact and seeds backups with
 * recordLocal or uploadCloud. It then drives the screens, dialogs and clipboard, and checks the
 * outcome. Outcomes are read through deviceContacts, backups, readXls, the file database and
 * rows(1) of the stub server.
 */
package com.pro.backups.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.FakeDevice;
import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.ExportActivity;
import com.pro.backups.activity.ExportForCloudActivity;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.activity.contact.ContactBackupActivity;
import com.pro.backups.activity.contact.ContactRecordActivity;
import com.pro.backups.activity.contact.ContactRecordDetailsActivity;
import com.pro.backups.activity.contact.ContactRecoveryFromCloudActivity;
import com.pro.backups.activity.contact.ContactRecoveryFromLocalActivity;
import com.pro.backups.bean.GetUserFileBean;
import com.pro.backups.utils.FileUtils;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/** Contacts backup to a local file or the cloud, restore, records, export. */
public class ContactsTest extends RecordsTestSupport {

    /**
     * Waits until the screen has set an adapter, since the contact list loads asynchronously;
     * later calls can then read items through it.
     */
    static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter() != null);
        return rv;
    }

    /**
     * Returns "" when the clipboard holds no text, so callers can use startsWith without a null
     * check.
     */
    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getText() == null ? "" : cm.getText().toString();
    }

    /** Backup screen (local), with rows picked by position in the A–Z list, then 备份 and a format of ExportDialog. */
    ExportActivity backupLocal(int formatId, int... picks) {
        // Opens the contacts item screen and takes the local choice of its dialog.
        ContactBackupActivity b = choose(openItem(1, "通讯录"), R.id.rel_01, true, ContactBackupActivity.class);
        RecyclerView rv = list(b);
        // Picks are positions in the sorted list, not insertion order, and each click toggles that
        // row.
        for (int p : picks) row(rv, p).performClick();
        b.findViewById(R.id.btn_backup).performClick();
        // The format dialog appears only after 备份 is handled, so clicking into it before then
        // would hit an older dialog.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.pro.backups.view.ExportDialog);
        clickInDialog(formatId);
        ExportActivity e = openNext(b, ExportActivity.class);
        View link = e.findViewById(R.id.lin_link);
        // Clicks the link again on each poll until the clipboard holds a local server URL, because
        // the file may not have been uploaded when the screen opens.
        waitFor(() -> { link.performClick(); return clipboard().startsWith("http://127.0.0.1"); });
        return e;
    }

    @Test
    public void c1_backsUpSelectedContactsToExcelAndSharesLink() throws Exception {
        addContact("张三", "13800000001");
        addContact("Alice", "13900000002");
        addContact("Bob", "13700000003");
        // Picks positions 0 and 2, so Bob is left out.
        backupLocal(R.id.iv_excel, 0, 2); // A–Z order: Alice, Bob, 张三
        List<File> files = backups("contact_local_");
        assertEquals(1, files.size());
        List<String[]> rows = readXls(files.get(0));
        assertEquals(2, rows.size());
        // The rows follow the list's order, Alice first, even though 张三 was added first.
        assertEquals("Alice|13900000002", String.join("|", rows.get(0)));
        assertEquals("张三|13800000001", String.join("|", rows.get(1)));
        assertEquals(2, db().searchFile(files.get(0).getName()).getNum());
        // Fetches the shared link and checks that the server returns the exact bytes of the local
        // backup.
        try (InputStream in = new URL(clipboard()).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(files.get(0).toPath()), in.readAllBytes()));
        }
    }

    @Test
    public void c1_backupWithNothingSelectedWritesAnEmptyBackup() throws Exception {
        addContact("Alice", "13900000002");
        // With no picks the backup still runs and writes a file with only the header, and the
        // phone's contacts are not touched.
        backupLocal(R.id.iv_excel);
        File f = backups("contact_local_").get(0);
        assertEquals(0, readXls(f).size());
        assertEquals(0, db().searchFile(f.getName()).getNum());
        assertEquals(Arrays.asList("Alice:13900000002"), deviceContacts());
    }

    @Test
    public void c2_backsUpToCloud() throws Exception {
        addContact("Alice", "13900000002");
        addContact("Bob", "13700000003");
        ContactBackupActivity b = choose(openItem(1, "通讯录"), R.id.rel_01, false, ContactBackupActivity.class);
        list(b);
        selectAll(b);
        b.findViewById(R.id.btn_backup).performClick();
        BackupCloudActivity c = openNext(b, BackupCloudActivity.class);
        TextView done = c.findViewById(R.id.tv_success_num);
        // As with calls, the count text needs the looper's clock to advance before it updates.
        waitClock(() -> done.getText().toString().equals("本次共备份2个联系人"));
        Store.FileRow row = rows(1).get(0);
        assertTrue(row.fileName.startsWith("contact_cloud_"));
        assertEquals(2, row.dataNum);
        assertEquals(2, readXls(row.stored).size());
    }

    @Test
    public void c3_restoresVcardBackupOntoEmptyPhone() throws Exception {
        addContact("Alice", "13900000002");
        addContact("Bob", "13700000003");
        backupLocal(R.id.iv_vcard, 0, 1);
        assertTrue(backups("contact_local_").get(0).getName().endsWith(".vcf"));
        // Both the raw contact and data tables are cleared, so the phone has no contacts before
        // the restore.
        FakeDevice.of(CONTACTS).rows("/raw_contacts").clear();
        FakeDevice.of(CONTACTS).rows("/data").clear();
        ContactRecoveryFromLocalActivity r = choose(openItem(1, "通讯录"), R.id.rel_02, true, ContactRecoveryFromLocalActivity.class);
        r.findViewById(R.id.btn_backup).performClick();
        // Pressing the button at once restores with the preselected mode and adds both contacts.
        clickInDialog(R.id.btn); // mode 1 (合并) is preselected
        RecoverySuccessActivity s = openNext(r, RecoverySuccessActivity.class);
        assertEquals(Arrays.asList("Alice:13900000002", "Bob:13700000003"), deviceContacts());
        assertTrue(text(s, R.id.tv_add).contains("2"));
    }

    @Test
    public void c3_overwriteModeRenamesAddsAndKeepsSameNameContacts() throws Exception {
        addContact("Wang", "13800000001");
        addContact("Li", "13900000002");
        addContact("Li", "13900000002");
        addContact("Li", "13500000005");
        // The backup holds Li with Wang's number and Bob. rel_02 then selects the mode whose
        // result is checked below.
        recordLocal(FileUtils.generateExcelForContact(app(), null, contactBeans("Li", "13800000001", "Bob", "13700000003"), 1, ""), 2);
        ContactRecoveryFromLocalActivity r = choose(openItem(1, "通讯录"), R.id.rel_02, true, ContactRecoveryFromLocalActivity.class);
        r.findViewById(R.id.btn_backup).performClick();
        clickInDialog(R.id.rel_02);
        clickInDialog(R.id.btn);
        openNext(r, RecoverySuccessActivity.class);
        // Wang's entry, which shares 13800000001 with the backup's Li, is expected under the name
        // Li. Bob is added, Li with 13500000005 stays, and Li with 13900000002 appears once.
        assertEquals(Arrays.asList("Bob:13700000003", "Li:13500000005", "Li:13800000001", "Li:13900000002"), deviceContacts());
    }

    @Test
    public void c4_restoresOnlySelectedContactsFromNewestCloudBackup() throws Exception {
        addContact("Alice", "13900000002");
        // The cloud backup holds three contacts, and Alice is among them while also on the phone.
        uploadCloud(FileUtils.generateExcelForContact(app(), null, contactBeans("Alice", "13900000002", "Bob", "13700000003", "Carl", "13600000004"), 2, "")[0], 1, 3);
        ContactRecoveryFromCloudActivity c = choose(openItem(1, "通讯录"), R.id.rel_02, false, ContactRecoveryFromCloudActivity.class);
        RecyclerView rv = list(c);
        assertEquals(3, rv.getAdapter().getItemCount());
        row(rv, 0).performClick(); // Alice, already on the phone
        row(rv, 1).performClick(); // Bob
        c.findViewById(R.id.btn_backup).performClick();
        clickInDialog(R.id.btn);
        RecoverySuccessActivity done = openNext(c, RecoverySuccessActivity.class);
        assertEquals(Arrays.asList("Alice:13900000002", "Bob:13700000003"), deviceContacts());
        // Alice is selected but already present, so NUM_ADD counts only Bob and the phone ends
        // with no duplicate.
        assertEquals(1, done.getIntent().getIntExtra("NUM_ADD", -1)); // only Bob was added
    }

    /**
     * Opens the records screen from the contacts item screen through its third row.
     */
    ContactRecordActivity openRecords() {
        MainItemActivity item = openItem(1, "通讯录");
        item.findViewById(R.id.rel_03).performClick();
        return openNext(item, ContactRecordActivity.class);
    }

    @Test
    public void c5_recordsListLocalAndPagedCloudBackupsAndShowContents() throws Exception {
        recordLocal(FileUtils.generateExcelForContact(app(), null, contactBeans("Alice", "13900000002", "Bob", "13700000003"), 1, ""), 2);
        // Eleven one-contact cloud backups, one more than the first page the test expects.
        for (int i = 0; i < 11; i++)
            uploadCloud(FileUtils.generateExcelForContact(app(), null, contactBeans("Alice", "13900000002"), 2, "")[0], 1, 1);
        ContactRecordActivity a = openRecords();
        RecyclerView local = a.findViewById(R.id.rv_local);
        assertEquals(1, local.getAdapter().getItemCount());
        row(local, 0).performClick();
        ContactRecordDetailsActivity d = openNext(a, ContactRecordDetailsActivity.class);
        // The details header shows the item count of the local backup, and its list holds the same
        // two rows.
        assertEquals("2", text(d, R.id.tv_num_top));
        assertEquals(2, list(d).getAdapter().getItemCount());

        a.findViewById(R.id.btn_cloud).performClick();
        RecyclerView cloud = a.findViewById(R.id.rv_cloud);
        // The first cloud page is expected to hold 10 backups.
        waitFor(() -> data(cloud).size() == 10);
        // Fetching the first row is followed by the wait for all 11 rows and then for lin_no_data
        // to become visible.
        row(cloud, 0);
        waitFor(() -> data(cloud).size() == 11);
        waitFor(() -> a.findViewById(R.id.lin_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void c6_c7_restoresFromRecordThenRemarksAndDeletesBackups() throws Exception {
        // The local backup is a vCard of Alice and the cloud one an .xls of Bob, so each restore
        // adds one distinct contact.
        recordLocal(FileUtils.generateVcardForContact(app(), null, contactBeans("Alice", "13900000002"), 1, ""), 1);
        uploadCloud(FileUtils.generateExcelForContact(app(), null, contactBeans("Bob", "13700000003"), 2, "")[0], 1, 1);
        ContactRecordActivity a = openRecords();
        RecyclerView local = a.findViewById(R.id.rv_local);
        // tv_record on a row starts a restore from it; the dialog's button accepts the default
        // mode.
        row(local, 0).findViewById(R.id.tv_record).performClick();
        clickInDialog(R.id.btn);
        openNext(a, RecoverySuccessActivity.class);
        assertEquals(Arrays.asList("Alice:13900000002"), deviceContacts());

        a.findViewById(R.id.tv_right).performClick(); // 备份管理
        row(local, 0).performClick();
        a.findViewById(R.id.lin_remark).performClick();
        note("家人");
        String name = backups("contact_local_").get(0).getName();
        assertEquals("家人", db().searchFile(name).getNote());
        // Deleting the selected local backup removes its file from the cache folder.
        a.findViewById(R.id.lin_del).performClick();
        assertTrue(backups("contact_local_").isEmpty());

        a.findViewById(R.id.btn_cloud).performClick();
        RecyclerView cloud = a.findViewById(R.id.rv_cloud);
        waitFor(() -> cloud.getAdapter().getItemCount() > 0);
        row(cloud, 0).findViewById(R.id.tv_record).performClick();
        clickInDialog(R.id.btn);
        openNext(a, RecoverySuccessActivity.class);
        assertEquals(Arrays.asList("Alice:13900000002", "Bob:13700000003"), deviceContacts());
        a.findViewById(R.id.tv_right).performClick();
        row(cloud, 0).performClick();
        // Remarks and deletes the Bob backup on the server for setting 1, checking both the stored
        // row and the list.
        remarkThenDeleteFirstCloudBackup(a, 1, "旧手机");
    }

    @Test
    public void c8_exportsVcardRecordAsNewFile() throws Exception {
        recordLocal(FileUtils.generateVcardForContact(app(), null, contactBeans("Alice", "13900000002", "Bob", "13700000003"), 1, ""), 2);
        ContactRecordActivity a = openRecords();
        a.findViewById(R.id.tv_right).performClick();
        row(a.findViewById(R.id.rv_local), 0).performClick();
        a.findViewById(R.id.lin_export).performClick();
        ExportActivity e = openNext(a, ExportActivity.class);
        waitFor(() -> backups("contact_local_").size() == 2);
        // Takes the file whose name sorts last as the exported copy.
        File newest = backups("contact_local_").stream().max((x, y) -> x.getName().compareTo(y.getName())).get();
        // Waits until the new file has content and parses as two contacts, since it is written
        // after ExportActivity opens.
        waitFor(() -> newest.length() > 0 && FileUtils.readVcardForContact(newest.getPath()).size() == 2);
        assertEquals("导出vcard格式", text(e, R.id.tv_title));
    }

    @Test
    public void x1_exportsCloudBackupWrittenByTwoWayRestoreFromManagerTab() throws Exception {
        addContact("Alice", "13900000002");
        uploadCloud(FileUtils.generateExcelForContact(app(), null, contactBeans("Bob", "13700000003"), 2, "")[0], 1, 1);
        ContactRecoveryFromCloudActivity c = choose(openItem(1, "通讯录"), R.id.rel_02, false, ContactRecoveryFromCloudActivity.class);
        list(c);
        selectAll(c);
        c.findViewById(R.id.btn_backup).performClick();
        // rel_03 makes the restore also upload the merged contacts, so a second cloud backup
        // appears.
        clickInDialog(R.id.rel_03); // device wins: the merged file is uploaded
        clickInDialog(R.id.btn);
        openNext(c, RecoverySuccessActivity.class);
        assertEquals(2, rows(1).size());
        // The uploaded merge is the row with 2 items: Alice from the phone plus Bob from the
        // cloud.
        Store.FileRow newest = rows(1).stream().filter(r -> r.dataNum == 2).findFirst().get();
        assertEquals(2, readXls(newest.stored).size());
        // Builds by hand the bean the records list would pass, pointing fileUrl at the stub
        // server's path for the new file.
        GetUserFileBean.DataBean.RowsBean bean = new GetUserFileBean.DataBean.RowsBean();
        bean.setFileName(newest.fileName);
        bean.setPath(newest.path);
        bean.setCreateTime(newest.createTime);
        bean.setFileUrl("http://127.0.0.1:" + server().getPort() + newest.servedPath);
        Intent i = new Intent(app(), ExportForCloudActivity.class).putExtra("MENU_ID", 1).putExtra("BEAN", bean);
        ExportForCloudActivity e = org.robolectric.Robolectric.buildActivity(ExportForCloudActivity.class, i).setup().get();
        // The cloud export screen copies the bean's URL as is, without uploading anything itself.
        e.findViewById(R.id.lin_link).performClick();
        assertEquals(bean.getFileUrl(), clipboard());
        assertTrue(newest.path.endsWith(newest.fileName));
    }
}
