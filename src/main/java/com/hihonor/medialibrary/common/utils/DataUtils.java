/*
 * Wraps queries on the MediaStore external Files table for the gallery. EXTERNAL_FILE_URI adds the
 * nonotify, includePending and includeTrashed query parameters to that table's URI. Both query
 * helpers read the _data column through EXTERNAL_FILE_URI to find marker files titled .hidden,
 * .outside or .inside. parseUpdateWhereClause prepares a path list for a SQL IN clause. It
 * rewrites the list in place so each path is relative to the storage root that contains it.
 */
package com.hihonor.medialibrary.common.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;

import com.hihonor.medialibrary.common.datamodel.storage.AbsGalleryStorage;
import com.hihonor.medialibrary.common.datamodel.storage.GalleryStorageManager;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Optional;
import java.util.regex.Pattern;

public abstract class DataUtils {
    public static final Uri EXTERNAL_FILE_URI;

    static {
        Uri contentUri = MediaStore.Files.getContentUri("external");
        Uri.Builder fileUriBuilder = contentUri.buildUpon();
        fileUriBuilder.appendQueryParameter("nonotify", "1").appendQueryParameter("includePending", "1").appendQueryParameter("includeTrashed", "1");
        EXTERNAL_FILE_URI = fileUriBuilder.build();
        Uri.Builder trashedBuilder = MediaStore.Files.getContentUri("external").buildUpon();
        trashedBuilder.appendQueryParameter("nonotify", "1").appendQueryParameter("includeTrashed", "1");
        trashedBuilder.build();
        Uri.Builder skipParentCheckBuilder = EXTERNAL_FILE_URI.buildUpon();
        skipParentCheckBuilder.appendQueryParameter("hw_gallery_param", "delete_skip_parent_check");
        skipParentCheckBuilder.build();
    }

    /**
     * Returns " IN (" plus one ? per element, comma separated, then ")"; three paths give " IN (?,
     * ?, ?)" and an empty list gives " IN ()". The caller's list is modified so it can be bound as
     * the arguments in the same order.
     */
    public static String parseUpdateWhereClause(ArrayList<String> paths) {
        StringBuilder builder = new StringBuilder(" IN (");
        int size = paths.size();
        for (int i = 0; i < size; i++) {
            String path = paths.get(i);
            Optional<String> parsedPath = Optional.empty();
            if (path == null) {
                GalleryLog.d("DataUtils", "parseMediaProviderDataPath path is null");
                parsedPath = Optional.empty();
            } else {
                // The storage list is fetched for every path, and the first storage in its order
                // whose root occurs anywhere in the path is the one stripped.
                ArrayList<AbsGalleryStorage> innerAndOuterStorage = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
                for (AbsGalleryStorage storage : innerAndOuterStorage) {
                    if (storage != null) {
                        String rootPath = storage.mPath;
                        GalleryLog.d("DataUtils", "rootPath:" + rootPath);
                        if (path.contains(rootPath)) {
                            // Strip the storage root and the hidden folder marker from the path
                            String returnPath = path.replaceAll(Pattern.quote(rootPath) + "|/\\.hidden", "");
                            GalleryLog.d("DataUtils", "returnPath:" + returnPath);
                            // E.g. root /storage/emulated/0 and path
                            // /storage/emulated/0/DCIM/.hidden/a.jpg give /DCIM/a.jpg;
                            // Pattern.quote keeps characters in the root from acting as regex
                            // syntax.
                            parsedPath = Optional.of(returnPath);
                            break;
                        }
                    }
                }
            }
            String relativePath = parsedPath.orElse(null);
            if (relativePath != null) {
                paths.set(i, relativePath);
            }
            // A placeholder is added for every element, including null or unmatched paths that
            // keep their slot unchanged, so the number of ? equals paths.size().
            builder.append(i == size - 1 ? "?" : "?, ");
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Returns the _data paths of rows whose title is exactly .hidden; no matches still give a
     * present empty list, while a null cursor or any Exception gives Optional.empty(). Requires
     * GalleryUtils.sContext to be set.
     */
    public static Optional<ArrayList<String>> queryHiddenFiles() {
        ContentResolver contentResolver = GalleryUtils.sContext.getContentResolver();
        ArrayList<String> hiddenFiles = new ArrayList<>(1);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(EXTERNAL_FILE_URI, new String[]{"_data"}, " title ='.hidden' ", null, null);
            if (cursor == null) {
                return Optional.empty();
            }
            while (cursor.moveToNext()) {
                hiddenFiles.add(cursor.getString(0));
            }
        } catch (SQLiteException e) {
            GalleryLog.i("DataUtils", "queryHiddenFiles exception kind 2");
            return Optional.empty();
        } catch (Exception e) {
            GalleryLog.w("DataUtils", "query hidden file exception:");
            return Optional.empty();
        } finally {
            // Runs on every exit, including the early returns inside try.
            Utils.closeSilently(cursor);
        }
        return Optional.of(hiddenFiles);
    }

    /**
     * Appends the parent directory of each .inside and .outside marker to the caller's lists
     * without clearing them, so repeated calls accumulate; a null resolver leaves them untouched,
     * and after a SecurityException they keep what was added before it.
     */
    public static void querySideStatusFile(ContentResolver resolver, ArrayList<String> insidePaths, ArrayList<String> outsidePaths) {
        if (resolver == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(EXTERNAL_FILE_URI, new String[]{"_data"},
                    " title = '.outside'  OR  title = '.inside' ", null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String data = cursor.getString(0);
                    // The query matches on title, but the split uses the file name taken from
                    // _data, so a row whose name differs from its title is only logged.
                    File file = new com.hihonor.medialibrary.common.file.File(data);
                    String name = file.getName();
                    if (".outside".equals(name)) {
                        outsidePaths.add(file.getParent());
                        continue;
                    }
                    if (".inside".equals(name)) {
                        insidePaths.add(file.getParent());
                        continue;
                    }
                    GalleryLog.w("DataUtils", "file is wrong!");
                }
                return;
            }
        } catch (SecurityException e) {
            GalleryLog.w("DataUtils", "No permission to query!");
            return;
        } finally {
            Utils.closeSilently(cursor);
        }
    }
}
