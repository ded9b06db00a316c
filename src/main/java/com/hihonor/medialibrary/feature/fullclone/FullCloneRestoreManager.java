/*
 * Restores gallery data cloned from an old phone. onRestoreComplete asks the gallery provider for
 * power and holds a partial wake lock. It then reads the old phone's account and cloud state from
 * the cloned preferences XML and the new phone's state from a provider query, and clears
 * mIsNeedFullCloneRestore when they do not match. On a first run it moves the cloned database
 * files into place before calling startRestoreData. startRestoreData records the status and either
 * cleans up through processAfterRestoreData or pushes cloned settings and the old account fields
 * to provider endpoints. The static account fields and the singleton's flag, list and context
 * carry state between these calls.
 */
package com.hihonor.medialibrary.feature.fullclone;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.libcore.io.ExternalStorageFile;
import com.hihonor.medialibrary.common.datamodel.table.GalleryMedia;
import com.hihonor.medialibrary.common.file.File;
import com.hihonor.medialibrary.common.powercontrol.FullClonePowerControl;
import com.hihonor.medialibrary.common.provider.GalleryProvider;
import com.hihonor.medialibrary.common.service.GalleryCallbackManager;
import com.hihonor.medialibrary.common.utils.CommonUtils;
import com.hihonor.medialibrary.common.utils.GalleryUtils;
import com.hihonor.medialibrary.common.utils.SharePreferenceUtils;
import com.hihonor.medialibrary.common.utils.SystemPropertiesManager;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;
import com.hihonor.medialibrary.feature.fullclone.provider.FullCloneRestoreHandler;
import com.hihonor.medialibrary.feature.fullclone.restore.FullCloneRestoreBase;
import com.hihonor.medialibrary.feature.fullclone.restore.utils.FullCloneDbUtils;
import com.hihonor.medialibrary.feature.fullclone.restore.utils.FullCloneReadConfigXml;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FullCloneRestoreManager
 */
public final class FullCloneRestoreManager {
    static {
        Uri.parse("content://com.hihonor.gallery.provider");
    }

    public static final String TAG = Utils.appendedTag("SMediaLibrary__FullClone", "FullCloneRestoreManager");

    /**
     * Old-phone fields are filled by onRestoreComplete from the cloned preferences XML. Each is
     * set only when its key is present, otherwise it keeps its previous value, and
     * startRestoreData forwards them unchanged to the provider.
     */
    public static String oldPhoneAccountName;

    public static String oldPhoneAccountUserId;

    public static String oldPhoneCloudLoginState;

    /**
     * Only the exact text "1" lets onRestoreComplete go on to compare accounts; null, empty or any
     * other value skips the comparison.
     */
    public static String oldPhoneCloudAlbumState;

    /**
     * Compared as text with String.valueOf(newPhoneCloudType), so a null value never matches.
     */
    public static String oldPhoneCloudType;

    /**
     * New-phone fields come from the first row of the account cloud query, read by column position
     * 0 to 4.
     */
    public static String newPhoneAccountName;

    public static String newPhoneAccountUserId;

    /**
     * Read from the query but only logged.
     */
    public static int newPhoneCloudLoginState;

    /**
     * Must equal 1 for onRestoreComplete to reach the account match check.
     */
    public static int newPhoneCloudAlbumState;

    /**
     * Read from column 4 only when the cursor has more than four columns; otherwise it keeps its
     * previous value, which starts at 0.
     */
    public static int newPhoneCloudType;

    /**
     * Starts true, is cleared by an account mismatch or a missing clone database, and is set back
     * to true by processAfterRestoreData so the next run starts over.
     */
    public volatile boolean mIsNeedFullCloneRestore;

    /**
     * Every element is cast to ConfigFullCloneRestore, so any other subtype would throw
     * ClassCastException. onRestoreComplete fills the list only while it is empty, and
     * processAfterRestoreData empties it.
     */
    public ArrayList<FullCloneRestoreBase> mRestores;

