/*
 * Robolectric tests for album and media helpers running against the gallery database,
 * MediaProvider and GalleryLibProvider. setUp clears static singletons, the album id cache and
 * provider contents. It then registers both providers and installs a mounted inner storage rooted
 * at mRoot, so an lPath such as "/Travel" maps to a folder under mRoot. Tests write albums either
 * straight into gallery_album through db() or through GalleryDatabaseUtils, then call the code
 * under test and read results back as strings with albumColumn, or through files on disk and the
 * static CloudAlbumIdUtils.sAlbumIdMap.
 */
package com.hihonor.medialibrary.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.providers.media.MediaProvider;
import com.hihonor.gallery.provider.GalleryLibProvider;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryInnerStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryStorageManager;
import com.hihonor.medialibrary.common.datamodel.table.GalleryAlbum;
import com.hihonor.medialibrary.common.datamodel.table.GalleryAlbumSort;
import com.hihonor.medialibrary.common.datamodel.table.GalleryMedia;
import com.hihonor.medialibrary.common.provider.GalleryDatabaseHelper;
import com.hihonor.medialibrary.feature.cloudsync.CloudAlbumIdUtils;
import com.hihonor.medialibrary.feature.fullclone.FullCloneUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
public class AlbumUtilsTest {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Storage root under the cache directory; marker files and album folders are created below it.
     */
    private File mRoot;

