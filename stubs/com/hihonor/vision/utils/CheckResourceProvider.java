// Stand-in for the vision engine app's resource check provider (com.hihonor.visionengine): not the engine's code.
package com.hihonor.vision.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Authority com.hihonor.vision.utils.CheckResourceProvider. The call "checkPathExist" with the
 * extras "bundle_extra_model_path" and "bundle_extra_ENGINE_NAME" answers in the boolean
 * "bundle_result_is_model_exist" whether that engine's model path exists.
 */
public class CheckResourceProvider extends ContentProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"checkPathExist".equals(method) || extras == null) {
            return null;
        }
        String path = extras.getString("bundle_extra_model_path");
        Bundle result = new Bundle();
        result.putBoolean("bundle_result_is_model_exist", path != null
                && extras.getString("bundle_extra_ENGINE_NAME") != null && new File(path).exists());
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