    /**
     * Assigned at the start of onRestoreComplete. The other methods read it without a null check,
     * so onRestoreComplete must have run first.
     */
    public Context mContext;

    public static FullCloneRestoreManager sInstance;

    /**
     * getInstance
     *
     * @Return FullCloneRestoreManager
     */
    public static synchronized FullCloneRestoreManager getInstance() {
        // Lazy creation under the class lock, so concurrent first callers share one instance with
        // the flag set and an empty list.
        if (sInstance == null) {
            sInstance = new FullCloneRestoreManager();
            sInstance.mIsNeedFullCloneRestore = true;
            sInstance.mRestores = new ArrayList<>();
            new HashMap<>(1);
        }
        return sInstance;
    }

    /**
     * Resets all restore state so a later run begins fresh. The done flags are cleared through
     * each restore's own context before the list is emptied, because those contexts are
     * unreachable after clear().
     */
    public final void processAfterRestoreData() {
        GalleryLog.d(TAG, "clearPreferenceValues: clear shared_prefs");
        for (FullCloneRestoreBase restore : mRestores) {
            ConfigFullCloneRestore configFullCloneRestore = (ConfigFullCloneRestore) restore;
            SharePreferenceUtils.putBoolean(configFullCloneRestore.mContext, "config_restore_done", false);
        }
        mRestores.clear();
        SharePreferenceUtils.remove(mContext, "fast_restore_gallery_media");

        // clear the sd card paths remembered for the clone
        GalleryLog.d(FullCloneConstant.TAG, "clearSdCopyPathValue: clear sd data");
        String oldSdPath = FullCloneConstant.sOldSdPath;
        // If the in-memory old SD path is empty, it is reloaded from preferences. The three SD
        // paths are cleared only when an old path was actually recorded.
        if (TextUtils.isEmpty(oldSdPath) && mContext != null) {
            FullCloneConstant.sOldSdPath = SharePreferenceUtils.getString(mContext, "full_clone_old_phone_sd_path", "");
            oldSdPath = FullCloneConstant.sOldSdPath;
        }
        if (!oldSdPath.isEmpty()) {
            // Each path is cleared both in memory and in preferences, so a process restart does
            // not bring it back.
            FullCloneConstant.sOldSdPath = "";
            FullCloneConstant.setStringToSharePreference(mContext, "full_clone_old_phone_sd_path", "");
            GalleryLog.d(FullCloneConstant.TAG, "setOldSdPath = " + FullCloneConstant.sOldSdPath);
            FullCloneConstant.sNewSdPath = "";
            FullCloneConstant.setStringToSharePreference(mContext, "full_clone_new_phone_sd_path", "");
            GalleryLog.d(FullCloneConstant.TAG, "setNewSdPath = " + FullCloneConstant.sNewSdPath);
            FullCloneConstant.sNewSdClonePath = "";
            FullCloneConstant.setStringToSharePreference(mContext, "full_clone_sd_clone_path", "");
            GalleryLog.d(FullCloneConstant.TAG, "setNewSdClonePath = " + FullCloneConstant.sNewSdClonePath);
        }

        synchronized (FullCloneDbUtils.class) {
            GalleryLog.d(FullCloneDbUtils.TAG, "clearDbHelper: stop restore");
        }
        // Temporary clone files and the clone database are removed before the flag is reset, so
        // the next run cannot find leftovers from this one.
        deleteFullCloneFileData();
        deleteCloneDb();
        mIsNeedFullCloneRestore = true;
    }

    /**
     * clearFullCloneFile
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    private void deleteFullCloneFileData() {
        // Utils.deleteFile removes the temporary clone data first, then delete() is tried on the
        // directory itself; each result is only logged.
        GalleryLog.d(TAG, "clearFullCloneFile enter>>!");
        File tarFileTmpDirAndNew = new File(FullCloneConstant.getTarFilePathTmpWithData(mContext));
        if (Utils.deleteFile(tarFileTmpDirAndNew)) {
            GalleryLog.d(TAG, "del full clone files success!");
        }
        if (tarFileTmpDirAndNew.delete()) {
            GalleryLog.d(TAG, "del full clone dir success!");
        }
    }

    /**
     * Kept only in memory for the life of the process. It is set once onRestoreComplete has moved
     * the clone database and cleared by deleteCloneDb.
     */
    public static boolean isCloneDbCopied = false;

