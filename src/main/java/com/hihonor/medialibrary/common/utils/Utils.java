/*
 * Static helpers for several unrelated jobs: copying, creating, deleting and renaming files;
 * adding or removing empty marker files plus their media-store rows under every inner and outer
 * storage root; masking account and file names before logging; reading battery, charge and screen
 * state; forwarding nested-scroll events to a parent at the interface level it supports; and
 * parsing a font-family XML resource into provider or file entries. The battery checks read the
 * public static fields below, which other code writes, and register a receiver while a field is
 * still -1. The font parser relies on skip to pass over elements and on readCerts for provider
 * certificates. The stream-based copyToFile is shared by the resource-based overload.
 */
package com.hihonor.medialibrary.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewParent;
import android.webkit.MimeTypeMap;

import androidx.core.content.res.FontResourcesParserCompat.FamilyResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.ProviderResourceEntry;
import androidx.core.provider.FontRequest;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParent3;

import com.hihonor.android.libcore.io.ExternalStorageFile;
import com.hihonor.medialibrary.R;
import com.hihonor.medialibrary.common.broadcast.PowerStateReceiver;
import com.hihonor.medialibrary.common.datamodel.storage.AbsGalleryStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryStorageManager;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract only because of the four reflection methods at the end; every other member is static
 * and is called on the class itself.
 */
public abstract class Utils {
    /**
     * -1 means no level has been stored yet; isBatteryLevelok registers the battery receiver while
     * it is still -1.
     */
    public static int sBatteryLevel = -1;
    /**
     * -1 means no state has been stored yet; only the value 0 makes isChargeIn return true.
     */
    public static int sChargeState = -1;
    /**
     * Starts at -1; volatile so a write from one thread is seen by readers on other threads.
     */
    public static volatile int sOobeStatementAgreedState = -1;
    public static volatile int sUserEnterGalleryState = -1;

