/*
 * Abstract JobService base that also serves as a Handler callback; here it only declares a static
 * int and a log tag.
 */
package com.hihonor.medialibrary.common.service;

import android.app.job.JobService;
import android.os.Handler;

import com.hihonor.medialibrary.common.utils.Utils;

public abstract class MediaLibraryJobService extends JobService implements Handler.Callback {
    public static int sClassInit;

    private static final String TAG = Utils.appendedTag("SMediaLibrary__Common", "MediaLibraryJobService");
}
