/*
 * Drives an audio restore end to end under Robolectric and then manages the restored file from the
 * recovery history. A song is uploaded to the stub server as kind 6 and restored from the 音频备份
 * page. The result screen is checked, and the history for that kind then opens, exports, renames
 * and deletes the record. A second test deletes the stored bytes on the server so the download
 * fails. A third builds the result screen straight from extras. openAudioRestore is the shared
 * step both restore tests call after grantStorage and upload.
 */
package com.pro.backups.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.ExportForRecordActivity;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.activity.RecoveryRecordActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.activity.audio.AudioRecoveryActivity;
import com.pro.backups.bean.RecoveryBean;
import com.pro.backups.db.DbManagerForRecovery;
import com.pro.backups.utils.Configs;
import com.pro.backups.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import stubserver.Store;

/** A restore ends on the result screen, and the kind's recovery history lists, opens,
 *  renames, exports and deletes what was restored. */
public class RecoveryTest extends HomeTestSupport {
    /**
     * Content written to the uploaded file; the restored copy is later compared byte for byte
     * against its UTF-8 bytes.
     */
    static final String SONG = "ID3 fake song bytes";

    /** 音频 page → 音频恢复, with the uploaded song in its cloud list, all rows selected. */
    AudioRecoveryActivity openAudioRestore(MainItemActivity page) throws Exception {
        // cloudFileList is private on MainItemActivity, so it is read by reflection. The wait ends
        // only when Configs.alreadyLoadAudio is set and that list holds at least one entry, so the
        // click below happens after the page has its cloud rows.
        Field f = MainItemActivity.class.getDeclaredField("cloudFileList");
        f.setAccessible(true);
        waitFor(() -> {
            try {
                return Configs.alreadyLoadAudio && !((List<?>) f.get(page)).isEmpty();
            } catch (IllegalAccessException e) {
                // IllegalAccessException is checked and cannot leave the lambda, so it is rethrown
                // as an AssertionError that fails the test.
                throw new AssertionError(e);
            }
        });
        page.findViewById(R.id.rel_02).performClick();
        // The intent handed back by startedForResult is used to build the restore screen through
        // setup(), so it runs its full start-up lifecycle before any click.
        Intent i = startedForResult(page, AudioRecoveryActivity.class, 1006);
        AudioRecoveryActivity a = Robolectric.buildActivity(AudioRecoveryActivity.class, i).setup().get();
        // Both clicks run on the live activity before it is returned, so callers start from a
        // screen whose selection is already made.
        a.findViewById(R.id.btn_all).performClick();
        a.findViewById(R.id.tv_right).performClick();
        return a;
    }

    /**
     * Returns whichever dialog was shown last, so each use must come right after the click that
     * opens the dialog it means.
     */
    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void restoredFileShowsTheResultAndIsManagedFromRecoveryHistory() throws Exception {
        grantStorage();
        // The song is written under the cache dir and uploaded as kind 6 with its original device
        // path under Music.
        upload(6, write(new File(app().getCacheDir(), "up/song.mp3"), SONG), "/storage/emulated/0/Music/song.mp3");
        MainItemActivity page = openKindPage(6, "音频备份");
        AudioRecoveryActivity restore = openAudioRestore(page);
        restore.findViewById(R.id.lin_recovery).performClick();
        // The restore runs asynchronously, so the test waits until the restore screen has started
        // its next activity for result. NUM_ADD defaults to 0, so a missing extra fails the check
        // for the single song.
        waitFor(() -> shadowOf(restore).peekNextStartedActivityForResult() != null);
        Intent result = startedForResult(restore, RecoverySuccessActivity.class, 1000);
        assertEquals(1, result.getIntExtra("NUM_ADD", 0));

        // The restored file lands in FileUtils.getCacheFilePath() under its original name
        // song.mp3.
        File saved = new File(FileUtils.getCacheFilePath(), "song.mp3");
        assertArrayEquals(SONG.getBytes("UTF-8"), Files.readAllBytes(saved.toPath()));

        // the result screen shows the count, hides the -1 lines and returns 1000
        Activity done = Robolectric.buildActivity(RecoverySuccessActivity.class, result).setup().get();
        assertTrue(text(done.getWindow().getDecorView(), R.id.tv_add).contains("1"));
        assertEquals(View.GONE, done.findViewById(R.id.tv_update).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.tv_del).getVisibility());
        // btn_finish sets result code 1000. Feeding that intent and code back to the restore
        // screen must make it finish.
        done.findViewById(R.id.btn_finish).performClick();
        assertEquals(1000, shadowOf(done).getResultCode());
        shadowOf(restore).receiveResult(result, 1000, null);
        assertTrue(restore.isFinishing());

