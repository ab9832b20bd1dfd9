/*
 * Drives the photo (kind 3) and video (kind 8) screens, where the lists are grouped by day and
 * cloud copies are grouped into albums. An album is stored by putting its name and an underscore
 * before the device path of each server row, so backups, restores, renames and album deletes are
 * all checked through that prefix in rows(settingId). Tests create device files with deviceFile,
 * or seed the server with upload using such prefixed paths. They then walk from the kind page to
 * the backup, album-choice, cloud-album and restore screens with click, open and awaitStarted.
 * Restored files are read back from the public Pictures folder, and previews are checked by
 * building PlayerActivity from the intent the screen started.
 */
package com.pro.backups.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.pro.backups.R;
import com.pro.backups.activity.BackupCloudActivity;
import com.pro.backups.activity.MainItemActivity;
import com.pro.backups.activity.PlayerActivity;
import com.pro.backups.activity.RecoveryRecordActivity;
import com.pro.backups.activity.RecoverySuccessActivity;
import com.pro.backups.activity.VipCenterActivity;
import com.pro.backups.activity.pic.PicBackupActivity;
import com.pro.backups.activity.pic.PicChooseAlbumActivity;
import com.pro.backups.activity.pic.PicRecoveryActivity;
import com.pro.backups.activity.pic.PicRecoveryAlbumActivity;
import com.pro.backups.activity.video.VideoBackupActivity;
import com.pro.backups.activity.video.VideoChooseAlbumActivity;
import com.pro.backups.utils.Configs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Photos and videos. */
public class PhotoVideoTest extends MediaTestSupport {

    /**
     * Day-grouped screens hold one outer row per day, each with its own inner list of items; this
     * returns the inner list of the given day.
     */
    private static RecyclerView grid(android.app.Activity a, int day) {
        return row(a.findViewById(R.id.rv), day).findViewById(R.id.rv);
    }

    /** Opens the preview the screen started and returns its title (photo or video details). */
    private static String preview(android.app.Activity from, String pathStart) {
        // Takes the intent the screen just started and checks that its PATH starts with the
        // expected prefix: the device folder for a local item, the stub server's address for a
        // cloud one. It then builds the player from that intent and returns its title.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getStringExtra("PATH").startsWith(pathStart));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        return text(player, R.id.tv_title);
    }

    /**
     * Restored photos and videos are both written under the public Pictures folder.
     */
    private static File pictures(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
    }

