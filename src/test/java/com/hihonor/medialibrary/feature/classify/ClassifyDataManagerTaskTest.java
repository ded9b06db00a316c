/*
 * Checks that writing old-format rows to image_collection through the provider leads, on the
 * ThreadPool, to image_classify_info rows and new gallery_media categories. setUp clears the
 * database helper and the static label tree, so the tree is loaded afresh. The test seeds
 * gallery_media with category 5, bulk-inserts collection rows, waits for the pool, and compares
 * the three tables read back through MergedMedia as sorted text rows.
 */
package com.hihonor.medialibrary.feature.classify;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.medialibrary.common.datamodel.table.ImageCollection;
import com.hihonor.medialibrary.common.provider.GalleryDatabaseHelper;
import com.hihonor.medialibrary.common.provider.MergedMedia;
import com.hihonor.medialibrary.common.utils.ThreadPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassifyDataManagerTaskTest {
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        GalleryDatabaseHelper.sInstance = null;
        MultiDetectLabelTree.mLabelTree = null;
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds one collection row; update_flag -2 marks a row still to convert and -1 one already
     * converted, as h2's input and every expected output show.
     */
    private static ContentValues collection(String hash, int category, String subLabel, float prob, int flag) {
        ContentValues values = new ContentValues();
        values.put("hash", hash);
        values.put("category_id", category);
        values.put("sub_label", subLabel);
        values.put("prob", prob);
        values.put("update_flag", flag);
        return values;
    }

    /**
     * Queries MergedMedia.URI plus the table name for the comma-separated columns, sorted by the
     * same list, and joins each row's values with spaces; a null value prints as "null".
     */
    private List<String> rows(String table, String columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = mResolver.query(Uri.withAppendedPath(MergedMedia.URI, table), columns.split(","),
                null, null, columns)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : " ").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void writtenCollectionRowsBecomeClassifyInfo() throws Exception {
        for (String hash : new String[] {"h1", "h2", "h3", "h4"}) {
            ContentValues media = new ContentValues();
            media.put("hash", hash);
            media.put("category_id", 5);
            mResolver.insert(Uri.withAppendedPath(MergedMedia.URI, "gallery_media"), media);
        }
        // Old category 9 is new 753; old sub label 17 is 938 (below 934) under 753, 0 is 264, 40 is
        // 66 (below 65) under 64. Each label between a matching sub label and its category gets a row.
        // h2 is already converted; h4's 5000 is no label of the tree, which stops the conversion.
        mResolver.bulkInsert(ImageCollection.URI, new ContentValues[] {
            collection("h1", 9, "17,x,,0,-1", 0.75f, -2),
            collection("h2", 9, "17", 0.5f, -1),
            collection("h3", 2, "40", 0.5f, -2),
            collection("h4", 9, "17,5000", 0.5f, -2)});
        // Waits at most 250 × 20 ms, about 5 s, and stops early once the completed count reaches
        // the submitted task count.
        ThreadPool pool = ThreadPool.getInstance();
        for (int i = 0; i < 250 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
            Thread.sleep(20);
        }

        // h1's 17 yields 938 with confidence 0.75 plus 934 and 753 without confidence, and 0
        // yields 264 under itself; the entries "x", "" and "-1" yield nothing. h3's 40 yields 66,
        // 65 and 64.
        assertEquals(Arrays.asList("h1 264 264 null", "h1 753 753 null", "h1 934 753 null", "h1 938 753 0.75",
                "h3 64 64 null", "h3 65 64 null", "h3 66 64 0.5"),
                rows("image_classify_info", "hash,sub_label,category_id,category_confidence"));
        // Only converted images take a new category: h1 753, h3 64. h2 and h4 keep 5.
        assertEquals(Arrays.asList("h1 753", "h2 5", "h3 64", "h4 5"), rows("gallery_media", "hash,category_id"));
        assertEquals(Arrays.asList("h1 -1", "h2 -1", "h3 -1", "h4 -2"), rows("image_collection", "hash,update_flag"));
    }
}
