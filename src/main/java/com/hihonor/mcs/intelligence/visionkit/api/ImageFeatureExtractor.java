/*
 * Decides whether the image feature extraction engine can be used on this device and reports one
 * FeatureAbility. getAvailability first requires the com.hihonor.visionengine package to be
 * installed as a system app with split names. A background task then reads that package's metadata
 * entry for the engine and parses its version and resource path. When a path is set, it asks a
 * content provider whether the model files exist. The caller blocks on the task with a timeout
 * chosen by thread, and QUERY_ABILITY_FAILED is the default that survives any failure, timeout or
 * missing provider.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.EngineInfo;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class ImageFeatureExtractor extends VisionBinderClient
{
    /**
     * Returns SUPPORT, UN_SUPPORT, MODEL_UN_DOWNLOADED or QUERY_ABILITY_FAILED, and a null context
     * returns QUERY_ABILITY_FAILED without any lookup. The package checks run on the calling
     * thread. The metadata and provider work run on the common fork-join pool through supplyAsync.
     */
    public static FeatureAbility getAvailability(Context context)
    {
        FeatureAbility code = FeatureAbility.QUERY_ABILITY_FAILED;
        if (context != null)
        {
            String engineName = "image_feature_extract_engine";
            if (!TextUtils.isEmpty(engineName))
            {
                String[] pluginNames = {};
                PackageManager pm = context.getPackageManager();
                if (pm == null) {
                    VisionLog.error("PluginMetaDataUtil", "getMetaData: packageManager is null.");
                } else {
                    // A missing package throws NameNotFoundException and leaves packageInfo null,
                    // so pluginNames stays the empty array.
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = pm.getPackageInfo("com.hihonor.visionengine", 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        VisionLog.error("PluginMetaDataUtil", "getPluginNames: NameNotFoundException.");
                    }
                    boolean isSystemPackage = false;
                    if (packageInfo == null) {
                        VisionLog.error("PluginMetaDataUtil", "packageInfo is null");
                        VisionLog.error("PluginMetaDataUtil", "is not system package");
                    } else {
                        ApplicationInfo appInfo = packageInfo.applicationInfo;
                        if (appInfo == null) {
                            VisionLog.error("PluginMetaDataUtil", "appInfo is null");
                            VisionLog.error("PluginMetaDataUtil", "is not system package");
                        } else {
                            // Only a system install contributes its split names.
                            isSystemPackage = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                            VisionLog.info("PluginMetaDataUtil", "isSysPackageInstalled: " + isSystemPackage);
                            if (isSystemPackage) {
                                // splitNames can be null for a package without splits, and the
                                // check below treats null and empty alike.
                                pluginNames = packageInfo.splitNames;
                            } else {
                                VisionLog.error("PluginMetaDataUtil", "is not system package");
                            }
                        }
                    }
                }

                // No split names, whether the engine package is missing, non-system or without
                // splits, gives UN_SUPPORT, and the metadata task is never started.
                if (pluginNames == null || pluginNames.length == 0)
                {
                    VisionLog.warn("EngineInfoUtil", "plugin name list is empty");
                    code = FeatureAbility.UN_SUPPORT;
                }
                else
                {
                    // codeLocal starts as QUERY_ABILITY_FAILED and changes only where a decision
                    // is reached. Running this work asynchronously lets the caller bound how long
                    // it waits.
                    CompletableFuture<FeatureAbility> task = CompletableFuture.supplyAsync(() -> {
                        String versionName = null;
                        String resourcePath = null;
                        FeatureAbility codeLocal = FeatureAbility.QUERY_ABILITY_FAILED;

                        // Get MetaData
                        Bundle bundle = null;
                        if (context == null) {
                            VisionLog.error("PluginMetaDataUtil", "getMetaData: context is null.");
                        } else {
                            PackageManager packageManager = context.getPackageManager();
                            try {
                                // GET_META_DATA is what fills applicationInfo.metaData. Without
                                // it, bundle would be null and the result would stay
                                // QUERY_ABILITY_FAILED.
                                ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.hihonor.visionengine", PackageManager.GET_META_DATA);
                                if (applicationInfo != null) {
                                    bundle = applicationInfo.metaData;
                                } else {
                                    VisionLog.error("PluginMetaDataUtil", "getMetaData: applicationInfo is null.");
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                VisionLog.error("PluginMetaDataUtil", "getMetaData: NameNotFoundException.");
                            }
                        }

                        if (bundle == null) {
                            VisionLog.warn("EngineInfoUtil", "meta data is null");
                        } else {
                            // The engine entry is a '|' separated list of "key:value" items
                            if (engineName == null) {
                                VisionLog.error("EngineInfo", "bundle or engineName is null");
                            } else {
                                Object infoObj = bundle.get(engineName);
                                // Only a String value is parsed. Any other type or a missing key
                                // leaves versionName null, which later gives UN_SUPPORT.
                                if (infoObj instanceof String) {
                                    String allInfo = infoObj.toString();
                                    // The pipe is escaped because split takes a regular
                                    // expression, and an unescaped "|" would split between every
                                    // character.
                                    String[] arr = allInfo.split("\\|");
                                    if (arr.length == 0) {
                                        VisionLog.error("EngineInfo", engineName + " info is not set correctly");
                                    }
                                    // Each key is found by substring match, taking the first item
                                    // that splits on ':' into exactly two parts. For example,
                                    // "versionName:2.1|resourcePath:/m" gives versionName "2.1"
                                    // and resourcePath "/m". An item such as "resourcePath:C:/m"
                                    // splits into three parts and is passed over.
                                    for (String s : arr) {
                                        if (s.contains("versionName")) {
                                            String[] tmp = s.split(":");
                                            if (tmp.length == 2) {
                                                versionName = tmp[1];
                                                break;
                                            }
                                        }
                                    }
                                    for (String s : arr) {
                                        if (s.contains("resourcePath")) {
                                            String[] tmp = s.split(":");
                                            if (tmp.length == 2) {
                                                resourcePath = tmp[1];
                                                break;
                                            }
                                        }
                                    }
                                    // A dependency value is split on '#' into groups, and each
                                    // group on '>', keeping every piece after the first;
                                    // "dependency:a>b>c#d>e" collects b, c and e. Unlike the keys
                                    // above, every matching item is scanned, and only tmp[1] is
                                    // read even when more ':' parts follow.
                                    List<String> dependency = new ArrayList<>();
                                    for (String s : arr) {
                                        if (s.contains("dependency")) {
                                            String[] tmp = s.split(":");
                                            if (tmp.length >= 2) {
                                                for (String str : tmp[1].split("#")) {
                                                    String[] strs = str.split(">");
                                                    if (strs.length > 1)
                                                    dependency.addAll(Arrays.asList(strs).subList(1, strs.length));
                                                }
                                            }
                                        }
                                    }
                                    // Each dependency name is looked up in the same metadata
                                    // bundle through EngineInfo and kept only when that yields a
                                    // non-null engineName. A repeated name overwrites its earlier
                                    // entry.
                                    Map<String, EngineInfo> infos = new HashMap<>();
                                    for (String name : dependency) {
                                        EngineInfo infoObject = new EngineInfo(bundle, name);
                                        if (infoObject.engineName != null) {
                                            infos.put(name, infoObject);
                                        }
                                    }
                                    for (String s : arr) {
                                        if (s.contains("features")) {
                                            String[] tmp = s.split(":");
                                            if (tmp.length == 2) {
                                                Arrays.asList(tmp[1].split(";"));
                                            }
                                        }
                                    }
                                } else {
                                    VisionLog.info("EngineInfo", "get " + engineName + " from bundle failed.");
                                }
                            }

                            // A missing or empty version means the engine is not configured, so
                            // the result is UN_SUPPORT. With a version but no resource path there
                            // is nothing to check, and the result is SUPPORT.
                            if (TextUtils.isEmpty(versionName)) {
                                VisionLog.warn("EngineInfoUtil", "engine information not config");
                                codeLocal = FeatureAbility.UN_SUPPORT;
                            } else {
                                if (!TextUtils.isEmpty(resourcePath)) {
                                    // Check path existence
                                    if (!(context == null || TextUtils.isEmpty("checkPathExist") || TextUtils.isEmpty(resourcePath) || TextUtils.isEmpty(engineName))) {
                                        // The provider at this authority is asked, through the
                                        // method "checkPathExist", whether the model at
                                        // resourcePath exists for this engine. The two extras
                                        // carry the path and the engine name.
                                        String AUTHORITY = "com.hihonor.vision.utils.CheckResourceProvider";
                                        final Uri uri = Uri.parse("content://" + AUTHORITY);
                                        String KEY_BUNDLE_EXTRA_MODEL_PATH = "bundle_extra_model_path";
                                        String KEY_BUNDLE_EXTRA_ENGINE_NAME = "bundle_extra_ENGINE_NAME";
                                        final Bundle bundleEx = new Bundle();
                                        bundleEx.putString(KEY_BUNDLE_EXTRA_MODEL_PATH, resourcePath);
                                        bundleEx.putString(KEY_BUNDLE_EXTRA_ENGINE_NAME, engineName);

                                        // The calling identity is cleared so the provider sees
                                        // this process rather than the caller of any binder call
                                        // being served. The finally block restores it on every
                                        // exit, including the early return and the caught
                                        // exceptions.
                                        final long identity = Binder.clearCallingIdentity();
                                        Bundle checkResult = null;
                                        try {
                                            // The unstable client is acquired and closed only to
                                            // probe that the provider exists. A null client
                                            // returns QUERY_ABILITY_FAILED at once.
                                            ContentProviderClient provider = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                                            if (provider == null) {
                                                // Without the provider the ability cannot be determined
                                                return codeLocal;
                                            } else {
                                                provider.close();
                                                checkResult = context.getContentResolver().call(uri, "checkPathExist", "", bundleEx);
                                            }
                                        } catch (IllegalArgumentException e) {
                                            VisionLog.error("EngineInfoUtil", "IllegalArgumentException : " + e.getLocalizedMessage());
                                        } catch (SecurityException e) {
                                            VisionLog.error("EngineInfoUtil", "securityException no permission");
                                        } finally {
                                            Binder.restoreCallingIdentity(identity);
                                        }

                                        // A null result keeps QUERY_ABILITY_FAILED. Otherwise the
                                        // boolean flag, which defaults to false when absent, picks
                                        // MODEL_UN_DOWNLOADED or SUPPORT.
                                        if (checkResult == null) {
                                            VisionLog.error("EngineInfoUtil", "plugin check resource exist failed");
                                        } else {
                                            String KEY_BUNDLE_RESULT_IS_MODEL_EXIST = "bundle_result_is_model_exist";
                                            if (!checkResult.getBoolean(KEY_BUNDLE_RESULT_IS_MODEL_EXIST)) {
                                                VisionLog.error("EngineInfoUtil", "plugin resource is not exist");
                                                codeLocal = FeatureAbility.MODEL_UN_DOWNLOADED;
                                            } else {
                                                VisionLog.info("EngineInfoUtil", "plugin resource files is exist");
                                                codeLocal = FeatureAbility.SUPPORT;
                                            }
                                        }
                                    }
                                } else {
                                    codeLocal = FeatureAbility.SUPPORT;
                                }
                            }
                        }
                        return codeLocal;
                    });
                    try
                    {
                        // The wait is 1000 ms on the main thread and 20000 ms on any other thread.
                        // If it ends in a timeout or an exception, code keeps
                        // QUERY_ABILITY_FAILED, and the task is not cancelled.
                        code = task.get((Thread.currentThread() == Looper.getMainLooper().getThread()) ? 1000 : 20000, TimeUnit.MILLISECONDS);
                    }
                    catch (ExecutionException e)
                    {
                        VisionLog.error("EngineInfoUtil", "Execution exception");
                    }
                    catch (InterruptedException e)
                    {
                        VisionLog.error("EngineInfoUtil", "Interrupted exception");
                        // Catching InterruptedException clears the interrupt flag, so it is set
                        // again here for callers further up the stack to see.
                        Thread.currentThread().interrupt();
                    }
                    catch (TimeoutException e)
                    {
                        VisionLog.error("EngineInfoUtil", "timeOut exception");
                    }
                }
            }
        }
        VisionLog.info("ImageFeatureExtractor", "getAvailability,code = " + code);
        return code;
    }

}
