/*
 * Tests the two upgrade providers through the ContentResolver: the db one reports database sizes,
 * runs raw SQL passed in the selection, opens database files read-only and deletes the database or
 * a restore's clone data, while the sp one lists and clears named shared-preferences files. The
 * operation is chosen by the path segment appended to each authority, and a segment used with the
 * wrong call is expected to give null or 0. setUp drops the database helper and restore manager
 * singletons so each test builds them for its own app.
 */
package com.hihonor.medialibrary.common.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.hihonor.medialibrary.common.datamodel.table.GalleryMedia;
import com.hihonor.medialibrary.common.utils.SharePreferenceUtils;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.feature.fullclone.FullCloneRestoreManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpgradeProvidersTest {
    private static final Uri DB = Uri.parse("content://com.hihonor.medialibrary.upgrade.db");

    private static final Uri SP = Uri.parse("content://com.hihonor.medialibrary.upgrade.sp");

    private final Application mApp = RuntimeEnvironment.getApplication();

    private final ContentResolver mResolver = mApp.getContentResolver();

    @Before
    public void setUp() {
        GalleryDatabaseHelper.sInstance = null;
        FullCloneRestoreManager.sInstance = null;
    }

    /**
     * Reads the dbSize column from the row a size query returns.
     */
    private long dbSize(String path) {
        try (Cursor cursor = mResolver.query(Uri.withAppendedPath(DB, path), null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(cursor.getColumnIndexOrThrow("dbSize"));
        }
    }

    private File dbFile(String name) {
        return mApp.getDatabasePath(name);
    }

    @Test
    public void upgradeDbProviderServesTheGalleryDatabase() throws IOException {
        ContentValues values = new ContentValues();
        values.put("_data", "/DCIM/a.jpg");
        mResolver.insert(GalleryMedia.URI, values);
        // The insert creates gallery.db, so its size on disk must match what getDbSize reports.
        assertEquals(dbFile("gallery.db").length(), dbSize("getDbSize"));
        // With no clone file the size reported is -1; once three bytes are written it is 3.
        assertEquals(-1, dbSize("getCloneDbSize"));
        Files.write(dbFile("gallery_clone.db").toPath(), new byte[] {1, 2, 3});
        assertEquals(3, dbSize("getCloneDbSize"));

        // For query_data and delete_data the SQL statement goes in the selection argument and runs
        // as given.
        try (Cursor cursor = mResolver.query(Uri.withAppendedPath(DB, "query_data"), null,
                "SELECT _data FROM gallery_media", null, null)) {
            cursor.moveToFirst();
            assertEquals("/DCIM/a.jpg", cursor.getString(0));
        }
        // delete_data returns 1 here and leaves the table empty.
        assertEquals(1, mResolver.delete(Uri.withAppendedPath(DB, "delete_data"), "DELETE FROM gallery_media", null));
        try (Cursor cursor = mResolver.query(GalleryMedia.URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }

        // Opened read-only: the header reads, a write fails.
        ParcelFileDescriptor pfd = mResolver.openFileDescriptor(Uri.withAppendedPath(DB, "gallery.db"), "r");
        // The first 15 bytes of an SQLite file are its format string, which shows the descriptor
        // opens gallery.db itself.
        byte[] header = new byte[15];
        assertEquals(15, new FileInputStream(pfd.getFileDescriptor()).read(header));
        assertEquals("SQLite format 3", new String(header));
        try {
            new FileOutputStream(pfd.getFileDescriptor()).write(1);
            fail();
        } catch (IOException expected) {
            // read-only
        }
        assertEquals(3, mResolver.openFileDescriptor(Uri.withAppendedPath(DB, "gallery_clone.db"), "r").getStatSize());
        // A name that is not one of the served database files yields null rather than an
        // exception.
        assertNull(mResolver.openFileDescriptor(Uri.withAppendedPath(DB, "shared_prefs.xml"), "r"));

        // Empty -wal and -shm files are created so the assertion can show that delete_db removes
        // them together with gallery.db.
        Files.write(dbFile("gallery.db-wal").toPath(), new byte[1]);
        Files.write(dbFile("gallery.db-shm").toPath(), new byte[1]);
        assertEquals(1, mResolver.delete(Uri.withAppendedPath(DB, "delete_db"), null, null));
        assertFalse(dbFile("gallery.db").exists() || dbFile("gallery.db-wal").exists() || dbFile("gallery.db-shm").exists());

        // clear_clone ends a restore: the clone files and the restore flag go.
        FullCloneRestoreManager.isCloneDbCopied = true;
        // clear_clone must remove this clone folder as a whole tree, with its file inside, as well
        // as gallery_clone.db and the fast_restore_gallery_media preference.
        File clone = new File(mApp.getDataDir(), "clone/databases");
        clone.mkdirs();
        Files.write(new File(clone, "gallery.db").toPath(), new byte[1]);
        SharePreferenceUtils.putBoolean(mApp, "fast_restore_gallery_media", true);
        assertEquals(1, mResolver.delete(Uri.withAppendedPath(DB, "clear_clone"), null, null));
        assertFalse(new File(mApp.getDataDir(), "clone").exists());
        assertFalse(dbFile("gallery_clone.db").exists());
        assertFalse(Utils.getDefaultSharedPreferences(mApp).contains("fast_restore_gallery_media"));
        // getDbSize is a query path, so a delete on it returns 0.
        assertEquals(0, mResolver.delete(Uri.withAppendedPath(DB, "getDbSize"), null, null));
    }

    /**
     * Maps each preference name to its type code and value joined by a colon, so one string checks
     * both.
     */
    private Map<String, String> spRows(String path) {
        Map<String, String> rows = new LinkedHashMap<>();
        try (Cursor cursor = mResolver.query(Uri.withAppendedPath(SP, path), null, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.put(cursor.getString(cursor.getColumnIndex("cursor_name")),
                        cursor.getInt(cursor.getColumnIndex("cursor_type")) + ":"
                                + cursor.getString(cursor.getColumnIndex("cursor_value")));
            }
        }
        return rows;
    }

    @Test
    public void upgradeSpProviderListsAndClearsPreferences() {
        // The expected type codes are 1 int, 2 long, 3 float, 4 boolean and 5 string, and values
        // come back as text, so 1.5f reads as 1.5.
        mApp.getSharedPreferences("media_sp_provider", 0).edit().putInt("i", 7).putLong("l", 8L).putFloat("f", 1.5f)
                .putBoolean("b", true).putString("s", "text").commit();
        Map<String, String> rows = spRows("query_media_sp");
        assertEquals(5, rows.size());
        assertEquals("1:7", rows.get("i"));
        assertEquals("2:8", rows.get("l"));
        assertEquals("3:1.5", rows.get("f"));
        assertEquals("4:true", rows.get("b"));
        assertEquals("5:text", rows.get("s"));
        // delete_media_sp returns 1 and leaves the file empty.
        assertEquals(1, mResolver.delete(Uri.withAppendedPath(SP, "delete_media_sp"), null, null));
        assertTrue(spRows("query_media_sp").isEmpty());
    }

    @Test
    public void upgradeSpProviderNamesEachPreferencesFile() {
        // query_default_sp reads the default preferences SharePreferenceUtils writes to, and
        // query_unit_sp reads galleryUnit; deleting those two leaves media_sp_provider with its
        // one entry.
        SharePreferenceUtils.putInt(mApp, "full_clone_restore_status", 2);
        mApp.getSharedPreferences("galleryUnit", 0).edit().putString("unit", "u").commit();
        mApp.getSharedPreferences("media_sp_provider", 0).edit().putString("media", "m").commit();
        assertEquals("1:2", spRows("query_default_sp").get("full_clone_restore_status"));
        assertEquals("5:u", spRows("query_unit_sp").get("unit"));
        assertEquals(1, mResolver.delete(Uri.withAppendedPath(SP, "delete_default_sp"), null, null));
        assertEquals(1, mResolver.delete(Uri.withAppendedPath(SP, "delete_unit_sp"), null, null));
        assertTrue(spRows("query_default_sp").isEmpty());
        assertTrue(spRows("query_unit_sp").isEmpty());
        assertEquals(1, spRows("query_media_sp").size());
        // Each path is tied to one call: querying a delete path gives null, and deleting on a
        // query path gives 0.
        assertNull(mResolver.query(Uri.withAppendedPath(SP, "delete_unit_sp"), null, null, null, null));
        assertEquals(0, mResolver.delete(Uri.withAppendedPath(SP, "query_unit_sp"), null, null));
    }
}
