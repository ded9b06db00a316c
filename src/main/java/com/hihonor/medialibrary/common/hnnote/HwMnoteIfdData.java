package com.hihonor.medialibrary.common.hnnote;

import android.util.ArrayMap;

/**
 * Honor Mobile Phone note Ifd data
 *
 */
public final class HwMnoteIfdData {
    public static final int[] SIFDS = new int[]{0, 1, 2};

    public final ArrayMap mHwMnoteTags = new ArrayMap<>();

    /**
     * Fixed at construction. mHwMnoteTags starts empty.
     */
    public final int mIfdId;

    /**
     * Constructor
     *
     * @param ifdId ifd id
     */
    public HwMnoteIfdData(int ifdId) {
        this.mIfdId = ifdId;
    }
}
