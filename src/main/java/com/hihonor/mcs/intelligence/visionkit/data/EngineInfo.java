/*
 * Describes an engine by height, width, version and name. The Bundle constructor looks up a
 * '|'-separated string stored under the engine's name and scans its entries for versionName,
 * resourcePath, dependency and features values. For each dependency name it recursively builds
 * another EngineInfo from the same bundle. Only height, width and version travel through the
 * Parcel; engineName is not written, so an unparceled instance has a null name.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * get engine meta
 */
public final class EngineInfo implements Parcelable {

    /**
     * 定义的Parcelable的描述符
     */
    public static final Parcelable.Creator<EngineInfo> CREATOR =
            new Parcelable.Creator<EngineInfo>() {
                @Override
                public EngineInfo createFromParcel(Parcel in) {
                    EngineInfo engineInfo = new EngineInfo();
                    // 从序列化后的对象中创建原始对象
                    engineInfo.mHeight = in.readInt();
                    engineInfo.mWidth = in.readInt();
                    engineInfo.mVersion = in.readInt();
                    return engineInfo;
                }

                @Override
                public EngineInfo[] newArray(int size) {
                    return new EngineInfo[size];
                }
            };
    private static final String TAG = "EngineInfo";
    public int mHeight = 0;
    public int mWidth = 0;
    public int mVersion = 0;
    public String engineName;

    /**
     * parse engine meta from the bundle
     */
    public EngineInfo(Bundle result, String engineNameParam) {
        // On a null name every field keeps its default and engineName stays null; callers such as
        // the dependency loop below treat a non-null engineName as the sign of success.
        if (engineNameParam == null) {
            VisionLog.error(TAG, "bundle or engineName is null");
            return;
        }
        Object obj = result.get(engineNameParam);
        // A missing key or a value that is not a String also leaves engineName null.
        if (!(obj instanceof String)) {
            VisionLog.info(TAG, "get " + engineNameParam + " from bundle failed.");
            return;
        }
        this.engineName = engineNameParam;
        String engineInfoStr = obj.toString();
        // Example: "versionName:2|features:a;b" splits into "versionName:2" and "features:a;b".
        String[] infos = engineInfoStr.split("\\|");
        // Only logs; parsing continues and the loops below then find no entries.
        if (infos.length == 0) {
            VisionLog.error(TAG, engineNameParam + " info is not set correctly");
        }

        String versionName = "";
        for (String info : infos) {
            // contains matches anywhere in an entry, and the first entry that splits into exactly
            // two parts on ':' wins; "versionName:a:b" has three parts and is skipped.
            if (info.contains("versionName")) {
                String[] split = info.split(":");
                if (split.length == 2) {
                    versionName = split[1];
                    break;
                }
            }
        }

        String resourcePath = "";
        for (String info : infos) {
            // The same exactly-two-parts rule applies, so a resource path that itself contains ':'
            // is not taken.
            if (info.contains("resourcePath")) {
                String[] split = info.split(":");
                if (split.length == 2) {
                    resourcePath = split[1];
                    break;
                }
            }
        }

        List<String> dependencyStrList = new ArrayList<>();
        for (String info : infos) {
            // The value after the first ':' is split on '#' into groups, and every element after
            // the first in each '>'-separated group is kept; "dependency:x>e1>e2#y>e3" yields e1,
            // e2, e3.
            if (info.contains("dependency")) {
                String[] split = info.split(":");
                if (split.length >= 2) {
                    String dependencyStr = split[1];
                    String[] dependencys = dependencyStr.split("#");
                    for (String dependency : dependencys) {
                        String[] strs = dependency.split(">");
                        if (strs.length > 1) {
                            dependencyStrList.addAll(Arrays.asList(strs).subList(1, strs.length));
                        }
                    }
                }
            }
        }

        // Each dependency is parsed recursively from the same bundle; names that have no String
        // entry there are left out of the map.
        Map<String, EngineInfo> importEngineInfoMap = new HashMap<>();
        for (String engineNameStr : dependencyStrList) {
            EngineInfo engineInfo = new EngineInfo(result, engineNameStr);
            if (engineInfo.engineName != null) {
                importEngineInfoMap.put(engineNameStr, engineInfo);
            }
        }

        List<String> features = new ArrayList<>();
        for (String info : infos) {
            // There is no break here, so a later matching entry replaces the feature list from an
            // earlier one; the value is split on ';'.
            if (info.contains("features")) {
                String[] split = info.split(":");
                if (split.length == 2) {
                    String featureStr = split[1];
                    features = Arrays.asList(featureStr.split(";"));
                }
            }
        }
    }

    /**
     * Used by CREATOR, which fills the fields afterwards.
     */
    public EngineInfo() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order height, width, version must match createFromParcel.
        dest.writeInt(mHeight);
        dest.writeInt(mWidth);
        dest.writeInt(mVersion);
    }
}
