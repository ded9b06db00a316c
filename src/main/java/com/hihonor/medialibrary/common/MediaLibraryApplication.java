/*
 * Runs process-wide startup: it publishes the application context into static fields, prepares
 * storage volumes, loads the audio filter configuration, creates the thumbnail cache singleton
 * and, when a saved full-clone restore status is 2, schedules a task on the thread pool to restart
 * the restore.
 */
package com.hihonor.medialibrary.common;

import android.app.Application;
import android.util.Log;

import com.hihonor.medialibrary.common.utils.AwakeGalleryUtils;
import com.hihonor.medialibrary.common.utils.GalleryUtils;
import com.hihonor.medialibrary.common.utils.SharePreferenceUtils;
import com.hihonor.medialibrary.common.utils.ThreadPool;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;
import com.hihonor.medialibrary.feature.audio.AudioManager;
import com.hihonor.medialibrary.feature.fullclone.FullCloneRestoreManager;
import com.hihonor.medialibrary.feature.thumbnailcache.AutoThumbnailCache;

public class MediaLibraryApplication extends Application {

    public static final String TAG = Utils.appendedTag("SMediaLibrary__Common", "MediaLibraryApplication");

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        // Set first, since code such as MediaMountStateChangeReceiver.checkCanDoWork falls back to
        // GalleryUtils.sContext when given no context.
        GalleryUtils.sContext = this;
        GalleryUtils.initializeStorageVolume(this);
        Log.i("AudioManager", "AudioFilterUtils init.");
        AudioManager.sContext = this;
        // The class lock and flag make the two loads run at most once, custom config before cache,
        // even if another thread uses the same lock and flag.
        synchronized (AudioManager.class) {
            if (!AudioManager.sIsAudioFilterLoad) {
                AudioManager.loadAudioFilterConfigFromCust();
                AudioManager.loadAudioFilterConfigFromCache();
                AudioManager.sIsAudioFilterLoad = true;
            }
            AudioManager.sAudioBlackList.size();
        }
        AutoThumbnailCache.sInstance = new AutoThumbnailCache(this);
        AutoThumbnailCache.sInstance.sendMessageToMonitor(null, 0);
        int restoreStatus = SharePreferenceUtils.getInt(FullCloneRestoreManager.getInstance().mContext, "full_clone_restore_status", 0);
        if (restoreStatus == 2) {
            GalleryLog.i(TAG, "full clone is restoring, so need restart it!");
            ThreadPool.getInstance().execute(new AwakeGalleryUtils.ContextTask(this, 1));
        }
    }
}
