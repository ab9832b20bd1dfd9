/*
 * Drives the SMS screens end to end under Robolectric. Each test seeds the device's SMS provider
 * (and contacts), opens the SMS item of the main screen, clicks through one flow, and then checks
 * one or more of these: the written spreadsheet, the local backup database, the server's stored
 * rows or the provider's contents. Restore tests build their backup directly with
 * FileUtils.generateExcelForSms and register it with recordLocal or uploadCloud, so they start
 * from a known file. Restores write only after makeDefaultSmsApp; the tests that skip it or set
 * another default package check that the provider stays empty. All dates are offsets from now, so
 * the time-span counts stay stable.
 */
package com.pro.backups.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Telephony;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.ExportActivity;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.activity.sms.SmsBackupActivity;
import com.pro.backups.activity.sms.SmsRecordActivity;
import com.pro.backups.activity.sms.SmsRecordDetailsActivity;
import com.pro.backups.activity.sms.SmsRecoveryFromCloudActivity;
import com.pro.backups.activity.sms.SmsRecoveryFromLocalActivity;
import com.pro.backups.bean.SmsBean;
import com.pro.backups.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/** SMS backup to a local file or the cloud, restore (as the default SMS app), records. */
public class SmsTest extends RecordsTestSupport {
    /**
     * Milliseconds in a day, kept as a long so that products such as 60 * DAY (5,184,000,000) stay
     * exact; as an int that product would pass Integer.MAX_VALUE.
     */
    static final long DAY = 24L * 3600 * 1000;
    /**
     * Read once per test instance, so every seeded date and every expected backup row share one
     * reference time.
     */
    final long now = System.currentTimeMillis();

    /** Two messages from Alice (a contact), one older from 10086. */
    void threeMessages() {
        // The contact makes this number resolve to a name, which s1 then finds in the first cell
        // of the spreadsheet row.
        addContact("Alice", "13900000002");
        // By the labels asserted in s1, the two ten-day-old messages (one minute apart) count in
        // the one-month span and the 60-day one in the three-month span.
        addSms("13900000002", "晚上见", now - 10 * DAY, 1);
        addSms("13900000002", "好的", now - 10 * DAY + 60_000, 2);
        addSms("10086", "话费提醒", now - 60 * DAY, 1);
    }

    /**
     * Builds beans from flat triples of address, body and date. The address fills the first two
     * constructor arguments and the last is fixed at 1. f.length must be a multiple of 3 and each
     * date a Long, or the cast or index throws; for example, sms("10086", "x", t) gives one bean.
     */
    static List<SmsBean> sms(Object... f) {
        List<SmsBean> out = new ArrayList<>();
        for (int i = 0; i < f.length; i += 3) out.add(new SmsBean((String) f[i], (String) f[i], (String) f[i + 1], (Long) f[i + 2], 1));
        return out;
    }

    /** "address|body" of each message in the device's SMS provider, sorted. */
    static List<String> deviceSms() {
        // Sorting makes the asserts independent of the order in which a restore inserts rows.
        return joined(deviceSmsRows(), "address", "body");
    }