    @Before
    public void setUp() {
        GalleryDatabaseHelper.sInstance = null;
        GalleryStorageManager.sInstance = null;
        // Static caches survive between tests, so the album id map and the cached hidden-album
        // where clause are cleared here.
        CloudAlbumIdUtils.sAlbumIdMap.clear();
        GalleryAlbum.invalidateExcludeHiddenWhereClause();
        GalleryLibProvider.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Robolectric.setupContentProvider(GalleryLibProvider.class, "com.hihonor.gallery.provider");
        mRoot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "storage");
        // The inner storage path is mRoot and it is mounted; the outer storage list is empty, so
        // every album path resolves under mRoot.
        GalleryInnerStorage inner = new GalleryInnerStorage();
        inner.mPath = mRoot.getPath();
        inner.mIsMounted = true;
        GalleryStorageManager.getInstance().updateOuterGalleryStorageList(RuntimeEnvironment.getApplication(), inner,
                new ArrayList<>());
    }

    /**
     * Builds a complete gallery_album row with albumId "id" + lPath and relativeBucketId taken
     * from lPath; for example "/A" gives albumId "id/A". Counters and flags other than sortIndex
     * and dirty are 0.
     */
    private static ContentValues album(String lPath, String name, int sortIndex, long createTime, int dirty) {
        ContentValues values = new ContentValues();
        values.put("albumId", "id" + lPath);
        values.put("albumName", name);
        values.put("lPath", lPath);
        values.put("relativeBucketId", String.valueOf(GalleryUtils.getBucketId(lPath)));
        values.put("createTime", createTime);
        values.put("sortIndex", sortIndex);
        values.put("dirty", dirty);
        for (String key : new String[] {"photoNum", "totalSize", "hide", "emptyShow", "uploadStatus", "cloud", "sideStatus"}) {
            values.put(key, 0);
        }
        return values;
    }

    /**
     * Each call goes through getDataBase; the first call after setUp cleared sInstance builds a
     * new helper.
     */
    private SQLiteDatabase db() {
        return GalleryDatabaseHelper.getDataBase(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Returns the named column of the first album whose lPath matches, as a string so integers
     * compare as "4"; it returns null when no album matches.
     */
    private String albumColumn(String lPath, String column) {
        try (Cursor cursor = mResolver.query(GalleryAlbum.URI, new String[] {column}, "lPath = ?", new String[] {lPath}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Existing albums have sortIndex 3, 2, 1 and createTime 300, 200, 100. The new album's
     * createTime 150 places it after B, so it takes index 2.
     */
    @Test
    public void updateSortIndexShiftsTheNewerAlbumsInTheDatabase() {
        db().insert("gallery_album", null, album("/A", "A", 3, 300, 0));
        db().insert("gallery_album", null, album("/B", "B", 2, 200, 1));
        db().insert("gallery_album", null, album("/C", "C", 1, 100, 0));
        ContentValues values = album("/New", "New", 0, 150, 1);
        ArrayList<GalleryAlbum> albums = new ArrayList<>(Arrays.asList(new GalleryAlbum(values)));
        GalleryAlbumSort.updateSortIndex(null, new ArrayList<>(Arrays.asList(values)), albums);
        assertEquals(2, (int) values.getAsInteger("sortIndex"));
        // Albums at index 2 or higher move up by one (A 3 to 4, B 2 to 3), while C at 1 stays.
        assertEquals("4", albumColumn("/A", "sortIndex"));
        assertEquals("3", albumColumn("/B", "sortIndex"));
        assertEquals("1", albumColumn("/C", "sortIndex"));
        // A clean album is marked changed; another dirty state is kept.
        assertEquals("2", albumColumn("/A", "dirty"));
        assertEquals("1", albumColumn("/B", "dirty"));
    }

    /**
     * Adds a gallery_media row in album default-album-4 whose sourcePath sits under mRoot, or is
     * null when the path is null.
     */
    private void media(String sourcePath) {
        ContentValues values = new ContentValues();
        values.put("albumId", "default-album-4");
        values.put("sourcePath", sourcePath == null ? null : mRoot + sourcePath);
        GalleryDatabaseUtils.insert(null, GalleryMedia.URI, values);
    }

    /**
     * Five media rows are inserted in order, so the row at cursor position 1 is /Travel/b.jpg. An
     * existing album already holds the name Travel at /Other/Travel, and /Work starts with dirty
     * 4.
     */
    @Test
    public void createHiddenAlbumMakesAlbumsOfHiddenMedia() throws Exception {
        db().insert("gallery_album", null, album("/Other/Travel", "Travel", 1, 100, 0));
        db().insert("gallery_album", null, album("/Work", "Work", 0, 100, 4));
        for (String path : new String[] {"/Pictures/hiddenAlbum/a.jpg", "/Travel/b.jpg", "/Travel/c.jpg", "/Work/d.jpg", null}) {
            media(path);
        }
        // The .hidden file inside mRoot/Travel marks that folder as hidden; the other media paths
        // have no folder on disk.
        new File(mRoot, "Travel").mkdirs();
        new File(mRoot, "Travel/.hidden").createNewFile();

        HideUtils.updateGalleryMediaHiddenAlbumRelativeBucketId(null);
        HideUtils.createHiddenAlbum(null);

        try (Cursor cursor = mResolver.query(GalleryMedia.URI, new String[] {"hidden_album_relative_bucket_id"},
                null, null, "_id")) {
            // One of the five media rows is gone afterwards, and /Travel/b.jpg carries the bucket
            // id of /Travel.
            assertEquals(4, cursor.getCount());
            cursor.moveToPosition(1);
            assertEquals(GalleryUtils.getBucketId("/Travel"), cursor.getInt(0));
        }
        // The new /Travel album is named "Travel 1" because Travel is taken, and it is stored
        // hidden and with dirty 1.
        assertEquals("Travel 1", albumColumn("/Travel", "albumName"));
        assertEquals("1", albumColumn("/Travel", "hide"));
        assertEquals("1", albumColumn("/Travel", "dirty"));
        assertEquals(".Recover", albumColumn("/Pictures/Recover", "albumName"));
        assertEquals("2", albumColumn("/Pictures/Recover", "sideStatus"));
        // The two new albums take sort indexes 2 and 3 after the existing 0 and 1, in either
        // order.
        assertEquals(new HashSet<>(Arrays.asList("2", "3")),
                new HashSet<>(Arrays.asList(albumColumn("/Travel", "sortIndex"), albumColumn("/Pictures/Recover", "sortIndex"))));
        // /Work goes from dirty 4 to 2, and the table holds the two starting albums plus Travel
        // and Recover.
        assertEquals("2", albumColumn("/Work", "dirty"));
        assertEquals(4, GalleryDatabaseUtils.queryCount(db(), "gallery_album", null, null));
        assertEquals("Travel 1", CloudAlbumIdUtils.sAlbumIdMap.get(GalleryUtils.getBucketIdByString("/Travel")).getAsString("albumName"));
    }

    /**
     * updateExtraFile turns album flags into marker files in the album folder, and the read
     * helpers turn those files back into values.
     */
    @Test
    public void updateExtraFileWritesMarkersThatAreReadBack() throws Exception {
        new File(mRoot, "Travel").mkdirs();
        new File(mRoot, "DCIM/Camera").mkdirs();
        GalleryDatabaseUtils.insert(null, GalleryAlbum.URI, album("/Travel", "Travel", 1, 100, 0));
        ContentValues flags = new ContentValues();
        flags.put("hide", 1);
        flags.put("emptyShow", 1);
        flags.put("sideStatus", 2);
        // hide 1, emptyShow 1 and sideStatus 2 on the album named Travel produce .hidden,
        // .emptyshow and .outside.
        GalleryAlbum.updateExtraFile(flags, "albumName = ?", new String[] {"Travel"});
        assertEquals(Arrays.asList(".emptyshow", ".hidden", ".outside"), sorted(new File(mRoot, "Travel").list()));
        assertEquals(Optional.of(Arrays.asList(mRoot + "/Travel/.hidden")), DataUtils.queryHiddenFiles());
        ArrayList<String> inside = new ArrayList<>();
        ArrayList<String> outside = new ArrayList<>();
        DataUtils.querySideStatusFile(mResolver, inside, outside);
        assertEquals(Arrays.asList(mRoot + "/Travel"), outside);
        ContentValues read = new ContentValues();
        read.put("lPath", "/Travel");
        read.put("sideStatus", 0);
        // Reading the markers back overwrites the given sideStatus 0 with 2 and adds hide and
        // emptyShow as 1.
        GalleryAlbum.updatePathHiddenOrEmpty(read);
        GalleryAlbum.updatePathSideStatus(read);
        assertEquals("1 1 2", read.get("hide") + " " + read.get("emptyShow") + " " + read.get("sideStatus"));

        ContentValues back = new ContentValues();
        back.put("lPath", "/Travel");
        back.put("hide", 0);
        back.put("sideStatus", 1);
        // With no selection the folder comes from lPath; hide 0 removes .hidden, sideStatus 1
        // swaps .outside for .inside, and .emptyshow stays because emptyShow is absent from the
        // values.
        GalleryAlbum.updateExtraFile(back, null, null);
        assertEquals(Arrays.asList(".emptyshow", ".inside"), sorted(new File(mRoot, "Travel").list()));
        assertEquals(Optional.of(new ArrayList<>()), DataUtils.queryHiddenFiles());
        inside.clear();
        outside.clear();
        DataUtils.querySideStatusFile(mResolver, inside, outside);
        assertEquals(Arrays.asList(mRoot + "/Travel"), inside);
        assertTrue(outside.isEmpty());

        // The camera album never gets a .hidden marker, and one found there is not followed.
        ContentValues camera = new ContentValues();
        camera.put("lPath", "/DCIM/Camera");
        camera.put("hide", 1);
        GalleryAlbum.updateExtraFile(camera, null, null);
        assertFalse(new File(mRoot, "DCIM/Camera/.hidden").exists());
        new File(mRoot, "DCIM/Camera/.hidden").createNewFile();
        GalleryAlbum.updatePathHiddenOrEmpty(camera);
        assertEquals(0, (int) camera.getAsInteger("hide"));
    }

    /**
     * File.list gives names in no set order, so they are sorted by natural order before comparing;
     * a missing folder makes list return null and this throws.
     */
    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        list.sort(null);
        return list;
    }

    /**
     * 450 albums are enough to need more than one page of reads. rows[0] is replaced by the QQ
     * album, whose albumId ends with an empty account tag.
     */
    @Test
    public void queryReadsAllPagesAndAlbumIdCacheFollowsTheAccount() {
        ContentValues[] rows = new ContentValues[450];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = album("/Album" + i, "Album" + i, i, i, 0);
        }
        rows[0] = album("/tencent/QQ_Images", "QQ", 0, 0, 0);
        rows[0].put("albumId", "default-album-101-");
        assertEquals(450, GalleryDatabaseUtils.bulkInsert(GalleryAlbum.URI, rows));
        // Querying with a database and no selection returns every row; passing a null database
        // with a selection returns the 449 others.
        assertEquals(450, GalleryAlbum.query(db(), null, null, null).size());
        assertEquals(449, GalleryAlbum.query(null, "lPath != ?", new String[] {"/tencent/QQ_Images"}, null).size());

        // Reading the albums brings the QQ album's id to the signed-in account.
        GalleryLibProvider.put(FullCloneUtils.QUERY_GALLERY_ACCOUNT_CLOUD_URI.getPath().substring(1),
                new String[] {"account", "tag"}, "user", "T1");
        // With the account row served by GalleryLibProvider (tag T1), building the id map appends
        // T1 to the QQ album id, both in the table and in the map, which holds one entry per
        // album.
        CloudAlbumIdUtils.initAlbumIdMap(null);
        String qq = GalleryUtils.getBucketIdByString("/tencent/QQ_Images");
        assertEquals("default-album-101-T1", albumColumn("/tencent/QQ_Images", "albumId"));
        assertEquals("default-album-101-T1", CloudAlbumIdUtils.sAlbumIdMap.get(qq).getAsString("albumId"));
        assertEquals(450, CloudAlbumIdUtils.sAlbumIdMap.size());

        ContentValues rename = new ContentValues();
        rename.put("relativeBucketId", GalleryUtils.getBucketIdByString("/Album7"));
        rename.put("albumName", "Seven");
        // A change carrying relativeBucketId and albumName renames that album's entry in the map.
        GalleryAlbum.updateAlbumIdMap(rename, null);
        assertEquals("Seven", CloudAlbumIdUtils.sAlbumIdMap.get(GalleryUtils.getBucketIdByString("/Album7")).getAsString("albumName"));
        ContentValues deleted = new ContentValues();
        deleted.put("dirty", 4);
        deleted.put("albumId", "DEFAULT-ALBUM-101-t1");
        // dirty 4 with an albumId that differs only in case still removes the QQ entry, so ids are
        // matched ignoring case.
        GalleryAlbum.updateAlbumIdMap(deleted, null);
        assertFalse(CloudAlbumIdUtils.sAlbumIdMap.containsKey(qq));

        HashSet<String> taken = new HashSet<>(Arrays.asList("Album7"));
        ContentValues named = new ContentValues();
        GalleryAlbum.makeAlbumNameUnique(null, new GalleryAlbum(album("/x/Album7", "Album7", 0, 0, 0)), named, taken);
        // "Album7" is in the taken set, so the suffix " 1" is appended.
        assertEquals("Album7 1", named.getAsString("albumName"));
        // The same values object is reused, and its albumName is overwritten. SEVEN clashes with
        // Seven, the name given to /Album7 in the id map above, so the name check ignores case.
        GalleryAlbum.makeAlbumNameUnique(null, new GalleryAlbum(album("/x/Seven", "SEVEN", 0, 0, 0)), named, taken);
        assertEquals("SEVEN 1", named.getAsString("albumName"));
    }

    @Test
    public void galleryDatabaseUtilsCountsWhatChanged() {
        SQLiteDatabase db = db();
        // Both inserts succeed, one through the given resolver and one with a null resolver.
        GalleryDatabaseUtils.insert(mResolver, GalleryAlbum.URI, album("/A", "A", 0, 0, 0));
        GalleryDatabaseUtils.insert(null, GalleryAlbum.URI, album("/B", "B", 0, 0, 1));
        ContentValues hide = new ContentValues();
        hide.put("hide", 1);
        // A null selection updates both albums; the dirty = 1 selection then matches only /B.
        assertEquals(2, GalleryDatabaseUtils.update(GalleryAlbum.URI, hide, null, null));
        assertEquals(1, GalleryDatabaseUtils.update(db, "gallery_album", hide, "dirty = ?", new String[] {"1"}));
        // Empty values write nothing and give the count of matching rows.
        assertEquals(2, GalleryDatabaseUtils.update(db, "gallery_album", new ContentValues(), "hide = 1", null));
        // A missing table gives 0 from both update and queryCount instead of an exception.
        assertEquals(0, GalleryDatabaseUtils.update(db, "no_table", hide, null, null));
        assertEquals(1, GalleryDatabaseUtils.queryCount(db, "gallery_album", "lPath = ?", new String[] {"/B"}));
        assertEquals(0, GalleryDatabaseUtils.queryCount(db, "no_table", null, null));
    }
}
