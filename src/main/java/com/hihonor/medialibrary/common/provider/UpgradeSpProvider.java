/*
 * Lets another caller read or clear three shared-preferences files: the default preferences,
 * "media_sp_provider" and "galleryUnit". query turns every entry of the chosen file into a cursor
 * row of key, numeric type code and value, and delete clears the whole file through
 * SharePreferenceUtils. Paths are routed through the static sUriMatcher built in attachInfo, so
 * attachInfo must run before query or delete.
 */
package com.hihonor.medialibrary.common.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.medialibrary.common.utils.SharePreferenceUtils;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;
import com.hihonor.medialibrary.feature.fullclone.FullCloneConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * UpgradeSpProvider
 *
 */
public class UpgradeSpProvider extends BaseContentProvider {
    public static final String TAG = Utils.appendedTag("SMediaLibrary__Common", "UpgradeSpProvider");

    private static final String AUTHORITY = "com.hihonor.medialibrary.upgrade.sp";

    /**
     * Match codes paired with path segments in attachInfo; query serves the odd ones and delete
     * the even ones.
     */
    private static final int QUERY_DEFAULT_SP = 1;
    private static final int DELETE_DEFAULT_SP = 2;
    private static final int QUERY_MEDIA_SP = 3;
    private static final int DELETE_MEDIA_SP = 4;
    private static final int QUERY_UNIT_SP = 5;
    private static final int DELETE_UNIT_SP = 6;

    /**
     * Static, rebuilt on each attachInfo and shared by all instances; null until the first attach.
     */
    public static UriMatcher sUriMatcher;

    @Override
    public final void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);

        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        sUriMatcher.addURI(AUTHORITY, "query_default_sp", QUERY_DEFAULT_SP);
        sUriMatcher.addURI(AUTHORITY, "delete_default_sp", DELETE_DEFAULT_SP);
        sUriMatcher.addURI(AUTHORITY, "query_media_sp", QUERY_MEDIA_SP);
        sUriMatcher.addURI(AUTHORITY, "delete_media_sp", DELETE_MEDIA_SP);
        sUriMatcher.addURI(AUTHORITY, "query_unit_sp", QUERY_UNIT_SP);
        sUriMatcher.addURI(AUTHORITY, "delete_unit_sp", DELETE_UNIT_SP);
    }

    @Override
    public final boolean onCreate() {
        GalleryLog.i(TAG, "Upgrade SP Provider create.");
        // The parent's result is discarded and creation is always reported as successful.
        super.onCreate();

        return true;
    }

    @Override
    public final Cursor query(@NonNull Uri uri, @Nullable String[] projection,
            @Nullable String selection, @Nullable String[] selectionArgs,
            @Nullable String sortOrder) {
        // A null uri or a uri without a path yields a null cursor before matching.
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        Context context = getContext();
        Log.i(TAG, "query callingPkg " + getCallingPackage());
        Cursor cursor = null;
        int match = sUriMatcher.match(uri);
        switch (match) {
            case QUERY_DEFAULT_SP:
                cursor = getSpData(context, FullCloneConstant.getDefaultPreferencesName(context));
                break;
            case QUERY_MEDIA_SP:
                cursor = getSpData(context, "media_sp_provider");
                break;
            case QUERY_UNIT_SP:
                cursor = getSpData(context, "galleryUnit");
                break;
            // Delete paths are not answered by query and give a null cursor, as unknown paths do.
            case DELETE_DEFAULT_SP:
            case DELETE_MEDIA_SP:
            case DELETE_UNIT_SP:
                break;
            default:
                break;
        }

        return cursor;
    }

    @Override
    public final int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        Context context = getContext();
        Log.i(TAG, "delete callingPkg " + getCallingPackage());
        int match = sUriMatcher.match(uri);
        switch (match) {
            case DELETE_DEFAULT_SP:
                // The whole named file is cleared, not single keys; selection and selectionArgs
                // are ignored.
                SharePreferenceUtils.clear(context, FullCloneConstant.getDefaultPreferencesName(context));
                break;
            case DELETE_MEDIA_SP:
                SharePreferenceUtils.clear(context, "media_sp_provider");
                break;
            case DELETE_UNIT_SP:
                SharePreferenceUtils.clear(context, "galleryUnit");
                break;
            // Unknown paths report 0; any matched path reports 1 regardless of what the clear did.
            default:
                return 0;
        }
        return 1;
    }

    @Override
    public final int update(@NonNull Uri uri, @Nullable ContentValues values,
            @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public final String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public final Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    /**
     * Returns null only for a null context; an empty or unavailable preferences file gives a
     * cursor with the three columns and no rows.
     */
    public static MatrixCursor getSpData(Context context, String spName) {
        if (context == null) {
            return null;
        }
        String[] columnName = {"cursor_name", "cursor_type", "cursor_value"};
        MatrixCursor matrixCursor = new MatrixCursor(columnName);

        SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        Map<String, ?> all;
        // A null preferences object is treated like an empty file so the loop below simply adds no
        // rows.
        if (preferences == null) {
            all = new HashMap<String, Object>();
        } else {
            all = preferences.getAll();
        }
        if (all == null) {
            return matrixCursor;
        }
        // One row per stored key, in the map's iteration order. The key fills cursor_name by
        // position; value and type code are then placed by column name, so their order of adding
        // does not matter. For example an Integer entry "count" = 5 becomes the row ("count", 1,
        // 5), while a value of any type not tested below gets no type code.
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            MatrixCursor.RowBuilder builder = matrixCursor.newRow();
            builder.add(entry.getKey());
            Object value = entry.getValue();
            builder.add(columnName[2], value);
            // type codes: 1 int, 2 long, 3 float, 4 boolean, 5 string
            if (value instanceof Integer) {
                builder.add(columnName[1], 1);
            } else if (value instanceof Long) {
                builder.add(columnName[1], 2);
            } else if (value instanceof Float) {
                builder.add(columnName[1], 3);
            } else if (value instanceof Boolean) {
                builder.add(columnName[1], 4);
            } else if (value instanceof String) {
                builder.add(columnName[1], 5);
            }
        }
        return matrixCursor;
    }
}
