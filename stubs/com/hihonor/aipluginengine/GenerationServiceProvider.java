// Stand-in for the AI engine app's generation service provider (com.hihonor.aipluginengine): not the engine's code.
package com.hihonor.aipluginengine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Authority com.hihonor.aipluginengine.GenerationServiceProvider. The call
 * "checkTextMatchTextResourceExist" with a model path as its argument answers whether the model
 * files are there: "bundle_result_is_model_exist" holds "true" when the path exists, else nothing.
 */
public class GenerationServiceProvider extends ContentProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"checkTextMatchTextResourceExist".equals(method) || arg == null) {
            return null;
        }
        Bundle result = new Bundle();
        if (new File(arg).exists()) {
            result.putString("bundle_result_is_model_exist", "true");
        }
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
