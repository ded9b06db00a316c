/*
 * Exercises GalleryProvider through the application's ContentResolver, with a fresh database
 * helper for each test: inserts, bulk inserts, updates, batches and deletes on the gallery media
 * table with change notification, a query on every served table path, rejection of unknown paths,
 * the limit query parameter, and a selection that depends on how the provider wraps it. Rows are
 * built by media and counted by count, which queries only _id.
 */
package com.hihonor.medialibrary.common.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.hihonor.medialibrary.common.datamodel.table.ClipFeature;
import com.hihonor.medialibrary.common.datamodel.table.GalleryAlbum;
import com.hihonor.medialibrary.common.datamodel.table.GalleryAlbumSort;
import com.hihonor.medialibrary.common.datamodel.table.GalleryMedia;
import com.hihonor.medialibrary.common.datamodel.table.ImageCollection;
import com.hihonor.medialibrary.common.datamodel.table.LocalNoHwAccount;
import com.hihonor.medialibrary.common.datamodel.table.VideoAestheticStory;
import com.hihonor.medialibrary.common.datamodel.table.VideoAiStory;
import com.hihonor.medialibrary.common.datamodel.table.VideoAiStoryAesthetic;
import com.hihonor.medialibrary.common.datamodel.table.VideoAiStoryHumanTracks;
import com.hihonor.medialibrary.common.datamodel.table.VideoAiStoryJoinedTracks;
import com.hihonor.medialibrary.common.datamodel.table.VideoAiStorySummary;
import com.hihonor.medialibrary.common.datamodel.table.VideoAiStoryTopFeatures;
import com.hihonor.medialibrary.common.datamodel.table.VideoAiStoryTracks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryProviderTest {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Filled by the observer in the first test with each URI it is notified of.
     */
    private final List<Uri> mChanges = new ArrayList<>();

    @Before
    public void setUp() {
        // Clearing the singleton means no helper from an earlier test is reused; the insert test
        // expects a first row id of 1.
        GalleryDatabaseHelper.sInstance = null;
    }

    private static ContentValues media(String data, int mediaType) {
        ContentValues values = new ContentValues();
        values.put("_data", data);
        values.put("media_type", mediaType);
        return values;
    }

    private int count(Uri uri, String selection) {
        try (Cursor cursor = mResolver.query(uri, new String[] {"_id"}, selection, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void servesGalleryMediaThroughResolverAndNotifies() throws Exception {
        // Registered with notifyForDescendants true so that changes reported on row URIs such as
        // GalleryMedia.URI/1 also arrive.
        mResolver.registerContentObserver(GalleryMedia.URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                mChanges.add(uri);
            }
        });
        Uri inserted = mResolver.insert(GalleryMedia.URI, media("/DCIM/a.jpg", 1));
        // The returned URI is the table URI with the new row id appended.
        assertEquals(GalleryMedia.URI + "/1", String.valueOf(inserted));
        assertEquals(2, mResolver.bulkInsert(GalleryMedia.URI,
                new ContentValues[] {media("/DCIM/b.jpg", 1), media("/DCIM/c.mp4", 3)}));
        ContentValues hash = new ContentValues();
        hash.put("hash", "h1");
        // Only a.jpg and b.jpg have media_type 1, so two rows take the hash and c.mp4 keeps none.
        assertEquals(2, mResolver.update(GalleryMedia.URI, hash, "media_type = ?", new String[] {"1"}));
        ContentValues thumb = new ContentValues();
        thumb.put("thumbnail_bytes", new byte[] {1, 2});
        // The batch goes to the provider's authority; its single update targets row 3, which is
        // c.mp4.
        mResolver.applyBatch("com.hihonor.medialibrary.provider", new ArrayList<>(Arrays.asList(
                ContentProviderOperation.newUpdate(GalleryMedia.URI).withValues(thumb)
                        .withSelection("_id = ?", new String[] {"3"}).build())));
        // Read through HIGH_LOADER_URI, which is expected to return the same table rows including
        // the blob column.
        try (Cursor cursor = mResolver.query(GalleryMedia.HIGH_LOADER_URI, new String[] {"_data", "hash", "thumbnail_bytes"},
                null, null, "_id")) {
            assertEquals(3, cursor.getCount());
            cursor.moveToPosition(2);
            assertEquals("/DCIM/c.mp4", cursor.getString(0));
            assertArrayEquals(new byte[] {1, 2}, cursor.getBlob(2));
            cursor.moveToFirst();
            assertEquals("h1", cursor.getString(1));
        }
        // Insert, bulk insert, update, batch and this delete each change rows, giving the five
        // notifications counted below; the zero-row delete adds none. Idling the main looper lets
        // queued notifications be delivered before counting.
        assertEquals(1, mResolver.delete(GalleryMedia.URI, "_data = ?", new String[] {"/DCIM/a.jpg"}));
        assertEquals(2, count(GalleryMedia.URI, null));
        // Nothing changed: no notification.
        assertEquals(0, mResolver.delete(GalleryMedia.URI, "_id = 99", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, mChanges.size());
    }

    @Test
    public void servesEveryTablePathWithItsColumns() {
        // Every path must return a non-null, empty cursor; the three merge paths are built by
        // appending a table name to MergedMedia.URI.
        Uri[] uris = {GalleryMedia.URI, GalleryMedia.HIGH_LOADER_URI, GalleryAlbum.URI, GalleryAlbumSort.URI,
            ImageCollection.URI, LocalNoHwAccount.URI, ClipFeature.URI, VideoAiStory.URI, VideoAestheticStory.URI,
            VideoAiStoryAesthetic.URI, VideoAiStoryHumanTracks.URI, VideoAiStoryJoinedTracks.URI,
            VideoAiStorySummary.URI, VideoAiStoryTopFeatures.URI, VideoAiStoryTracks.URI,
            Uri.withAppendedPath(MergedMedia.URI, "video_highlight_info"),
            Uri.withAppendedPath(MergedMedia.URI, "image_classify_info"),
            Uri.withAppendedPath(MergedMedia.URI, "t_story_media")};
        for (Uri uri : uris) {
            try (Cursor cursor = mResolver.query(uri, null, null, null, null)) {
                assertNotNull(uri.toString(), cursor);
                assertEquals(0, cursor.getCount());
            }
        }
        // With a null projection the columns come back in the order of each table's definition
        // constant, so those constants and the schema must stay in step.
        try (Cursor cursor = mResolver.query(GalleryAlbum.URI, null, null, null, null)) {
            assertArrayEquals(GalleryAlbum.PROJECTIONS, cursor.getColumnNames());
        }
        try (Cursor cursor = mResolver.query(ClipFeature.URI, null, null, null, null)) {
            assertArrayEquals(ClipFeature.CLIP_FEATURE_COLUMN.keySet().toArray(), cursor.getColumnNames());
        }
        try (Cursor cursor = mResolver.query(VideoAiStory.URI, null, null, null, null)) {
            assertArrayEquals(VideoAiStory.VIDEO_COLUMN_AND_CONSTRAINT.keySet().toArray(), cursor.getColumnNames());
        }
    }

    @Test
    public void refusesUnknownPaths() {
        // Each path must throw IllegalArgumentException naming it: an unknown table under merge, a
        // row id under merge, an unknown prefix, a table with no prefix, and merge on its own.
        String[] paths = {"merge/no_table", "merge/gallery_media/1", "other/gallery_media", "gallery_media", "merge"};
        for (String path : paths) {
            try {
                mResolver.query(Uri.withAppendedPath(GalleryProvider.BASE_URI, path), null, null, null, null);
                fail(path);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().contains(path));
            }
        }
    }

    @Test
    public void limitTakesCountOrOffsetAndCount() {
        // The 120 rows get ids 1 to 120.
        ContentValues[] rows = new ContentValues[120];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = media("/DCIM/" + i + ".jpg", 1);
        }
        assertEquals(120, mResolver.bulkInsert(GalleryMedia.URI, rows));
        // A single number is a row count: 50 of the 120 rows.
        Uri limit50 = GalleryMedia.URI.buildUpon().appendQueryParameter("limit", "50").build();
        assertEquals(50, count(limit50, null));
        // In the offset,count form, skipping 100 of the 120 rows sorted by _id leaves only 20 even
        // though 50 were asked for, and the first is id 101.
        try (Cursor cursor = mResolver.query(GalleryMedia.URI.buildUpon().appendQueryParameter("limit", "100,50").build(),
                new String[] {"_id"}, "_id > ?", new String[] {"0"}, "_id ASC")) {
            assertEquals(20, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(101, cursor.getInt(0));
        }
        // An offset of 0 gives the same result as a plain count.
        assertEquals(50, count(GalleryMedia.URI.buildUpon().appendQueryParameter("limit", "0,50").build(), null));
    }

    @Test
    public void bulkInsertCountsOnlyInsertedRowsAndSelectionIsParenthesised() {
        ContentValues bad = new ContentValues();
        bad.put("no_such_column", 1);
        // A row with an unknown column fails on its own; bulkInsert reports the rows actually
        // inserted, 1 of 2 here and 0 when every row fails, without throwing.
        assertEquals(1, mResolver.bulkInsert(GalleryMedia.URI, new ContentValues[] {media("/a.jpg", 1), bad}));
        assertEquals(0, mResolver.bulkInsert(GalleryMedia.URI, new ContentValues[] {bad}));
        mResolver.insert(GalleryMedia.URI, media("/b.mp4", 3));
        mResolver.insert(GalleryMedia.URI, media("/c.mp4", 3));
        // As HideUtils builds it: the provider's own parentheses close after HAVING.
        String selection = "media_type > 0 ) GROUP BY media_type HAVING (COUNT(*) > 1 ";
        // The provider wraps the selection in parentheses, so this text closes that parenthesis
        // itself and opens another after HAVING; the resulting GROUP BY keeps only media_type 3
        // with its two rows, as media_type 1 has just one.
        try (Cursor cursor = mResolver.query(GalleryMedia.URI, new String[] {"media_type", "COUNT(*)"}, selection, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(3, cursor.getInt(0));
            assertEquals(2, cursor.getInt(1));
        }
    }
}
