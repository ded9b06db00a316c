/*
 * Holds two shared lookup tables as static constants, filled once when the class is initialized.
 * The sub-label table is MatchIdMap's larger built-in table, while the category table is assembled
 * entry by entry on an empty MatchIdMap.
 */
package com.hihonor.medialibrary.feature.classify;

public abstract class MultiDetectMatchMap
{
    public static final MatchIdMap OLD_TO_NEW_CATEGORY_MAP;
    public static final MatchIdMap OLD_TO_NEW_SUB_LABEL_MAP;

    static
    {
        MatchIdMap subLabelMap = new MatchIdMap(0);
        OLD_TO_NEW_SUB_LABEL_MAP = subLabelMap;
        // Built and discarded; only the instance below is kept.
        new MatchIdMap(1);
        MatchIdMap categoryMap = new MatchIdMap();
        // Many keys share a value here, e.g. keys 9, 10, 12 to 15 and 18 all give 753, so this
        // table is many-to-one; any key above 18 returns null.
        categoryMap.put(0, 264);
        categoryMap.put(1, 541);
        categoryMap.put(2, 64);
        categoryMap.put(3, 1310);
        categoryMap.put(4, 1195);
        categoryMap.put(5, 1195);
        categoryMap.put(6, 343);
        categoryMap.put(7, 1195);
        categoryMap.put(8, 187);
        categoryMap.put(9, 753);
        categoryMap.put(10, 753);
        categoryMap.put(11, 1145);
        categoryMap.put(12, 753);
        categoryMap.put(13, 753);
        categoryMap.put(14, 753);
        categoryMap.put(15, 753);
        categoryMap.put(16, 1195);
        categoryMap.put(17, 292);
        categoryMap.put(18, 753);
        OLD_TO_NEW_CATEGORY_MAP = categoryMap;
    }
}
