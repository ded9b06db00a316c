package com.hihonor.medialibrary.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.os.TraceCompat;

import com.hihonor.android.libcore.io.ExternalStorageFile;
import com.hihonor.medialibrary.common.datamodel.table.GalleryMedia;
import com.hihonor.medialibrary.common.powercontrol.FullClonePowerControl;
import com.hihonor.medialibrary.common.provider.GalleryProvider;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;
import com.hihonor.medialibrary.common.utils.log.MyPrinter;
import com.hihonor.medialibrary.feature.fullclone.ConfigFullCloneRestore;
import com.hihonor.medialibrary.feature.fullclone.FullCloneConstant;
import com.hihonor.medialibrary.feature.fullclone.FullCloneReportToBigData;
import com.hihonor.medialibrary.feature.fullclone.FullCloneRestoreManager;
import com.hihonor.medialibrary.feature.fullclone.FullCloneUtils;
import com.hihonor.medialibrary.feature.fullclone.WakeLocker;
import com.hihonor.medialibrary.feature.fullclone.provider.FullCloneRestoreHandler;
import com.hihonor.medialibrary.feature.fullclone.restore.utils.FullCloneDbUtils;
import com.hihonor.medialibrary.feature.fullclone.restore.utils.FullCloneReadConfigXml;

