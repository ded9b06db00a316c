/*
 * Holds one shared list of four portrait category version values, filled once at class load in the
 * order 264, -21, -20, -10.
 */
package com.hihonor.medialibrary.feature.classify;

public abstract class ClassifyTypeDefine {
    public static final PortraitCategoryVersionList POSSIBLE_PORTRAIT_CATEGORY_VERSIONS = new PortraitCategoryVersionList(10);

    static {
        POSSIBLE_PORTRAIT_CATEGORY_VERSIONS.add(264);
        POSSIBLE_PORTRAIT_CATEGORY_VERSIONS.add(-21);
        POSSIBLE_PORTRAIT_CATEGORY_VERSIONS.add(-20);
        POSSIBLE_PORTRAIT_CATEGORY_VERSIONS.add(-10);
    }
}
