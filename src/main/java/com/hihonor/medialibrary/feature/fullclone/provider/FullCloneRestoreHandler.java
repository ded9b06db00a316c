/*
 * Holds the full clone log tag and a URI matcher; any URI other than the one registered below
 * matches as UriMatcher.NO_MATCH.
 */
package com.hihonor.medialibrary.feature.fullclone.provider;

import android.content.UriMatcher;

import com.hihonor.medialibrary.common.utils.Utils;

public abstract class FullCloneRestoreHandler {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__FullClone", "FullCloneRestoreHandler");

    /**
     * Code 1 is the rename control file that FullCloneDataProvider.openFile serves, as
     * content://com.hihonor.medialibrary.fullclone.provider/rename_files.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Registered in a static block so the matcher is filled before any code reads URI_MATCHER.
        URI_MATCHER.addURI("com.hihonor.medialibrary.fullclone.provider", "rename_files", 1);
    }
}