        // 恢复记录 on the page lists the restored song
        page.findViewById(R.id.tv_right).performClick();
        // tv_right starts RecoveryRecordActivity with MENU_ID 6, the same kind number used for the
        // upload. The history built from that intent has exactly one row.
        Intent h = shadowOf(page).getNextStartedActivity();
        assertEquals(RecoveryRecordActivity.class.getName(), h.getComponent().getClassName());
        assertEquals(6, h.getIntExtra("MENU_ID", 0));
        RecoveryRecordActivity history = Robolectric.buildActivity(RecoveryRecordActivity.class, h).setup().get();
        RecyclerView rv = history.findViewById(R.id.rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = row(rv, 0);
        // Only the prefix song.mp3( is pinned down; the note has to contain the saved path.
        assertTrue(text(row, R.id.tv_name).startsWith("song.mp3("));
        assertTrue(text(row, R.id.tv_note).contains(saved.getPath()));

        // Clicking a row shows lin_bottom; every button clicked below acts on that row.
        row.performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.lin_bottom).getVisibility());
        // Opening goes through ACTION_VIEW with a content URI from the com.pro.backups.provider
        // authority and type audio/mpeg for this .mp3.
        history.findViewById(R.id.lin_open).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content", open.getData().getScheme());
        assertEquals("com.pro.backups.provider", open.getData().getAuthority());
        assertEquals("audio/mpeg", open.getType());

        // Export starts ExportForRecordActivity, passing the record as a serializable RecoveryBean
        // under BEAN whose path is the saved file.
        history.findViewById(R.id.lin_export).performClick();
        Intent export = shadowOf(history).getNextStartedActivity();
        assertEquals(ExportForRecordActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(saved.getPath(), ((RecoveryBean) export.getSerializableExtra("BEAN")).getPath());

        // Typing tune and confirming stores the record as tune.mp3, so the extension is kept. A
        // lookup by the new name still gives the same path on disk, and the first row is re-read
        // to see the new name.
        history.findViewById(R.id.lin_rename).performClick();
        Dialog rename = latestDialog();
        ((EditText) rename.findViewById(R.id.et)).setText("tune");
        rename.findViewById(R.id.tv_sure).performClick();
        assertEquals(saved.getPath(), DbManagerForRecovery.getInstance(app()).searchRecovery("tune.mp3").getPath());
        assertTrue(text(row(rv, 0), R.id.tv_name).startsWith("tune.mp3("));

        // Delete asks for confirmation in a second dialog. After tv_sure the adapter and the
        // recovery table are both empty and lin_bottom is hidden again.
        history.findViewById(R.id.lin_del).performClick();
        latestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertTrue(DbManagerForRecovery.getInstance(app()).getAllRecovery().isEmpty());
        assertEquals(View.GONE, history.findViewById(R.id.lin_bottom).getVisibility());
    }

    @Test
    public void failedDownloadSaysSoAndRecordsNothing() throws Exception {
        grantStorage();
        // Same upload as the first test, but for lost.mp3.
        upload(6, write(new File(app().getCacheDir(), "up/lost.mp3"), SONG), "/storage/emulated/0/Music/lost.mp3");
        // the stored bytes are gone from the server, so its URL answers an error
        Store.FileRow r = server().getStore().rowsOf(userId()).get(0);
        // r.stored is the server-side file of the user's first row. delete must return true, or
        // the test would not be exercising a missing file.
        assertTrue(r.stored.delete());
        AudioRecoveryActivity restore = openAudioRestore(openKindPage(6, "音频备份"));
        restore.findViewById(R.id.lin_recovery).performClick();
        // The failure shows only as the toast 下载失败. idleSome then lets remaining work run, so the
        // checks below cannot pass merely because the restore had not finished.
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        idleSome();
        // No result screen was started, no file exists under the restore name, and no recovery
        // record was added.
        assertNull(shadowOf(restore).getNextStartedActivityForResult());
        assertFalse(new File(FileUtils.getCacheFilePath(), "lost.mp3").exists());
        assertTrue(DbManagerForRecovery.getInstance(app()).getAllRecovery().isEmpty());
    }

    @Test
    public void resultScreenShowsAddedUpdatedAndDeletedAndBackReturns1000() {
        // what a contacts restore in rename mode sends (no MENU_ID)
        Intent i = new Intent(app(), RecoverySuccessActivity.class).putExtra("NUM_ADD", 2).putExtra("NUM_UPDATE", 1).putExtra("NUM_DEL", 3);
        // With NUM_ADD 2, NUM_UPDATE 1 and NUM_DEL 3, all three lines are shown, each containing
        // its own count.
        Activity a = Robolectric.buildActivity(RecoverySuccessActivity.class, i).setup().get();
        View root = a.getWindow().getDecorView();
        assertTrue(text(root, R.id.tv_add).contains("2"));
        assertTrue(text(root, R.id.tv_update).contains("1"));
        assertTrue(text(root, R.id.tv_del).contains("3"));
        // Back acts like btn_finish in the first test: result code 1000 and the screen finishes.
        a.onBackPressed();
        assertEquals(1000, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
