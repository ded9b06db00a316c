package com.hihonor.medialibrary.common.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.os.TraceCompat;

import com.hihonor.aipluginengine.vision.internal.VisionManagerPlugin;
import com.hihonor.mcs.intelligence.vision.generationservice.textmatch.DeprecatedTextMatch;
import com.hihonor.mcs.intelligence.vision.generationservice.textmatch.DeprecatedTextMatchDetect;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;
import com.hihonor.medialibrary.common.utils.log.LogPackageUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Runnable whose work is chosen by $r8$classId: 0 shuts down a scheduler, 1 and 2 mark the vision
 * plugin unbound, 3 prepares the text match detector, and any other value flushes the log buffer.
 */
public final class AwakeGalleryUtils$$ExternalSyntheticLambda1 implements Runnable {
    public final int $r8$classId;
    public final Object f$0;

    public AwakeGalleryUtils$$ExternalSyntheticLambda1(int classId, Object obj) {
        this.$r8$classId = classId;
        this.f$0 = obj;
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            // Delayed shutdown for AwakeGalleryUtils; tasks already running are allowed to finish.
            case 0: {
                ExecutorService service = (ScheduledExecutorService) this.f$0;
                if (service != null) {
                    service.shutdown();
                    return;
                }
                return;
            }
            // 1 from the plugin's death recipient, 2 from its service disconnection.
            case 1:
            case 2: {
                // Bind status is set to false before disconnection is notified.
                VisionManagerPlugin visionManagerPlugin = (VisionManagerPlugin) this.f$0;
                visionManagerPlugin.updateBindStatus(false);
                visionManagerPlugin.notifyDisConnected();
                return;
            }
            case 3: {
                DeprecatedTextMatchDetect deprecatedTextMatchDetect = ((DeprecatedTextMatch) this.f$0).mMatchDetect;
                if (deprecatedTextMatchDetect != null) {
                    deprecatedTextMatchDetect.prepare();
                    return;
                }
                return;
            }
            default: {
                LogPackageUtils logPackageUtils = (LogPackageUtils) this.f$0;
                StringBuffer stringBuffer = logPackageUtils.mStringBuffer;
                String content = stringBuffer != null ? stringBuffer.toString() : null;
                // Nothing happens when the buffer is null or empty or no file path is set. The
                // buffer is kept in that case.
                if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(logPackageUtils.mFilePath)) {
                    // 2097152 is 2 × 1024 × 1024. Content this large is discarded without being
                    // written.
                    if (content.length() >= 2097152) {
                        logPackageUtils.mStringBuffer = new StringBuffer();
                        GalleryLog.w(LogPackageUtils.TAG, "buffer is out.");
                        return;
                    }
                    File file;
                    synchronized (logPackageUtils) {
                        file = logPackageUtils.getLogFile();
                        if (file != null && file.exists() && file.isFile()) {
                            // Compress the full log into one of four rotating archives
                            if (file.length() + content.length() >= 2097152L) {
                                Context context = GalleryUtils.sContext;
                                int logIndex = SharePreferenceUtils.getInt(context, "key_log_file_last_index", 0) % 4;
                                logPackageUtils.gzipFile(file, "mediaLibraryLog_" + logIndex);
                                SharePreferenceUtils.putInt(context, "key_log_file_last_index", (logIndex + 1) % 4);
                                file = logPackageUtils.getLogFile();
                            }
                        } else {
                            GalleryLog.e(LogPackageUtils.TAG, "get available file but file not exist.");
                        }
                    }
                    // Checked again because the file may be missing, or none may be returned after
                    // rotation.
                    if (file == null || !file.exists() || !file.isFile()) {
                        GalleryLog.e(LogPackageUtils.TAG, "save to file but file not exist.");
                        return;
                    }
                    // Appends to the file and clears the buffer only after a successful write. On
                    // IOException the content stays buffered.
                    synchronized (logPackageUtils) {
                        FileOutputStream fileOutputStream = null;
                        BufferedWriter bufferedWriter = null;
                        try {
                            fileOutputStream = new FileOutputStream(file, true);
                            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
                            bufferedWriter.write(content);
                            logPackageUtils.mStringBuffer = new StringBuffer();
                        } catch (IOException e) {
                            GalleryLog.e(LogPackageUtils.TAG, "fail to save the recognition result to the file");
                        } finally {
                            TraceCompat.closeSilently(bufferedWriter);
                            TraceCompat.closeSilently(fileOutputStream);
                        }
                    }
                    return;
                }
                return;
            }
        }
    }
}
