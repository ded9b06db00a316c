/*
 * Checks in Robolectric that the application's start-up, run through AppLauncher.startOnDevice,
 * records both volume paths, builds one inner and one outer storage entry, merges the audio
 * black-list from the customisation folder and the app's files folder, and lets MyPrinter save
 * error lines to the app's log file. Both config files are written before startOnDevice because
 * onCreate reads them during that call.
 */
package com.hihonor.medialibrary.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hihonor.medialibrary.AppLauncher;
import com.hihonor.medialibrary.common.datamodel.storage.AbsGalleryStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryInnerStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryOuterStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryStorageManager;
import com.hihonor.medialibrary.common.utils.GalleryUtils;
import com.hihonor.medialibrary.common.utils.log.MyPrinter;
import com.hihonor.medialibrary.feature.audio.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryApplicationTest {
    @Test
    public void onCreateSetsUpStorageAudioFilterAndLog() throws Exception {
        // The cust folder is the one startOnDevice points the policy-directory property at; its
        // list holds a blank line and a padded path, which the black-list assertion expects to be
        // dropped and trimmed.
        File cust = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cust");
        new File(cust, "media").mkdirs();
        Files.write(new File(cust, "media/audio_filter_config.txt").toPath(),
                Arrays.asList("/system/media/audio/a.ogg", "", "  /system/media/audio/b.ogg  "));
        // The files-folder list repeats b.ogg, yet the expected list has it once, after a.ogg and
        // before c.ogg, so duplicates are expected to collapse in first-seen order.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "audio_filter_config.txt").toPath(),
                Arrays.asList("/system/media/audio/b.ogg", "/data/c.ogg"));

        MediaLibraryApplication app = AppLauncher.startOnDevice(cust);

        assertArrayEquals(new String[] {"/storage/emulated/0", "/storage/1234-ABCD"}, GalleryUtils.sVolumePaths);
        // Index 0 of the storage list is expected to be the internal volume and index 1 the card,
        // the same order as sVolumePaths.
        List<AbsGalleryStorage> storages = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        assertEquals(2, storages.size());
        GalleryInnerStorage inner = (GalleryInnerStorage) storages.get(0);
        assertEquals("/storage/emulated/0", inner.mPath);
        assertEquals("Internal storage", inner.mName);
        assertTrue(inner.mIsMounted);
        assertEquals(GalleryUtils.getBucketId("/storage/emulated/0"), inner.mRootBucketId);
        GalleryOuterStorage outer = (GalleryOuterStorage) storages.get(1);
        assertEquals("/storage/1234-ABCD", outer.mPath);
        assertEquals(1, outer.mIndex);
        assertEquals(Arrays.asList("/system/media/audio/a.ogg", "/system/media/audio/b.ogg", "/data/c.ogg"),
                AudioManager.sAudioBlackList);

        // A full buffer flushes the error lines to the app's log file on the thread pool.
        char[] line = new char[1500];
        // Two 1500-character lines are saved so that the buffer fills; the final check looks for
        // the tag, the word error and the line text together in the file.
        Arrays.fill(line, 'x');
        new MyPrinter("StartTest").errorAndSave(new String(line));
        new MyPrinter("StartTest").errorAndSave(new String(line));
        File log = new File(app.getApplicationInfo().dataDir, "files/log/mediaLibraryLog.txt");
        // The write runs off the test thread, so this loop polls up to 100 times at 50 ms (about
        // five seconds) until the file exists and holds at least one line's 1500 characters.
        for (int i = 0; i < 100 && (!log.isFile() || log.length() < 1500); i++) {
            Thread.sleep(50);
        }
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("StartTest error " + new String(line)));
    }
}
