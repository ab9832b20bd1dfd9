/*
 * Tests MainItemActivity, the page for one home menu kind, and BackupCloudActivity, using fake
 * content providers, storage files and the stub server. Each page test grants the needed
 * permissions, fills a FakeDevice provider and opens the page by menu id. It then waits for the
 * matching Configs flag or count, checks the header texts, and checks which screen each row
 * starts, with its extras and request code. On the contacts and call log pages, rel_01 and rel_02
 * open a two-choice dialog that choose() answers. The last test starts BackupCloudActivity
 * directly with a contact list and follows it to the finished state.
 */
package com.pro.backups.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pro.backups.FakeDevice;
import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.activity.call.CallBackupActivity;
import com.pro.backups.activity.contact.ContactBackupActivity;
import com.pro.backups.activity.contact.ContactRecordActivity;
import com.pro.backups.activity.contact.ContactRecoveryFromCloudActivity;
import com.pro.backups.activity.file.FileBackupActivity;
import com.pro.backups.bean.ContactBean;
import com.pro.backups.bean.FileBean;
import com.pro.backups.utils.Configs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** A kind's page (count, cloud marks, routing, refresh) and the cloud backup result. */
public class KindPageTest extends HomeTestSupport {

    /** Taps a row of the page and picks the top or bottom choice of the dialog it opens. */
    static void choose(MainItemActivity page, int rowId, boolean top, String expectTop) {
        page.findViewById(rowId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The top label is checked first so the wrong dialog fails at once; then rel_top or
        // rel_bottom is clicked, and either choice must close the dialog.
        assertEquals(expectTop, ((TextView) d.findViewById(R.id.tv_top)).getText().toString());
        d.findViewById(top ? R.id.rel_top : R.id.rel_bottom).performClick();
        assertFalse(d.isShowing());
    }

    static FakeDevice contacts(int n) {
        FakeDevice p = FakeDevice.install("com.android.contacts");
        // Numbers are 1380013000 plus the index, so for n up to 9 each is a distinct 11-digit
        // string, e.g. i = 2 gives 13800130002.
        for (int i = 1; i <= n; i++) p.addContact("联系人" + i, "1380013000" + i);
        return p;
    }

    @Test
    public void contactsPageCountsTheDeviceAndRoutesLocalCloudAndRecords() {
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        grantStorage();
        contacts(2);
        MainItemActivity page = openKindPage(1, "通讯录备份");
        waitFor(() -> Configs.alreadyLoadContact);
        assertEquals("2", text(page, R.id.tv_num));
        assertEquals("联系人", text(page, R.id.tv_type));
        assertEquals("通讯录备份", text(page, R.id.tv_title));
        // The contacts page hides both tv_right and the fourth row.
        assertEquals(View.GONE, page.findViewById(R.id.tv_right).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rel_04).getVisibility());

        choose(page, R.id.rel_01, true, "备份到本地");
        Intent backup = shadowOf(page).getNextStartedActivity();
        assertEquals(ContactBackupActivity.class.getName(), backup.getComponent().getClassName());
        // The top choice of rel_01 starts ContactBackupActivity with TYPE 1, not for a result.
        assertEquals(1, backup.getIntExtra("TYPE", 0));

        choose(page, R.id.rel_02, false, "本地恢复");
        // The bottom choice of rel_02 starts the cloud restore screen for a result with request
        // code 1001.
        startedForResult(page, ContactRecoveryFromCloudActivity.class, 1001);

        page.findViewById(R.id.rel_03).performClick();
        Intent records = startedForResult(page, ContactRecordActivity.class, 1001);
        // a restore from the records screen adds a contact to the device list; coming back shows it
        ContactBean added = new ContactBean();
        added.setName("新联系人");
        Configs.contactBeanList.add(added);
        // Result code 1000 makes the page recount Configs.contactBeanList: two device contacts
        // plus the added bean give 3.
        shadowOf(page).receiveResult(records, 1000, null);
        assertEquals("3", text(page, R.id.tv_num));
    }

