/*
 * Tests the full-clone flow through the provider at CLONE_URI and the call_power_kit call on
 * GalleryProvider. The flow is: backup_start reports ability; backup_recover_start maps tar paths
 * into the clone folder, records the old package and sets restore status 1; the folder is filled,
 * here by makeCloneFolder; backup_recover_complete then merges the old gallery.db and preferences
 * on the ThreadPool, sets status 0 and deletes clone files. App start resumes a restore left at
 * status 2. setUp clears every singleton and the static old- and new-phone account fields of
 * FullCloneRestoreManager so no test sees another's state, then clears and registers
 * GalleryLibProvider.
 */
package com.hihonor.medialibrary.feature.fullclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.hihonor.gallery.provider.GalleryLibProvider;
import com.hihonor.medialibrary.common.MediaLibraryApplication;
import com.hihonor.medialibrary.common.datamodel.table.GalleryMedia;
import com.hihonor.medialibrary.common.powercontrol.FullClonePowerControl;
import com.hihonor.medialibrary.common.provider.GalleryDatabaseHelper;
import com.hihonor.medialibrary.common.provider.GalleryProvider;
import com.hihonor.medialibrary.common.utils.SystemPropertiesManager;
import com.hihonor.medialibrary.common.utils.ThreadPool;
import com.hihonor.medialibrary.common.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FullCloneRestoreTest {
    private static final Uri CLONE_URI = Uri.parse("content://com.hihonor.medialibrary.fullclone.provider");

    /**
     * Path under GalleryLibProvider where newPhoneAccount serves the new phone's account row.
     */
    private static final String ACCOUNT_PATH = "open_api/share_perference/account_cloud";

    private MediaLibraryApplication app;

    private ContentResolver resolver;

    private File cloneDir;

    @Before
    public void setUp() {
        app = (MediaLibraryApplication) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Clone folder under the app data directory; the tar paths are mapped into it and the
        // restore reads from it.
        cloneDir = new File(app.getDataDir(), "clone");
        GalleryDatabaseHelper.sInstance = null;
        ThreadPool.sInstance = null;
        SystemPropertiesManager.sSystemPropertiesManager = null;
        FullClonePowerControl.sInstance = null;
        FullCloneRestoreManager.sInstance = null;
        FullCloneRestoreManager.isCloneDbCopied = false;
        FullCloneRestoreManager.oldPhoneAccountName = null;
        FullCloneRestoreManager.oldPhoneAccountUserId = null;
        FullCloneRestoreManager.oldPhoneCloudAlbumState = null;
        FullCloneRestoreManager.oldPhoneCloudType = null;
        FullCloneRestoreManager.newPhoneAccountName = null;
        FullCloneRestoreManager.newPhoneAccountUserId = null;
        FullCloneRestoreManager.newPhoneCloudAlbumState = 0;
        FullCloneRestoreManager.newPhoneCloudType = 0;
        FullCloneConstant.sOldPackageName = "";
        GalleryLibProvider.clear();
        Robolectric.setupContentProvider(GalleryLibProvider.class, "com.hihonor.gallery.provider");
    }

    private SharedPreferences prefs() {
        return Utils.getDefaultSharedPreferences(app);
    }

    /**
     * Shuts the pool down and waits up to 20 s, failing if tasks are still running. It then drops
     * the instance, because a shut-down pool accepts no more tasks and the next getInstance must
     * build a new one.
     */
    private static void drainThreadPool() throws InterruptedException {
        ThreadPool pool = ThreadPool.getInstance();
        pool.shutdown();
        assertTrue(pool.awaitTermination(20, TimeUnit.SECONDS));
        ThreadPool.sInstance = null;
    }

    /**
     * Inserts a gallery_media row with an explicit _id, so id clashes with cloned rows can be set
     * up.
     */
    private Uri insertMedia(long id, String data) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", data);
        return resolver.insert(GalleryMedia.URI, values);
    }

    /**
     * Returns each gallery_media row as "id:data" in _id order.
     */
    private List<String> mediaRows() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(GalleryMedia.URI, new String[] {"_id", "_data"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getLong(0) + ":" + cursor.getString(1));
            }
        }
        return rows;
    }

    /**
     * The clone folder as the clone tool leaves it: the old phone's gallery.db (with a column this
     * gallery.db lacks) and its default preferences with the account and a setting.
     */
    private void makeCloneFolder(String oldPackage) throws Exception {
        File databases = new File(cloneDir, "databases");
        File sharedPrefs = new File(cloneDir, "shared_prefs");
        databases.mkdirs();
        sharedPrefs.mkdirs();
        // The old table has an extra old_only column; closing the database before the restore
        // leaves a finished file on disk.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(databases, "gallery.db"), null)) {
            db.execSQL("CREATE TABLE gallery_media (_id INTEGER PRIMARY KEY, _data TEXT, old_only TEXT)");
            db.execSQL("INSERT INTO gallery_media VALUES (1, '/old/1.jpg', 'x'), (2, '/old/2.jpg', 'y')");
        }
        // Prefs are written as <package>_preferences.xml, so the restore finds them under the
        // recorded old package name: com.old after recoverStart, or this app's own package on a
        // resumed start.
        Files.write(new File(sharedPrefs, oldPackage + "_preferences.xml").toPath(), Arrays.asList(
                "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>", "<map>",
                "<string name=\"gallery_account_name\">alice</string>",
                "<string name=\"gallery_user_id\">42</string>",
                "<int name=\"gallery_cloud_album_state\" value=\"1\" />",
                "<int name=\"gallery_cloud_type\" value=\"2\" />",
                "<boolean name=\"key-mobile-data-sync\" value=\"true\" />", "</map>"));
    }

    /**
     * Serves one account row: name and user_id as given, login 1, album 1, type 2.
     */
    private static void newPhoneAccount(String name, String userId) {
        GalleryLibProvider.put(ACCOUNT_PATH, new String[] {"name", "user_id", "login", "album", "type"},
                name, userId, 1, 1, 2);
    }

    /**
     * After any restore end: status 0, both the clone gallery.db and databases/gallery_clone.db
     * deleted, and the wake lock released.
     */
    private void assertRestoreEndedAndCleanedUp() {
        assertEquals(0, prefs().getInt("full_clone_restore_status", -1));
        assertFalse(new File(cloneDir, "databases/gallery.db").exists());
        assertFalse(new File(app.getDataDir(), "databases/gallery_clone.db").exists());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void backupStartAndQueryReportAbilityCountAndStatus() throws Exception {
        insertMedia(1, "/storage/emulated/0/DCIM/a.jpg");
        prefs().edit().putInt("full_clone_restore_status", 1).commit();

        // The restore argument records the current gallery_media count, 1, and sets status 1 back
        // to 0 on the pool.
        Bundle result = resolver.call(CLONE_URI, "backup_start", "restore", null);
        drainThreadPool();

        Bundle ability = result.getBundle("ability_info");
        assertEquals("3", ability.getString("version"));
        assertEquals("true", ability.getString("need_string_extra_flag"));
        assertEquals(1, prefs().getInt("gallery_media_count_in_new_db", -1));
        assertEquals(0, prefs().getInt("full_clone_restore_status", -1));
        // Any argument other than restore gets an empty bundle.
        assertTrue(resolver.call(CLONE_URI, "backup_start", "backup", null).isEmpty());

        prefs().edit().putInt("full_clone_restore_status", 1).commit();
        // backup_query with restore also returns empty and resets status 1 to 0.
        assertTrue(resolver.call(CLONE_URI, "backup_query", "restore", null).isEmpty());
        assertEquals(0, prefs().getInt("full_clone_restore_status", -1));
    }

    @Test
    public void liteBuildWithoutStoryOrDiscoverGivesNoAbility() {
        // With this build property set to true, backup_start reports no ability at all.
        ShadowSystemProperties.override("ro.build.magic_lite.enable", "true");

        assertTrue(resolver.call(CLONE_URI, "backup_start", "restore", null).isEmpty());
    }

    /**
     * Sends version 3, four tar paths under the old package, the old SDK version, and extra_data
     * as semicolon-separated key=value pairs that include support_clip_alpha=true.
     */
    private Bundle recoverStart(int oldSdk) {
        Bundle extras = new Bundle();
        extras.putInt("version", 3);
        extras.putStringArrayList("data_tar_file_path_list", new ArrayList<>(Arrays.asList(
                "com.old/databases/gallery.tar", "com.old/shared_prefs/prefs.tar", "com.old/files/files.tar",
                "com.old/cache.tar")));
        extras.putInt("old_magic_sdk_version", oldSdk);
        extras.putString("extra_data", "a=1;support_clip_alpha=true");
        return resolver.call(CLONE_URI, "backup_recover_start", null, extras);
    }

    @Test
    public void recoverStartMapsTarPathsToCloneFolder() {
        Bundle result = recoverStart(38);

        assertTrue(result.getBoolean("permit"));
        Bundle paths = result.getBundle("data_tar_file_restore_path");
        // Only the databases, shared_prefs and files tars are mapped, each to the same folder name
        // under clone; cache.tar gets no entry.
        assertEquals(3, paths.size());
        assertEquals("com.hihonor.medialibrary/clone/databases", paths.getString("com.old/databases/gallery.tar"));
        assertEquals("com.hihonor.medialibrary/clone/shared_prefs", paths.getString("com.old/shared_prefs/prefs.tar"));
        assertEquals("com.hihonor.medialibrary/clone/files", paths.getString("com.old/files/files.tar"));
        assertTrue(new File(cloneDir, "shared_prefs").isDirectory());
        // The old package name is the first segment of the tar paths, and status 1 marks a restore
        // in progress.
        assertEquals("com.old", prefs().getString("full_clone_old_phone_package_name", null));
        assertTrue(prefs().getBoolean("support_clip_alpha_clone", false));
        assertEquals(1, prefs().getInt("full_clone_restore_status", -1));
    }

    @Test
    public void oldSdkBelow38KeepsClipAlphaOff() {
        recoverStart(37);

        // Default true is passed, so the check shows false is actually written for SDK 37 despite
        // extra_data asking for clip alpha.
        assertFalse(prefs().getBoolean("support_clip_alpha_clone", true));
    }

    @Test
    public void renameControlFileIsEmptiedAndOpened() throws Exception {
        assertTrue(cloneDir.mkdirs());
        // Earlier content in the control file shows that opening with rw truncates it.
        Files.write(new File(cloneDir, "rename_files.txt").toPath(), "earlier".getBytes());

        // The rename_files path maps to clone/rename_files.txt; any other path gives no
        // descriptor.
        ParcelFileDescriptor fd = resolver.openFileDescriptor(Uri.withAppendedPath(CLONE_URI, "rename_files"), "rw");
        try (FileOutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
            out.write("a/b.jpg".getBytes());
        }

        assertEquals("a/b.jpg", new String(Files.readAllBytes(new File(cloneDir, "rename_files.txt").toPath())));
        assertNull(resolver.openFileDescriptor(Uri.withAppendedPath(CLONE_URI, "other"), "r"));
    }

    @Test
    public void recoverCompleteRestoresCloneDatabaseAndSettings() throws Exception {
        // The new phone already holds id 1, and its account alice/42 matches the old phone's
        // prefs, so the merge goes ahead.
        insertMedia(1, "/new/1.jpg");
        newPhoneAccount("alice", "42");
        recoverStart(38);
        makeCloneFolder("com.old");

        assertTrue(resolver.call(CLONE_URI, "backup_recover_complete", null, null).isEmpty());
        drainThreadPool();

        // Old row 2 keeps its id, and old row 1, which clashes with the new row, is added as id 3.
        assertEquals(Arrays.asList("1:/new/1.jpg", "2:/old/2.jpg", "3:/old/1.jpg"), mediaRows());
        assertTrue(prefs().getBoolean("key-mobile-data-sync", false));
        assertEquals("alice", prefs().getString("gallery_account_name", null));
        // The int cloud type 2 from the old prefs is stored as the string "2".
        assertEquals("2", prefs().getString("gallery_cloud_type", null));
        assertTrue(prefs().getBoolean("support_clip_alpha_clone", false));
        // Default true is passed, so config_restore_done is written as false.
        assertFalse(prefs().getBoolean("config_restore_done", true));
        assertRestoreEndedAndCleanedUp();
        assertNull(FullClonePowerControl.sInstance);
    }

    @Test
    public void appStartResumesUnfinishedRestore() throws Exception {
        makeCloneFolder("com.hihonor.medialibrary");
        // Status 2 left from an earlier run makes onCreate resume the restore using this package's
        // own prefs file.
        prefs().edit().putInt("full_clone_restore_status", 2).commit();

        app.onCreate();
        drainThreadPool();

        // The new database is empty, so both old rows keep their ids.
        assertEquals(Arrays.asList("1:/old/1.jpg", "2:/old/2.jpg"), mediaRows());
        assertEquals("42", prefs().getString("gallery_user_id", null));
        assertRestoreEndedAndCleanedUp();
    }

    @Test
    public void accountMismatchSkipsMergeAndCleansUp() throws Exception {
        makeCloneFolder("com.hihonor.medialibrary");
        // bob/7 differs from the old phone's alice/42, so nothing is merged and the copied prefs
        // folder is deleted.
        newPhoneAccount("bob", "7");

        FullCloneRestoreManager.getInstance().onRestoreComplete(app);

        assertTrue(mediaRows().isEmpty());
        assertFalse(prefs().contains("key-mobile-data-sync"));
        assertFalse(new File(cloneDir, "shared_prefs").exists());
        assertRestoreEndedAndCleanedUp();
    }

    @Test
    public void withoutCloneDatabaseRestoreEndsAndCleansUp() throws Exception {
        makeCloneFolder("com.hihonor.medialibrary");
        // Without the clone gallery.db the restore ends with the same cleanup and merges nothing.
        assertTrue(new File(cloneDir, "databases/gallery.db").delete());

        FullCloneRestoreManager.getInstance().onRestoreComplete(app);

        assertTrue(mediaRows().isEmpty());
        assertFalse(prefs().contains("key-mobile-data-sync"));
        assertFalse(new File(cloneDir, "shared_prefs").exists());
        assertRestoreEndedAndCleanedUp();
    }

    @Test
    public void powerKitKeepsWorkingReasonsAndOtherCallsGiveNull() {
        Bundle begin = new Bundle();
        begin.putInt("key_apply_reason", 100);
        // Operation 1 adds reason 100 to the working reasons.
        begin.putInt("key_power_operation", 1);
        resolver.call(GalleryProvider.BASE_URI, "call_power_kit", null, begin);
        assertTrue(FullClonePowerControl.getInstance().mWorkingReasons.contains(100));

        // Copying begin keeps reason 100, so operation 2 removes the same reason.
        Bundle end = new Bundle(begin);
        end.putInt("key_power_operation", 2);
        resolver.call(GalleryProvider.BASE_URI, "call_power_kit", null, end);
        assertTrue(FullClonePowerControl.getInstance().mWorkingReasons.isEmpty());

        // Unknown method names and unknown ml_restore_clone arguments return null.
        assertNull(resolver.call(GalleryProvider.BASE_URI, "ml_restore_clone", "other", new Bundle()));
        assertNull(resolver.call(GalleryProvider.BASE_URI, "other", null, null));
    }
}
