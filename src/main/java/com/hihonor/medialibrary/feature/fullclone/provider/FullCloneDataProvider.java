/*
 * Serves the restore side of a phone-clone exchange as a content provider: the clone client drives
 * it through call() with four method names and reaches a control file through openFile().
 * backup_start checks whether this device supports full clone and records the media count once;
 * backup_recover_start maps incoming tar paths to local folders and stores clone flags;
 * backup_recover_complete hands the finishing work to a background thread. The start and query
 * handlers set the restore status in FullCloneRestoreManager to 0, and recover start sets it to 1.
 * Recover start also publishes the old phone's package name through a static field and shared
 * preferences. The row-based provider methods do no work.
 */
package com.hihonor.medialibrary.feature.fullclone.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.hihonor.android.libcore.io.ExternalStorageFile;
import com.hihonor.medialibrary.common.provider.BaseContentProvider;
import com.hihonor.medialibrary.common.utils.SafeBundle;
import com.hihonor.medialibrary.common.utils.SharePreferenceUtils;
import com.hihonor.medialibrary.common.utils.SystemPropertiesManager;
import com.hihonor.medialibrary.common.utils.ThreadPool;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;
import com.hihonor.medialibrary.feature.fullclone.FullCloneConstant;
import com.hihonor.medialibrary.feature.fullclone.FullCloneRestoreManager;
import com.hihonor.medialibrary.feature.fullclone.FullCloneUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FullCloneDataProvider extends BaseContentProvider {
    private static final String TAG = FullCloneRestoreHandler.TAG;

    private static final String METHOD_BACKUP_START = "backup_start";

    private static final String METHOD_BACKUP_RECOVER_START = "backup_recover_start";

    private static final String METHOD_BACKUP_RECOVER_COMPLETE = "backup_recover_complete";

    private static final String METHOD_BACKUP_QUERY = "backup_query";

    /**
     * For backup_start and backup_query, only an arg equal to this value runs the handler; any
     * other arg leaves the result empty.
     */
    private static final String VAL_CTRL_RESTORE = "restore";

    @Override
    public final boolean onCreate() {
        super.onCreate();
        return true;
    }

    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        // Missing extras are replaced by an empty Bundle, so the handlers can read
        // safeBundle.mBundle without null checks.
        SafeBundle safeBundle = new SafeBundle();
        if (extras != null) {
            safeBundle.mBundle = extras;
        } else {
            GalleryLog.e(SafeBundle.TAG, "SafeBundle_arg_bundle have some exceptions");
            safeBundle.mBundle = new Bundle();
        }
        Bundle result = new Bundle();

        Context context = getContext();

        // A switch on a null String throws, so a null method is answered with an empty bundle
        // before the switch.
        if (method == null) {
            return new Bundle();
        }
        switch (method) {
            case METHOD_BACKUP_START:
                if (VAL_CTRL_RESTORE.equals(arg)) {
                    result = handleBackupStart(context);
                }
                break;
            case METHOD_BACKUP_RECOVER_START:
                result = handleRecoverStart(context, safeBundle);
                break;
            case METHOD_BACKUP_RECOVER_COMPLETE:
                result = handleRecoverComplete(context);
                break;
            case METHOD_BACKUP_QUERY:
                if (VAL_CTRL_RESTORE.equals(arg)) {
                    result = handleQueryStart();
                }
                break;
            default:
                result = new Bundle();
                break;
        }

        if (!result.isEmpty()) {
            return result;
        }
        return new Bundle();
    }

    /**
     * Row access is unsupported: insert and query return null, delete and update report zero rows,
     * and getType returns an empty string.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final Cursor query(
            Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return "";
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) {
        Context context = getContext();

        GalleryLog.d(TAG, "openFile, uri: " + uri + ", mode: " + mode);
        // Only a URI that the restore handler's matcher maps to code 1 gets a descriptor; any
        // other URI yields null.
        if (FullCloneRestoreHandler.URI_MATCHER.match(uri) == 1) {
            return handleControlFiles(context, mode);
        }
        return null;
    }

    private Bundle handleBackupStart(Context context) {
        GalleryLog.d(TAG, "restore new phone start");
        Bundle resultBundle = new Bundle();
        // When the lite property is off, full clone is supported at once; the lite branch below
        // may turn it off.
        boolean isLite = SystemPropertiesManager.getInstance()
                .getBooleanProperties("ro.build.magic_lite.enable");
        boolean isSupportFullClone = true;
        if (!isLite) {
            GalleryLog.d(FullCloneUtils.TAG, "phone is not lite type and support full clone");
        } else {
            SystemPropertiesManager propertiesManager = SystemPropertiesManager.getInstance();
            // Inside this branch the lite property is already true, so the test reduces to "lite
            // story off or gallery story disabled". Example: story disabled with discover off and
            // features-preserved off gives unsupported, while turning discover on keeps support.
            if (propertiesManager.getBooleanProperties("ro.build.magic_lite.enable")
                    && !propertiesManager.getBooleanProperties("msc.config.lite_story_enable")
                    || propertiesManager.getBooleanProperties("ro.config.gallery_story_disable")) {
                if (!SystemPropertiesManager.getInstance()
                        .getBooleanProperties("msc.config.lite_discover_enable")
                        && SystemPropertiesManager.getInstance()
                        .getBooleanProperties("ro.build.magic_lite.enable")
                        && !SystemPropertiesManager.getInstance()
                        .getBooleanProperties("ro.features_preserved_6.0")) {
                    GalleryLog.d(FullCloneUtils.TAG, "not support full clone");
                    GalleryLog.d(TAG, "lite product not support full clone");
                    isSupportFullClone = false;
                } else {
                    GalleryLog.d(FullCloneUtils.TAG, "phone support DiscoveryTab and support full clone");
                }
            } else {
                GalleryLog.d(FullCloneUtils.TAG, "phone support Highlight and support full clone");
            }
        }
        // Only a supported device advertises ability_info with version 3; an unsupported one
        // returns an empty bundle.
        if (isSupportFullClone) {
            Bundle abilityInfo = new Bundle();
            abilityInfo.putString("version", "3");
            abilityInfo.putString("need_string_extra_flag", "true");
            resultBundle.putBundle("ability_info", abilityInfo);
        }
        // record the media count of the new database once
        if (context == null) {
            GalleryLog.i(TAG, "writeDbCountToSP context is null");
        } else if (SharePreferenceUtils.getInt(context, "gallery_media_count_in_new_db", -1) <= 0) {
            ThreadPool.getInstance().execute(
                    () -> FullCloneRestoreManager.getInstance().writeMediaCountToSP(context));
        }
        FullCloneRestoreManager.getInstance().setRestoreStatus(0);
        return resultBundle;
    }

    private Bundle handleRecoverStart(Context context, SafeBundle safeBundle) {
        GalleryLog.d(TAG, "restore recover new phone start");
        // Status 1 is set before any extras are read, so it holds even if parsing below fails.
        FullCloneRestoreManager.getInstance().setRestoreStatus(1);
        Bundle extras = safeBundle.mBundle;
        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("permit", true);

        // A missing key gives 0, and the value is only logged.
        int oldMagicVersion = 0;
        try {
            oldMagicVersion = extras.getInt("version");
        } catch (Exception e) {
            GalleryLog.e(SafeBundle.TAG, "getInt have some exceptions");
        }

        GalleryLog.d(TAG, "old phone version:" + oldMagicVersion);

        List<String> tarFilePathList = new ArrayList<>();
        try {
            // getStringArrayList returns null for an absent key and replaces the empty list;
            // handleRestoreTarFilePath treats null as no paths.
            tarFilePathList = extras.getStringArrayList("data_tar_file_path_list");
        } catch (Exception e) {
            GalleryLog.e(SafeBundle.TAG, "getStringArrayList have some exceptions");
        }
        GalleryLog.d(TAG, "handle restore new phone tar file path");
        Bundle restoreTarFilePathMap = handleRestoreTarFilePath(context, tarFilePathList);
        resultBundle.putBundle("data_tar_file_restore_path", restoreTarFilePathMap);

        // The default -1 can never pass the >= 38 check, so an old phone that sends no SDK version
        // never enables clip alpha.
        int oldSdkVersion = -1;
        try {
            oldSdkVersion = extras.getInt("old_magic_sdk_version", -1);
        } catch (Exception e) {
            GalleryLog.e(SafeBundle.TAG, "getInt have some exceptions");
        }
        String galleryExtraData = "";
        boolean hasExtraData = false;
        try {
            hasExtraData = extras.containsKey("extra_data");
        } catch (Exception e) {
            GalleryLog.e(SafeBundle.TAG, "containsKey exception.");
        }
        // The extra data string is read through the SafeBundle wrapper, which may throw on bad
        // parcel contents; those errors leave the string empty.
        if (hasExtraData) {
            try {
                galleryExtraData = safeBundle.getString();
            } catch (BadParcelableException | IllegalArgumentException | ClassCastException e) {
                GalleryLog.e(TAG, "getSafeString exception");
            }
        }
        GalleryLog.i(TAG, "getSupportClipAlphaByFlag : " + galleryExtraData);
        AtomicBoolean isSupportClipAlphaByFlag = new AtomicBoolean(false);
        if (!TextUtils.isEmpty(galleryExtraData)) {
            // Items are separated by ";" and hold key=value pairs. An item containing the clip
            // alpha flag with "=true" sets the flag. Because set() overwrites, the last matching
            // item decides, and an item without "=" is ignored.
            String[] split = galleryExtraData.split(";");
            if (split != null && split.length > 0) {
                Arrays.stream(split).forEach(
                        item -> {
                            if (item.contains(FullCloneConstant.SUPPORT_CLIP_ALPHA_FLAG)) {
                                String[] pair = item.split("=");
                                if (pair.length > 1) {
                                    isSupportClipAlphaByFlag.set(Boolean.parseBoolean(pair[1]));
                                }
                            }
                        });
            }
        }
        // The stored preference is true only when both hold. For example, flag true with old SDK
        // 37 stores false, and with 38 it stores true.
        SharePreferenceUtils.putBoolean(context, "support_clip_alpha_clone", isSupportClipAlphaByFlag.get() && oldSdkVersion >= 38);
        return resultBundle;
    }

    private Bundle handleRecoverComplete(Context context) {
        GalleryLog.d(TAG, "restore recover new phone complete");
        // call() returns an empty bundle at once, before the completion work on the pool has run.
        ThreadPool.getInstance().execute(() -> {
            FullCloneRestoreManager.getInstance().onRestoreComplete(context);
        });
        return new Bundle();
    }

    private Bundle handleQueryStart() {
        GalleryLog.d(TAG, "restore query new phone info start");
        // Resets the status to 0, the same value backup_start sets.
        FullCloneRestoreManager.getInstance().setRestoreStatus(0);
        return new Bundle();
    }

    private ParcelFileDescriptor handleControlFiles(Context context, String mode) {
        GalleryLog.d(TAG, "handleFiles start");
        // "w" starts from write-only. Adding "r" ORs in the read-only bit, so "rw" carries both
        // bits, the same as read-write. "+" adds append.
        int flags = 0;
        if (mode.contains("w")) {
            flags = ParcelFileDescriptor.MODE_WRITE_ONLY;
        }
        if (mode.contains("r")) {
            flags |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (mode.contains("+")) {
            flags |= ParcelFileDescriptor.MODE_APPEND;
        }
        try {
            // The temporary tar folder is created on demand; if it is missing and cannot be made,
            // no descriptor is returned.
            File folder = new com.hihonor.medialibrary.common.file.File(
                    FullCloneConstant.getTarFilePathTmpWithData(context));
            if (!folder.exists() && !folder.mkdirs()) {
                GalleryLog.w(TAG, "restore failed. folder doesn't exist and can't create " +
                        "shared_prefs");
                return null;
            }
            File targetFile = new com.hihonor.medialibrary.common.file.File(folder, "rename_files.txt");
            // An existing rename_files.txt is deleted and recreated, so every open starts from an
            // empty file. If the delete fails, the open is refused with null.
            if (targetFile.exists()) {
                if (!targetFile.delete()) {
                    GalleryLog.d(TAG, "restoreFile delete failed");
                    return null;
                }
                GalleryLog
                        .d(TAG, "when restoreFile is existed. delete file and create new file: " +
                                targetFile.createNewFile());
            } else {
                GalleryLog
                        .d(TAG, "when restoreFile doesn't exist. create new file: " + targetFile
                                .createNewFile());
            }
            // A missing file here surfaces as FileNotFoundException and ends in a null return,
            // like the IO failures above.
            return ParcelFileDescriptor.open(targetFile, flags);
        } catch (FileNotFoundException e) {
            Utils.printFileNotFountMessage(TAG, ParcelFileDescriptor.class.getSimpleName(),
                    "UNKONW");
        } catch (IOException e) {
            GalleryLog.e(TAG, "handleRenameFiles failed for IO.");
        }
        return null;
    }

    private Bundle handleRestoreTarFilePath(Context context, List<String> tarFilePathList) {
        Bundle restorePathBundle = new Bundle();
        // A null list gives an empty mapping and leaves the stored old package name unchanged.
        if (tarFilePathList == null) {
            GalleryLog.d(TAG, "restoreTarFilePathMap is empty");
            return restorePathBundle;
        }
        // The returned target path is relative, formed from this app's package name plus "clone";
        // the folder actually created is under the data directory.
        String baseTargetTarPath = FullCloneConstant.getPackageName(context) + File.separator +
                "clone";
        // 在循环中获取package name作为老手机的package name
        String oldPackageName = null;
        for (String tarFilePath : tarFilePathList) {
            String targetTarRelatedPath = "";
            List<String> filterStrings =
                    Arrays.asList("databases", "shared_prefs", "files");
            // The categories are tested in this order and the first substring match wins, so a
            // path containing both "databases" and "files" maps to databases. Null entries and
            // paths with no match are skipped.
            for (String filterString : filterStrings) {
                if (tarFilePath != null && tarFilePath.contains(filterString)) {
                    targetTarRelatedPath = filterString;
                    break;
                }
            }
            if (TextUtils.isEmpty(targetTarRelatedPath)) {
                continue;
            }
            // The old package name is the first path segment of the first matching entry; later
            // entries do not change it.
            String[] orgPkgPathSegments = tarFilePath.split("/");
            if (oldPackageName == null && orgPkgPathSegments.length > 0) {
                oldPackageName = orgPkgPathSegments[0];
            }
            String separator = ExternalStorageFile.separator;
            // Example: "com.old/databases/x.tar" maps to "<own package>/clone/databases", and
            // "com.old" becomes the old package name.
            String targetTarPath = baseTargetTarPath + separator + targetTarRelatedPath;
            GalleryLog.d(TAG, "source tar path:" + tarFilePath + ", target tar path:" +
                 targetTarPath);
            // 目标tar文件存放路径，先删掉所有的再重新创建
            String realTargetTarPath =
                    context.getDataDir().getPath() + separator +
                            "clone" +
                            separator + targetTarRelatedPath;
            // The category folder is wiped and recreated for each matching entry, so two entries
            // in the same category clear it twice, and the mapping keeps one value per source
            // path.
            Utils.deleteFile(new com.hihonor.medialibrary.common.file.File(realTargetTarPath));
            Utils.createDirIfNotExist(realTargetTarPath);
            restorePathBundle.putString(tarFilePath, targetTarPath);
        }
        // If no entry matched, null is written to both the static field and the preference.
        FullCloneConstant.sOldPackageName = oldPackageName;
        FullCloneConstant.setStringToSharePreference(context,
                "full_clone_old_phone_package_name", oldPackageName);
        GalleryLog.d(FullCloneConstant.TAG, "setOldPackageName = " + FullCloneConstant.sOldPackageName);
        GalleryLog.d(TAG, "set old package name:" + oldPackageName);
        return restorePathBundle;
    }
}
