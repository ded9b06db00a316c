// Stand-in for the AI engine apps' manifests (com.hihonor.aipluginengine, com.hihonor.visionengine): not the engines' code.
package com.hihonor.aipluginengine.plugin;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.io.File;

/**
 * What the two engine apps declare: system packages with their plugin splits and the meta-data
 * that names each engine as "versionName:..|resourcePath:..|dependency:a>b", its models kept under
 * the given folder.
 */
public final class EnginePackages {
    public static final String PLUGIN_ENGINE = "com.hihonor.aipluginengine";

    public static final String VISION_ENGINE = "com.hihonor.visionengine";

    private EnginePackages() {
    }

    /**
     * The plugin engine: split cv_generationservice with the text match engine, which depends on
     * the image feature extract engine.
     */
    public static PackageInfo pluginEngine(File modelDir) {
        Bundle metaData = new Bundle();
        metaData.putBoolean("isVisionServiceExisted", true);
        metaData.putString("configBinders", "TextMatchEngine|image_feature_extract_engine");
        metaData.putString("TextMatchEngine", "versionName:2.0.0|resourcePath:" + new File(modelDir, "textmatch")
                + "|dependency:TextMatchEngine>image_feature_extract_engine");
        metaData.putString("image_feature_extract_engine", featureEngine(modelDir));
        return packageInfo(PLUGIN_ENGINE, "cv_generationservice", metaData);
    }

    /**
     * The vision engine: split cv_feature with the image feature extract engine.
     */
    public static PackageInfo visionEngine(File modelDir) {
        Bundle metaData = new Bundle();
        metaData.putString("image_feature_extract_engine", featureEngine(modelDir));
        return packageInfo(VISION_ENGINE, "cv_feature", metaData);
    }

    private static String featureEngine(File modelDir) {
        return "versionName:1.0.0|resourcePath:" + new File(modelDir, "feature");
    }

    private static PackageInfo packageInfo(String packageName, String split, Bundle metaData) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.splitNames = new String[] {split};
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        packageInfo.applicationInfo.metaData = metaData;
        return packageInfo;
    }
}