    @Test
    public void callLogPageFillsEachCallsPlaceFromTheServer() {
        grant(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        grantStorage();
        // Two calls in the fake call_log provider; the second has an empty name.
        FakeDevice.install("call_log")
                .add("/calls", "name", "王五", "number", "13800270001", "date", 1700000000000L, "duration", 30, "type", 1)
                .add("/calls", "name", "", "number", "02012345678", "date", 1690000000000L, "duration", 5, "type", 2);
        MainItemActivity page = openKindPage(4, "通话记录备份");
        waitFor(() -> "2".equals(text(page, R.id.tv_num)));
        // Each call's place comes from the server, one per call in list order, and each value ends
        // with a space.
        assertEquals("广东 深圳 ", Configs.callBeanList.get(0).getAddress());
        assertEquals("广东 广州 ", Configs.callBeanList.get(1).getAddress());
        // An empty name is replaced by the call's number.
        assertEquals("02012345678", Configs.callBeanList.get(1).getName());

        choose(page, R.id.rel_01, false, "备份到本地");
        Intent cloud = startedForResult(page, CallBackupActivity.class, 1004);
        // The bottom choice of rel_01 starts CallBackupActivity with TYPE 2 and request code 1004.
        assertEquals(2, cloud.getIntExtra("TYPE", 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void docsPageMarksTheFilesAlreadyInTheCloudAndPassesTheCloudList() throws Exception {
        grantStorage();
        File ext = Environment.getExternalStorageDirectory();
        File plan = write(new File(ext, "Documents/plan.txt"), "plan");
        File memo = write(new File(ext, "Documents/memo.pdf"), "memo");
        // Two media rows point at the two written files, and the page counts 2 from them.
        FakeDevice.install("media")
                .add("/external/file", "_id", 1, "_data", plan.getPath(), "_size", 4L)
                .add("/external/file", "_id", 2, "_data", memo.getPath(), "_size", 4L);
        // Only plan.txt is uploaded beforehand, under setting id 5, so it alone should be marked
        // as backed up.
        upload(5, plan, plan.getPath());

        MainItemActivity page = openKindPage(5, "文档备份");
        // The wait includes plan's mark, so the checks below cannot run before the cloud list has
        // been applied to the local list.
        waitFor(() -> Configs.alreadyLoadFile && !Configs.fileBeanList.isEmpty() && marked(plan.getPath()));
        assertEquals("2", text(page, R.id.tv_num));
        assertFalse(marked(memo.getPath()));
        // Unlike the contacts page, the docs page shows tv_right.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_right).getVisibility());

        page.findViewById(R.id.rel_01).performClick();
        Intent backup = startedForResult(page, FileBackupActivity.class, 1005);
        assertEquals(5, backup.getIntExtra("MENU_ID", 0));
        // CLOUD_LIST carries the single uploaded row to the backup screen as a Serializable list.
        assertEquals(1, ((List<Object>) backup.getSerializableExtra("CLOUD_LIST")).size());
    }

    static boolean marked(String path) {
        // A path missing from the list also yields false, so an absent file reads as unmarked.
        for (FileBean b : Configs.fileBeanList) if (b.getPath().equals(path)) return b.isBackup();
        return false;
    }

    @Test
    public void cloudBackupUploadsShowsTheCountAndClosesTheChain() {
        grantStorage();
        ArrayList<ContactBean> list = new ArrayList<>();
        for (String[] c : new String[][]{{"张三", "13800138000"}, {"李四", "13900139000"}}) {
            ContactBean b = new ContactBean();
            b.setName(c[0]);
            b.setPhone(c[1]);
            list.add(b);
        }
        // what ContactBackupActivity (TYPE 2) sends
        Intent i = new Intent(app(), BackupCloudActivity.class).putExtra("LIST", (Serializable) list)
                .putExtra("MENU_ID", 1).putExtra("BEAN_TYPE", "通讯录");
        BackupCloudActivity a = Robolectric.buildActivity(BackupCloudActivity.class, i).setup().get();
        int user = userId();
        // the bar runs 1% every 10 ms once the upload has answered
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms, about ten steps of the bar, until
            // rel_after shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return a.findViewById(R.id.rel_after).getVisibility() == View.VISIBLE;
        });

        // The user id was read before the upload, and this user's first row is the contact file.
        Store.FileRow row = server().getStore().rowsOf(user).get(0);
        assertEquals(1, row.settingId);
        // dataNum records the two contacts sent in LIST.
        assertEquals(2, row.dataNum);
        assertTrue(row.fileName.startsWith("contact_cloud_") && row.fileName.endsWith(".xls"));
        assertEquals("本次共备份2个联系人", text(a, R.id.tv_success_num));
        assertEquals("100%", text(a, R.id.tv_percentage));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rel_after).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rel_before).getVisibility());
        assertTrue(Configs.needUpdateCloudFile);

        a.findViewById(R.id.btn_finish).performClick();
        // btn_finish sets result code 1000, the code the contacts page reacts to on return, and
        // finishes the activity.
        assertEquals(1000, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
