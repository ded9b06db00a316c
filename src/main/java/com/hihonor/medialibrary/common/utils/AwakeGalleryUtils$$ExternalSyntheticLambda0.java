package com.hihonor.medialibrary.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.hihonor.medialibrary.common.utils.log.MyPrinter;
import com.hihonor.medialibrary.feature.fullclone.FullCloneRestoreManager;

/**
 * Runnable whose work is chosen by $r8$classId: 0 wakes the gallery service, 1 runs the full clone
 * restore, and any other value records the gallery media count. f$0 is the context each branch
 * uses.
 */
public final class AwakeGalleryUtils$$ExternalSyntheticLambda0 implements Runnable {
    public final int $r8$classId;
    public final Context f$0;

    public AwakeGalleryUtils$$ExternalSyntheticLambda0(Context context, int classId) {
        this.$r8$classId = classId;
        this.f$0 = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            // Same provider update as AwakeGalleryUtils.awakeGallery: empty ContentValues and no
            // selection. Only SQLiteException is caught.
            case 0: {
                Context context = this.f$0;
                MyPrinter logger = AwakeGalleryUtils.LOG;
                try {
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
                FullCloneRestoreManager.getInstance().onRestoreComplete(this.f$0);
                return;
            default:
                FullCloneRestoreManager.getInstance().writeMediaCountToSP(this.f$0);
                return;
        }
    }
}
