/*
 * Drives the audio (kind 6) and document (kind 5) screens end to end, from the kind page through
 * the local list, the cloud list and the per-type screens. Each test first places files on the
 * device with deviceFile, which also adds their media-store rows, or sends them to the server with
 * upload. It then opens a kind page with openKind and moves to the local screen (rel_01) or the
 * cloud screen (rel_02) with click. Results are checked both on screen and in the stub server's
 * rows, read with rows(settingId). Server replies arrive asynchronously, so checks that depend on
 * them poll with waitFor until the server and the list agree.
 */
package com.pro.backups.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.activity.audio.AudioBackupActivity;
import com.pro.backups.activity.audio.AudioRecoveryActivity;
import com.pro.backups.activity.file.FileBackupActivity;
import com.pro.backups.activity.file.FileRecoveryActivity;
import com.pro.backups.activity.file.FileTypeCloudActivity;
import com.pro.backups.activity.file.FileTypeLocalActivity;
import com.pro.backups.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;

import stubserver.Store;

/** Audio and documents. */
public class AudioDocTest extends MediaTestSupport {

    /**
     * Reads the count on a tile of the type grid, picked by adapter position; the tests below
     * treat position 1 as word files, position 4 as txt and position 5 as pdf.
     */
    private static String tileNum(Activity a, int tile) {
        return text(row(a.findViewById(R.id.rv_type), tile), R.id.tv_num);
    }

    /**
     * Scans the server rows of one kind for the first one with this exact file name and returns
     * null when none matches, so waitFor can poll for a rename landing.
     */
    private Store.FileRow rowNamed(int settingId, String fileName) {
        for (Store.FileRow r : rows(settingId)) if (r.fileName.equals(fileName)) return r;
        return null;
    }

    @Test
    public void backupAudioWithSearchAndSort() throws Exception {
        // The three sizes differ (4, 8 and 1 bytes), so sorting by size from largest to smallest
        // must give beta, alpha, gamma.
        deviceFile(AUDIO, "Music/alpha.mp3", "aaaa");
        File beta = deviceFile(AUDIO, "Music/beta.mp3", "bbbbbbbb");
        deviceFile(AUDIO, "Music/gamma.mp3", "g");
        AudioBackupActivity local = click(openKind(6, "音频"), R.id.rel_01, AudioBackupActivity.class, 1006);
        RecyclerView rv = local.findViewById(R.id.rv);
        ((EditText) local.findViewById(R.id.et)).setText("gam");
        // The search box filters as its text changes: "gam" matches gamma.mp3 only, and clearing
        // the text brings back all three rows.
        assertEquals(1, rv.getAdapter().getItemCount());
        ((EditText) local.findViewById(R.id.et)).setText("");
        assertEquals(3, rv.getAdapter().getItemCount());

        local.findViewById(R.id.iv_sort).performClick();
        row(local.popupWindow.getContentView().findViewById(R.id.popup_window_rv), 4).performClick(); // 大小(从大到小)
        // The sort is polled rather than asserted at once, waiting until the count and the first
        // row both show the new order.
        waitFor(() -> rv.getAdapter().getItemCount() == 3 && name(row(rv, 0)).equals("beta.mp3"));
        assertEquals("alpha.mp3", name(row(rv, 1)));
        assertEquals("gamma.mp3", name(row(rv, 2)));

        // Only beta.mp3 is chosen, so exactly one server row should appear, and its fields can be
        // checked against that one file.
        row(rv, 0).findViewById(R.id.iv_choose).performClick();
        local.findViewById(R.id.lin_backup).performClick();
        assertEquals("音频", awaitStarted(local, BackupCloudActivity.class, 1000).getStringExtra("BEAN_TYPE"));
        assertEquals(1, rows(6).size());
        Store.FileRow r = rows(6).get(0);
        assertEquals(beta.getPath(), r.path);
        assertEquals("beta.mp3", r.fileName);
        // 8 is the byte length of "bbbbbbbb", so the uploaded size comes from the file on disk.
        assertEquals(8, r.fileSize);
    }

    @Test
    public void restoreRenameAndDeleteCloudAudio() throws Exception {
        File x = deviceFile(AUDIO, "Music/x.mp3", "xx");
        File y = deviceFile(AUDIO, "Music/y.mp3", "yyy");
        // Uploading straight to the server with the device path puts the cloud rows in place
        // without going through the backup screen.
        upload(6, x, x.getPath());
        upload(6, y, y.getPath());
        AudioRecoveryActivity cloud = click(openKind(6, "音频"), R.id.rel_02, AudioRecoveryActivity.class, 1006);
        RecyclerView rv = cloud.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount()); // 最近一个月

