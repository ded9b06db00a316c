/*
 * getGalleryFilterClause looks up the screenshots bucket id and, on first use, builds
 * GalleryAlbum's shared hidden-album exclusion clause. It holds both the GalleryAlbum class lock
 * and HIDDEN_LOCK while it does so, so concurrent callers build the clause only once.
 */
package com.hihonor.medialibrary.feature.classify;

import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.medialibrary.common.datamodel.table.GalleryAlbum;
import com.hihonor.medialibrary.common.utils.GalleryUtils;
import com.hihonor.medialibrary.common.utils.Utils;

import java.util.Objects;

public abstract class LocalClassifyTableOperateHelper {
    static {
        new StringBuilder(ClassifyTypeDefine.POSSIBLE_PORTRAIT_CATEGORY_VERSIONS.size());
        PortraitCategoryVersionList portraitCategoryVersionList = ClassifyTypeDefine.POSSIBLE_PORTRAIT_CATEGORY_VERSIONS;
        int size = portraitCategoryVersionList.size();
        for (int i = 0; i < size; i++) {
            Objects.toString(portraitCategoryVersionList.get(i));
        }
    }

    private static final String TAG = Utils.appendedTag("SMediaLibrary__LocalClassify", "LocalClassifyTableOperateHelper");

    public static void getGalleryFilterClause() {
        GalleryUtils.getBucketIdByString("/Pictures/Screenshots");
        Uri uri = GalleryAlbum.URI;
        // Takes the class lock first and then HIDDEN_LOCK, nested in that order.
        synchronized (GalleryAlbum.class) {
            synchronized (GalleryAlbum.HIDDEN_LOCK) {
                // Builds the shared hidden-album where clause on first use.
                if (TextUtils.isEmpty(GalleryAlbum.sExcludeHiddenWhereClause)) {
                    // TextUtils.isEmpty treats both null and "" as not yet built, so an empty
                    // result from the initializer would be rebuilt on every call.
                    GalleryAlbum.sExcludeHiddenWhereClause = GalleryAlbum.initExcludeHiddenWhereClause();
                }
            }
        }
    }
}
