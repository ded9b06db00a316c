package com.hihonor.medialibrary.feature.classify;

public abstract class ClassifyTypeDefine {
    /**
     * Four portrait category version values. The 10 is only the list's initial capacity.
     */
    public static final PortraitCategoryVersionList POSSIBLE_PORTRAIT_CATEGORY_VERSIONS = new PortraitCategoryVersionList(10);

    static {
        PortraitCategoryVersionList portraitCategoryVersionList = POSSIBLE_PORTRAIT_CATEGORY_VERSIONS;
        portraitCategoryVersionList.add(264);
        portraitCategoryVersionList.add(-21);
        portraitCategoryVersionList.add(-20);
        portraitCategoryVersionList.add(-10);
    }
}
