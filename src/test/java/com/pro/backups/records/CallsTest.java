/*
 * Tests the call-log flow end to end: backing up calls to a local .xls or the cloud, restoring
 * from either, and working the records screen. Each test fills the fake call log with addCall and,
 * where needed, seeds backups with recordLocal or uploadCloud. It then drives the screens and
 * checks the device log through deviceCalls, local files through backups and readXls, and server
 * rows through rows(4). The shared now value keeps each call's date and the expected "number|date"
 * strings in step.
 */
package com.pro.backups.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.ExportActivity;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.activity.call.CallBackupActivity;
import com.pro.backups.activity.call.CallRecordActivity;
import com.pro.backups.activity.call.CallRecordDetailsActivity;
import com.pro.backups.activity.call.CallRecoveryFromCloudActivity;
import com.pro.backups.activity.call.CallRecoveryFromLocalActivity;
import com.pro.backups.bean.CallBean;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.FileUtils;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/** Call log backup to a local file or the cloud, restore, records. */
public class CallsTest extends RecordsTestSupport {
    /**
     * One timestamp per test instance, so the dates given to addCall and calls match the ones
     * asserted later.
     */
    final long now = System.currentTimeMillis();

    /** The item screen of 通话记录 once the places of the numbers (byTel) are in. */
    static MainItemActivity openCalls() {
        // The first waitFor accepts an empty log, or a cached first call whose address is set.
        // Because && binds tighter than ||, an empty log ends the wait even though no address will
        // ever load.
        MainItemActivity item = openItem(4, "通话记录");
        waitFor(() -> deviceCallRows().isEmpty() || !Configs.callBeanList.isEmpty() && Configs.callBeanList.get(0).getAddress() != null);
        return item;
    }

    /**
     * Takes flat triples of name, number and date and builds one CallBean per triple, each with
     * the fixed values 30 and 1. Six arguments give two beans; a count that is not a multiple of 3
     * makes the cast of f[i + 2] run past the array.
     */
    static List<CallBean> calls(Object... f) {
        List<CallBean> out = new ArrayList<>();
        for (int i = 0; i < f.length; i += 3) out.add(new CallBean((String) f[i], (String) f[i + 1], (Long) f[i + 2], 30, 1));
        return out;
    }

    /** "number|date" of each call in the device's call log, sorted. */
    static List<String> deviceCalls() {
        return joined(deviceCallRows(), "number", "date");
    }

    @Test
    public void l1_backsUpSelectedCallsWithTheirPlaceToExcel() throws Exception {
        // The second call has no name, which shows how an unnamed call is written to the backup.
        addCall("Alice", "13800138000", now - 1000, 65, 2);
        addCall(null, "13800270000", now - 2000, 5, 3);
        CallBackupActivity b = choose(openCalls(), R.id.rel_01, true, CallBackupActivity.class);
        RecyclerView rv = b.findViewById(R.id.rv);
        // Row 0 is Alice's call, whose place must already be shown before anything is picked.
        assertEquals("北京 ", text(row(rv, 0), R.id.tv_address));
        // Picks only row 1, the nameless call, so the backup must hold exactly one row.
        row(rv, 1).performClick();
        b.findViewById(R.id.btn_backup).performClick();
        openNext(b, ExportActivity.class);
        waitFor(() -> db().getAllFile().size() == 1);
        File f = backups("call_local_").get(0);
        List<String[]> rows = readXls(f);
        assertEquals(1, rows.size());
        // The name column repeats the number because the call had a null name. The row ends with
        // duration 5, type 3 and the place text with its trailing space.
        assertEquals("13800270000|13800270000|" + (now - 2000) + "|5|3|广东 深圳 ", String.join("|", rows.get(0)));
    }

    @Test
    public void l2_backsUpAllCallsToCloud() throws Exception {
        addCall("Alice", "13800138000", now - 1000, 65, 2);
        addCall("Bob", "13900100000", now - 2000, 5, 1);
        CallBackupActivity b = choose(openCalls(), R.id.rel_01, false, CallBackupActivity.class);
        selectAll(b);
        b.findViewById(R.id.btn_backup).performClick();
        BackupCloudActivity c = openNext(b, BackupCloudActivity.class);
        TextView done = c.findViewById(R.id.tv_success_num);
        // waitClock is used, not waitFor, because the count text only changes once the main
        // looper's delayed messages run.
        waitClock(() -> done.getText().toString().equals("本次共备份2个通话记录"));
        Store.FileRow row = rows(4).get(0);
        assertTrue(row.fileName.startsWith("call_cloud_"));
        assertEquals(2, row.dataNum);
        // A cloud call backup row has 6 columns, the same layout as the local file checked in l1.
        assertEquals(6, readXls(row.stored).get(0).length);
    }

