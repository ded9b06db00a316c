package com.hihonor.medialibrary.common.service;

import android.app.job.JobService;
import android.os.Handler;

import androidx.core.os.TraceCompat;

/**
 * Abstract, so each concrete job service must supply handleMessage for Handler.Callback.
 */
public abstract class MediaLibraryJobService extends JobService implements Handler.Callback {
    public static int sClassInit;

    private static final String TAG = TraceCompat.appendedTag("SMediaLibrary__Common", "MediaLibraryJobService");
}
