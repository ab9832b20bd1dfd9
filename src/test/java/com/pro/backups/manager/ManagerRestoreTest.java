/*
 * Exercises restores started from the Manager tab, each ending on RecoverySuccessActivity. Files
 * of kinds 3, 5 and 9 are downloaded or restored into app folders. Contacts are restored from a
 * cloud backup with the device contact merged in, and from a local backup onto an empty phone.
 * Calls are restored from a cloud spreadsheet made by FileUtils.generateExcelForCall. Each test
 * seeds data, grants permissions and opens the tab before driving clicks and reading the next
 * started intent.
 */
package com.pro.backups.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.pro.backups.R;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.bean.CallBean;
import com.pro.backups.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Download photos, restore documents and WeChat files, restore contacts and calls from a backup. */
public class ManagerRestoreTest extends ManagerTestBase {

    /**
     * The default -9 makes a missing NUM_ADD fail even when the expected count is 0.
     */
    private void assertResult(Intent i, int menuId, int numAdd) {
        assertEquals(RecoverySuccessActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(menuId, i.getIntExtra("MENU_ID", 0));
        assertEquals(numAdd, i.getIntExtra("NUM_ADD", -9));
    }

    @Test
    public void downloadPhotosRestoreDocumentsAndWeChatFiles() throws Exception {
        uploadFile(3, "p1.jpg", "photo-1", "相册_" + ext() + "/DCIM/p1.jpg");
        uploadFile(3, "p2.jpg", "photo-2", "相册_" + ext() + "/DCIM/p2.jpg");
        uploadFile(5, "a.txt", "doc-a", ext() + "/Documents/a.txt");
        uploadFile(9, "w.txt", "wx-w", ext() + "/Download/WeiXin/w.txt");
        grantAll();
        openManager();
        // tv_right is clicked once. The document and WeChat pages are later selected without
        // clicking it again.
        click(R.id.tv_right);
        tapTab("照片备份");
        // Only the first select is clicked, yet NUM_ADD is 2 and both files are written, so this
        // select covers both photos of the group.
        views("照片", R.id.iv_select).get(0).performClick();
        layout();
        click(R.id.lin_download);
        assertResult(nextStarted(activity), 3, 2);
        // Photos land in FileUtils.getPicFilePath(), while documents and WeChat files land in
        // getCacheFilePath(), each under its uploaded name.
        assertEquals("photo-1", read(new File(FileUtils.getPicFilePath() + "p1.jpg")));
        assertEquals("photo-2", read(new File(FileUtils.getPicFilePath() + "p2.jpg")));

        tapTab("文档备份");
        views("文档", R.id.iv_select).get(0).performClick();
        layout();
        click(R.id.lin_recovery);
        assertResult(nextStarted(activity), 5, 1);
        assertEquals("doc-a", read(new File(FileUtils.getCacheFilePath() + "a.txt")));

        tapTab("微信备份");
        views("微信文件", R.id.iv_select).get(0).performClick();
        layout();
        // lin_recovery is checked to be shown for the WeChat selection before it is clicked.
        assertTrue(shown(R.id.lin_recovery));
        click(R.id.lin_recovery);
        assertResult(nextStarted(activity), 9, 1);
        assertEquals("wx-w", read(new File(FileUtils.getCacheFilePath() + "w.txt")));
    }

    @Test
    public void restoreContactsFromCloudMergingTheDeviceIn() throws Exception {
        uploadContactBackup("张三", "13800000001");
        contactsProvider.addContact("钱七", "13800000005");
        grantAll();
        openManager();
        page("联系人").findViewById(R.id.btn_cloud).performClick();
        layout();
        // In the restore dialog rel_03 is chosen before btn confirms. NUM_ADD is 1, the single
        // contact in the backup.
        views("联系人", R.id.tv_recovery).get(0).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.rel_03).performClick();
        d.findViewById(R.id.btn).performClick();
        Intent i = nextStarted(activity);
        assertEquals(RecoverySuccessActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("NUM_ADD", -9));
        // the merged backup went up as a new contacts backup: the backup's row and the device's
        waitFor(() -> {
            try {
                return serverRows("1").size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The first server row carries dataNum 2, the backup's contact plus the device's.
        assertEquals(2, serverRows("1").get(0).getAsJsonObject().get("dataNum").getAsInt());
    }

    @Test
    public void restoreLocalContactsOntoAnEmptyPhone() throws Exception {
        localContactBackup("张三", "13800000001", "李四", "13800000002");
        grantAll();
        openManager();
        views("联系人", R.id.tv_recovery).get(0).performClick();
        // Confirming with btn without choosing an option inserts both backup contacts into
        // raw_contacts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        Intent i = nextStarted(activity);
        assertEquals(2, i.getIntExtra("NUM_ADD", -9));
        assertEquals(2, contactsProvider.rows("/raw_contacts").size());
        // back from the result screen, the device count is the restored one
        org.robolectric.Shadows.shadowOf(activity).receiveResult(i, 1000, null);
        layout();
        assertEquals("2", count("联系人"));
    }

    @Test
    public void restoreCallsFromACloudBackup() throws Exception {
        // Two CallBean rows, numbers 13800000001 and 13800000002, are written to a spreadsheet.
        // The first returned path is uploaded as kind 4 with count 2 and then deleted locally, so
        // the restore must read it from the cloud.
        List<CallBean> calls = new ArrayList<>();
        for (int k = 1; k <= 2; k++) {
            CallBean c = new CallBean();
            c.setName("通话" + k);
            c.setNumber("1380000000" + k);
            c.setDate(1700000000000L + k);
            c.setDuration(30 * k);
            c.setType(1);
            c.setAddress("");
            calls.add(c);
        }
        String[] r = FileUtils.generateExcelForCall(app, null, calls, 2, "");
        upload(4, new File(r[0]), r[0], calls.size());
        new File(r[0]).delete();
        grantAll();
        openManager();
        tapTab("通话记录备份");
        // The wait requires a device call count of 0, so both rows later found in /calls come from
        // the backup.
        waitFor(() -> page("通话记录").findViewById(R.id.btn_cloud) != null && "0".equals(count("通话记录")));
        page("通话记录").findViewById(R.id.btn_cloud).performClick();
        layout();
        // For calls, tv_recovery starts the result screen directly, with no option dialog as for
        // contacts.
        views("通话记录", R.id.tv_recovery).get(0).performClick();
        Intent i = nextStarted(activity);
        assertEquals(2, i.getIntExtra("NUM_ADD", -9));
        assertEquals(2, callProvider.rows("/calls").size());
    }
}