    /**
     * deleteCloneDb
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    private void deleteCloneDb() {
        // Acts only when this process moved the clone database. It removes the database with its
        // -wal and -shm companions, then clears the flag so the next first run moves a fresh copy.
        GalleryLog.d(TAG, "deleteCloneDb enter>>" + isCloneDbCopied);
        if (isCloneDbCopied) {
            String clonePath = FullCloneConstant.getGalleryDataPath(mContext) + "databases"
                + ExternalStorageFile.separator;
            String cloneDb = clonePath + "gallery_clone.db";
            if (Utils.deleteFile(new File(cloneDb))) {
                GalleryLog.d(TAG, "del db slm success!");
            }
            String cloneDbWal = clonePath + "gallery_clone.db-wal";
            if (Utils.deleteFile(new File(cloneDbWal))) {
                GalleryLog.d(TAG, "del db wal success!");
            }
            String cloneDbShm = clonePath + "gallery_clone.db-shm";
            if (Utils.deleteFile(new File(cloneDbShm))) {
                GalleryLog.d(TAG, "del copy db success!");
            }
            isCloneDbCopied = false;
        }
    }

    /**
     * Writes the new status to preferences and notifies callbacks only when it differs from the
     * stored one. For example, calling setRestoreStatus(2) twice in a row notifies once, and the
     * second call changes nothing visible.
     */
    public final void setRestoreStatus(int status) {
        GalleryLog.d(TAG, "setRestoreStatus " + status);
        int oldStatus = SharePreferenceUtils.getInt(mContext, "full_clone_restore_status", 0);
        SharePreferenceUtils.putInt(mContext,
                "full_clone_restore_status", status);
        if (status != oldStatus) {
            // Double-checked creation, so concurrent callers do not each build a callback manager.
            if (GalleryCallbackManager.sInstance == null) {
                synchronized (GalleryCallbackManager.class) {
                    if (GalleryCallbackManager.sInstance == null) {
                        GalleryCallbackManager.sInstance = new GalleryCallbackManager();
                    }
                }
            }
            GalleryCallbackManager callbackManager = GalleryCallbackManager.sInstance;
            // notify every registered callback of the status change
            synchronized (callbackManager.mCallbacksLocker) {
                int count = callbackManager.mCallbacks.beginBroadcast();
                for (int index = 0; index < count; index++) {
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        CommonUtils.requireNull(callbackManager.mCallbacks.getBroadcastItem(index));
                    } catch (RemoteException e) {
                        GalleryLog.e("GalleryCallbackManager",
                                "startGeneralAlbumSyncDelay: RemoteException " + e.getMessage());
                    }
                }
                callbackManager.mCallbacks.finishBroadcast();
            }
        }
    }

    /**
     * startRestoreData
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public final void startRestoreData() {
        GalleryLog.d(TAG, "startRestoreData enter>> ");
        // The status is written before any check, so callbacks hear of the start even when the run
        // exits at once.
        setRestoreStatus(2);
        // This covers a mismatch already decided by onRestoreComplete. Each early exit reports its
        // own code, writes status 0 and cleans up.
        if (!mIsNeedFullCloneRestore) {
            FullCloneReportToBigData.reportFullClone(101);
            setRestoreStatus(0);
            processAfterRestoreData();
            return;
        }
        String clonePath = FullCloneConstant.getGalleryDataPath(mContext) +
            ExternalStorageFile.separator + "databases" + ExternalStorageFile.separator;
        File cloneDb = new File(clonePath + "gallery_clone.db");
        // A missing clone database turns the run into the same cleanup path, reported with a
        // different code.
        if (!cloneDb.exists()) {
            GalleryLog.d(TAG, "clone db isn't exist, no need full clone");
            mIsNeedFullCloneRestore = false;
        }
        if (!mIsNeedFullCloneRestore) {
            FullCloneReportToBigData.reportFullClone(102);
            setRestoreStatus(0);
            processAfterRestoreData();
            return;
        }
        GalleryLog.d(TAG, "restore size: " + mRestores.size());
        for (FullCloneRestoreBase restore : mRestores) {
            GalleryLog.d(TAG, "restore now:" + restore);
            ConfigFullCloneRestore configFullCloneRestore = (ConfigFullCloneRestore) restore;
            // Restores already marked done are skipped, so a resumed run does not apply the cloned
            // settings twice.
            if (SharePreferenceUtils.getBoolean(configFullCloneRestore.mContext, "config_restore_done", false)) {
                continue;
            }
            HashMap<String, String> configMap = FullCloneReadConfigXml.getFullCloneConfig(
                FullCloneConstant.getCloneDefaultPreferencesFilePath(configFullCloneRestore.mContext));
            // An empty map means nothing is inserted, but the restore is still marked done below.
            if (configMap.size() == 0) {
                GalleryLog.d(ConfigFullCloneRestore.TAG, " restorePreferencesConfig can't read xml config");
            } else {
                ContentValues values = new ContentValues();
                // Values go through Boolean.parseBoolean, so any text other than "true"
                // (case-insensitive) becomes false. The network key is copied only on builds where
                // IS_CHINESE_VERSION is set, the slide-up key only when the system property is
                // true, and the mobile-data key always.
                if (configMap.containsKey("key-use-network")) {
                    if (GalleryUtils.IS_CHINESE_VERSION) {
                        values.put("key-use-network", Boolean.parseBoolean(configMap.get("key-use-network")));
                    }
                }
                if (configMap.containsKey("key-freeshare-slide-up")) {
                    if (SystemPropertiesManager.getInstance().getBooleanProperties("ro.features_preserved_6.0")) {
                        boolean freeShareSlide = Boolean.parseBoolean(configMap.get("key-freeshare-slide-up"));
                        values.put("key-freeshare-slide-up", freeShareSlide);
                    }
                }
                if (configMap.containsKey("key-mobile-data-sync")) {
                    boolean mobileDataSync = Boolean.parseBoolean(configMap.get("key-mobile-data-sync"));
                    values.put("key-mobile-data-sync", mobileDataSync);
                }
                if (configMap.containsKey("key-cloud-sync-notips")) {
                    boolean notTips = Boolean.parseBoolean(configMap.get("key-cloud-sync-notips"));
                    values.put("key-cloud-sync-notips", notTips);
                    SharedPreferences pref = configFullCloneRestore.mContext.getSharedPreferences(
                        FullCloneConstant.getDefaultPreferencesName(configFullCloneRestore.mContext),
                        Context.MODE_PRIVATE);
                    boolean isShowingView = pref.getBoolean("key-cloud-sync-view-is-showing", false);
                    GalleryLog.d(ConfigFullCloneRestore.TAG,
                        "restore key-cloud-sync-notips view-is-showing:" + isShowingView);
                    // Example: with notTips true and the local view-is-showing preference true,
                    // the provider also gets view-is-showing=false. If either is false, that key
                    // is left out.
                    if (notTips && isShowingView) {
                        values.put("key-cloud-sync-view-is-showing", Boolean.valueOf(false));
                        GalleryLog.d(ConfigFullCloneRestore.TAG, " clear key-cloud-sync-view-is-showing");
                    }
                }
                Context context = GalleryUtils.sContext;
                // Without GalleryUtils.sContext the collected values are dropped, yet the restore
                // is still marked done on the next step.
                if (context != null) {
                    Uri restMediaSpUri =
                        Uri.parse("content://com.hihonor.medialibrary.provider/restore_ml_clone_sp");
                    context.getContentResolver().insert(restMediaSpUri, values);
                    Log.i(ConfigFullCloneRestore.TAG, "insert restore_ml_clone_sp ");
                }
            }
            SharePreferenceUtils.putBoolean(configFullCloneRestore.mContext, "config_restore_done", true);
        }
        // The final step passes the clip-alpha preference and the old-phone account fields, which
        // may be null, to the provider's restore call. The restore status is not changed on this
        // path.
        Bundle bundle = new Bundle();
        boolean supportClipAlpha =
            SharePreferenceUtils.getBoolean(mContext, "support_clip_alpha_clone", false);
        bundle.putBoolean("support_clip_alpha_clone", supportClipAlpha);
        bundle.putString("gallery_account_name", oldPhoneAccountName);
        bundle.putString("gallery_user_id", oldPhoneAccountUserId);
        bundle.putString("gallery_cloud_login_state", oldPhoneCloudLoginState);
        bundle.putString("gallery_cloud_album_state", oldPhoneCloudAlbumState);
        bundle.putString("gallery_cloud_type", oldPhoneCloudType);
        mContext.getContentResolver().call(GalleryProvider.BASE_URI, "ml_restore_clone",
            "backup_recover_complete_ml", bundle);
    }

    /**
     * Runs the full clone restore once the clone tool has recovered the data, and again at start-up
     * when a restore was left running: it holds power and a wake lock, compares the old and new
     * phone accounts, moves the clone database in place and restores the settings.
     */
    public final void onRestoreComplete(Context context) {
        FullClonePowerControl.getInstance();
        Object workingStateLock = FullClonePowerControl.WORKING_STATE_LOCK;
        synchronized (workingStateLock) {
        }
        Bundle bundle = new Bundle();
        // The begin request here and the end request after the restore use the same reason code.
        // Failures are only logged, so the restore still runs without the power grant.
        bundle.putInt("key_apply_reason", 100);
        bundle.putString("key_apply_reason_desc", "full clone restoring");
        bundle.putInt("key_power_operation", 1);
        try {
            GalleryUtils.sContext.getContentResolver().call(GalleryProvider.BASE_URI, "call_power_kit", null, bundle);
        } catch (IllegalArgumentException e) {
            GalleryLog.e("BasePowerControl", "beginWork failed." + e);
        } catch (Exception e) {
            GalleryLog.e("BasePowerControl", "beginWork error." + e);
        }
        // A fresh holder always starts with no lock, so a partial wake lock is acquired when the
        // system returns a PowerManager. That lock keeps the CPU running until it is released
        // after the restore.
        WakeLocker wakeLocker = new WakeLocker();
        wakeLocker.mWakeLock = null;
        String wakeLockerTag = WakeLocker.TAG;
        GalleryLog.i(wakeLockerTag, "acquire WakeLock start");
        if (wakeLocker.mWakeLock == null) {
            Object systemService = context.getSystemService(Context.POWER_SERVICE);
            if (systemService instanceof PowerManager) {
                PowerManager.WakeLock newWakeLock = ((PowerManager) systemService).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakeLocker.WAKE_LOCK_TAG);
                wakeLocker.mWakeLock = newWakeLock;
                if (newWakeLock != null) {
                    newWakeLock.acquire();
                    GalleryLog.i(wakeLockerTag, "acquire WakeLock end");
                }
            }
        }
        // Must be assigned before any method that reads mContext, which includes every step below.
        mContext = context;
        String managerTag = FullCloneRestoreManager.TAG;
        GalleryLog.d(managerTag, "check should recover cloud data");
        GalleryLog.d(managerTag, "query old phone information");
        // Keys missing from the cloned XML leave the matching static fields unchanged.
        HashMap<String, String> fullCloneConfig = FullCloneReadConfigXml.getFullCloneConfig(FullCloneConstant.getCloneDefaultPreferencesFilePath(mContext));
        if (fullCloneConfig.size() == 0) {
            GalleryLog.d(managerTag, " restorePreferencesConfig can't read xml config");
        } else {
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
            GalleryLog.d(managerTag, "query old phone information " + Utils.garbleCloudAccountName(FullCloneRestoreManager.oldPhoneAccountName) + " " + Utils.garbleCloudAccountName(FullCloneRestoreManager.oldPhoneAccountUserId) + " " + FullCloneRestoreManager.oldPhoneCloudLoginState + " " + FullCloneRestoreManager.oldPhoneCloudAlbumState + " " + FullCloneRestoreManager.oldPhoneCloudType);
        }
        GalleryLog.d(managerTag, "query new phone information");
        // The try-with-resources closes the cursor. Query failures are only logged and leave the
        // new-phone fields at their previous values.
        try (Cursor cursor = mContext.getContentResolver().query(FullCloneUtils.QUERY_GALLERY_ACCOUNT_CLOUD_URI, null, null, null)) {
            if (cursor == null || !cursor.moveToNext()) {
                GalleryLog.d(managerTag, "the cursor is null, setting defalut value");
            } else {
                FullCloneRestoreManager.newPhoneAccountName = cursor.getString(0);
                FullCloneRestoreManager.newPhoneAccountUserId = cursor.getString(1);
                FullCloneRestoreManager.newPhoneCloudLoginState = cursor.getInt(2);
                FullCloneRestoreManager.newPhoneCloudAlbumState = cursor.getInt(3);
                if (cursor.getColumnCount() > 4) {
                    FullCloneRestoreManager.newPhoneCloudType = cursor.getInt(4);
                }
                GalleryLog.d(managerTag, "query new phone information " + Utils.garbleCloudAccountName(FullCloneRestoreManager.newPhoneAccountName) + " " + Utils.garbleCloudAccountName(FullCloneRestoreManager.newPhoneAccountUserId) + " " + FullCloneRestoreManager.newPhoneCloudLoginState + " " + FullCloneRestoreManager.newPhoneCloudAlbumState + " " + FullCloneRestoreManager.newPhoneCloudType);
            }
        } catch (SQLException e) {
            GalleryLog.e(managerTag, "query new phone account info failed");
        } catch (Exception e) {
            GalleryLog.e(managerTag, "getNewPhoneAccountCloudInfos exception " + e.getMessage());
        }
        // mIsNeedFullCloneRestore is cleared only when both phones have an account and cloud album
        // on. An empty old account, an old state other than "1", an empty new account or a new
        // state other than 1 all leave the flag untouched.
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
                    // Different names fail only when the old user id is empty, or when both ids
                    // are present and differ. Example: names differ but both ids are equal, so the
                    // cloud type check below still decides.
                    if (!TextUtils.isEmpty(newName) && !newName.equals(oldName)) {
                        GalleryLog.d(managerTag, "new name length:" + newName.length() + " old name length:" + oldName.length());
                        if (TextUtils.isEmpty(oldUserId)) {
                            GalleryLog.d(managerTag, " old id is null:");
                            GalleryLog.d(managerTag, "new phone account not match with old phone");
                            mIsNeedFullCloneRestore = false;
                            break accountCheck;
                        } else if (!TextUtils.isEmpty(newUserId) && !newUserId.equals(oldUserId)) {
                            GalleryLog.d(managerTag, "new phone account not match with old phone");
                            mIsNeedFullCloneRestore = false;
                            break accountCheck;
                        }
                    }
                    // Example: an old type of "0" matches a new type of 0, while a null old type
                    // never matches.
                    if (TextUtils.equals(FullCloneRestoreManager.oldPhoneCloudType, String.valueOf(FullCloneRestoreManager.newPhoneCloudType))) {
                        GalleryLog.d(managerTag, "new phone account match with old phone and recover");
                    } else {
                        GalleryLog.d(managerTag, "new phone account not match with old phone");
                        mIsNeedFullCloneRestore = false;
                    }
                }
            }
        }
        // Only a first run, with the list still empty, moves the database and registers the config
        // restore. A resumed run with a filled list skips both.
        if (mRestores.size() == 0) {
            if (!FullCloneRestoreManager.isCloneDbCopied) {
                GalleryLog.d(managerTag, "copy clone db enter>>");
                String databaseDir = FullCloneConstant.getGalleryDataPath(mContext) + "databases" + ExternalStorageFile.separator;
                Utils.createDirIfNotExist(databaseDir);
                String tarDatabaseDir = FullCloneConstant.getTarFilePathTmpWithData(mContext) + ExternalStorageFile.separator + "databases" + ExternalStorageFile.separator;
                // gallery.db and its -wal and -shm files move from the temporary clone directory
                // to gallery_clone.db*, the name startRestoreData checks for. Failures are only
                // logged and the copied flag is set anyway, so deleteCloneDb still tries to remove
                // them.
                if (!Utils.renameTo(tarDatabaseDir + "gallery.db", databaseDir + "gallery_clone.db")) {
                    GalleryLog.d(managerTag, "copy clone db err!");
                }
                if (!Utils.renameTo(tarDatabaseDir + "gallery.db-wal", databaseDir + "gallery_clone.db-wal")) {
                    GalleryLog.d(managerTag, "copy clone db wal err!");
                }
                if (!Utils.renameTo(tarDatabaseDir + "gallery.db-shm", databaseDir + "gallery_clone.db-shm")) {
                    GalleryLog.d(managerTag, "copy clone db shm err!");
                }
                FullCloneRestoreManager.isCloneDbCopied = true;
                GalleryLog.d(managerTag, "copy clone db out>>");
            }
            mRestores.add(new ConfigFullCloneRestore(context));
            GalleryLog.d(managerTag, "initRestoreManage: mRestores size = " + mRestores.size());
        }
        try {
            FullCloneRestoreManager.getInstance().startRestoreData();
        } catch (Exception e) {
            GalleryLog.d(FullCloneRestoreHandler.TAG, "full clone restore err! stop restore! " + e.getClass().getName() + ":" + e.getMessage());
            FullCloneReportToBigData.reportFullClone(100);
            FullCloneRestoreManager.getInstance().processAfterRestoreData();
        }
        // Releases the lock acquired above and drops it from the holder.
        PowerManager.WakeLock wakeLock = wakeLocker.mWakeLock;
        if (wakeLock != null) {
            wakeLock.release();
            wakeLocker.mWakeLock = null;
        }
        GalleryLog.i(WakeLocker.TAG, "release WakeLock");
        FullClonePowerControl.getInstance();
        synchronized (workingStateLock) {
        }
        // Ends the power request begun at the start, with the same reason code.
        Bundle endBundle = new Bundle();
        endBundle.putInt("key_apply_reason", 100);
        endBundle.putInt("key_power_operation", 2);
        try {
            GalleryUtils.sContext.getContentResolver().call(GalleryProvider.BASE_URI, "call_power_kit", null, endBundle);
        } catch (IllegalArgumentException e) {
            GalleryLog.e("BasePowerControl", "endWork failed." + e);
        } catch (Exception e) {
            GalleryLog.e("BasePowerControl", "endWork error." + e);
        }
        // Drops the power control singleton reference under its instance lock once the run is
        // over.
        synchronized (FullClonePowerControl.INSTANCE_LOCK) {
            FullClonePowerControl.sInstance = null;
        }
    }

    /**
     * Records the gallery_media row count of the new phone's database.
     */
    public final void writeMediaCountToSP(Context context) {
        // The count stays -1 when the context is null, the query throws SQLiteException, or the
        // cursor is null; otherwise it is the number of gallery_media rows. Only _id is projected,
        // since only the row count is needed.
        String dbUtilsTag = FullCloneDbUtils.TAG;
        Cursor cursor = null;
        int mediaCount = -1;
        if (context == null) {
            GalleryLog.e(dbUtilsTag, " getGalleryMediaCountFromNewDb context is null");
        } else {
            String[] projection = {"_id"};
            try {
                cursor = context.getContentResolver().query(GalleryMedia.URI, projection, null, null, null);
                if (cursor != null) {
                    mediaCount = cursor.getCount();
                }
            } catch (SQLiteException e) {
                GalleryLog.e(dbUtilsTag, " getGalleryMediaCountFromNewDb : SQLiteException");
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        SharePreferenceUtils.putInt(context, "gallery_media_count_in_new_db", mediaCount);
    }
}