    @Test
    public void s1_backsUpOneContactsMessagesThenAllRecentOnesToExcel() throws Exception {
        threeMessages();
        // With true the flow ends in ExportActivity and an sms_local_ file; with false (s2) it
        // ends in BackupCloudActivity.
        SmsBackupActivity b = choose(openItem(2, "短信"), R.id.rel_01, true, SmsBackupActivity.class);
        RecyclerView people = b.findViewById(R.id.rv_person);
        // Three messages but two rows, because the two messages from one number are grouped under
        // one person.
        assertEquals(2, people.getAdapter().getItemCount());
        row(people, 0).performClick(); // Alice, newest first
        b.findViewById(R.id.btn_backup).performClick();
        openNext(b, ExportActivity.class);
        // Export runs asynchronously, so the test waits for both the file on disk and its database
        // row before reading either.
        waitFor(() -> backups("sms_local_").size() == 1 && db().getAllFile().size() == 1);
        File f = backups("sms_local_").get(0);
        List<String[]> rows = readXls(f);
        // The second file's only message sits at index 0, so there is no header row; here index 1
        // holds the older message, which puts rows newest first with name, number and body as the
        // first three cells.
        assertEquals(2, rows.size());
        assertEquals("Alice|13900000002|晚上见", String.join("|", Arrays.copyOf(rows.get(1), 3)));
        // The record's count is the number of messages in the file: 2.
        assertEquals(2, db().searchFile(f.getName()).getNum());

        b.findViewById(R.id.lin_time).performClick();
        RecyclerView spans = b.findViewById(R.id.rv_time);
        List<String> labels = new ArrayList<>();
        // Counts come from the seeded dates and the spans do not overlap: 3 in total, 2 at ten
        // days in the last month, 1 at 60 days in the last three months.
        for (int i = 0; i < spans.getAdapter().getItemCount(); i++) labels.add(text(row(spans, i), R.id.tv_num));
        assertEquals(Arrays.asList("全部时间(3)", "最近一个月(2)", "最近三个月(1)"), labels);
        // Index 2 is the three-month span, so the second export should hold only the 60-day-old
        // message.
        row(spans, 2).performClick();
        b.findViewById(R.id.btn_time).performClick();
        openNext(b, ExportActivity.class);
        waitFor(() -> backups("sms_local_").size() == 2);
        // Both files share the sms_local_ prefix, so the new one is picked as whichever file is
        // not f.
        File second = backups("sms_local_").stream().filter(x -> !x.equals(f)).findFirst().get();
        // The file can exist before it is fully written, so reading is retried and any parse
        // failure counts as not ready yet.
        waitFor(() -> { try { return readXls(second).size() == 1; } catch (Exception e) { return false; } });
        assertEquals("话费提醒", readXls(second).get(0)[2]);
    }

    @Test
    public void s2_backsUpAllMessagesToCloud() throws Exception {
        threeMessages();
        SmsBackupActivity b = choose(openItem(2, "短信"), R.id.rel_01, false, SmsBackupActivity.class);
        selectAll(b);
        b.findViewById(R.id.btn_backup).performClick();
        BackupCloudActivity c = openNext(b, BackupCloudActivity.class);
        // The success text reports the uploaded count, here 3.
        waitClock(() -> text(c, R.id.tv_success_num).equals("本次共备份3条短信"));
        // Reads the server's stored rows using the same 2 that was passed to openItem.
        Store.FileRow row = rows(2).get(0);
        assertTrue(row.fileName.startsWith("sms_cloud_"));
        assertEquals(3, row.dataNum);
        // The upload is itself a spreadsheet with one row per message.
        assertEquals(3, readXls(row.stored).size());
    }

    /** Opens the local restore of the backup, changes the phone (after the kind page read it), then 恢复. */
    SmsRecoveryFromLocalActivity localRestoreOf(List<SmsBean> backup, Runnable thenOnThePhone) {
        // Writes the backup straight from FileUtils and records it with its message count, so the
        // restore screen finds it without going through a backup flow.
        recordLocal(FileUtils.generateExcelForSms(app(), null, backup, 1, ""), backup.size());
        SmsRecoveryFromLocalActivity r = choose(openItem(2, "短信"), R.id.rel_02, true, SmsRecoveryFromLocalActivity.class);
        thenOnThePhone.run();
        r.findViewById(R.id.btn_backup).performClick();
        return r;
    }

    @Test
    public void s3_restoresLocalBackupSkippingMessagesOnThePhone() throws Exception {
        addSms("10086", "话费提醒", now - DAY, 1);
        addSms("10010", "流量提醒", now - 2 * DAY, 1);
        makeDefaultSmsApp();
        // The phone holds both messages when the screen opens; the callback then removes the 10010
        // row, so only that message is missing at the moment of restore.
        SmsRecoveryFromLocalActivity r = localRestoreOf(sms("10086", "话费提醒", now - DAY, "10010", "流量提醒", now - 2 * DAY),
                () -> deviceSmsRows().removeIf(m -> "10010".equals(m.get("address"))));
        RecoverySuccessActivity s = openNext(r, RecoverySuccessActivity.class);
        // One message was added: the message still on the phone is skipped and the removed one is
        // written back.
        assertTrue(text(s, R.id.tv_add).contains("1"));
        assertEquals(Arrays.asList("10010|流量提醒", "10086|话费提醒"), deviceSms());
        // The restored message is appended after the one that stayed and is written with read set
        // to 1.
        assertEquals(Integer.valueOf(1), deviceSmsRows().get(1).get("read"));
    }

