/*
 * Parses one engine's description from a String value in a Bundle and recursively builds the
 * engines it depends on. The value is split on "|" into parts. Separate passes then pick the first
 * usable versionName part, the first usable resourcePath part, and every dependency part, each
 * split on ":". Dependency text after the colon is split on "#" into groups, and each group is
 * split on ">". When the name is null or the value is not a String, the constructor only logs, and
 * all fields stay null.
 */
package com.hihonor.aipluginengine.vision.common;

import android.os.Bundle;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class EngineInfo {
    private static final String KEY_DEPENDENCY = "dependency";
    private static final String KEY_RESOURCE_PATH = "resourcePath";
    private static final String KEY_VERSION_NAME = "versionName";
    private static final String SEPARATOR_COLON = ":";
    private static final String SEPARATOR_M_BOX_AND = "#";
    private static final String SEPARATOR_M_BOX_NEXT = ">";
    private static final String SEPARATOR_OR_ESCAPE = "\\|";

    /**
     * Maps each dependency name to its parsed info. A name whose bundle entry is missing or not a
     * String is left out.
     */
    public HashMap<String, EngineInfo> dependency;
    public String engineName;
    public String resourcePath;
    public String versionName;

    public EngineInfo(Bundle bundle, String engineName) {
        if (engineName == null) {
            RunLog.e("EngineInfo", "bundle or engineName is null");
        } else if (!(bundle.get(engineName) instanceof String)) {
            RunLog.i("EngineInfo", "get " + engineName + " from bundle failed.");
        } else {
            this.engineName = engineName;
            String[] parts = bundle.get(engineName).toString().split(SEPARATOR_OR_ESCAPE);
            // This is only logged. With zero parts, the loops below leave versionName and
            // resourcePath null and dependency empty.
            if (parts.length == 0) {
                RunLog.e("EngineInfo", engineName + " info is not set correctly");
            }
            this.versionName = null;
            int length = parts.length;
            int i = 0;
            while (i < length) {
                String part = parts[i];
                if (part.contains(KEY_VERSION_NAME)) {
                    String[] keyValue = part.split(SEPARATOR_COLON);
                    // A part needs exactly one colon. A value that itself contains ":" is skipped,
                    // and the search goes on to later parts.
                    if (keyValue.length == 2) {
                        this.versionName = keyValue[1];
                        break;
                    }
                }
                i++;
            }
            this.resourcePath = null;
            int pathLength = parts.length;
            int j = 0;
            while (true) {
                if (j >= pathLength) {
                    break;
                }
                String part = parts[j];
                if (part.contains(KEY_RESOURCE_PATH)) {
                    String[] keyValue = part.split(SEPARATOR_COLON);
                    if (keyValue.length == 2) {
                        this.resourcePath = keyValue[1];
                        break;
                    }
                }
                j++;
            }
            ArrayList<String> dependencyNames = new ArrayList<>();
            int dependencyLength = parts.length;
            int k = 0;
            while (true) {
                if (k >= dependencyLength) {
                    break;
                }
                String part = parts[k];
                if (part.contains(KEY_DEPENDENCY)) {
                    String[] keyValue = part.split(SEPARATOR_COLON);
                    if (keyValue.length >= 2) {
                        for (String group : keyValue[1].split(SEPARATOR_M_BOX_AND)) {
                            String[] chain = group.split(SEPARATOR_M_BOX_NEXT);
                            // The first name of each chain is skipped. For example,
                            // "dependency:a>b>c#d>e" yields b, c and e, and a group with no ">"
                            // yields nothing.
                            if (chain.length > 1) {
                                dependencyNames.addAll(Arrays.asList(chain).subList(1, chain.length));
                            }
                        }
                    }
                }
                k++;
            }
            HashMap<String, EngineInfo> hashMap = new HashMap<>();
            for (String dependencyName : dependencyNames) {
                // Each dependency is parsed from the same bundle, so its own dependencies are
                // built the same way.
                EngineInfo engineInfo = new EngineInfo(bundle, dependencyName);
                if (engineInfo.engineName != null) {
                    hashMap.put(dependencyName, engineInfo);
                }
            }
            this.dependency = hashMap;
        }
    }
}