import java.util.HashMap;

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
        Cursor cursor = null;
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
            case 1: {
                Context context = this.f$0;
                String handlerTag = FullCloneRestoreHandler.TAG;
                FullClonePowerControl.getInstance();
                Object workingStateLock = FullClonePowerControl.WORKING_STATE_LOCK;
                synchronized (workingStateLock) {
                }
                // Asks call_power_kit to begin work (operation 1, reason 100). The matching end
                // request below uses operation 2 with the same reason. Failures are only logged,
                // so the restore still runs without the grant.
                Bundle bundle = new Bundle();
                bundle.putInt("key_apply_reason", Integer.valueOf(100));
                bundle.putString("key_apply_reason_desc", "full clone restoring");
                bundle.putInt("key_power_operation", 1);
                try {
                    GalleryUtils.sContext.getContentResolver().call(GalleryProvider.BASE_URI, "call_power_kit", (String) null, bundle);
                } catch (IllegalArgumentException e) {
                    GalleryLog.e("BasePowerControl", "beginWork failed." + e);
                } catch (Exception e) {
                    GalleryLog.e("BasePowerControl", "beginWork error." + e);
                }
                // Partial wake lock acquired with no timeout. It stays held until the release
                // after the restore. If the power service is not a PowerManager, no lock is held
                // and the restore still proceeds.
                WakeLocker wakeLocker = new WakeLocker();
                wakeLocker.mWakeLock = null;
                String wakeLockerTag = WakeLocker.TAG;
                GalleryLog.i(wakeLockerTag, "acquire WakeLock start");
                if (wakeLocker.mWakeLock == null) {
                    Object systemService = context.getSystemService("power");
                    if (systemService instanceof PowerManager) {
                        PowerManager.WakeLock newWakeLock = ((PowerManager) systemService).newWakeLock(1, WakeLocker.WAKE_LOCK_TAG);
                        wakeLocker.mWakeLock = newWakeLock;
                        if (newWakeLock != null) {
                            newWakeLock.acquire();
                            GalleryLog.i(wakeLockerTag, "acquire WakeLock end");
                        }
                    }
                }
                // mContext must be set first because the config path below is derived from it.
                FullCloneRestoreManager restoreManager = FullCloneRestoreManager.getInstance();
                restoreManager.mContext = context;
                String managerTag = FullCloneRestoreManager.TAG;
                GalleryLog.d(managerTag, "check should recover cloud data");
                Context managerContext = restoreManager.mContext;
                GalleryLog.d(managerTag, "query old phone information");
                HashMap<String, String> fullCloneConfig = FullCloneReadConfigXml.getFullCloneConfig(FullCloneConstant.getCloneDefaultPreferencesFilePath(managerContext));
                // An empty map means the old phone's preference XML could not be read. The
                // old-phone fields then keep whatever static values they already had.
                if (fullCloneConfig.size() == 0) {
                    GalleryLog.d(managerTag, " restorePreferencesConfig can't read xml config");
                } else {
                    // Each field is copied only when its key is present, so a missing key leaves
                    // the earlier value in place.
                    if (fullCloneConfig.containsKey("gallery_account_name")) {
                        FullCloneRestoreManager.oldPhoneAccountName = fullCloneConfig.get("gallery_account_name");
                    }
                    if (fullCloneConfig.containsKey("gallery_user_id")) {
                        FullCloneRestoreManager.oldPhoneAccountUserId = fullCloneConfig.get("gallery_user_id");
                    }
                    if (fullCloneConfig.containsKey("gallery_cloud_login_state")) {
                        FullCloneRestoreManager.oldPhoneCloudLoginState = fullCloneConfig.get("gallery_cloud_login_state");
                    }
                    if (fullCloneConfig.containsKey("gallery_cloud_album_state")) {
                        FullCloneRestoreManager.oldPhoneCloudAlbumState = fullCloneConfig.get("gallery_cloud_album_state");
                    }
                    if (fullCloneConfig.containsKey("gallery_cloud_type")) {
                        FullCloneRestoreManager.oldPhoneCloudType = fullCloneConfig.get("gallery_cloud_type");
                    }
                    GalleryLog.d(managerTag, "query old phone information " + TraceCompat.garbleCloudAccountName(FullCloneRestoreManager.oldPhoneAccountName) + " " + TraceCompat.garbleCloudAccountName(FullCloneRestoreManager.oldPhoneAccountUserId) + " " + FullCloneRestoreManager.oldPhoneCloudLoginState + " " + FullCloneRestoreManager.oldPhoneCloudAlbumState + " " + FullCloneRestoreManager.oldPhoneCloudType);
                }
                GalleryLog.d(managerTag, "query new phone information");
                // Columns are read by position: 0 name, 1 user id, 2 login state, 3 album state.
                // Cloud type at 4 is read only when the cursor has more than four columns. A null
                // or empty cursor leaves the new-phone fields unchanged.
                try (Cursor query = restoreManager.mContext.getContentResolver().query(FullCloneUtils.QUERY_GALLERY_ACCOUNT_CLOUD_URI, null, null, null)) {
                    if (query == null || !query.moveToNext()) {
                        GalleryLog.d(managerTag, "the cursor is null, setting defalut value");
                    } else {
                        FullCloneRestoreManager.newPhoneAccountName = query.getString(0);
                        FullCloneRestoreManager.newPhoneAccountUserId = query.getString(1);
                        FullCloneRestoreManager.newPhoneCloudLoginState = query.getInt(2);
                        FullCloneRestoreManager.newPhoneCloudAlbumState = query.getInt(3);
                        if (query.getColumnCount() > 4) {
                            FullCloneRestoreManager.newPhoneCloudType = query.getInt(4);
                        }
                        GalleryLog.d(managerTag, "query new phone information " + TraceCompat.garbleCloudAccountName(FullCloneRestoreManager.newPhoneAccountName) + " " + TraceCompat.garbleCloudAccountName(FullCloneRestoreManager.newPhoneAccountUserId) + " " + FullCloneRestoreManager.newPhoneCloudLoginState + " " + FullCloneRestoreManager.newPhoneCloudAlbumState + " " + FullCloneRestoreManager.newPhoneCloudType);
                    }
                } catch (SQLException e) {
                    GalleryLog.e(managerTag, "query new phone account info failed");
                } catch (Exception e) {
                    GalleryLog.e(managerTag, "getNewPhoneAccountCloudInfos exception " + e.getMessage());
                }
                // The account checks run only when the old phone had an account with album state
                // "1" and the new phone has an account with album state 1. In every other case
                // mIsNeedFullCloneRestore is left as it was.
                String oldAccountName = FullCloneRestoreManager.oldPhoneAccountName;
                String oldCloudAlbumState = FullCloneRestoreManager.oldPhoneCloudAlbumState;
                if (TextUtils.isEmpty(oldAccountName)) {
                    GalleryLog.d(managerTag, "old phone account not exist");
                } else if (TextUtils.isEmpty(oldCloudAlbumState) || !"1".equals(oldCloudAlbumState)) {
                    GalleryLog.d(managerTag, "old phone cloud album state not on");
                } else {
                    String newAccountName = FullCloneRestoreManager.newPhoneAccountName;
                    int newCloudAlbumState = FullCloneRestoreManager.newPhoneCloudAlbumState;
                    if (TextUtils.isEmpty(newAccountName)) {
                        GalleryLog.d(managerTag, "new phone account not exist");
                        GalleryLog.d(managerTag, "new phone not login");
                    } else if (newCloudAlbumState != 1) {
                        GalleryLog.d(managerTag, "new phone cloud album state not on");
                        GalleryLog.d(managerTag, "new phone not login");
                    } else {
                        // A mismatched account skips the cloud type check
                        accountCheck:
                        {
                            String oldName = FullCloneRestoreManager.oldPhoneAccountName;
                            String oldUserId = FullCloneRestoreManager.oldPhoneAccountUserId;
                            String newName = FullCloneRestoreManager.newPhoneAccountName;
                            String newUserId = FullCloneRestoreManager.newPhoneAccountUserId;
                            // Different names count as a mismatch when the old id is empty, or
                            // when both ids are present and differ. Equal names fall through to
                            // the cloud type check. So do differing names where the new id is
                            // empty or equal to the old id.
                            if (!TextUtils.isEmpty(newName) && !newName.equals(oldName)) {
                                GalleryLog.d(managerTag, "new name length:" + newName.length() + " old name length:" + oldName.length());
                                if (TextUtils.isEmpty(oldUserId)) {
                                    GalleryLog.d(managerTag, " old id is null:");
                                    GalleryLog.d(managerTag, "new phone account not match with old phone");
                                    restoreManager.mIsNeedFullCloneRestore = false;
                                    break accountCheck;
                                } else if (!TextUtils.isEmpty(newUserId) && !newUserId.equals(oldUserId)) {
                                    GalleryLog.d(managerTag, "new phone account not match with old phone");
                                    restoreManager.mIsNeedFullCloneRestore = false;
                                    break accountCheck;
                                }
                            }
                            // The old type is the string from the XML and the new type is an int
                            // compared as its decimal text, so "2" matches 2. A null old type
                            // never matches.
                            if (TextUtils.equals(FullCloneRestoreManager.oldPhoneCloudType, String.valueOf(FullCloneRestoreManager.newPhoneCloudType))) {
                                GalleryLog.d(managerTag, "new phone account match with old phone and recover");
                            } else {
                                GalleryLog.d(managerTag, "new phone account not match with old phone");
                                restoreManager.mIsNeedFullCloneRestore = false;
                            }
                        }
                    }
                }
                // Restores are set up only while the list is empty, so a second run reuses the
                // existing entry.
                if (restoreManager.mRestores.size() == 0) {
                    // The static flag is set even when a rename fails. The database files are
                    // therefore moved at most once per process and never retried.
                    if (!FullCloneRestoreManager.isCloneDbCopied) {
                        GalleryLog.d(managerTag, "copy clone db enter>>");
                        String databaseDir = FullCloneConstant.getGalleryDataPath(restoreManager.mContext) + "databases" + ExternalStorageFile.separator;
                        TraceCompat.createDirIfNotExist(databaseDir);
                        String tarDatabaseDir = FullCloneConstant.getTarFilePathTmpWithData(restoreManager.mContext) + ExternalStorageFile.separator + "databases" + ExternalStorageFile.separator;
                        // gallery.db and its -wal and -shm files are moved together under the
                        // gallery_clone.db name. Each failure is logged separately and does not
                        // stop the others.
                        if (!TraceCompat.renameTo(tarDatabaseDir + "gallery.db", databaseDir + "gallery_clone.db")) {
                            GalleryLog.d(managerTag, "copy clone db err!");
                        }
                        if (!TraceCompat.renameTo(tarDatabaseDir + "gallery.db-wal", databaseDir + "gallery_clone.db-wal")) {
                            GalleryLog.d(managerTag, "copy clone db wal err!");
                        }
                        if (!TraceCompat.renameTo(tarDatabaseDir + "gallery.db-shm", databaseDir + "gallery_clone.db-shm")) {
                            GalleryLog.d(managerTag, "copy clone db shm err!");
                        }
                        FullCloneRestoreManager.isCloneDbCopied = true;
                        GalleryLog.d(managerTag, "copy clone db out>>");
                    }
                    ConfigFullCloneRestore configFullCloneRestore = new ConfigFullCloneRestore(context);
                    restoreManager.mRestores.add(configFullCloneRestore);
                    GalleryLog.d(managerTag, "initRestoreManage: mRestores size = " + restoreManager.mRestores.size());
                }
                // Any exception from the restore is reported with code 100, and
                // processAfterRestoreData still runs for the post-restore steps.
                try {
                    FullCloneRestoreManager.getInstance().startRestoreData();
                } catch (Exception e) {
                    GalleryLog.d(FullCloneRestoreHandler.TAG, "full clone restore err! stop restore! " + e.getClass().getName() + ":" + e.getMessage());
                    FullCloneReportToBigData.reportFullClone(100);
                    FullCloneRestoreManager.getInstance().processAfterRestoreData();
                }
                // Reached whether or not the restore threw, so the wake lock acquired above is
                // always released here.
                PowerManager.WakeLock wakeLock = wakeLocker.mWakeLock;
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLocker.mWakeLock = null;
                }
                GalleryLog.i(WakeLocker.TAG, "release WakeLock");
                FullClonePowerControl.getInstance();
                synchronized (workingStateLock) {
                }
                // The end request carries no reason description, unlike the begin request.
                Bundle endBundle = new Bundle();
                endBundle.putInt("key_apply_reason", Integer.valueOf(100));
                endBundle.putInt("key_power_operation", 2);
                try {
                    GalleryUtils.sContext.getContentResolver().call(GalleryProvider.BASE_URI, "call_power_kit", (String) null, endBundle);
                } catch (IllegalArgumentException e) {
                    GalleryLog.e("BasePowerControl", "endWork failed." + e);
                } catch (Exception e) {
                    GalleryLog.e("BasePowerControl", "endWork error." + e);
                }
                // Drops the shared power control instance once the end request has been sent.
                synchronized (FullClonePowerControl.INSTANCE_LOCK) {
                    FullClonePowerControl.sInstance = null;
                }
                return;
            }
            default: {
                String handlerTag = FullCloneRestoreHandler.TAG;
                String dbUtilsTag = FullCloneDbUtils.TAG;
                Context context = this.f$0;
                // -1 is stored when the context is null, the query throws SQLiteException, or the
                // cursor is null. This keeps "unknown" apart from an empty library (0).
                int mediaCount = -1;
                if (context == null) {
                    GalleryLog.e(dbUtilsTag, " getGalleryMediaCountFromNewDb context is null");
                } else {
                    // Only _id is projected because only the row count is used.
                    String[] projection = {"_id"};
                    try {
                        cursor = context.getContentResolver().query(GalleryMedia.URI, projection, null, null, null);
                        if (cursor != null) {
                            mediaCount = cursor.getCount();
                        }
                    } catch (SQLiteException e) {
                        GalleryLog.e(dbUtilsTag, " getGalleryMediaCountFromNewDb : SQLiteException");
                    } finally {
                        TraceCompat.closeSilently(cursor);
                    }
                }
                // Written even when the count is -1.
                SharePreferenceUtils.putInt(context, "gallery_media_count_in_new_db", mediaCount);
                return;
            }
        }
    }
}