    @Test
    public void backupPhotosIntoNewAlbum() throws Exception {
        File a = deviceFile(IMAGES, "DCIM/Camera/a.jpg", "photo a");
        File b = deviceFile(IMAGES, "DCIM/Camera/b.jpg", "photo b");
        MainItemActivity page = openKind(3, "照片");
        assertEquals("2", text(page, R.id.tv_num));
        PicBackupActivity local = click(page, R.id.rel_01, PicBackupActivity.class, 1003);

        // Tapping a grid cell itself, not its choose mark, opens the preview instead of selecting.
        row(grid(local, 0), 0).performClick(); // preview
        assertEquals("图片详情", preview(local, a.getParent()));

        local.findViewById(R.id.tv_right).performClick(); // 全选
        PicChooseAlbumActivity albums = click(local, R.id.lin_backup, PicChooseAlbumActivity.class, 1000);
        // A new album named 旅行 is created through the dialog; the backup that follows puts that
        // name in front of each row's path.
        albums.findViewById(R.id.rel_new).performClick();
        answerDialog("旅行");
        albums.findViewById(R.id.btn_backup).performClick();
        Intent result = awaitStarted(albums, BackupCloudActivity.class, 1000);
        assertEquals("照片", result.getStringExtra("BEAN_TYPE"));

        List<String> paths = new ArrayList<>();
        for (Store.FileRow r : rows(3)) {
            paths.add(r.path);
            // Each server path is "album_devicePath", e.g. "旅行_" followed by the path of a.jpg;
            // cutting after the first underscore gives back the device file, whose text must equal
            // the uploaded bytes.
            assertEquals(read(new File(r.path.substring(r.path.indexOf('_') + 1))), read(r.stored));
        }
        assertTrue(paths.contains("旅行_" + a.getPath()) && paths.contains("旅行_" + b.getPath()) && paths.size() == 2);

        // The result screen is built from the same intent and given 3 seconds of main-looper time
        // before its summary, which starts with "本次共备份2" for two photos, is read.
        BackupCloudActivity done = Robolectric.buildActivity(BackupCloudActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(text(done, R.id.tv_success_num).startsWith("本次共备份2"));
    }

    @Test
    public void backupRefusedWhenCloudSpaceIsUsedUp() throws Exception {
        File big = deviceFile(IMAGES, "DCIM/Camera/big.jpg", "x");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 200L << 20 is 209,715,200 bytes; setLength grows the file to that size without
            // writing data.
            f.setLength(200L << 20); // more than the free space
        }
        PicBackupActivity local = click(openKind(3, "照片"), R.id.rel_01, PicBackupActivity.class, 1003);
        local.findViewById(R.id.tv_right).performClick();
        PicChooseAlbumActivity albums = click(local, R.id.lin_backup, PicChooseAlbumActivity.class, 1000);
        albums.findViewById(R.id.btn_backup).performClick();
        // The refusal opens the membership screen with TYPE 1 and uploads nothing, as the empty
        // rows below confirm.
        Intent vip = awaitStarted(albums, VipCenterActivity.class, 1000);
        assertEquals(1, vip.getIntExtra("TYPE", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("空间不足")); // says why, not a network failure
        assertTrue(rows(3).isEmpty());
    }

    @Test
    public void deleteLocalPhotoRefreshesMediaStore() throws Exception {
        deviceFile(IMAGES, "DCIM/Camera/keep.jpg", "keep");
        deviceFile(IMAGES, "DCIM/Camera/gone.jpg", "gone");
        PicBackupActivity local = click(openKind(3, "照片"), R.id.rel_01, PicBackupActivity.class, 1003);
        // The first entry of Configs.picBeanList is taken as the photo behind the first cell of
        // the first day, which is the one chosen next.
        String chosen = Configs.picBeanList.get(0).getPath();
        row(grid(local, 0), 0).findViewById(R.id.iv_choose).performClick();
        local.findViewById(R.id.lin_del).performClick();

        assertFalse(new File(chosen).exists());
        // The delete removes the photo from the in-memory list, from storage and from the media
        // store, and the server rows stay empty.
        assertEquals(1, Configs.picBeanList.size());
        assertEquals(1, media.rows(IMAGES).size());
        assertFalse(media.rows(IMAGES).get(0).get("_data").equals(chosen));
        assertTrue(rows(3).isEmpty());

        local.findViewById(R.id.tv_right).performClick(); // 全选: the deleted photo stays gone
        assertEquals(1, grid(local, 0).getAdapter().getItemCount());
    }

    @Test
    public void restoreCloudAlbumToPictures() throws Exception {
        File a = deviceFile(IMAGES, "DCIM/Camera/sea.jpg", "sea");
        File b = deviceFile(IMAGES, "DCIM/Camera/sky.png", "sky");
        // Both uploads carry the 家庭_ prefix, so the cloud screen groups them into one album; the
        // device copies are then deleted, so the restore must write new files.
        upload(3, a, "家庭_" + a.getPath());
        upload(3, b, "家庭_" + b.getPath());
        a.delete();
        b.delete();
        MainItemActivity page = openKind(3, "照片");
        PicRecoveryActivity cloud = click(page, R.id.rel_02, PicRecoveryActivity.class, 1003);
        RecyclerView albums = cloud.findViewById(R.id.rv);
        // The album row shows the name taken from the prefix, followed by its row count in
        // brackets.
        assertEquals("家庭(2)", text(row(albums, 0), R.id.tv_name));
        row(albums, 0).performClick();
        PicRecoveryAlbumActivity album = open(cloud, PicRecoveryAlbumActivity.class, 1000);
        assertEquals("云端照片", text(album, R.id.tv_title));

        row(grid(album, 0), 0).performClick(); // preview of the cloud copy
        assertEquals("图片详情", preview(album, "http://127.0.0.1:"));

        album.findViewById(R.id.tv_right).performClick();
        album.findViewById(R.id.lin_download).performClick();
        Intent ok = awaitStarted(album, RecoverySuccessActivity.class, 1000);
        // NUM_ADD reports the number of files restored, 2 here.
        assertEquals(2, ok.getIntExtra("NUM_ADD", 0));
        assertEquals("sea", read(pictures("sea.jpg")));
        assertEquals("sky", read(pictures("sky.png")));

        // 恢复记录 → a restored photo → 打开: a viewer gets it as a content URI of the app's FileProvider
        page.findViewById(R.id.tv_right).performClick();
        // tv_right on the kind page starts the restore history, which is built from that started
        // intent.
        RecoveryRecordActivity history = Robolectric.buildActivity(RecoveryRecordActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        row(history.findViewById(R.id.rv), 0).findViewById(R.id.iv_choose).performClick();
        history.findViewById(R.id.lin_open).performClick();
        Intent view = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
    }

    @Test
    public void renameAndDeleteCloudAlbums() throws Exception {
        File a = deviceFile(IMAGES, "DCIM/a.jpg", "a");
        File b = deviceFile(IMAGES, "DCIM/b.jpg", "b");
        File c = deviceFile(IMAGES, "DCIM/c.jpg", "c");
        upload(3, a, "春游_" + a.getPath());
        upload(3, b, "春游_" + b.getPath());
        upload(3, c, "毕业_" + c.getPath());
        PicRecoveryActivity cloud = click(openKind(3, "照片"), R.id.rel_02, PicRecoveryActivity.class, 1003);
        RecyclerView albums = cloud.findViewById(R.id.rv);
        // In edit mode, taps on an album select it instead of opening it.
        cloud.findViewById(R.id.tv_right).performClick(); // 编辑相册
        find(albums, "毕业(1)").performClick();
        cloud.findViewById(R.id.lin_del).performClick();
        // Deleting an album removes every server row with its prefix, one row here, and drops it
        // from the list once the reply arrives.
        waitFor(() -> rows(3).size() == 2 && find(albums, "毕业(1)") == null);
        assertTrue(rows(3).stream().noneMatch(r -> r.path.startsWith("毕业_")));

        find(albums, "春游(2)").performClick();
        cloud.findViewById(R.id.lin_rename).performClick();
        answerDialog("秋游");
        // the server's change alone is not enough: the screen rebuilds its albums once the last reply arrives
        waitFor(() -> rows(3).stream().filter(r -> r.path.startsWith("秋游_")).count() == 2 && find(albums, "秋游(2)") != null);
        List<String> paths = new ArrayList<>();
        for (Store.FileRow r : rows(3)) paths.add(r.path);
        // Renaming rewrites the prefix on each row of the album while keeping the device path
        // after it.
        assertTrue(paths.contains("秋游_" + a.getPath()) && paths.contains("秋游_" + b.getPath()));
        assertEquals("秋游(2)", name(find(albums, "秋游(2)")));
        // This check holds only if the rebuilt list is made from the server's current rows.
        assertNull(find(albums, "毕业(1)")); // the rebuilt albums leave the deleted one out
    }

    @Test
    public void backupVideosThroughOssThenRestore() throws Exception {
        File v1 = deviceFile(VIDEO, "Movies/v1.mp4", "first video");
        File v2 = deviceFile(VIDEO, "Movies/my clip.mp4", "second video");
        // Videos are backed up from a VideoBackupActivity started with request code 1008.
        VideoBackupActivity local = click(openKind(8, "视频"), R.id.rel_01, VideoBackupActivity.class, 1008);
        local.findViewById(R.id.tv_right).performClick();
        VideoChooseAlbumActivity albums = click(local, R.id.lin_backup, VideoChooseAlbumActivity.class, 1000);
        waitFor(() -> Configs.userBean != null); // token, then the user id for the object keys
        albums.findViewById(R.id.btn_backup).performClick();
        Intent result = awaitStarted(albums, BackupCloudActivity.class, 1000);
        assertEquals("视频", result.getStringExtra("BEAN_TYPE"));

        List<Store.FileRow> rows = rows(8);
        assertEquals(2, rows.size());
        for (Store.FileRow r : rows) {
            File f = r.path.endsWith("v1.mp4") ? v1 : v2;
            // No album was picked, so each row gets the 默认相册_ prefix.
            assertEquals("默认相册_" + f.getPath(), r.path);
            // The file name is stored URL-encoded: "my clip.mp4" becomes "my+clip.mp4", because
            // URLEncoder turns a space into a plus sign.
            assertEquals(java.net.URLEncoder.encode(f.getName(), "UTF-8"), r.fileName);
            assertEquals(f.length(), r.fileSize);
            assertTrue(r.fileUrl, r.fileUrl.contains("/backups-oss/user")); // sent through OSS, not the multipart upload
            try (InputStream in = new URL(r.fileUrl).openStream()) { // the stored URL serves the object
                assertEquals(read(f), new String(in.readAllBytes(), "UTF-8"));
            }
        }

        v1.delete();
        v2.delete();
        // The video cloud list uses the same PicRecoveryActivity as photos, opened from the video
        // kind page.
        PicRecoveryActivity cloud = click(openKind(8, "视频"), R.id.rel_02, PicRecoveryActivity.class, 1008);
        row(cloud.findViewById(R.id.rv), 0).performClick();
        PicRecoveryAlbumActivity album = open(cloud, PicRecoveryAlbumActivity.class, 1000);
        assertEquals("云端视频", text(album, R.id.tv_title));
        row(grid(album, 0), 0).performClick();
        assertEquals("视频详情", preview(album, "http://127.0.0.1:"));
        album.findViewById(R.id.tv_right).performClick();
        album.findViewById(R.id.lin_download).performClick();
        awaitStarted(album, RecoverySuccessActivity.class, 1000);
        // Restored videos land in the public Pictures folder too, with the names they had on the
        // device.
        assertEquals("first video", read(pictures("v1.mp4")));
        assertEquals("second video", read(pictures("my clip.mp4")));
    }
}