    @Test
    public void l3_restoresLocalBackupSkippingCallsInTheLog() throws Exception {
        addCall("Alice", "13800138000", now - 1000, 65, 2);
        addCall("Bob", "13900100000", now - 5000, 30, 1);
        // Both calls are written to one local backup recorded with 2 items, while both are still
        // in the device log.
        recordLocal(FileUtils.generateExcelForCall(app(), null,
                calls("Alice", "13800138000", now - 1000, "Bob", "13900100000", now - 5000), 1, ""), 2);
        CallRecoveryFromLocalActivity r = choose(openCalls(), R.id.rel_02, true, CallRecoveryFromLocalActivity.class);
        deviceCallRows().removeIf(c -> "13900100000".equals(c.get("number"))); // deleted after the kind page read the log
        r.findViewById(R.id.btn_backup).performClick();
        RecoverySuccessActivity s = openNext(r, RecoverySuccessActivity.class);
        // Only Bob's call was missing from the log at restore time, so one call is counted as
        // added.
        assertTrue(text(s, R.id.tv_add).contains("1"));
        assertEquals(Arrays.asList("13800138000|" + (now - 1000), "13900100000|" + (now - 5000)), deviceCalls());
        // The app's cached call list is read again after the restore and holds both calls, not a
        // duplicate of Alice.
        assertEquals(2, Configs.callBeanList.size());
    }

    @Test
    public void l4_restoresSelectedCallsFromNewestCloudBackup() throws Exception {
        addCall("Alice", "13800138000", now - 1000, 65, 2);
        // The generated result is indexed with [0] and uploaded for setting 4 with 2 items; the
        // local copy is deleted by uploadCloud.
        uploadCloud(FileUtils.generateExcelForCall(app(), null,
                calls("Alice", "13800138000", now - 1000, "Bob", "13900100000", now - 5000), 2, "")[0], 4, 2);
        CallRecoveryFromCloudActivity c = choose(openCalls(), R.id.rel_02, false, CallRecoveryFromCloudActivity.class);
        RecyclerView rv = c.findViewById(R.id.rv);
        // The cloud list fills only after the download finishes, so the test waits for both rows
        // before selecting all.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        selectAll(c);
        c.findViewById(R.id.btn_backup).performClick();
        openNext(c, RecoverySuccessActivity.class);
        // Alice's call was already in the log, so the expected result has exactly one entry per
        // call.
        assertEquals(Arrays.asList("13800138000|" + (now - 1000), "13900100000|" + (now - 5000)), deviceCalls());
    }

    @Test
    public void l5_recordsRestoreShowRemarkDeleteAndExport() throws Exception {
        // One local backup of Bob's call and one cloud backup of Carl's call, each with a single
        // item.
        recordLocal(FileUtils.generateExcelForCall(app(), null, calls("Bob", "13900100000", now - 5000), 1, ""), 1);
        uploadCloud(FileUtils.generateExcelForCall(app(), null, calls("Carl", "02112345678", now - 9000), 2, "")[0], 4, 1);
        MainItemActivity item = openCalls();
        item.findViewById(R.id.rel_03).performClick();
        CallRecordActivity a = openNext(item, CallRecordActivity.class);
        RecyclerView local = a.findViewById(R.id.rv_local);
        // tv_recovery on the row restores that backup straight from the records list.
        row(local, 0).findViewById(R.id.tv_recovery).performClick();
        openNext(a, RecoverySuccessActivity.class);
        assertEquals(Arrays.asList("13900100000|" + (now - 5000)), deviceCalls());

        // A plain row click outside manager mode opens the backup's details.
        row(local, 0).performClick();
        CallRecordDetailsActivity d = openNext(a, CallRecordDetailsActivity.class);
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.rv)).getAdapter().getItemCount());
        d.findViewById(R.id.tv_remark).performClick();
        note("办公室");
        assertEquals("办公室", db().searchFile(backups("call_local_").get(0).getName()).getNote());

        // tv_right switches to manager mode, where a row click selects it for the bottom-bar
        // actions.
        a.findViewById(R.id.tv_right).performClick();
        row(local, 0).performClick();
        a.findViewById(R.id.lin_export).performClick();
        openNext(a, ExportActivity.class);
        // Exporting writes a second call_local_ file; the test waits for it because the write
        // finishes after ExportActivity opens.
        waitFor(() -> backups("call_local_").size() == 2);
        a.findViewById(R.id.lin_del).performClick();
        // lin_del removes the selected backup file, leaving only the other of the two.
        assertEquals(1, backups("call_local_").size());

        a.findViewById(R.id.btn_cloud).performClick();
        RecyclerView cloud = a.findViewById(R.id.rv_cloud);
        waitFor(() -> cloud.getAdapter().getItemCount() > 0);
        row(cloud, 0).findViewById(R.id.tv_recovery).performClick();
        openNext(a, RecoverySuccessActivity.class);
        // Carl's call restored from the cloud joins Bob's, so the log holds two calls.
        assertEquals(2, deviceCalls().size());
        a.findViewById(R.id.tv_right).performClick();
        row(cloud, 0).performClick();
        remarkThenDeleteFirstCloudBackup(a, 4, "旧手机");
    }
}