    @Test
    public void s3_localRestoreAsksToBecomeDefaultSmsAppAndWritesNothing() throws Exception {
        // Another package is the default SMS app, so the restore has to ask rather than write.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        SmsRecoveryFromLocalActivity r = localRestoreOf(sms("10010", "流量提醒", now - DAY), () -> { });
        // The next started intent is the platform's change-default request, naming this app's own
        // package.
        Intent prompt = shadowOf(r).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, prompt.getAction());
        assertEquals(r.getPackageName(), prompt.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        assertTrue(deviceSms().isEmpty());
    }

    SmsRecoveryFromCloudActivity cloudRestore() throws Exception {
        // Index 0 of the generated result is the file uploaded, recorded with two messages.
        uploadCloud(FileUtils.generateExcelForSms(app(), null,
                sms("10086", "话费提醒", now - DAY, "10010", "流量提醒", now - 2 * DAY), 2, "")[0], 2, 2);
        SmsRecoveryFromCloudActivity c = choose(openItem(2, "短信"), R.id.rel_02, false, SmsRecoveryFromCloudActivity.class);
        RecyclerView rv = c.findViewById(R.id.rv);
        // The cloud list loads asynchronously, so the test waits for the adapter to exist and show
        // two items before selecting.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        selectAll(c);
        c.findViewById(R.id.btn_backup).performClick();
        return c;
    }

    @Test
    public void s4_restoresNewestCloudBackup() throws Exception {
        addSms("10086", "话费提醒", now - DAY, 1);
        makeDefaultSmsApp();
        openNext(cloudRestore(), RecoverySuccessActivity.class);
        // The 10086 message already on the phone is not written twice; only 10010 is added.
        assertEquals(Arrays.asList("10010|流量提醒", "10086|话费提醒"), deviceSms());
    }

    @Test
    public void s4_restoreFailsWithToastWhenThePhoneHasNoDefaultSmsApp() throws Exception {
        // No makeDefaultSmsApp here, so the restore ends in the failure toast and nothing reaches
        // the provider.
        cloudRestore();
        waitFor(() -> "恢复失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(deviceSms().isEmpty());
    }

    @Test
    public void s5_recordsRestoreShowRemarkDeleteAndExport() throws Exception {
        makeDefaultSmsApp();
        // One local record with one message and one cloud upload with two, so each list has known
        // content.
        recordLocal(FileUtils.generateExcelForSms(app(), null, sms("10010", "流量提醒", now - DAY), 1, ""), 1);
        uploadCloud(FileUtils.generateExcelForSms(app(), null, sms("10086", "话费提醒", now - 2 * DAY, "95555", "账单", now - 3 * DAY), 2, "")[0], 2, 2);
        MainItemActivity item = openItem(2, "短信");
        item.findViewById(R.id.rel_03).performClick();
        SmsRecordActivity a = openNext(item, SmsRecordActivity.class);
        RecyclerView local = a.findViewById(R.id.rv_local);
        // tv_recovery inside a row restores that backup directly, without the selection page.
        row(local, 0).findViewById(R.id.tv_recovery).performClick();
        openNext(a, RecoverySuccessActivity.class);
        assertEquals(Arrays.asList("10010|流量提醒"), deviceSms());

        row(local, 0).performClick();
        SmsRecordDetailsActivity d = openNext(a, SmsRecordDetailsActivity.class);
        // The details list shows one item per message in the backup: 1.
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.rv)).getAdapter().getItemCount());

        // tv_right turns on management mode; the next row click marks the row, and lin_export then
        // writes a second sms_local_ file.
        a.findViewById(R.id.tv_right).performClick();
        row(local, 0).performClick();
        a.findViewById(R.id.lin_export).performClick();
        openNext(a, ExportActivity.class);
        waitFor(() -> backups("sms_local_").size() == 2);

        // btn_cloud switches to the cloud list, which fills only after the server answers.
        a.findViewById(R.id.btn_cloud).performClick();
        RecyclerView cloud = a.findViewById(R.id.rv_cloud);
        waitFor(() -> cloud.getAdapter().getItemCount() > 0);
        row(cloud, 0).findViewById(R.id.tv_recovery).performClick();
        openNext(a, RecoverySuccessActivity.class);
        // The two cloud messages are added to the one the local restore wrote, giving three.
        assertEquals(Arrays.asList("10010|流量提醒", "10086|话费提醒", "95555|账单"), deviceSms());
        a.findViewById(R.id.tv_right).performClick(); // 备份管理
        row(cloud, 0).performClick();
        // Passes the same 2 as openItem together with the remark to set before the first cloud
        // backup is deleted.
        remarkThenDeleteFirstCloudBackup(a, 2, "旧手机");
    }
}