        find(rv, "x.mp3").performClick();
        cloud.findViewById(R.id.lin_rename).performClick();
        answerDialog("x2.mp3");
        // the server's change alone is not enough: the screen acts on the reply (name, selection) once it arrives
        waitFor(() -> rowNamed(6, "x2.mp3") != null && find(rv, "x2.mp3") != null);

        find(rv, "y.mp3").performClick();
        cloud.findViewById(R.id.lin_del).performClick();
        // Waits until the server holds one row and the list shows one item, since the screen drops
        // the deleted row only after the reply arrives.
        waitFor(() -> rows(6).size() == 1 && rv.getAdapter().getItemCount() == 1);
        assertEquals("x2.mp3", rows(6).get(0).fileName);

        find(rv, "x2.mp3").performClick();
        cloud.findViewById(R.id.lin_recovery).performClick();
        awaitStarted(cloud, RecoverySuccessActivity.class, 1000);
        // The restored file is saved in the cache folder under the name the cloud row has now,
        // x2.mp3, yet its bytes are still those uploaded from x.mp3.
        assertEquals("xx", read(new File(FileUtils.getCacheFilePath() + "x2.mp3")));
    }

    @Test
    public void backupDocumentsByTypeTileAndFromTheList() throws Exception {
        File pdf = deviceFile(FILES, "Documents/plan.pdf", "pdf!");
        File txt = deviceFile(FILES, "Documents/notes.txt", "txt!");
        deviceFile(FILES, "Documents/letter.docx", "doc!");
        // A jpg under DCIM is added to the same media table, so the check below shows that the
        // document screen filters it out by type.
        deviceFile(FILES, "DCIM/photo.jpg", "not a document");
        FileBackupActivity local = click(openKind(5, "文档"), R.id.rel_01, FileBackupActivity.class, 1005);
        assertEquals("1", tileNum(local, 1)); // word
        assertEquals("1", tileNum(local, 4)); // txt
        assertEquals("1", tileNum(local, 5)); // pdf
        assertEquals(null, find(local.findViewById(R.id.rv), "photo.jpg"));

        // The pdf tile opens the per-type screen; it is started for a result, which open checks by
        // request code.
        row(local.findViewById(R.id.rv_type), 5).performClick();
        FileTypeLocalActivity byType = open(local, FileTypeLocalActivity.class, 1001);
        assertEquals("pdf文件", text(byType, R.id.tv_title));
        byType.findViewById(R.id.tv_right).performClick();
        byType.findViewById(R.id.lin_backup).performClick();
        Intent result = awaitStarted(byType, BackupCloudActivity.class, 1000);
        assertEquals("文档", result.getStringExtra("BEAN_TYPE"));
        assertEquals(pdf.getPath(), rows(5).get(0).path);
        // Passing the backup screen's result back to the type screen under the backup request code
        // is what makes the type screen close.
        shadowOf(byType).receiveResult(result, 1000, null); // 完成: the type screen closes
        assertTrue(byType.isFinishing());
        // The document screen is then told the type screen closed without a result, as it would be
        // on return, before the flat list is used.
        shadowOf(local).receiveResult(new Intent(local, FileTypeLocalActivity.class), Activity.RESULT_CANCELED, null);

        find(local.findViewById(R.id.rv), "notes.txt").findViewById(R.id.iv_choose).performClick();
        local.findViewById(R.id.lin_backup).performClick();
        awaitStarted(local, BackupCloudActivity.class, 1000);
        // Two rows: plan.pdf from the type screen and notes.txt from the flat list.
        assertEquals(2, rows(5).size());
        assertEquals("txt!", read(rowNamed(5, "notes.txt").stored));
        assertEquals(txt.getPath(), rowNamed(5, "notes.txt").path);
    }

    @Test
    public void restoreDocumentTwiceKeepsACopyAndOpensIt() throws Exception {
        File report = deviceFile(FILES, "Documents/周报.txt", "v1");
        upload(5, report, report.getPath());
        // The device copy is removed before restoring, so the files checked below can only have
        // come from the server.
        report.delete();
        // The first restore saves under the plain name; on the second pass that name already
        // exists in the cache folder, so the copy is saved as "周报 - 副本.txt".
        String[] expected = {"周报.txt", "周报 - 副本.txt"};
        for (String saved : expected) {
            FileRecoveryActivity cloud = click(openKind(5, "文档"), R.id.rel_02, FileRecoveryActivity.class, 1005);
            // The cloud list shows the name in its URL-encoded form, as it was sent on upload, so
            // the row is looked up by that encoded text.
            find(cloud.findViewById(R.id.rv), URLEncoder.encode("周报.txt", "UTF-8")).performClick(); // listed as uploaded
            cloud.findViewById(R.id.lin_recovery).performClick();
            awaitStarted(cloud, RecoverySuccessActivity.class, 1000);
            assertEquals("v1", read(new File(FileUtils.getCacheFilePath() + saved)));
        }
        // Opening the saved copy must start a view intent with a content URI and the text/plain
        // type for a .txt file.
        FileUtils.openFile(app(), FileUtils.getCacheFilePath() + "周报 - 副本.txt");
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void renameAndDeleteCloudDocumentsByType() throws Exception {
        File plan = deviceFile(FILES, "Documents/plan.pdf", "p");
        File memo = deviceFile(FILES, "Documents/memo.pdf", "m");
        upload(5, plan, plan.getPath());
        upload(5, memo, memo.getPath());
        FileRecoveryActivity cloud = click(openKind(5, "文档"), R.id.rel_02, FileRecoveryActivity.class, 1005);
        // Both pdfs are counted on the pdf tile before any change, and the count drops to 1 after
        // the delete below.
        assertEquals("2", tileNum(cloud, 5));
        find(cloud.findViewById(R.id.rv), "plan.pdf").performClick();
        cloud.findViewById(R.id.lin_rename).performClick();
        answerDialog("plan-2024.pdf");
        waitFor(() -> rowNamed(5, "plan-2024.pdf") != null && find(cloud.findViewById(R.id.rv), "plan-2024.pdf") != null);

        row(cloud.findViewById(R.id.rv_type), 5).performClick();
        FileTypeCloudActivity byType = open(cloud, FileTypeCloudActivity.class, 1001);
        // Pressing restore with nothing chosen only shows a toast.
        byType.findViewById(R.id.lin_recovery).performClick(); // nothing selected
        assertEquals("请先选择恢复的文件", ShadowToast.getTextOfLatestToast());
        find(byType.findViewById(R.id.rv), "memo.pdf").performClick();
        byType.findViewById(R.id.lin_del).performClick();
        waitFor(() -> rows(5).size() == 1 && find(byType.findViewById(R.id.rv), "memo.pdf") == null);
        assertEquals("plan-2024.pdf", rows(5).get(0).fileName);

        byType.finish();
        // Closing the type screen and feeding back its result makes the cloud screen reload, so
        // its tile and list no longer show memo.pdf.
        shadowOf(cloud).receiveResult(new Intent(cloud, FileTypeCloudActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("1", tileNum(cloud, 5));
        assertEquals(null, find(cloud.findViewById(R.id.rv), "memo.pdf"));
    }

    @Test
    public void deleteLocalAudioAndDocuments() throws Exception {
        File song = deviceFile(AUDIO, "Music/old.mp3", "old");
        deviceFile(AUDIO, "Music/new.mp3", "new");
        AudioBackupActivity audio = click(openKind(6, "音频"), R.id.rel_01, AudioBackupActivity.class, 1006);
        find(audio.findViewById(R.id.rv), "old.mp3").findViewById(R.id.iv_choose).performClick();
        audio.findViewById(R.id.lin_del).performClick();
        // A local delete removes the file from storage, its media-store row, and its row in the
        // list.
        assertFalse(song.exists());
        assertEquals(1, media.rows(AUDIO).size());
        assertEquals(1, ((RecyclerView) audio.findViewById(R.id.rv)).getAdapter().getItemCount());

        File doc = deviceFile(FILES, "Documents/draft.doc", "draft");
        FileBackupActivity docs = click(openKind(5, "文档"), R.id.rel_01, FileBackupActivity.class, 1005);
        find(docs.findViewById(R.id.rv), "draft.doc").findViewById(R.id.iv_choose).performClick();
        docs.findViewById(R.id.lin_del).performClick();
        assertFalse(doc.exists());
        assertTrue(media.rows(FILES).isEmpty());
        assertEquals(null, find(docs.findViewById(R.id.rv), "draft.doc"));
        // Deleting on the local screens never reaches the server: neither kind has any cloud rows.
        assertTrue(rows(5).isEmpty() && rows(6).isEmpty());
    }
}
