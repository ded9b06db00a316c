/*
 * Tests the label tree loaded from assets and the old-to-new id mapping in ClassifyDataManager.
 * The first test checks that every id in MultiDetectMatchMap lies in the asset tree. The second
 * builds a small tree from JSON to trace getBranches and getCategoryLabel. setUp clears the static
 * tree so getInstance loads it again.
 */
package com.hihonor.medialibrary.feature.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.ArrayMap;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MultiDetectLabelTreeTest {
    @Before
    public void setUp() {
        MultiDetectLabelTree.mLabelTree = null;
    }

    @Test
    public void assetTreeHoldsTheIdsOfTheMatchMaps() {
        MultiDetectLabelTree tree = MultiDetectLabelTree.getInstance(RuntimeEnvironment.getApplication());
        // Every new sub label lies in the tree under a category; every new category is top level.
        for (int id : MultiDetectMatchMap.OLD_TO_NEW_SUB_LABEL_MAP.values()) {
            int category = tree.getCategoryLabel(id);
            assertEquals(category, tree.getCategoryLabel(category));
        }
        for (int id : MultiDetectMatchMap.OLD_TO_NEW_CATEGORY_MAP.values()) {
            assertEquals(id, tree.getCategoryLabel(id));
        }
        // An id equal to orderLabels.size() is not in the tree and gives -1.
        assertEquals(-1, tree.getCategoryLabel(tree.orderLabels.size()));
        // 938 sits below 934 of its category 753, which sits right below the category.
        assertEquals(Arrays.asList(934), tree.getBranches(938));
        assertEquals(Collections.emptyList(), tree.getBranches(934));
        assertEquals(753, tree.getCategoryLabel(934));

        // Old ids map to new ones; an id the table lacks stays as it is.
        assertEquals(938, ClassifyDataManager.convertToNewId(17));
        assertEquals(1324, ClassifyDataManager.convertToNewId(1000));
        assertEquals(23, ClassifyDataManager.convertToNewId(23));

        // A sub label matches when its category is what the image's old category maps to.
        assertTrue(ClassifyDataManager.isCategoryValueMatch(9, tree.getCategoryLabel(938)));
        assertTrue(ClassifyDataManager.isCategoryValueMatch(16, 1195));
        assertFalse(ClassifyDataManager.isCategoryValueMatch(9, tree.getCategoryLabel(264)));
        assertFalse(ClassifyDataManager.isCategoryValueMatch(19, 753));
    }

    @Test
    public void branchesRunFromTheParentDownToBelowTheCategory() {
        // A tree built by hand: an empty label map, a root with id -1 and no parent, and the tree
        // installed as the static instance.
        MultiDetectLabelTree tree = new MultiDetectLabelTree();
        tree.orderLabels = new HashMap();
        tree.mRoot = new MultiDetectLabelTree.LabelNode(null, -1);
        MultiDetectLabelTree.mLabelTree = tree;
        // The JSON nests 0 > 1 > 2 > 3 and 0 > 4, with 5 at top level; -1 marks a leaf.
        MultiDetectLabelTree.buildLabelTree(tree.mRoot,
                new Gson().fromJson("{\"0\": {\"1\": {\"2\": {\"3\": -1}}, \"4\": -1}, \"5\": -1}", ArrayMap.class));

        // Branches run upward from the parent of 3 and stop before category 0, giving [2, 1]. 4
        // sits directly under its category, 5 is itself a category and 6 is not in the tree, so
        // each of these gives an empty list.
        assertEquals(Arrays.asList(2, 1), tree.getBranches(3));
        assertEquals(Collections.emptyList(), tree.getBranches(4));
        assertEquals(Collections.emptyList(), tree.getBranches(5));
        assertEquals(Collections.emptyList(), tree.getBranches(6));
        assertEquals(0, tree.getCategoryLabel(3));
        assertEquals(5, tree.getCategoryLabel(5));
        // -1 is the root's id and gives -1 as its category.
        assertEquals(-1, tree.getCategoryLabel(-1));
    }
}
