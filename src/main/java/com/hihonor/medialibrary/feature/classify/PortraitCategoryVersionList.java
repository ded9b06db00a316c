/*
 * An ArrayList of Integer whose only addition is a constructor taking the initial capacity.
 */
package com.hihonor.medialibrary.feature.classify;

import java.util.ArrayList;

public final class PortraitCategoryVersionList extends ArrayList<Integer> {
    public PortraitCategoryVersionList(int initialCapacity) {
        super(initialCapacity);
    }
}
