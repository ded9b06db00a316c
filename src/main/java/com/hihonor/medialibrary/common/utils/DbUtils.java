/*
 * Holds the database log tag. Its static initializer calls
 * LocalClassifyTableOperateHelper.getGalleryFilterClause eight times, ignoring the results, before
 * composing TAG from the common module tag and the class name. Loading this class therefore runs
 * that helper first.
 */
package com.hihonor.medialibrary.common.utils;

import com.hihonor.medialibrary.feature.classify.LocalClassifyTableOperateHelper;

public abstract class DbUtils {
    public static final String TAG;

    static {
        LocalClassifyTableOperateHelper.getGalleryFilterClause();
        LocalClassifyTableOperateHelper.getGalleryFilterClause();
        LocalClassifyTableOperateHelper.getGalleryFilterClause();
        LocalClassifyTableOperateHelper.getGalleryFilterClause();
        LocalClassifyTableOperateHelper.getGalleryFilterClause();
        LocalClassifyTableOperateHelper.getGalleryFilterClause();
        LocalClassifyTableOperateHelper.getGalleryFilterClause();
        LocalClassifyTableOperateHelper.getGalleryFilterClause();
        TAG = Utils.appendedTag("SMediaLibrary__Common", "DbUtils");
    }
}
