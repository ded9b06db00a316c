package com.hihonor.medialibrary.common.datamodel.table;

import android.net.Uri;

import com.hihonor.medialibrary.common.provider.MergedMedia;

/**
 * t_local_no_HwAccount表
 *
 */
public abstract class LocalNoHwAccount {
    /**
     * URI
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().
            appendPath("t_local_no_HwAccount").build();
}