    /**
     * Copies the whole stream into the file in 1 KiB chunks and returns true at end of stream, or
     * logs and returns false on an IOException. The input stream is left open for the caller to
     * close.
     */
    public static boolean copyToFile(File file, InputStream inputStream) {
        FileOutputStream fileOutputStream = null;
        // Disk writes are allowed for the current thread only during the copy, so a strict thread
        // policy does not flag it; the old policy is put back in finally.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // Append is false, so any existing contents are replaced.
            fileOutputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    return true;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            // Runs on both the success and the failure return; the output stream is closed before
            // the thread policy is restored.
            closeQuietly(fileOutputStream);
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Opens the raw resource, delegates to the stream overload and always closes the resource
     * stream, even when the copy fails.
     */
    public static boolean copyToFile(File file, Resources resources, int resId) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(resId);
            return copyToFile(file, inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Null or empty suffix returns the tag unchanged; otherwise ("Tag", "x") gives "Tag_x".
     */
    public static String appendedTag(String tag, String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return tag;
        }
        return tag + "_" + suffix;
    }

    /**
     * Swallows only IOException, with no log; null is a no-op.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Unlike closeQuietly, this logs the failure and also catches any Throwable thrown by close.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            GalleryLog.e("Utils", "close Closeable failed");
        } catch (Throwable ignored) {
            GalleryLog.w("Utils", "close fail.");
        }
    }

    /**
     * Copies the source directory itself into targetParent, so source /a/b with targetParent /c
     * becomes /c/b. A null or non-directory source is only logged.
     */
    public static void copyDir(Path source, Path targetParent) throws IOException {
        if (source == null || !Files.isDirectory(source)) {
            GalleryLog.d("FileUtils", "source must be directory:" + source);
            return;
        }
        Path target = targetParent.resolve(source.getFileName());
        // The walk runs when the target is absent, or when it exists but is not the same file as
        // the source, which keeps a directory from being copied onto itself.
        if (!Files.exists(target) || !Files.isSameFile(source, target)) {
            Files.walkFileTree(source, new FileCopyVisitor(source, target));
        }
    }

    /**
     * mkdirs also creates missing parents; a failure or exception is only logged, so callers
     * cannot tell whether the directory now exists.
     */
    public static void createDirIfNotExist(String path) {
        File file = new com.hihonor.medialibrary.common.file.File(path);
        if (file.exists()) {
            return;
        }
        try {
            if (!file.mkdirs()) {
                GalleryLog.d("GalleryFileUtils", "createFileIfNotExist createNewFile failed, fileName:" + path);
            }
        } catch (IllegalArgumentException e) {
            GalleryLog.d("GalleryFileUtils", "Exception: " + e.getMessage());
        } catch (Exception ignored) {
            GalleryLog.d("GalleryFileUtils", "create dirFile:" + path + " exception:");
        }
    }

    /**
     * For every storage root with a path and every relative path, this creates an empty fileName
     * in root + relativePath and inserts a files-table row for it. Relative paths are joined by
     * plain string concatenation, so they must start with a separator, as in
     * "/Pictures/Screenshots". A null resolver or empty fileName creates nothing.
     */
    public static void createExtraFile(ContentResolver contentResolver, ArrayList<String> relativePaths, String fileName) {
        ArrayList<AbsGalleryStorage> innerAndOuterStorage = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        int storageCount = innerAndOuterStorage.size();
        for (int i = 0; i < storageCount; i++) {
            AbsGalleryStorage storage = innerAndOuterStorage.get(i);
            if (storage != null && storage.mPath != null) {
                int pathCount = relativePaths.size();
                for (int j = 0; j < pathCount; j++) {
                    String relativePath = relativePaths.get(j);
                    // Camera and screenshot folders never get a ".hidden" marker file
                    if (".hidden".equalsIgnoreCase(fileName)
                            && (ConstantUtils.CAMERA_PATH.equalsIgnoreCase(relativePath)
                            || "/Pictures/Screenshots".equalsIgnoreCase(relativePath))) {
                        continue;
                    }
                    // Same entry as relativePath above; e.g. root "/storage/emulated/0" plus
                    // "/DCIM/Foo" gives "/storage/emulated/0/DCIM/Foo".
                    String dirPath = storage.mPath + relativePaths.get(j);
                    if (contentResolver != null && !TextUtils.isEmpty(fileName)) {
                        FileOutputStream fileOutputStream = null;
                        try {
                            File file = new com.hihonor.medialibrary.common.file.File(dirPath, fileName);
                            if (!file.exists() && !file.createNewFile()) {
                                GalleryLog.i("GalleryFileUtils", "Extra file " + fileName + " create failed ...");
                            }
                            // A missing directory makes these file calls throw IOException, which
                            // is caught below and logged, so that folder gets no row.
                            fileOutputStream = new FileOutputStream(file);
                            // Opening the stream already truncated the file, so the marker always
                            // ends up with zero bytes.
                            fileOutputStream.write("".getBytes("utf-8"));
                            // The bucket id is derived from the directory path so the row is
                            // grouped with that folder.
                            int bucketId = GalleryUtils.getBucketId(dirPath);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_data", dirPath + ExternalStorageFile.separator + fileName);
                            contentValues.put("bucket_id", String.valueOf(bucketId));
                            // 0 is the media-store type for none, so the marker is not listed as
                            // an image or video.
                            contentValues.put("media_type", String.valueOf(0));
                            contentValues.put("title", fileName);
                            GalleryDatabaseUtils.insert(contentResolver, DataUtils.EXTERNAL_FILE_URI, contentValues);
                        } catch (IOException e) {
                            GalleryLog.i("GalleryFileUtils", "create file IOException:" + e.getMessage());
                        } finally {
                            // Handles a null stream when the file could not be opened.
                            closeSilently(fileOutputStream);
                        }
                    }
                }
            }
        }
    }

    /**
     * For every storage root, relative path and file name, this removes the files-table row whose
     * _data equals the file path, then deletes the file from disk. A null resolver skips all work,
     * and an empty fileNames array does nothing.
     */
    public static void deleteExtraFile(ContentResolver contentResolver, ArrayList<String> relativePaths, String... fileNames) {
        ArrayList<AbsGalleryStorage> innerAndOuterStorage = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        int storageCount = innerAndOuterStorage.size();
        for (int i = 0; i < storageCount; i++) {
            AbsGalleryStorage storage = innerAndOuterStorage.get(i);
            if (storage != null && storage.mPath != null) {
                int pathCount = relativePaths.size();
                for (int j = 0; j < pathCount; j++) {
                    String dirPath = storage.mPath + relativePaths.get(j);
                    if (contentResolver != null) {
                        for (String fileName : fileNames) {
                            File file = new com.hihonor.medialibrary.common.file.File(dirPath, fileName);
                            // A ".nomedia" file is only deleted from disk; no provider row is
                            // removed for it.
                            if (!".nomedia".equals(fileName)) {
                                Uri uri = DataUtils.EXTERNAL_FILE_URI;
                                String[] selectionArgs = {file.toString()};
                                // The provider call runs under this process's own identity rather
                                // than that of a binder caller; restoring it in finally keeps the
                                // cleared identity from leaking into the rest of the call.
                                long callingIdentity = Binder.clearCallingIdentity();
                                try {
                                    contentResolver.delete(uri, "_data = ? ", selectionArgs);
                                } catch (SQLiteException e) {
                                    GalleryDatabaseUtils.LOG.e("fail to delete by SQLiteException");
                                    // SQLite and permission failures are logged, and SQLite ones
                                    // are reported, so the disk delete below still runs.
                                    ReportToBigDataUtils.reportSQLiteException(e.getMessage(), uri, "DETELE");
                                } catch (SecurityException e) {
                                    GalleryLog.noPermissionForMediaProviderLog("delete");
                                } finally {
                                    Binder.restoreCallingIdentity(callingIdentity);
                                }
                            }
                            // Runs whether or not the row was removed; a missing file only
                            // produces a log line.
                            if (!file.delete()) {
                                GalleryLog.i("GalleryFileUtils", fileName + " file delete failed ...");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false for a missing path and the delete result for a regular file. For a directory,
     * it recursively empties it and returns true only if every child was removed; the directory
     * passed in is left in place, and an empty one returns true at once.
     */
    public static boolean deleteFile(com.hihonor.medialibrary.common.file.File file) {
        if (!file.exists()) {
            return false;
        }
        boolean isFile = file.isFile();
        boolean success = true;
        if (isFile) {
            return file.delete();
        }
        // A null or empty listing leaves success true.
        com.hihonor.medialibrary.common.file.File[] children = file.listFilesUnfiltered();
        if (children != null && children.length != 0) {
            for (com.hihonor.medialibrary.common.file.File child : children) {
                boolean isDirectory = child.isDirectory();
                boolean deleted = deleteFile(child);
                // A subdirectory child must be emptied by the recursive call and then removed
                // itself; a file child was already deleted by the recursive call. A failure is
                // logged and the loop continues.
                if (isDirectory ? !deleted || !child.delete() : !deleted) {
                    success = false;
                    GalleryLog.d("GalleryFileUtils", "Delete file " + child + "failed");
                }
            }
        }
        return success;
    }

    /**
     * Masks a name for logs, keeping the cloud prefix (11 characters) when present. Names over 11
     * keep 3 leading and 3 trailing characters, lengths 9 to 11 keep 2 and 2, lengths 4 to 8 keep
     * 1 and 2, and shorter names keep only the last character. E.g. "abcdefghijklm" becomes
     * "abc*******klm", and a prefix with nothing after it becomes the prefix plus "***".
     */
    public static String garbleCloudAccountName(String accountName) {
        String head = "";
        String tail;
        if (TextUtils.isEmpty(accountName)) {
            return accountName;
        }
        String cloudPrefix = "-_hnCloud_-";
        String name;
        if (accountName.startsWith(cloudPrefix)) {
            if (accountName.length() == 11) {
                return cloudPrefix + "***";
            }
            name = accountName.substring(11);
        } else {
            name = accountName;
            cloudPrefix = "";
        }
        int length = name.length();
        if (length == 0) {
            if (TextUtils.isEmpty(cloudPrefix)) {
                return name;
            }
            return cloudPrefix + "***";
        }
        if (length > 11) {
            head = name.substring(0, 3);
            tail = name.substring(length - 3);
        } else if (length > 8) {
            head = name.substring(0, 2);
            tail = name.substring(length - 2);
        } else if (length > 3) {
            head = name.substring(0, 1);
            tail = name.substring(length - 2);
        } else {
            tail = name.substring(length - 1);
        }
        // Worked case: "abcde" keeps head "a" and tail "de", leaving middle "bc".
        String middle = name.substring(head.length(), length - tail.length());
        if (middle.length() < 3) {
            middle = "****";
        }
        // A middle shorter than 3 characters becomes "****", so "abcde" gives "a****de" and its
        // true length is hidden. Longer middles are starred one character at a time.
        return cloudPrefix + head + middle.replaceAll(".", "*") + tail;
    }

    /**
     * Masks a file name for logs; names with the screenshot, IMG_, VID_ or SVID_ prefixes are
     * returned unchanged. The extension is split off at the last dot unless that dot is the first
     * character. A base of 3 or fewer characters keeps its last character, e.g. "ab.png" gives
     * "****b.png****". A base of 4 to 8 keeps its last two, e.g. "trip.png" gives "***ip.png***".
     * A longer base keeps everything after its 8th character, e.g. "holiday_photo.jpg" gives
     * "**photo.jpg**".
     */
    public static String garbleFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        if (fileName.startsWith("Screenshot_") || fileName.startsWith("IMG_") || fileName.startsWith("VID_") || fileName.startsWith("SVID_")) {
            return fileName;
        }
        String extension = "";
        int lastIndexOf = fileName.lastIndexOf(".");
        if (lastIndexOf > 0) {
            extension = fileName.substring(lastIndexOf, fileName.length());
            fileName = fileName.substring(0, lastIndexOf);
        }
        int length = fileName.length();
        if (length <= 3) {
            return "****" + fileName.substring(length - 1) + extension + "****";
        } else if (length > 8) {
            return "**" + fileName.substring(8) + extension + "**";
        } else {
            return "***" + fileName.substring(length - 2) + extension + "***";
        }
    }

    /**
     * Returns attr itself, not its resolved value, when the theme resolves it to a resource id;
     * otherwise it returns fallbackAttr without checking it.
     */
    public static int getAttr(Context context, int attr, int fallbackAttr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        if (typedValue.resourceId != 0) {
            return attr;
        }
        return fallbackAttr;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        // The name matches the file the platform uses for default preferences.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * A null or empty name gives "" and an unknown extension gives the map's null. One trailing
     * apostrophe is dropped first, so "clip.mp4'" looks up "mp4"; a name with no dot looks up an
     * empty extension.
     */
    public static String getFileMimeType(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        if (fileName.endsWith("'")) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }
        String extension = "";
        int lastIndexOf = fileName.lastIndexOf(".");
        if (lastIndexOf >= 0) {
            extension = fileName.substring(lastIndexOf + 1);
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * The fallback index is read only when the primary value is null.
     */
    public static String getString(TypedArray typedArray, int index, int fallbackIndex) {
        String string = typedArray.getString(index);
        return string == null ? typedArray.getString(fallbackIndex) : string;
    }

    /**
     * Creates an empty file named ".font<pid>-<tid>-<i>" in the cache directory, trying i from 0
     * to 99 and returning the first one it newly creates. It returns null when there is no cache
     * directory or all 100 names fail. The thread id in the prefix keeps threads from competing
     * for the same names, and the caller owns the file.
     */
    public static File getTempFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(".font");
        builder.append(android.os.Process.myPid());
        builder.append("-");
        builder.append(android.os.Process.myTid());
        builder.append("-");
        String prefix = builder.toString();
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Maps a volume name to its root directory through its media-store content URI and the storage
     * manager. "external" and "internal" are rejected with FileNotFoundException, as is a volume
     * whose directory is null.
     */
    public static File getVolumePath(Context context, String volumeName) throws FileNotFoundException {
        if (volumeName.equals("external") || volumeName.equals("internal")) {
            throw new FileNotFoundException(volumeName.concat(" has no associated path"));
        }
        Uri contentUri = MediaStore.Files.getContentUri(volumeName);
        File directory = context.getSystemService(StorageManager.class).getStorageVolume(contentUri).getDirectory();
        if (directory != null) {
            return directory;
        }
        throw new FileNotFoundException(volumeName.concat(" has no associated path"));
    }

    /**
     * True only when the level is 50 or more. The field is read after the registration call, so a
     * value still -1 there counts as not ok.
     */
    public static boolean isBatteryLevelok(Context context) {
        if (sBatteryLevel == -1) {
            PowerStateReceiver.registerBatteryBroadcastReceiver(context);
        }
        if (sBatteryLevel >= 50) {
            return true;
        }
        return false;
    }

    /**
     * Only the stored value 0 counts as charging; -1 or any other value returns false.
     */
    public static boolean isChargeIn(Context context) {
        if (sChargeState == -1) {
            PowerStateReceiver.registerBatteryBroadcastReceiver(context);
        }
        if (sChargeState == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the inverse of isInteractive. The screen-off broadcast is registered only on the
     * interactive path, and again on each such call.
     */
    public static boolean isScreenOff(Context context) {
        boolean interactive;
        if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive()) {
            ScreenStateUtils.registerScreenOffBroadcast(context);
            interactive = true;
        } else {
            interactive = false;
        }
        return !interactive;
    }

    /**
     * A null or empty path counts as a user directory. Otherwise the path must start with the path
     * of some inner or outer storage root.
     */
    public static boolean isUserDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        Iterator<AbsGalleryStorage> it = GalleryStorageManager.getInstance().getInnerAndOuterStorage().iterator();
        while (it.hasNext()) {
            AbsGalleryStorage storage = it.next();
            if (storage != null && !TextUtils.isEmpty(storage.mPath) && path.startsWith(storage.mPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the whole content read-only and returns null when the descriptor is null or an
     * IOException occurs. Closing the stream and descriptor afterwards does not invalidate the
     * mapping.
     */
    public static MappedByteBuffer mmap(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream fileInputStream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = fileInputStream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * A parent class without this method throws AbstractMethodError when called; that is logged
     * and reported as not consumed.
     */
    public static boolean onNestedFling(ViewParent viewParent, View view, float velocityX, float velocityY, boolean consumed) {
        try {
            return viewParent.onNestedFling(view, velocityX, velocityY, consumed);
        } catch (AbstractMethodError e) {
            Log.e("ViewParentCompat", "ViewParent " + viewParent + " does not implement interface method onNestedFling", e);
            return false;
        }
    }

    /**
     * Same fallback as onNestedFling: a parent without the method is logged and the fling reported
     * as not consumed.
     */
    public static boolean onNestedPreFling(ViewParent viewParent, View view, float velocityX, float velocityY) {
        try {
            return viewParent.onNestedPreFling(view, velocityX, velocityY);
        } catch (AbstractMethodError e) {
            Log.e("ViewParentCompat", "ViewParent " + viewParent + " does not implement interface method onNestedPreFling", e);
            return false;
        }
    }

    /**
     * A NestedScrollingParent2 receives the scroll type. A plain parent gets the event only for
     * type 0, so other types are dropped. The parent writes what it consumed into consumed.
     */
    public static void onNestedPreScroll(ViewParent viewParent, View view, int dx, int dy, int[] consumed, int type) {
        if (viewParent instanceof NestedScrollingParent2) {
            ((NestedScrollingParent2) viewParent).onNestedPreScroll(view, dx, dy, consumed, type);
        } else if (type == 0) {
            try {
                viewParent.onNestedPreScroll(view, dx, dy, consumed);
            } catch (AbstractMethodError e) {
                Log.e("ViewParentCompat", "ViewParent " + viewParent + " does not implement interface method onNestedPreScroll", e);
            }
        }
    }

    /**
     * A NestedScrollingParent3 reports its own consumption into consumed. For older parents, the
     * whole unconsumed distance is added to consumed first, because they cannot report it. E.g.
     * {0, 0} with unconsumed 5 and -12 becomes {5, -12}, even when type is not 0 and nothing is
     * forwarded.
     */
    public static void onNestedScroll(ViewParent viewParent, View view, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        if (viewParent instanceof NestedScrollingParent3) {
            ((NestedScrollingParent3) viewParent).onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
            return;
        }
        consumed[0] = consumed[0] + dxUnconsumed;
        consumed[1] = consumed[1] + dyUnconsumed;
        if (viewParent instanceof NestedScrollingParent2) {
            ((NestedScrollingParent2) viewParent).onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        } else if (type == 0) {
            try {
                viewParent.onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            } catch (AbstractMethodError e) {
                Log.e("ViewParentCompat", "ViewParent " + viewParent + " does not implement interface method onNestedScroll", e);
            }
        }
    }

    /**
     * Advances to the first start tag and throws if the document has none. When authority, package
     * and query are all set, it returns a provider entry with certificates from readCerts, fetch
     * strategy defaulting to 1 and timeout to 500. Otherwise it collects each font child into a
     * files entry, returning null when none are found.
     */
    public static FamilyResourceEntry parse(XmlResourceParser xmlResourceParser, Resources resources) throws IOException, XmlPullParserException {
        int next;
        do {
            next = xmlResourceParser.next();
            if (next == XmlPullParser.START_TAG) {
                break;
            }
        } while (next != XmlPullParser.END_DOCUMENT);
        if (next == XmlPullParser.START_TAG) {
            // require throws unless the first start tag is font-family.
            xmlResourceParser.require(XmlPullParser.START_TAG, null, "font-family");
            if (xmlResourceParser.getName().equals("font-family")) {
                TypedArray familyAttributes = resources.obtainAttributes(Xml.asAttributeSet(xmlResourceParser), R.styleable.FontFamily);
                String authority = familyAttributes.getString(0);
                String providerPackage = familyAttributes.getString(4);
                String query = familyAttributes.getString(5);
                int certsId = familyAttributes.getResourceId(1, 0);
                int fetchStrategy = familyAttributes.getInteger(2, 1);
                int fetchTimeout = familyAttributes.getInteger(3, 500);
                // Recycled as soon as the values are read; the array must not be touched
                // afterwards.
                familyAttributes.recycle();
                if (authority != null && providerPackage != null && query != null) {
                    // Skips the family's children so the parser ends at the family's end tag.
                    while (xmlResourceParser.next() != XmlPullParser.END_TAG) {
                        skip(xmlResourceParser);
                    }
                    return new ProviderResourceEntry(new FontRequest(authority, providerPackage, query, readCerts(resources, certsId)), fetchStrategy, fetchTimeout);
                }
                ArrayList<FontFileResourceEntry> fonts = new ArrayList<>();
                // Only start-tag events are examined; other events are passed over until the
                // family's end tag.
                while (xmlResourceParser.next() != XmlPullParser.END_TAG) {
                    if (xmlResourceParser.getEventType() == XmlPullParser.START_TAG) {
                        if (xmlResourceParser.getName().equals("font")) {
                            TypedArray fontAttributes = resources.obtainAttributes(Xml.asAttributeSet(xmlResourceParser), R.styleable.FontFamilyFont);
                            // Each attribute pair is read from a preferred index when it has a
                            // value, and from the other index otherwise.
                            int weightIndex = fontAttributes.hasValue(8) ? 8 : 1;
                            // Weight defaults to 400, and italic is true only when the style value
                            // is 1.
                            int weight = fontAttributes.getInt(weightIndex, 400);
                            int styleIndex = fontAttributes.hasValue(6) ? 6 : 2;
                            boolean italic = 1 == fontAttributes.getInt(styleIndex, 0);
                            int ttcIndexIndex = fontAttributes.hasValue(9) ? 9 : 3;
                            int variationIndex = fontAttributes.hasValue(7) ? 7 : 4;
                            String variationSettings = fontAttributes.getString(variationIndex);
                            int ttcIndex = fontAttributes.getInt(ttcIndexIndex, 0);
                            int fontIndex = fontAttributes.hasValue(5) ? 5 : 0;
                            int fontResourceId = fontAttributes.getResourceId(fontIndex, 0);
                            String fontFileName = fontAttributes.getString(fontIndex);
                            fontAttributes.recycle();
                            // Moves past any content inside the font element to its end tag.
                            while (xmlResourceParser.next() != XmlPullParser.END_TAG) {
                                skip(xmlResourceParser);
                            }
                            fonts.add(new FontFileResourceEntry(fontFileName, weight, italic, variationSettings, ttcIndex, fontResourceId));
                        } else {
                            skip(xmlResourceParser);
                        }
                    }
                }
                if (fonts.isEmpty()) {
                    return null;
                }
                return new FontFamilyFilesResourceEntry(fonts.toArray(new FontFileResourceEntry[fonts.size()]));
            }
            skip(xmlResourceParser);
            return null;
        }
        throw new XmlPullParserException("No start tag found");
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for malformed text, so
     * "12" gives 12 while null or "1.5" logs and gives defaultValue.
     */
    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            GalleryLog.e("SafeParseUtils", "parse to int failed");
            return defaultValue;
        }
    }

    /**
     * Keeps the text from the last slash on, slash included, then masks it. E.g.
     * "/sdcard/DCIM/holiday_photo.jpg" becomes "/holiday_photo.jpg", whose 14-character base gives
     * "**_photo.jpg**".
     */
    public static void printFileNotFountMessage(String tag, String method, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            int lastIndexOf = filePath.lastIndexOf("/");
            if (lastIndexOf > 0) {
                filePath = filePath.substring(lastIndexOf, filePath.length());
            }
        }
        GalleryLog.e(tag, "invalid fileInfo, method: " + method + "fileName: " + garbleFileName(filePath));
    }

    /**
     * Returns one list of decoded certificate byte arrays per set. A certsId of 0 or an empty
     * array gives an empty list. The typed array is recycled in finally, including on the early
     * return.
     */
    public static List readCerts(Resources resources, int certsId) {
        if (certsId == 0) {
            return Collections.emptyList();
        }
        TypedArray typedArray = resources.obtainTypedArray(certsId);
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }
            ArrayList result = new ArrayList();
            // A reference means the array lists string arrays, giving one certificate set per
            // entry. Otherwise certsId is itself one string array, giving a single set.
            if (typedArray.getType(0) == TypedValue.TYPE_REFERENCE) {
                for (int i = 0; i < typedArray.length(); i++) {
                    // Entries that do not resolve to a resource id are skipped, so the result can
                    // hold fewer sets than the array has entries.
                    int resourceId = typedArray.getResourceId(i, 0);
                    if (resourceId != 0) {
                        ArrayList certs = new ArrayList();
                        for (String cert : resources.getStringArray(resourceId)) {
                            certs.add(Base64.decode(cert, Base64.DEFAULT));
                        }
                        result.add(certs);
                    }
                }
            } else {
                ArrayList certs = new ArrayList();
                for (String cert : resources.getStringArray(certsId)) {
                    certs.add(Base64.decode(cert, Base64.DEFAULT));
                }
                result.add(certs);
            }
            return result;
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Empty paths or a missing source return false. An existing destination is deleted first; if
     * that fails it is only logged and the rename is still tried, and its result is returned.
     */
    public static boolean renameTo(String srcPath, String dstPath) {
        if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(dstPath)) {
            com.hihonor.medialibrary.common.file.File srcFile = new com.hihonor.medialibrary.common.file.File(srcPath);
            if (!srcFile.exists()) {
                return false;
            }
            File dstFile = new com.hihonor.medialibrary.common.file.File(dstPath);
            if (dstFile.exists() && !dstFile.delete()) {
                GalleryLog.w("GalleryFileUtils", "delete dst file is fail");
            }
            return srcFile.renameTo(dstFile);
        }
        return false;
    }

    /**
     * Call right after a start tag has been read; depth counts nesting until the matching end tag.
     * E.g. after <a> in <a><b/></a>, <b> raises depth to 2, </b> lowers it to 1 and </a> to 0.
     */
    public static void skip(XmlResourceParser xmlResourceParser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int next = xmlResourceParser.next();
            if (next == XmlPullParser.START_TAG) {
                depth++;
            } else if (next == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    /**
     * Declared without bodies for subclasses to supply; none of the static helpers above call
     * these four methods.
     */
    public abstract Method getAccessor(Class<?> cls, Field field);

    public abstract Constructor<?> getCanonicalRecordConstructor(Class<?> cls);

    public abstract String[] getRecordComponentNames(Class<?> cls);

    public abstract boolean isRecord(Class<?> cls);
}
