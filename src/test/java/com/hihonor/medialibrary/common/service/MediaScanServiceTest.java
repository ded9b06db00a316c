/*
 * Robolectric tests that run MediaScanService against a MediaProvider registered for the "media"
 * authority and the gallery database from GalleryDatabaseHelper. Each test seeds media rows
 * through the content resolver and, where needed, gallery_media rows written straight into the
 * database. It then calls one scan entry point and checks gallery_media, the provider, system
 * settings or the service log. setUp clears static singletons and cached flags before registering
 * the provider and opening the database, so every test builds fresh instances against its own
 * application.
 */
package com.hihonor.medialibrary.common.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.android.providers.media.MediaProvider;
import com.hihonor.medialibrary.AppLauncher;
import com.hihonor.medialibrary.common.provider.GalleryDatabaseHelper;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.feature.audio.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaScanServiceTest {
    private Application app;

    /**
     * Writable gallery database shared by addGalleryRow and count; it is opened at the end of
     * setUp, after GalleryDatabaseHelper.sInstance was cleared, so it belongs to this test's
     * helper.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cached Utils states are reset so a value read in an earlier test does not carry into
        // this one.
        Utils.sOobeStatementAgreedState = -1;
        Utils.sUserEnterGalleryState = -1;
        // Clearing these singletons makes the next getInstance or getDataBase call build new
        // objects tied to this test's application.
        GalleryDatabaseHelper.sInstance = null;
        MediaScanner.sInstance = null;
        // The service context is set statically because onInternalScanComplete is called without
        // going through a service instance.
        MediaScanService.mContext = app;
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        AppLauncher.startOnDevice(new File(app.getCacheDir(), "cust"));
        Settings.Global.putInt(app.getContentResolver(), "oobe_statement_agreed", 1);
        db = GalleryDatabaseHelper.getDataBase(app).getWritableDatabase();
    }

    private long add(String volume, String kind, String data, String title) {
        ContentValues values = new ContentValues();
        values.put("_data", data);
        values.put("title", title);
        Uri uri = app.getContentResolver().insert(Uri.parse("content://media/" + volume + "/" + kind + "/media"), values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Writes gallery_media directly, bypassing the provider, so tests can create gallery rows
     * whose local_media_id has no media row, such as 999 and 998.
     */
    private void addGalleryRow(long localId, String volume) {
        ContentValues values = new ContentValues();
        values.put("local_media_id", localId);
        values.put("volume_name", volume);
        db.insert("gallery_media", null, values);
    }

    /**
     * Creates the service through Robolectric's lifecycle and runs onHandleWork on the calling
     * thread, so the scan has finished when this returns.
     */
    private void handle(int scanType) {
        Robolectric.setupService(MediaScanService.class).onHandleWork(new Intent().putExtra("key_scanned_type", scanType));
    }

    /**
     * Counts gallery_media rows for a raw SQL selection; a null selection counts every row.
     */
    private int count(String selection) {
        try (Cursor cursor = db.query("gallery_media", null, selection, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Type 3 scans the card volume 1234-abcd: three media rows sit on the card and one on
     * external_primary, while gallery_media starts with the image row, a card row 999 with no
     * media row and a primary row 998.
     */
    @Test
    public void removableScanBringsCardRowsInStep() {
        long image = add("1234-abcd", "images", "/storage/1234-ABCD/DCIM/a.jpg", "a");
        add("1234-abcd", "video", "/storage/1234-ABCD/DCIM/b.mp4", "b");
        add("1234-abcd", "audio", "/storage/1234-ABCD/Music/c.mp3", "c");
        add("external_primary", "images", "/storage/emulated/0/DCIM/d.jpg", "d");
        addGalleryRow(image, "1234-abcd");
        addGalleryRow(999, "1234-abcd");
        addGalleryRow(998, "external_primary");

        handle(3);

        // The card ends with two gallery rows; the image row now carries its _data path, and row
        // 998 on external_primary is left alone even though no media row has that id.
        assertEquals(2, count("volume_name = '1234-abcd'"));
        assertEquals(1, count("local_media_id = " + image + " AND _data = '/storage/1234-ABCD/DCIM/a.jpg'"));
        assertEquals(1, count("volume_name = 'external_primary' AND local_media_id = 998"));
    }

    @Test
    public void invalidScanTypeScansNothing() {
        add("external_primary", "images", "/storage/emulated/0/DCIM/d.jpg", "d");
        // Type 0 is rejected before any work, so gallery_media stays empty even though a media row
        // exists.
        handle(0);
        assertEquals(0, count(null));
        // The rejection message is the second log entry for this tag, so one entry is logged
        // before it.
        assertEquals("onHandleWork, not valid request param 0",
                ShadowLog.getLogsForTag("MediaScanService").get(1).msg);
    }

    /**
     * The internal scan drops black-listed audio and points the ringtone at the new row for the
     * same title, while the notification sound and an external alarm keep their values.
     */
    @Test
    public void internalScanCompleteFiltersAudioAndResetsDefaults() {
        // The black-list path is added before the row is inserted, so the scan finds the matching
        // internal row.
        AudioManager.sAudioBlackList.add("/system/media/audio/bad.ogg");
        add("internal", "audio", "/system/media/audio/bad.ogg", "Bad");
        long ring = add("internal", "audio", "/system/media/audio/ring.ogg", "Ring");
        // A ringtone URI with an internal id (77) that no row has, carrying the title Ring as a
        // query parameter.
        String oldRing = MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/77?title=Ring";
        String external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/5?title=Ring";
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, oldRing);
        Settings.System.putInt(app.getContentResolver(), "ringtone_set", 1);
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, oldRing);
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, external);
        Settings.System.putInt(app.getContentResolver(), "alarm_alert_set", 1);

        MediaScanService.onInternalScanComplete();

        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[] {"title"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        // The ringtone, flagged by ringtone_set, is rewritten to the internal URI of the row
        // titled Ring, and the title query is dropped.
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/" + ring,
                Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        // No notification flag is set, so the notification sound keeps the old URI.
        assertEquals(oldRing, Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        // The alarm keeps its external URI even though alarm_alert_set is 1, so only internal URIs
        // are rewritten here.
        assertEquals(external, Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT));
    }
}
