/*
 * Wakes a gallery background content provider, and runs small Runnables whose work depends on an
 * integer task id. awakeGallery runs only when the screen is off and the device is charging. It
 * posts the provider update on a short-lived scheduler and then stops that scheduler. ContextTask
 * picks by id between the same provider update, restore completion, and recording the media count.
 * TargetTask casts its Object target to the type its id implies, so callers must pair each id with
 * the right target. Its default branch appends the buffered log text to a file, first compressing
 * the file into one of four rotating archives when the new text would push it to 2 MiB.
 */
package com.hihonor.medialibrary.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.aipluginengine.vision.internal.VisionManagerPlugin;
import com.hihonor.mcs.intelligence.vision.generationservice.textmatch.DeprecatedTextMatch;
import com.hihonor.mcs.intelligence.vision.generationservice.textmatch.DeprecatedTextMatchDetect;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;
import com.hihonor.medialibrary.common.utils.log.LogPackageUtils;
import com.hihonor.medialibrary.common.utils.log.MyPrinter;
import com.hihonor.medialibrary.feature.fullclone.FullCloneRestoreManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AwakeGalleryUtils {
    public static final MyPrinter LOG = new MyPrinter("AwakeGalleryUtils");

    /**
     * Wakes the gallery background service when the screen is off and the device is charging,
     * then shuts the scheduler down after five seconds.
     *
     * @param context context
     */
    public static void awakeGallery(Context context) {
        // Both conditions must hold; if the screen is on or no charger is connected, the method
        // returns before any thread pool is created.
        if (!Utils.isScreenOff(context) || !Utils.isChargeIn(context)) {
            return;
        }
        LOG.i("awakeGallery thread start.");
        // Each call creates a new pool. The second scheduled task is what stops it, about five
        // seconds after scheduling.
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(2);
        executorService.schedule(() -> {
            MyPrinter log = LOG;
            try {
                // The update sends empty ContentValues and a null selection to the provider's
                // "service/cv" path, so only the call itself matters. Only SQLiteException is
                // caught and logged; other runtime exceptions from the provider are not caught
                // here.
                context.getContentResolver().update(Uri.withAppendedPath(
                        Uri.parse("content://com.hihonor.gallery.provider.GalleryBgsProvider/"),
                        "service/cv"), new ContentValues(), null);
                log.i("awakeGallery done");
            } catch (SQLiteException e) {
                log.e("awakeGallery failed!");
            }
        }, 0, TimeUnit.MILLISECONDS);
        // Shutdown lets the zero-delay update already queued finish. If the update is still
        // running after five seconds, it still completes, because shutdown does not interrupt
        // running tasks.
        executorService.schedule(() -> {
            if (executorService != null) {
                executorService.shutdown();
            }
        }, 5, TimeUnit.SECONDS);
    }

    /**
     * Runnable whose work is chosen by mTaskId: 0 wakes the gallery service, 1 runs the full clone
     * restore, and any other value records the gallery media count. mContext is the context each
     * branch uses.
     */
    public static final class ContextTask implements Runnable {
        public final int mTaskId;
        public final Context mContext;

        /**
         * The id is fixed at construction, so a given instance takes the same branch every time it
         * runs.
         */
        public ContextTask(Context context, int taskId) {
            this.mTaskId = taskId;
            this.mContext = context;
        }

        @Override // java.lang.Runnable
        public final void run() {
            switch (this.mTaskId) {
                case 0: {
                    Context context = this.mContext;
                    MyPrinter logger = AwakeGalleryUtils.LOG;
                    try {
                        // Same provider update as awakeGallery, but without the screen-off and
                        // charging checks.
                        context.getContentResolver().update(Uri.withAppendedPath(
                                Uri.parse("content://com.hihonor.gallery.provider.GalleryBgsProvider/"),
                                "service/cv"), new ContentValues(), null);
                        logger.i("awakeGallery done");
                        return;
                    } catch (SQLiteException e) {
                        logger.e("awakeGallery failed!");
                        return;
                    }
                }
                case 1:
                    FullCloneRestoreManager.getInstance().onRestoreComplete(this.mContext);
                    return;
                // Any id other than 0 or 1, negative values included, lands here.
                default:
                    FullCloneRestoreManager.getInstance().writeMediaCountToSP(this.mContext);
                    return;
            }
        }
    }

    /**
     * Runnable whose work is chosen by mTaskId: 0 shuts down a scheduler, 1 and 2 mark the vision
     * plugin unbound, 3 prepares the text match detector, and any other value flushes the log buffer.
     */
    public static final class TargetTask implements Runnable {
        public final int mTaskId;
        public final Object mTarget;

        /**
         * The target's runtime type must match the id: a ScheduledExecutorService for 0,
         * VisionManagerPlugin for 1 and 2, DeprecatedTextMatch for 3, and LogPackageUtils for any
         * other id. A mismatch throws ClassCastException when the task runs.
         */
        public TargetTask(int taskId, Object target) {
            this.mTaskId = taskId;
            this.mTarget = target;
        }

        @Override
        public final void run() {
            switch (this.mTaskId) {
                case 0: {
                    ExecutorService service = (ScheduledExecutorService) this.mTarget;
                    if (service != null) {
                        service.shutdown();
                        return;
                    }
                    return;
                }
                // 1 from the plugin's death recipient, 2 from its service disconnection.
                case 1:
                case 2: {
                    VisionManagerPlugin visionManagerPlugin = (VisionManagerPlugin) this.mTarget;
                    // Bind status is cleared before listeners are notified, so they see the plugin
                    // as already unbound.
                    visionManagerPlugin.updateBindStatus(false);
                    visionManagerPlugin.notifyDisConnected();
                    return;
                }
                case 3: {
                    // A DeprecatedTextMatch whose detector is still null is skipped without error.
                    DeprecatedTextMatchDetect deprecatedTextMatchDetect = ((DeprecatedTextMatch) this.mTarget).mMatchDetect;
                    if (deprecatedTextMatchDetect != null) {
                        deprecatedTextMatchDetect.prepare();
                        return;
                    }
                    return;
                }
                default: {
                    LogPackageUtils logPackageUtils = (LogPackageUtils) this.mTarget;
                    StringBuffer stringBuffer = logPackageUtils.mStringBuffer;
                    // A null buffer gives null content, which TextUtils.isEmpty treats as empty,
                    // so nothing is written. An empty file path also skips the flush.
                    String content = stringBuffer != null ? stringBuffer.toString() : null;
                    if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(logPackageUtils.mFilePath)) {
                        // 2097152 characters is 2 MiB. A buffer this large is replaced with an
                        // empty one rather than written, so its text is lost.
                        if (content.length() >= 2097152) {
                            logPackageUtils.mStringBuffer = new StringBuffer();
                            GalleryLog.w(LogPackageUtils.TAG, "buffer is out.");
                            return;
                        }
                        File file;
                        // Locking the LogPackageUtils instance makes rotation and the write below
                        // exclusive with other flushes of the same object.
                        synchronized (logPackageUtils) {
                            file = logPackageUtils.getLogFile();
                            if (file != null && file.exists() && file.isFile()) {
                                // Compress the full log into one of four rotating archives
                                if (file.length() + content.length() >= 2097152L) {
                                    Context context = GalleryUtils.sContext;
                                    // Example: a stored index of 5 gives 5 % 4 = 1, writes archive
                                    // "mediaLibraryLog_1", and stores 2 for next time. Indices
                                    // cycle through 0 to 3, so the fifth rotation reuses the first
                                    // archive name.
                                    int logIndex = SharePreferenceUtils.getInt(context, "key_log_file_last_index", 0) % 4;
                                    logPackageUtils.gzipFile(file, "mediaLibraryLog_" + logIndex);
                                    SharePreferenceUtils.putInt(context, "key_log_file_last_index", (logIndex + 1) % 4);
                                    // The log file is fetched again after compression, so the
                                    // append below targets whatever file getLogFile now returns.
                                    file = logPackageUtils.getLogFile();
                                }
                            } else {
                                GalleryLog.e(LogPackageUtils.TAG, "get available file but file not exist.");
                            }
                        }
                        // If rotation or lookup left no usable file, the buffer is left untouched
                        // and its text stays for a later flush.
                        if (file == null || !file.exists() || !file.isFile()) {
                            GalleryLog.e(LogPackageUtils.TAG, "save to file but file not exist.");
                            return;
                        }
                        synchronized (logPackageUtils) {
                            FileOutputStream fileOutputStream = null;
                            BufferedWriter bufferedWriter = null;
                            try {
                                // Opened in append mode so earlier log lines are kept.
                                fileOutputStream = new FileOutputStream(file, true);
                                bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
                                bufferedWriter.write(content);
                                // The buffer is reset only after write returns without an
                                // IOException. If the write throws, the buffer keeps its text for
                                // the next flush.
                                logPackageUtils.mStringBuffer = new StringBuffer();
                            } catch (IOException e) {
                                GalleryLog.e(LogPackageUtils.TAG, "fail to save the recognition result to the file");
                            } finally {
                                Utils.closeSilently(bufferedWriter);
                                Utils.closeSilently(fileOutputStream);
                            }
                        }
                        return;
                    }
                    return;
                }
            }
        }
    }
}
