/*
 * Keeps a process-wide cache from relativeBucketId to a ContentValues holding albumId, lPath and
 * albumName. The cache is filled lazily from the gallery album table, and addAll then merges
 * caller entries over it. Only addAll holds the class lock, and it loads the cache first and then
 * replaces any entries with the same keys.
 */
package com.hihonor.medialibrary.feature.cloudsync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.hihonor.medialibrary.common.datamodel.table.GalleryAlbum;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.MyPrinter;

import java.util.HashMap;
import java.util.List;

public abstract class CloudAlbumIdUtils {
    public static final MyPrinter LOG = new MyPrinter(Utils.appendedTag("SMediaLibrary__cloud", "CloudAlbumIdUtils"));

    /**
     * The key is relativeBucketId, and each value is a trimmed copy holding three album columns.
     */
    public static final HashMap<String, ContentValues> sAlbumIdMap = new HashMap<>();

    public static synchronized void addAll(SQLiteDatabase db, HashMap<String, ContentValues> map) {
        initAlbumIdMap(db);
        for (String key : map.keySet()) {
            if (sAlbumIdMap.containsKey(key)) {
                sAlbumIdMap.remove(key);
            }
        }
        sAlbumIdMap.putAll(map);
    }

    public static void initAlbumIdMap(SQLiteDatabase db) {
        // A non-empty map counts as loaded. If no rows match, the map stays empty and the query
        // runs again on the next call.
        if (sAlbumIdMap.size() > 0) {
            return;
        }

        // Leaves out album rows whose dirty column equals 4.
        String selection = "(dirty != 4)";
        List<GalleryAlbum> query = GalleryAlbum.query(db, selection, null, null);
        for (GalleryAlbum album : query) {
            ContentValues value = album.getValues();
            String albumId = value.getAsString("albumId");
            String path = value.getAsString("lPath");
            String albumName = value.getAsString("albumName");
            ContentValues cValue = new ContentValues();
            cValue.put("albumId", albumId);
            cValue.put("lPath", path);
            cValue.put("albumName", albumName);
            // Rows that share a relativeBucketId overwrite one another, and the last row read
            // wins.
            sAlbumIdMap.put(value.getAsString("relativeBucketId"), cValue);
        }
    }
}
