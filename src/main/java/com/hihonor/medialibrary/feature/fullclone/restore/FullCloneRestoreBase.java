package com.hihonor.medialibrary.feature.fullclone.restore;

import android.content.Context;

/**
 * One restore step of a full clone, bound to the context it runs with.
 */
public abstract class FullCloneRestoreBase {
    public Context mContext;

    public FullCloneRestoreBase(Context context) {
        this.mContext = context;
    }
}
