package com.pro.backups.records;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pro.backups.AppTestBase;
import com.pro.backups.FakeDevice;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.activity.call.CallRecordActivity;
import com.pro.backups.activity.contact.ContactRecordActivity;
import com.pro.backups.activity.sms.SmsRecordActivity;
import com.pro.backups.db.DbManagerForFile;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.FileUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

/** Device state (contacts, SMS, call log providers made by the test), screen steps and file/server checks. */
public abstract class RecordsTestSupport extends AppTestBase {
    static final String CONTACTS = "com.android.contacts";

    @Before
    public void freshState() throws Exception {
        FakeDevice.install(CONTACTS);
        FakeDevice.install("sms");
        FakeDevice.install("call_log");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        // a fresh process: the record screens' static paging/selection state starts cleared
        ContactRecordActivity.isLast = SmsRecordActivity.isLast = CallRecordActivity.isLast = false;
        ContactRecordActivity.isSelectForLocal = ContactRecordActivity.isSelectForCloud = false;
        SmsRecordActivity.isSelectForLocal = SmsRecordActivity.isSelectForCloud = false;
        CallRecordActivity.isSelectForLocal = CallRecordActivity.isSelectForCloud = false;
        phone = registerAndLogin();
    }

    // ------------------------------------------------------------------ device providers

    /** The messages of the device (Telephony.Sms.CONTENT_URI has no path) and its call log. */
    protected static List<Map<String, Object>> deviceSmsRows() {
        return FakeDevice.of("sms").rows("");
    }

    protected static List<Map<String, Object>> deviceCallRows() {
        return FakeDevice.of("call_log").rows("/calls");
    }

    protected static void addContact(String name, String number) {
        FakeDevice.of(CONTACTS).addContact(name, number);
    }

    /** The device contacts as "name:phone", sorted. */
    protected static List<String> deviceContacts() {
        FakeDevice device = FakeDevice.of(CONTACTS);
        List<String> out = new ArrayList<>();
        for (Map<String, Object> c : device.view("/contacts")) {
            Object phone = "";
            for (Map<String, Object> p : device.view("/data/phones")) {
                if (p.get("raw_contact_id").equals(c.get("_id"))) {
                    phone = p.get("data1");
                    break;
                }
            }
            out.add(c.get("display_name") + ":" + phone);
        }
        out.sort(null);
        return out;
    }

    /** "a|b" of each row of the device's messages or calls (the columns' values joined by |), sorted. */
    protected static List<String> joined(List<Map<String, Object>> rows, String... columns) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            List<String> values = new ArrayList<>();
            for (String c : columns) values.add(String.valueOf(r.get(c)));
            out.add(String.join("|", values));
        }
        out.sort(null);
        return out;
    }

    protected static void addSms(String address, String body, long date, int type) {
        FakeDevice.of("sms").add("", "address", address, "body", body, "date", date, "type", type);
    }

    protected static void addCall(String name, String number, long date, int duration, int type) {
        FakeDevice.of("call_log").add("/calls", "name", name, "number", number, "date", date, "duration", duration, "type", type);
    }

    protected static void makeDefaultSmsApp() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app().getPackageName());
    }

    // ------------------------------------------------------------------ screens

    /** Home → the item screen of a menu entry (1 contacts, 2 SMS, 4 call log), with the device list read. */
    protected static MainItemActivity openItem(int id, String model) {
        MainItemActivity a = openKindPage(id, model);
        waitFor(() -> id == 1 ? Configs.alreadyLoadContact : id == 2 ? Configs.alreadyLoadSms : Configs.alreadyLoadCall);
        idleSome();
        return a;
    }

    /** Clicks a row of the item screen, then the top (local) or bottom (cloud) choice of its dialog. */
    protected static <T extends Activity> T choose(Activity item, int rowId, boolean top, Class<T> expected) {
        item.findViewById(rowId).performClick();
        idleSome();
        clickInDialog(top ? com.pro.backups.R.id.rel_top : com.pro.backups.R.id.rel_bottom);
        return openNext(item, expected);
    }

    /** 全选 in the bottom bar (rows may hold views with the same id, so it is looked up next to btn_backup). */
    protected static void selectAll(Activity a) {
        ((View) a.findViewById(com.pro.backups.R.id.btn_backup).getParent()).findViewById(com.pro.backups.R.id.iv_check).performClick();
    }

    protected static void clickInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        d.findViewById(id).performClick();
        idleSome();
    }

    /** Like waitFor, but also lets the main looper's clock run (for delayed messages such as progress timers). */
    protected static void waitClock(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    protected static DbManagerForFile db() {
        return DbManagerForFile.getInstance(app());
    }

    /** Types a remark into the open NoteDialog and confirms it. */
    protected static void note(String text) {
        answerDialog(text);
        idleSome();
    }

    /** The rows a records list holds (its adapter's data). */
    protected static List<?> data(RecyclerView rv) {
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
    }

    /** The remark line of a cloud backup row, as the records screen shows it. */
    protected static String remarkShown(RecyclerView cloud, int position) {
        return text(row(cloud, position), com.pro.backups.R.id.tv_note);
    }

    /**
     * 备注 then 删除 on the first cloud backup of a records screen (in 备份管理 mode, with that row selected). Each step
     * waits for the server's change and also for the screen's handling of the reply, which acts on the list.
     */
    protected void remarkThenDeleteFirstCloudBackup(Activity records, int settingId, String remark) {
        RecyclerView cloud = records.findViewById(com.pro.backups.R.id.rv_cloud);
        records.findViewById(com.pro.backups.R.id.lin_remark).performClick();
        note(remark);
        waitFor(() -> remark.equals(rows(settingId).get(0).remark) && ("备注：" + remark).equals(remarkShown(cloud, 0)));
        records.findViewById(com.pro.backups.R.id.lin_del).performClick();
        waitFor(() -> rows(settingId).isEmpty() && data(cloud).isEmpty());
    }

    // ------------------------------------------------------------------ files and server

    protected static List<File> backups(String prefix) {
        List<File> out = new ArrayList<>();
        File[] all = new File(FileUtils.getCacheFilePath()).listFiles();
        if (all != null) for (File f : all) if (f.getName().startsWith(prefix)) out.add(f);
        return out;
    }

    /** The data rows (after the header) of an .xls backup. */
    protected static List<String[]> readXls(File f) throws Exception {
        Workbook book = Workbook.getWorkbook(f);
        Sheet s = book.getSheet(0);
        List<String[]> out = new ArrayList<>();
        for (int r = 1; r < s.getRows(); r++) {
            String[] cells = new String[s.getColumns()];
            for (int c = 0; c < cells.length; c++) cells[c] = s.getCell(c, r).getContents();
            out.add(cells);
        }
        book.close();
        return out;
    }

    /** Uploads a backup file through the app's upload call, as BackupCloudActivity does; the local copy is then removed. */
    protected static void uploadCloud(String path, int settingId, int dataNum) throws Exception {
        upload(settingId, new File(path), path, dataNum);
        new File(path).delete();
    }
}
