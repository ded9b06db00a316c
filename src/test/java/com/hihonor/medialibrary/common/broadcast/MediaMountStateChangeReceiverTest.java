/*
 * Drives MediaMountStateChangeReceiver with real broadcasts on a Robolectric device set up by
 * AppLauncher, with the platform MediaProvider installed under the media authority as the data a
 * scan reads. Each test sends an intent through send, which idles the main looper so the receiver
 * has run, then inspects pending jobs, the gallery database, the storage model or content
 * notifications. Scans are scheduled as JobScheduler jobs, and runJob plays the system's part by
 * starting MediaScanService with a callback that hands out the work items WorkKeepingJobScheduler
 * kept. setUp resets static singletons and cached states before every test so that no database,
 * scanner or agreement state leaks from one test into the next.
 */
package com.hihonor.medialibrary.common.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.IJobCallback;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;

import androidx.core.app.JobIntentService;

import com.android.providers.media.MediaProvider;
import com.hihonor.medialibrary.AppLauncher;
import com.hihonor.medialibrary.common.datamodel.storage.AbsGalleryStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryStorageManager;
import com.hihonor.medialibrary.common.datamodel.table.GalleryAlbum;
import com.hihonor.medialibrary.common.datamodel.table.GalleryMedia;
import com.hihonor.medialibrary.common.provider.GalleryDatabaseHelper;
import com.hihonor.medialibrary.common.service.MediaScanService;
import com.hihonor.medialibrary.common.service.MediaScanner;
import com.hihonor.medialibrary.common.utils.GalleryUtils;
import com.hihonor.medialibrary.common.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaMountStateChangeReceiverTest.WorkKeepingJobScheduler.class)
public class MediaMountStateChangeReceiverTest {
    /**
     * Robolectric's JobScheduler keeps only the JobInfo; this one also keeps the work items, as the
     * system does, so that a test can run the job with them.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so it outlives a single test and setUp clears it; a concurrent queue because
         * dequeueWork polls it while the service processes work.
         */
        static final Queue<JobWorkItem> WORK = new ConcurrentLinkedQueue<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // The return value still comes from the base shadow, so the scheduler's own result and
            // its pending-job list are unchanged.
            WORK.add(work);
            return super.enqueue(job, work);
        }
    }

    private Application app;

    private MediaMountStateChangeReceiver receiver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both cached states are reset to -1 so that values left by an earlier test do not carry
        // over.
        Utils.sOobeStatementAgreedState = -1;
        Utils.sUserEnterGalleryState = -1;
        // Dropping these singletons makes the database helper and scanner be built anew for this
        // test's application.
        GalleryDatabaseHelper.sInstance = null;
        MediaScanner.sInstance = null;
        // JobIntentService caches one work enqueuer per component in this static map; clearing it
        // keeps a test from reusing an enqueuer bound to an earlier test's context.
        JobIntentService.sClassWorkEnqueuer.clear();
        WorkKeepingJobScheduler.WORK.clear();
        // Registers the platform MediaProvider under the media authority so that addMedia's
        // inserts and the scan's reads reach the same provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // onCreate runs only after the resets above, so the storage model and the receivers are
        // set up from a clean state.
        AppLauncher.startOnDevice(new File(app.getCacheDir(), "cust"));
        // Robolectric registers the manifest's receivers with their actions only; the manifest's
        // data scheme is added so that the platform's file-URI broadcasts match as on a device.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof MediaMountStateChangeReceiver) {
                // The instance is kept so a test can read its cached scan intent.
                receiver = (MediaMountStateChangeReceiver) wrapper.broadcastReceiver;
                wrapper.intentFilter.addDataScheme("file");
            }
        }
    }

    /** Runs the pending job as the system would: the service named by the JobInfo, fed the kept work. */
    private static void runJob(JobInfo job) throws Exception {
        // The latch opens only when dequeueWork finds the queue empty, which happens after the
        // service has taken every kept item, so awaiting it waits until the job has consumed all
        // its work.
        CountDownLatch drained = new CountDownLatch(1);
        Binder callback = new Binder();
        // dequeueWork and completeWork are the calls the job service makes back to the scheduler;
        // attaching the stub under the IJobCallback descriptor lets it be found as a local
        // interface, with no real binder in between.
        callback.attachInterface(new IJobCallback.Default() {
            @Override
            public JobWorkItem dequeueWork(int jobId) {
                JobWorkItem work = WorkKeepingJobScheduler.WORK.poll();
                if (work == null) {
                    drained.countDown();
                }
                return work;
            }

            @Override
            public boolean completeWork(int jobId, int workId) {
                // Reporting success lets the service go on to the next item.
                return true;
            }
        }, "android.app.job.IJobCallback");
        // Fails if the receiver scheduled any component other than the scan service.
        assertEquals(MediaScanService.class.getName(), job.getService().getClassName());
        MediaScanService service = Robolectric.setupService(MediaScanService.class);
        // Only the callback, job id and extras are filled in; the other parameters are left null,
        // zero or false.
        service.onStartJob(new JobParameters(callback, null, job.getId(), job.getExtras(), null, null, 0, false, false,
                false, null, null, null));
        // Fails if the service has not drained the queue within ten seconds.
        assertTrue(drained.await(10, TimeUnit.SECONDS));
    }

    /**
     * Inserts a row into MediaProvider's table for the given volume and kind (images, video or
     * audio); the mime type is image/jpeg for every kind.
     */
    private void addMedia(String volume, String kind, String data) {
        ContentValues values = new ContentValues();
        values.put("_data", data);
        values.put("mime_type", "image/jpeg");
        app.getContentResolver().insert(Uri.parse("content://media/" + volume + "/" + kind + "/media"), values);
    }

    /**
     * The file URI lets the data scheme added in setUp match; idling the main looper makes sure
     * the receiver has handled the intent before the caller asserts.
     */
    private void send(String action, String path, StorageVolume volume, int scanType) {
        app.sendBroadcast(new Intent(action, Uri.fromFile(new File(path)))
                .putExtra(StorageVolume.EXTRA_STORAGE_VOLUME, volume).putExtra("key_scanned_type", scanType));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gathers the URIs the resolver was notified of, in order, to check which tables the receiver
     * announced.
     */
    private List<Uri> notified() {
        List<Uri> uris = new ArrayList<>();
        for (ShadowContentResolver.NotifiedUri notified : shadowOf(app.getContentResolver()).getNotifiedUris()) {
            uris.add(notified.uri);
        }
        return uris;
    }

    private List<JobInfo> pendingJobs() {
        return app.getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    @Test
    public void scannerStartedRunsScanOfPrimaryVolume() throws Exception {
        // The agreement flag is set first; without it the scan is held back, as
        // blockedScanIsReplayedOnceOobeIsAgreed shows.
        Settings.Global.putInt(app.getContentResolver(), "oobe_statement_agreed", 1);
        addMedia("external_primary", "images", "/storage/emulated/0/DCIM/Camera/a.jpg");
        addMedia("external_primary", "video", "/storage/emulated/0/DCIM/Camera/b.mp4");
        addMedia("external_primary", "audio", "/storage/emulated/0/Music/c.mp3");
        // A gallery row with local_media_id 99 and no path has no match in MediaProvider; the
        // count of two after the scan expects it to be removed.
        ContentValues stale = new ContentValues();
        stale.put("local_media_id", 99);
        stale.put("volume_name", "external_primary");
        GalleryDatabaseHelper.getDataBase(app).getWritableDatabase().insert("gallery_media", null, stale);

        // Sent with no volume extra and scan type 2; exactly one job is expected.
        send(Intent.ACTION_MEDIA_SCANNER_STARTED, "/storage/emulated/0", null, 2);
        assertEquals(1, pendingJobs().size());
        runJob(pendingJobs().get(0));

        // Rows come back ordered by _data: a.jpg with media_type 1 and the bucket id of
        // /DCIM/Camera, its folder relative to the volume root rather than the full path, then
        // b.mp4 with media_type 3; c.mp3 is not copied and the stale row is gone, leaving two.
        try (Cursor cursor = GalleryDatabaseHelper.getDataBase(app).getReadableDatabase().query("gallery_media",
                new String[] {"_data", "media_type", "volume_name", "relative_bucket_id"}, null, null, null, null, "_data")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("/storage/emulated/0/DCIM/Camera/a.jpg", cursor.getString(0));
            assertEquals(1, cursor.getInt(1));
            assertEquals("external_primary", cursor.getString(2));
            assertEquals(GalleryUtils.getBucketId("/DCIM/Camera"), cursor.getInt(3));
            cursor.moveToNext();
            assertEquals(3, cursor.getInt(1));
        }
    }

    @Test
    public void blockedScanIsReplayedOnceOobeIsAgreed() {
        // Without the agreement flag no job is scheduled; the receiver keeps the intent in
        // mScanIntentCache and registers exactly one observer on the setting's URI.
        Uri oobe = Settings.Global.getUriFor("oobe_statement_agreed");
        send(Intent.ACTION_MEDIA_SCANNER_STARTED, "/storage/emulated/0", null, 2);
        assertTrue(pendingJobs().isEmpty());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_STARTED, receiver.mScanIntentCache.getAction());
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(oobe).size());

        // Setting the flag and idling delivers the observer's callback, which schedules the cached
        // scan and unregisters the observer, so the replay happens once.
        Settings.Global.putInt(app.getContentResolver(), "oobe_statement_agreed", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pendingJobs().size());
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(oobe).isEmpty());
    }

    @Test
    public void removableVolumeRebuildsStorageModel() {
        Settings.Global.putInt(app.getContentResolver(), "oobe_statement_agreed", 1);
        StorageManager manager = app.getSystemService(StorageManager.class);
        StorageVolume primary = manager.getStorageVolumes().get(0);
        StorageVolume card = manager.getStorageVolumes().get(1);
        // The volume list is rebuilt with the primary volume only before MEDIA_REMOVED, so the
        // storage model rebuilt on that broadcast holds one storage, and changes to both gallery
        // tables are expected to be announced.
        shadowOf(manager).resetStorageVolumeList();
        shadowOf(manager).addStorageVolume(primary);
        send(Intent.ACTION_MEDIA_REMOVED, "/storage/1234-ABCD", card, 0);
        assertEquals(1, GalleryStorageManager.getInstance().getInnerAndOuterStorage().size());
        assertTrue(notified().containsAll(Arrays.asList(GalleryMedia.URI, GalleryAlbum.URI)));

        // With the card back in the list, MEDIA_MOUNTED restores the outer storage at index 1, and
        // the card's volume name appears lower-cased (1234-ABCD becomes 1234-abcd) after
        // external_primary.
        shadowOf(manager).addStorageVolume(card);
        send(Intent.ACTION_MEDIA_MOUNTED, "/storage/1234-ABCD", card, 0);
        List<AbsGalleryStorage> storages = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        assertEquals("/storage/1234-ABCD", storages.get(1).mPath);
        assertEquals(Arrays.asList("external_primary", "1234-abcd"), GalleryStorageManager.getInstance().mMountedVolumeNames);
    }

    @Test
    public void primaryVolumeChangesNothing() {
        Settings.Global.putInt(app.getContentResolver(), "oobe_statement_agreed", 1);
        StorageManager manager = app.getSystemService(StorageManager.class);
        StorageVolume primary = manager.getStorageVolumes().get(0);
        // The volume list is emptied, yet afterwards the model still holds two storages and no
        // gallery change is announced, so a broadcast for the primary volume is expected to leave
        // the model as it was.
        shadowOf(manager).resetStorageVolumeList();
        send(Intent.ACTION_MEDIA_MOUNTED, "/storage/emulated/0", primary, 0);
        assertEquals(2, GalleryStorageManager.getInstance().getInnerAndOuterStorage().size());
        assertFalse(notified().contains(GalleryMedia.URI) || notified().contains(GalleryAlbum.URI));
    }
}
