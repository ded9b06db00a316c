/*
 * Drives the thumbnail caching feature end to end under Robolectric. Each test sets the battery,
 * charge and screen state, inserts gallery rows through the content resolver, and then steps the
 * monitor, bytes-generator and main loopers until an expected outcome holds. The feature keeps its
 * state in static fields shared between tests, so setUp resets the ones these tests rely on and
 * deletes the key-value store file first. Results are read back from the hw_thumbnail and
 * hw_cont_cap columns and the thumbnail_bytes blob. The store's file is also parsed by readStore,
 * and a null column value is read as Integer.MIN_VALUE.
 */
package com.hihonor.medialibrary.feature.thumbnailcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.hihonor.android.kvdb.KvData;
import com.hihonor.android.kvdb.KvDatabase;
import com.hihonor.gallery.provider.GalleryBgsProvider;
import com.hihonor.medialibrary.common.broadcast.PowerStateReceiver;
import com.hihonor.medialibrary.common.datamodel.table.GalleryMedia;
import com.hihonor.medialibrary.common.provider.GalleryDatabaseHelper;
import com.hihonor.medialibrary.common.utils.ScreenStateUtils;
import com.hihonor.medialibrary.common.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The battery and screen-off triggers and the two thumbnail jobs, from the app's start: its first
 * monitor message runs one second later, on the monitor thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailJobsTest {
    private Application app;

    /**
     * Static fields outlive a single test, so each run starts with battery and charge state
     * unknown (-1), no battery or screen-off receiver, and no recorded gallery updates.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GalleryDatabaseHelper.sInstance = null;
        Utils.sBatteryLevel = -1;
        Utils.sChargeState = -1;
        PowerStateReceiver.sBatteryReceiver = null;
        ScreenStateUtils.isScreenOffRegister = false;
        ScreenStateUtils.isRegisterInApplicationContext = false;
        GalleryBgsProvider.UPDATES.clear();
        // Deleting the store file means readStore sees only the records written during this test.
        new File(AutoThumbnailCache.DB_PATH).delete();
        // With invalid data disallowed, the shadow BitmapFactory fails on bytes that are not an
        // encoded image, such as bad.jpg, instead of producing a bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @Test
    public void batteryAboveHalfWhileChargingWithScreenOffStartsBothJobs() throws Exception {
        screenOff(true);
        // insert leaves hw_thumbnail null when no contCap is passed; the final wait expects a job
        // to set it to 1.
        insert(1, image("a.jpg", "jpg", 300, 300), 1, "image/jpeg", null);
        // The first monitor message finds no charge state yet and registers the battery receiver.
        drive(() -> PowerStateReceiver.sBatteryReceiver != null);

        // A plugged AC broadcast at 80 of 100 qualifies: the asserts expect the level stored,
        // charge state 0 for a plugged charger, and the receiver field cleared.
        battery(80, BatteryManager.BATTERY_PLUGGED_AC);

        assertEquals(80, Utils.sBatteryLevel);
        assertEquals(0, Utils.sChargeState);
        assertNull(PowerStateReceiver.sBatteryReceiver);
        // Waiting until the store is closed again ensures both jobs have finished before the next
        // test starts.
        drive(() -> value(1, "hw_thumbnail") == 1 && bytes(1) != null && !AutoThumbnailCache.sInstance.mIsKvDbOpened);
    }

    @Test
    public void batteryReceiverStartsNothingBelowHalfUnpluggedOrWithScreenOn() throws Exception {
        screenOff(true);
        drive(() -> PowerStateReceiver.sBatteryReceiver != null);

        // At 40 percent while plugged, the level is recorded, but the receiver stays registered
        // and no monitor message is queued.
        battery(40, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(40, Utils.sBatteryLevel);
        assertNotNull(PowerStateReceiver.sBatteryReceiver);
        assertFalse(monitorQueued());

        // Unplugged at 90 percent gives charge state 1; the receiver field is still cleared, but
        // nothing is queued.
        battery(90, 0);
        assertEquals(1, Utils.sChargeState);
        assertNull(PowerStateReceiver.sBatteryReceiver);
        assertFalse(monitorQueued());

        // With the screen on, a qualifying battery state queues no job; the test expects the
        // screen-off receiver to be registered instead.
        screenOff(false);
        PowerStateReceiver.registerBatteryBroadcastReceiver(app);
        battery(90, BatteryManager.BATTERY_PLUGGED_AC);
        assertNull(PowerStateReceiver.sBatteryReceiver);
        assertFalse(monitorQueued());
        assertTrue(ScreenStateUtils.isScreenOffRegister);
    }

    @Test
    public void screenOffWhileChargingAwakesGalleryAndStartsBothJobs() throws Exception {
        // Registering the provider lets the update sent on screen-off reach it and show up in
        // UPDATES.
        Robolectric.setupContentProvider(GalleryBgsProvider.class, "com.hihonor.gallery.provider.GalleryBgsProvider");
        // Setting 60 percent and charging directly means no battery broadcast is needed before the
        // screen-off path.
        Utils.sBatteryLevel = 60;
        Utils.sChargeState = 0;
        insert(1, image("a.png", "png", 300, 300), 1, "image/png", null);
        // With the screen on, the first monitor message registers the screen-off receiver.
        drive(() -> ScreenStateUtils.isScreenOffRegister);

        screenOff(true);
        // Idling the main looper delivers the broadcast before the flag is checked; the receiver
        // is expected to clear isScreenOffRegister.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ScreenStateUtils.isScreenOffRegister);
        drive(() -> value(1, "hw_thumbnail") == 1 && bytes(1) != null && !GalleryBgsProvider.UPDATES.isEmpty()
                && !AutoThumbnailCache.sInstance.mIsKvDbOpened);
        assertEquals("/service/cv", GalleryBgsProvider.UPDATES.get(0).first);
    }

    @Test
    public void screenOffStartsNoJobWithoutChargeOrBelowHalf() throws Exception {
        Robolectric.setupContentProvider(GalleryBgsProvider.class, "com.hihonor.gallery.provider.GalleryBgsProvider");
        screenOff(true);
        // With the battery state unknown, the first monitor message leaves nothing queued, so the
        // screen-off broadcasts below are the only trigger.
        drive(() -> !monitorQueued());
        Utils.sBatteryLevel = 80;
        // Charge state 1 means unplugged, so a screen-off at 80 percent clears the receiver flag
        // but queues no job.
        Utils.sChargeState = 1;
        ScreenStateUtils.registerScreenOffBroadcast(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ScreenStateUtils.isScreenOffRegister);
        assertFalse(monitorQueued());

        // Charging below half still awakes the gallery, but starts no thumbnail job.
        Utils.sBatteryLevel = 40;
        Utils.sChargeState = 0;
        ScreenStateUtils.registerScreenOffBroadcast(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(monitorQueued());
        drive(() -> !GalleryBgsProvider.UPDATES.isEmpty());
        // Exactly one update is expected, and it comes from this second broadcast; the unplugged
        // broadcast above sent none.
        assertEquals(1, GalleryBgsProvider.UPDATES.size());
    }

    @Test
    public void autoCacheStoresThumbnailsMarksRowsAndDropsStaleKeys() throws Exception {
        screenOff(true);
        Utils.sBatteryLevel = 80;
        Utils.sChargeState = 0;
        // The video file holds only text; the shadow retriever supplies its frame and metadata,
        // looked up by this path.
        String video = file("v.mp4", "x");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(video, -1, frame);
        ShadowMediaMetadataRetriever.addFrame(video, 500000, frame);
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        insert(1, image("a.png", "png", 400, 300), 1, "image/png", null);
        insert(2, video, 3, "video/mp4", null);
        // A text file with an image MIME type; its failed decode is expected to leave hw_thumbnail
        // at -1.
        insert(3, file("bad.jpg", "not an image"), 1, "image/jpeg", null);
        // Row 4 starts with hw_thumbnail 1 and hw_cont_cap 0, and the wait below ends when the job
        // sets hw_cont_cap to 1.
        insert(4, image("b.jpg", "jpg", 300, 300), 1, "image/jpeg", 0);
        KvDatabase store = new KvDatabase(AutoThumbnailCache.DB_PATH);
        store.open();
        // The first three key arguments follow the rows' local_media_id, date_modified and
        // media_type. Local id 9 matches no row, and the expected key set below leaves it out, so
        // the job must drop this key.
        store.put(KvDbUtils.generateKey(9, 100, 1, 2), KvData.fromBytes(new byte[] {1}));

        drive(() -> value(4, "hw_cont_cap") == 1 && !AutoThumbnailCache.sInstance.mIsKvDbOpened);

        assertEquals(1, value(1, "hw_thumbnail"));
        assertEquals(1, value(2, "hw_thumbnail"));
        // A failed decode is marked -1 rather than left null.
        assertEquals(-1, value(3, "hw_thumbnail"));
        assertEquals(1, value(4, "hw_thumbnail"));
        Map<Long, byte[]> stored = readStore();
        // Each image gets one key ending in 2, while the video gets two keys, ending in 2 and in
        // 1.
        assertEquals(new HashSet<>(Arrays.asList(KvDbUtils.generateKey(1, 100, 1, 2),
                KvDbUtils.generateKey(2, 100, 3, 2), KvDbUtils.generateKey(2, 100, 3, 1),
                KvDbUtils.generateKey(4, 100, 1, 2))), stored.keySet());
        byte[] thumb = stored.get(KvDbUtils.generateKey(1, 100, 1, 2));
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        // The 400x300 source gives a 200x200 stored thumbnail.
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }

    @Test
    public void immediateDecodingStopsAtDailyLimit() throws Exception {
        drive(() -> !monitorQueued());
        // A count of 149 leaves room for one decode: the first message raises the count to 150,
        // and the second finds the limit reached.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("DailyDecodeCount", 149).commit();
        insert(1, image("a.jpg", "jpg", 300, 300), 1, "image/jpeg", null);
        // This is a separate instance from sInstance, so its own handler and flags are the ones
        // checked.
        AutoThumbnailCache cache = new AutoThumbnailCache(app);

        // Immediate decoding runs with the screen on and no charger.
        cache.sendMessageToMonitor("1", 0);
        drive(() -> value(1, "hw_thumbnail") == 1 && !cache.mIsKvDbOpened);
        assertEquals(150, PreferenceManager.getDefaultSharedPreferences(app).getInt("DailyDecodeCount", 0));

        insert(2, image("b.jpg", "jpg", 300, 300), 1, "image/jpeg", null);
        cache.sendMessageToMonitor("2", 0);
        // Once the message has been handled, mIsInScanning being false shows the scan ended, and
        // row 2 keeps its null hw_thumbnail, which value reads as Integer.MIN_VALUE.
        drive(() -> !cache.mMonitorThreadHandler.hasMessages(0));
        assertFalse(cache.mIsInScanning);
        assertEquals(Integer.MIN_VALUE, value(2, "hw_thumbnail"));
    }

    @Test
    public void bytesGeneratorFillsMissingThumbnailBytes() throws Exception {
        // Only this job runs: the monitor's first message meets no charger.
        drive(() -> !monitorQueued());
        screenOff(true);
        Utils.sBatteryLevel = 80;
        Utils.sChargeState = 0;
        String video = file("v.mp4", "x");
        ShadowMediaMetadataRetriever.addFrame(video, -1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        insert(1, image("a.jpg", "jpg", 400, 300), 1, "image/jpeg", null);
        insert(2, video, 3, "video/mp4", null);
        // The path is inserted before any file exists there, so the first run leaves row 3 without
        // bytes.
        String later = new File(app.getCacheDir(), "later.jpg").getPath();
        insert(3, later, 1, "image/jpeg", null);

        ThumbnailBytesGenerator.sInstance.startUpdatingThumbnail();
        drive(() -> bytes(1) != null && bytes(2) != null);
        for (int id = 1; id <= 2; id++) {
            Bitmap thumb = BitmapFactory.decodeByteArray(bytes(id), 0, bytes(id).length);
            // Bytes-generator thumbnails are 48x48 for both the 400x300 image and the 320x240
            // frame, unlike the 200x200 thumbnails the auto-cache stores.
            assertEquals(48, thumb.getWidth());
            assertEquals(48, thumb.getHeight());
        }
        assertNull(bytes(3));

        // Creating the file now lets the single-file call fill row 3.
        image("later.jpg", "jpg", 100, 100);
        ThumbnailBytesGenerator.sInstance.startDecodingSingleFile(1, 90, later, "image/jpeg");
        drive(() -> bytes(3) != null);
    }

    /**
     * Runs the monitor thread's messages one second at a time, and waits for the bytes generator,
     * until done holds, so that no job runs on into the next test.
     */
    private static void drive(BooleanSupplier done) throws InterruptedException {
        // There are at most 100 rounds. Each advances the monitor looper's clock by one second,
        // runs whatever is queued on the generator and main loopers, and sleeps 100 ms of real
        // time. The assert after the loop fails the test if done still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(AutoThumbnailCache.HANDLER_THREAD.getLooper()).idleFor(Duration.ofSeconds(1));
            shadowOf(ThumbnailBytesGenerator.sInstance.mThumbnailGenHandler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean monitorQueued() {
        // A message with what 0 on the shared instance's handler is the monitor message, so false
        // means no monitor run is pending.
        return AutoThumbnailCache.sInstance.mMonitorThreadHandler.hasMessages(0);
    }

    private void screenOff(boolean off) {
        // The screen counts as off when PowerManager reports that the device is not interactive.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(!off);
    }

    private void battery(int level, int plugged) {
        // A scale of 100 makes the level a percent, so level 80 means 80 percent. Idling the main
        // looper runs the receiver before the caller's asserts.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The store's file: records of a key, a length (-1 removes) and the bytes. */
    private static Map<Long, byte[]> readStore() throws Exception {
        Map<Long, byte[]> map = new HashMap<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(AutoThumbnailCache.DB_PATH))) {
            // Records are replayed in file order, so a later record for a key replaces or removes
            // an earlier one, leaving the store's final state.
            while (in.available() > 0) {
                long key = in.readLong();
                // A negative length becomes an empty array, so readFully reads nothing; a zero
                // length is also treated as a removal.
                byte[] bytes = new byte[Math.max(in.readInt(), 0)];
                in.readFully(bytes);
                if (bytes.length == 0) {
                    map.remove(key);
                } else {
                    map.put(key, bytes);
                }
            }
        }
        return map;
    }

    private String image(String name, String format, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // ImageIO writes a real encoded all-black image, so it decodes even with invalid image
        // data disallowed.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, file);
        return file.getPath();
    }

    private String file(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // The content is plain text, so it is usable as a video only through data registered with
        // the shadow retriever.
        Files.write(file.toPath(), text.getBytes());
        return file.getPath();
    }

    private void insert(int localId, String path, int type, String mime, Integer contCap) {
        ContentValues values = new ContentValues();
        values.put("local_media_id", localId);
        values.put("_data", path);
        values.put("media_type", type);
        values.put("mime_type", mime);
        // Every row shares date_modified 100, which the store keys in the auto-cache test repeat.
        values.put("date_modified", 100);
        values.put("datetaken", localId);
        // A given contCap also sets hw_thumbnail to 1; with null, both columns stay null.
        values.put("hw_thumbnail", contCap == null ? null : 1);
        values.put("hw_cont_cap", contCap);
        app.getContentResolver().insert(GalleryMedia.URI, values);
    }

    private Cursor row(int localId, String column) {
        Cursor cursor = app.getContentResolver().query(GalleryMedia.URI, new String[] {column},
                "local_media_id = ?", new String[] {String.valueOf(localId)}, null);
        // The row must exist; with none, the cursor stays before the first row and reading column
        // 0 fails.
        cursor.moveToFirst();
        return cursor;
    }

    private int value(int localId, String column) {
        try (Cursor cursor = row(localId, column)) {
            // Integer.MIN_VALUE stands for null and stays distinct from the -1 and 1 that the jobs
            // write.
            return cursor.isNull(0) ? Integer.MIN_VALUE : cursor.getInt(0);
        }
    }

    private byte[] bytes(int localId) {
        try (Cursor cursor = row(localId, "thumbnail_bytes")) {
            // A null thumbnail_bytes gives null, which the waits read as not yet generated.
            return cursor.getBlob(0);
        }
    }
}
