/*
 * Loads a nested JSON asset of label IDs once into a tree of LabelNode objects, held in a static
 * singleton, and answers questions about a label's ancestors. getInstance creates the instance, an
 * empty ID map and a root with label -1, and then calls loadJson. loadJson reads the asset into a
 * string, parses it with Gson, and hands the top-level map to buildLabelTree. buildLabelTree
 * recurses through the nested maps and registers every node in orderLabels by its key string.
 * getBranches and getCategoryLabel find a node by ID and climb its parent links. loadJson and
 * buildLabelTree write through mLabelTree, so they depend on getInstance having set it first.
 */
package com.hihonor.medialibrary.feature.classify;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.ArrayMap;
import android.util.Log;

import com.google.gson.Gson;
import com.hihonor.android.os.TraceEx;
import com.hihonor.medialibrary.common.utils.TraceControllerUtils;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MultiDetectLabelTree {

    public static final String TAG = Utils.appendedTag("SMediaLibrary__Common", "LabelTree");

    /**
     * Set once inside the synchronized getInstance; buildLabelTree and loadJson dereference it
     * directly, so calling them before getInstance throws a NullPointerException.
     */
    public static MultiDetectLabelTree mLabelTree = null;
    /**
     * Maps each label ID as a string, such as "12", to its node. A key that appears in two
     * branches keeps only the node put last. The size of this map is also the bound used for valid
     * IDs.
     */
    public HashMap orderLabels;
    public LabelNode mRoot;

    /**
     * Walks depth first: each key becomes a child of parent with the key parsed as an int, so a
     * non-numeric key throws NumberFormatException. Gson reads JSON numbers as Double, so a leaf
     * written as -1 arrives as "-1.0".
     */
    public static void buildLabelTree(LabelNode parent, Map map) {
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            LabelNode node = new LabelNode(parent, Integer.parseInt(key.toString()));
            mLabelTree.orderLabels.put(key.toString(), node);
            // The list is created lazily, so leaf nodes keep a null subs.
            if (parent.subs == null) {
                parent.subs = new ArrayList<>();
            }
            parent.subs.add(node);
            // leaf labels carry -1.0 instead of a map of sub labels
            if (value.toString().equals("-1.0")) {
                continue;
            }
            // Any value that is neither the -1.0 marker nor a map fails this cast with
            // ClassCastException.
            buildLabelTree(node, (Map) value);
        }
    }

    /**
     * Synchronized, so only one thread builds the tree and the others wait and then get the
     * finished instance; the trace begin and end calls bracket the load.
     */
    public synchronized static MultiDetectLabelTree getInstance(Context context) {

        if (mLabelTree == null) {
            TraceControllerUtils.printDebugInfo("BEGIN", "LabelTreeLoadJson");
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "LabelTreeLoadJson");
            // Must be assigned before loadJson, because buildLabelTree writes through this field.
            mLabelTree = new MultiDetectLabelTree();
            mLabelTree.orderLabels = new HashMap();
            mLabelTree.mRoot = new LabelNode(null, -1);
            loadJson(context);
            TraceControllerUtils.printDebugInfo("END", "");
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        }
        return mLabelTree;
    }

    public static void loadJson(Context context) {
        // If the asset cannot be read, this stays empty, Gson returns null for it, and the tree
        // keeps only its root.
        String content = "";

        AssetManager am = context.getAssets();
        try (InputStream is = am.open("hihonor/label_info_system_ids_new.json");
                    ByteArrayOutputStream result = new ByteArrayOutputStream();) {
            // Copies the stream in 1024-byte chunks until read returns -1; toString then decodes
            // the bytes with the platform default charset.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            content = result.toString();
        } catch (IOException e) {
            GalleryLog.e(TAG, "no find labelMap.json");
        }
        Gson gson = new Gson();
        // Only the top level is an ArrayMap; nested objects come back as Gson's own Map types,
        // which buildLabelTree accepts as plain Map.
        Map map = (Map) gson.fromJson(content, ArrayMap.class);
        if (map != null) {
            buildLabelTree(mLabelTree.mRoot, map);
        }
    }

    /**
     * 获取节点分支
     * 
     * @param label 节点ID
     * @return 父分支ID列表
     */
    public ArrayList getBranches(int label) {
        // Collects ancestors nearest first and stops below the top-level category. For root→C→B→L,
        // L yields [B], and C or B yields an empty list.
        ArrayList<Integer> branchList = new ArrayList<>();
        // Treats IDs as running from 0 to size-1. With 300 labels, 300 is rejected and an empty
        // list is returned.
        if (label < 0 || label >= orderLabels.size()) {
            Log.e(TAG, "getBranches invalid");
            return branchList;
        }
        LabelNode curlabelNode = (LabelNode) orderLabels.get(String.valueOf(label));
        while (curlabelNode.parent != null && curlabelNode.parent.parent != null
                && curlabelNode.parent.parent.parent != null) {
            branchList.add(curlabelNode.parent.label);
            curlabelNode = curlabelNode.parent;
        }
        return branchList;
    }

    public int getCategoryLabel(int label) {
        if (label < 0 || label >= orderLabels.size()) {
            Log.e(TAG, "getCategoryLabel invalid -1 ");
            return -1;
        }
        LabelNode currentLabelNode = (LabelNode) orderLabels.get(String.valueOf(label));
        // Climbs until the node's parent is the root. For root→C→B→L it stops at C and returns C's
        // label, and a top-level label returns itself.
        while (!(currentLabelNode.parent == null || currentLabelNode.parent.parent == null)) {
            currentLabelNode = currentLabelNode.parent;
        }
        return currentLabelNode.label;
    }

    /**
     * Only mRoot has a null parent, and it carries label -1.
     */
    public static final class LabelNode {
        public final int label;

        public final LabelNode parent;
        /**
         * Holds child LabelNode objects, and stays null until buildLabelTree adds a first child.
         */
        public ArrayList subs;

        public LabelNode(LabelNode parent, int label) {
            this.parent = parent;
            this.label = label;
        }
    }
}
