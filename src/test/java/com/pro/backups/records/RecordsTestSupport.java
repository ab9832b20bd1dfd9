package com.pro.backups.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.pro.backups.AppTestBase;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.activity.call.CallRecordActivity;
import com.pro.backups.activity.contact.ContactRecordActivity;
import com.pro.backups.activity.sms.SmsRecordActivity;
import com.pro.backups.bean.LocalFileBean;
import com.pro.backups.bean.MenuBean;
import com.pro.backups.db.DbManagerForFile;
import com.pro.backups.retrofit.RetrofitHelper;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.FileUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stubserver.Store;

/** Device state (contacts, SMS, call log providers made by the test), screen steps and file/server checks. */
public abstract class RecordsTestSupport extends AppTestBase {
    protected String phone;

    @Before
    public void freshState() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Robolectric.setupContentProvider(Table.class, "sms");
        Robolectric.setupContentProvider(Table.class, "call_log");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        // a fresh process: the record screens' static paging/selection state starts cleared
        ContactRecordActivity.isLast = SmsRecordActivity.isLast = CallRecordActivity.isLast = false;
        ContactRecordActivity.isSelectForLocal = ContactRecordActivity.isSelectForCloud = false;
        SmsRecordActivity.isSelectForLocal = SmsRecordActivity.isSelectForCloud = false;
        CallRecordActivity.isSelectForLocal = CallRecordActivity.isSelectForCloud = false;
        phone = registerAndLogin();
    }

    // ------------------------------------------------------------------ device providers

    /** Rows of a simple table provider (SMS, call log): insert and query, newest date first. */
    public static class Table extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            List<ContentValues> sorted = new ArrayList<>(rows);
            sorted.sort(Comparator.comparingLong((ContentValues v) -> v.getAsLong("date")).reversed());
            MatrixCursor c = new MatrixCursor(projection);
            for (ContentValues v : sorted) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = v.get(projection[i]);
                c.addRow(row);
            }
            return c;
        }
    }

    /** A contacts provider: raw contacts with a name and phone numbers; one contact per raw contact. */
    public static class Contacts extends ContentProvider {
        static class Raw { long id; String name; List<String> phones = new ArrayList<>(); }
        final List<Raw> raws = new ArrayList<>();
        long next = 1;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        Raw raw(long id) {
            for (Raw r : raws) if (r.id == id) return r;
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            if (uri.getPathSegments().get(0).equals("raw_contacts")) {
                Raw r = new Raw();
                r.id = next++;
                raws.add(r);
                return Uri.withAppendedPath(uri, String.valueOf(r.id));
            }
            Raw r = raw(v.getAsLong("raw_contact_id"));
            if (v.getAsString("mimetype").endsWith("/name")) r.name = v.containsKey("data1") ? v.getAsString("data1") : v.getAsString("data2");
            else r.phones.add(v.getAsString("data1"));
            return Uri.withAppendedPath(uri, String.valueOf(r.id));
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            return raws.remove(raw(Long.parseLong(uri.getLastPathSegment()))) ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            List<String> seg = uri.getPathSegments();
            String[] cols = {"_id", "contact_id", "raw_contact_id", "display_name", "data1", "lookup"};
            MatrixCursor c = new MatrixCursor(projection == null ? cols : projection);
            for (Raw r : raws) {
                List<String> numbers = seg.get(0).equals("contacts") ? Arrays.asList((String) null) : r.phones;
                for (String n : numbers) {
                    if (seg.get(0).equals("phone_lookup") && !n.equals(seg.get(1))) continue;
                    if (sel != null && sel.startsWith("display_name") && !args[0].equals(r.name)) continue;
                    Object[] all = {r.id, r.id, r.id, r.name, n, String.valueOf(r.id)};
                    MatrixCursor.RowBuilder b = c.newRow();
                    for (String col : c.getColumnNames()) b.add(all[Arrays.asList(cols).indexOf(col)]);
                }
            }
            return c;
        }
    }

    protected static Contacts contacts() {
        return (Contacts) app().getContentResolver()
                .acquireContentProviderClient("com.android.contacts").getLocalContentProvider();
    }

    protected static Table table(String authority) {
        return (Table) app().getContentResolver()
                .acquireContentProviderClient(authority).getLocalContentProvider();
    }

    protected static void addContact(String name, String number) {
        Contacts p = contacts();
        Contacts.Raw r = new Contacts.Raw();
        r.id = p.next++;
        r.name = name;
        r.phones.add(number);
        p.raws.add(r);
    }

    /** The device contacts as "name:phone", sorted. */
    protected static List<String> deviceContacts() {
        List<String> out = new ArrayList<>();
        for (Contacts.Raw r : contacts().raws) out.add(r.name + ":" + (r.phones.isEmpty() ? "" : r.phones.get(0)));
        out.sort(null);
        return out;
    }

    protected static void addSms(String address, String body, long date, int type) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("type", type);
        table("sms").rows.add(v);
    }

    protected static void addCall(String name, String number, long date, int duration, int type) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("number", number);
        v.put("date", date);
        v.put("duration", duration);
        v.put("type", type);
        table("call_log").rows.add(v);
    }

    protected static void makeDefaultSmsApp() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app().getPackageName());
    }

    // ------------------------------------------------------------------ screens

    /** Home → the item screen of a menu entry (1 contacts, 2 SMS, 4 call log), with the device list read. */
    protected static MainItemActivity openItem(int id, String model) {
        MenuBean.DataBean bean = new MenuBean.DataBean();
        bean.setId(id);
        bean.setModel(model);
        bean.setStatus("1");
        Intent i = new Intent(app(), MainItemActivity.class).putExtra("BEAN", bean);
        MainItemActivity a = Robolectric.buildActivity(MainItemActivity.class, i).setup().get();
        waitFor(() -> id == 1 ? Configs.alreadyLoadContact : id == 2 ? Configs.alreadyLoadSms : Configs.alreadyLoadCall);
        idleSome();
        return a;
    }

    /** Clicks a row of the item screen, then the top (local) or bottom (cloud) choice of its dialog. */
    protected static <T extends Activity> T choose(Activity item, int rowId, boolean top, Class<T> expected) {
        item.findViewById(rowId).performClick();
        idleSome();
        clickInDialog(top ? com.pro.backups.R.id.rel_top : com.pro.backups.R.id.rel_bottom);
        return next(item, expected);
    }

    /** Builds the screen that an activity started last (it must be of the expected class). */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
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

    protected static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static DbManagerForFile db() {
        return DbManagerForFile.getInstance(app());
    }

    /** Types a remark into the open NoteDialog and confirms it. */
    protected static void note(String text) {
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(com.pro.backups.R.id.et)).setText(text);
        clickInDialog(com.pro.backups.R.id.tv_sure);
    }

    protected static void idleSome() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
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

    /** A local backup as ExportActivity records it: the file plus its DbManagerForFile row. */
    protected static void recordLocal(String[] pathAndName, int num) {
        LocalFileBean b = new LocalFileBean();
        b.setPath(pathAndName[0]);
        b.setName(pathAndName[1]);
        b.setLastModifiedTime(FileUtils.getFileLastModifiedTime(new File(pathAndName[0])));
        b.setNum(num);
        b.setNote("");
        db().addFile(b);
    }

    /** Uploads a backup file through the app's upload call, as BackupCloudActivity does; the local copy is then removed. */
    protected static void uploadCloud(String path, int settingId, int dataNum) throws Exception {
        File file = new File(path);
        MultipartBody body = new MultipartBody.Builder()
                .addFormDataPart("channelName", Configs.UPPER_PLATFORM)
                .addFormDataPart("settingId", String.valueOf(settingId))
                .addFormDataPart("dataNum", String.valueOf(dataNum))
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .addFormDataPart("path", path)
                .build();
        RetrofitHelper.getInstance().getServer().upload(body).execute();
        file.delete();
    }

    protected List<Store.FileRow> rows(int settingId) {
        List<Store.FileRow> out = new ArrayList<>();
        for (Store.FileRow r : server().getStore().rowsOf(server().getStore().findUser(phone).userId))
            if (r.settingId == settingId) out.add(r);
        return out;
    }
}
