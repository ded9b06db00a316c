package com.hihonor.mcs.intelligence.vision.generationservice.textmatch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.ConnectionCallback;
import com.hihonor.aipluginengine.vision.common.EngineInfo;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.internal.VisionClient;
import com.hihonor.aipluginengine.vision.internal.VisionManagerPlugin;
import com.hihonor.mcs.intelligence.vision.VisionImage;
import com.hihonor.mcs.intelligence.vision.data.VisionResult;
import com.hihonor.mcs.intelligence.vision.generationservice.common.GenerationProviderUtil;
import com.hihonor.mcs.intelligence.vision.generationservice.textmatch.config.TextMatchConfiguration;
import com.hihonor.mcs.intelligence.vision.generationservice.textmatch.data.TextForImage;
import com.hihonor.mcs.intelligence.vision.generationservice.textmatch.util.ThreadPool;
import com.hihonor.mcs.intelligence.visionkit.api.ImageFeatureExtractor;
import com.hihonor.mcs.intelligence.visionkit.data.ImageFeatureVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * TextMatch: detector class, is managing the text match detector
 *
 */
@Keep
public class DeprecatedTextMatch {
    private static final String VERSION = "1.0.0.0";
    private static final String VERSION_SEMANTIC = "2.0.0";
    private static final String TAG = "TextMatch";

    private static final String CONFIG_BINDERS = "configBinders";

    /**
     * The pipe is escaped because String.split takes a regular expression, and a bare "|" would
     * split between every character.
     */
    private static final String ENGINES_SEPARATOR = "\\|";

    private static final int TEXT_MATCH_BITMAP_DEFAULT_SIZE = 224;

    /**
     * If the service is not connected, the time to wait
     */
    private static final int WAIT_TIME = 500;

    /**
     * Service is not connected
     */
    private static final String BIND_DISCONNECTED_ERROR_MESSAGE = "text match Service is disconnected";

    /**
     * Key used to check and cache whether the text match resource of a plugin path exists
     */
    private static final String CHECK_TEXT_RESOURCE_KEY = "checkTextMatchTextResourceExist";

    /**
     * mMatchDetect: text match inference entry
     */
    public volatile DeprecatedTextMatchDetect mMatchDetect = null;

    public CountDownLatch mCountDownLatch = new CountDownLatch(1);

    private Context mContext;

    private TextMatchConfiguration mConfiguration;

    private final Object lock = new Object();

    public volatile boolean mIsConnected = false;

    private VisionClient mVisionClient;

    private final ConnectionCallback mVisionServiceCallback = new ConnectionCallback() {
        @Override
        public void onServiceConnect() {
            // The detector is created before the connected flag is set and waiters are released,
            // so a caller that sees mIsConnected as true also finds a detector.
            initTextMatchDetect();
            mIsConnected = true;
            mCountDownLatch.countDown();

        }

        @Override
        public void onServiceDisconnect() {
            // Only the flag is cleared; the detector is kept. The next match call sees the flag is
            // false and reconnects through checkDetectCondition.
            mIsConnected = false;
        }
    };

    /**
     * The initialized and configurable text matching engine is provided.
     *
     *
     * @param context The running context of the application to which this plug-in belongs.
     * @param configuration the configuration information for initialization.
     * This information configuration is used to configure the detection capability of the SDK.
     * @return Status code of the configure result. Return one of the following:
     * 0: success;
     * 200: illegal configuration;
     * 521: failed to connect to the text match service.
     */
    public int init(Context context, TextMatchConfiguration configuration) {
        RunLog.i(TAG, "init text match sdk, the aar version is " + VERSION + " currentThread: " + Thread.currentThread());
        if (context == null) {
            RunLog.e(TAG, "context is null");
            return 200;
        }
        if (configuration == null) {
            RunLog.e(TAG, "param configuration is null");
            return 200;
        }

        mConfiguration = configuration;
        // The application context is kept, so this long-lived object does not hold an activity
        // alive.
        mContext = context.getApplicationContext();

        // 521 is returned only when connectService reports failure. On success the detector is
        // created at once, without waiting for the connected callback.
        int result = 521;
        if (initVisionClient()) {
            initTextMatchDetect();
            result = 0;
        }

        RunLog.i(TAG, "bind service result code = " + result);
        return result;
    }

    /**
     * It is used to verify the similarity between pictures and texts and obtain the corresponding similarity scores.
     *
     *
     * @param imageFeature imageFeature
     * @param vqaTexts vqaTexts
     * @return The match result with its result code.
     */
    public VisionResult<List<TextForImage>> semanticMatch(ImageFeatureVector imageFeature, HashMap<String, String> vqaTexts) {
        VisionResult<List<TextForImage>> result = new VisionResult<>();
        if (imageFeature == null) {
            RunLog.e(TAG, "imageFeature is null");
            result.setResultCode(200);
            return result;
        }

        // Converts the visionkit vector to the vision.data type, copying the model version,
        // vector, alpha and beta, so both overloads share one path.
        return semanticMatch(new com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector(imageFeature.getModelVersion(),
                imageFeature.getFeatureVector(), imageFeature.getAlpha(), imageFeature.getBeta()), vqaTexts);
    }

    /**
     * Image based text match is not supported; the callback always receives an error.
     *
     * @param visionImage VisionImage
     * @param callback Callback that receives the error.
     */
    public void textMatch(VisionImage visionImage, VisionCallback callback,HashMap<String, String> vqaTexts) {
        if (callback == null) {
            RunLog.e(TAG, "method image text match, param callback is null");
            return;
        }
        RunLog.e(TAG, "method image text match, visionImage is null or bitmap is null");
        callback.onError();
    }

    /**
     * Image based text match is not supported; an illegal argument result is always returned.
     *
     * @param visionImage VisionImage
     * @return result with result code 200.
     */
    public VisionResult<List<TextForImage>> textMatch(VisionImage visionImage,HashMap<String, String> vqaTexts) {
        RunLog.e(TAG, "method image text match, visionImage is null or bitmap is null");
        VisionResult<List<TextForImage>> imageTextMatchResults = new VisionResult<>();
        imageTextMatchResults.setResultCode(200);
        return imageTextMatchResults;
    }

    /**
     * It is used to verify the similarity between pictures and texts and obtain the corresponding similarity scores.
     *
     *
     * @param imageFeature imageFeature
     * @param vqaTexts vqaTexts
     * @return The match result with its result code.
     */
    public VisionResult<List<TextForImage>> semanticMatch(com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector imageFeature, HashMap<String, String> vqaTexts) {
        VisionResult<List<TextForImage>> imageTextMatchResults = new VisionResult<>();
        // The volatile field is read once into a local, so a concurrent close() that sets it to
        // null cannot take the detector away in the middle of this call.
        DeprecatedTextMatchDetect matchDetect = mMatchDetect;
        if (matchDetect == null) {
            RunLog.e(TAG, "image text match detector init error");
            imageTextMatchResults.setResultCode(101);
            return imageTextMatchResults;
        }

        // Checks run in a fixed order, each with its own code: no detector gives 101, no
        // configuration or a top N of 0 or less gives 200, and no connection gives the
        // checkDetectCondition code. Only after all of these does the detector run.
        TextMatchConfiguration configuration = mConfiguration;
        if (configuration == null) {
            RunLog.e(TAG, "configuration is null");
            imageTextMatchResults.setResultCode(200);
            return imageTextMatchResults;
        }

        if (configuration.mMatchTopN <= 0) {
            RunLog.e(TAG, "method semanticMatch, top num is less than 0");
            imageTextMatchResults.setResultCode(200);
            return imageTextMatchResults;
        }

        int detectConnectStatus = checkDetectCondition();
        if (detectConnectStatus != 0) {
            RunLog.e(TAG, BIND_DISCONNECTED_ERROR_MESSAGE);
            imageTextMatchResults.setResultCode(detectConnectStatus);
            return imageTextMatchResults;
        }

        List<com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector> imageFeatureList = new ArrayList<>();
        imageFeatureList.add(imageFeature);
        // The detector fills imageTextMatchResults itself. A non-zero return overrides the result
        // code but keeps whatever was filled.
        int errorCode = matchDetect.semanticMatch(imageFeatureList, imageTextMatchResults, 8, vqaTexts);
        if (errorCode != 0) {
            RunLog.e(TAG, "semanticMatch match result is null");
            imageTextMatchResults.setResultCode(errorCode);
            return imageTextMatchResults;
        }

        return imageTextMatchResults;
    }

    /**
     * It is used to verify the similarity between pictures and texts and obtain the corresponding similarity scores.
     *
     *
     * @param imageFeature imageFeature
     * @param vqaTexts vqaTexts
     * @return The match result with its result code.
     */
    public VisionResult<List<TextForImage>> semanticMatch(List<com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector> imageFeature, HashMap<String, String> vqaTexts) {
        VisionResult<List<TextForImage>> imageTextMatchResults = new VisionResult<>();
        DeprecatedTextMatchDetect matchDetect = mMatchDetect;
        if (matchDetect == null) {
            RunLog.e(TAG, "semantic match detector is null");
            imageTextMatchResults.setResultCode(101);
            return imageTextMatchResults;
        }

        TextMatchConfiguration configuration = mConfiguration;
        if (configuration == null) {
            RunLog.e(TAG, "configuration is null");
            imageTextMatchResults.setResultCode(200);
            return imageTextMatchResults;
        }

        if (configuration.mMatchTopN <= 0) {
            RunLog.e(TAG, "method semanticMatch, top num is less than 0");
            imageTextMatchResults.setResultCode(200);
            return imageTextMatchResults;
        }

        int detectConnectStatus = checkDetectCondition();
        if (detectConnectStatus != 0) {
            RunLog.e(TAG, BIND_DISCONNECTED_ERROR_MESSAGE);
            imageTextMatchResults.setResultCode(detectConnectStatus);
            return imageTextMatchResults;
        }

        int errorCode = matchDetect.semanticMatch(imageFeature, imageTextMatchResults, 7, vqaTexts);
        if (errorCode != 0) {
            RunLog.e(TAG, "semanticMatch match result is null");
            imageTextMatchResults.setResultCode(errorCode);
            return imageTextMatchResults;
        }

        return imageTextMatchResults;
    }

    /**
     * Returns 0 when connected. Otherwise it starts a new connect attempt and waits up to
     * WAIT_TIME (500 ms) for the callback. It returns 500 if still not connected. An interrupt
     * ends the wait early and is handled like a timeout.
     */
    private int checkDetectCondition() {
        int result = 0;
        if (mIsConnected) {
            return result;
        }
        initVisionClient();
        if (!mIsConnected) {
            RunLog.i(TAG, "Service connecting");
            try {
                mCountDownLatch.await(WAIT_TIME, TimeUnit.MILLISECONDS);
            } catch (InterruptedException exception) {
                RunLog.e(TAG, "interrupted exception");
            }
        }
        if (!mIsConnected) {
            result = 500;
        }
        return result;
    }

    /**
     * With no dependencies, or when any dependency check fails, the result comes from the feature
     * extractor's own availability. The loop stops at the first dependency that fails. SUPPORT is
     * returned only when every dependency passes.
     */
    private static FeatureAbility checkEngineDependenceSupport(Context context, Map<String, EngineInfo> dependencyEngine, String[] configTypes) {
        if (dependencyEngine == null || dependencyEngine.isEmpty()) {
            return convertFeatureAbility(ImageFeatureExtractor.getAvailability(context));
        }

        for (Map.Entry<String, EngineInfo> entry : dependencyEngine.entrySet()) {
            FeatureAbility subCondition = checkEngineSupport(context, entry.getValue(), configTypes);
            if (subCondition != FeatureAbility.SUPPORT) {
                // a dependency is not usable from the plugin, fall back to the feature extractor availability
                return convertFeatureAbility(ImageFeatureExtractor.getAvailability(context));
            }
        }
        return FeatureAbility.SUPPORT;
    }

    /**
     * The engine must have a version name, and its name must equal one of the configured binder
     * names exactly. Only then is its resource path checked.
     */
    private static FeatureAbility checkEngineSupport(Context context, EngineInfo engineInfo, String[] configTypes) {
        String versionName = engineInfo.versionName;
        if (TextUtils.isEmpty(versionName)) {
            RunLog.w(TAG, "engine information not config");
            return FeatureAbility.UN_SUPPORT;
        }

        String engineName = engineInfo.engineName;
        if (configTypes == null || engineName == null) {
            RunLog.w(TAG, "no engine");
            return FeatureAbility.UN_SUPPORT;
        }
        for (String name : configTypes) {
            if (engineName.equals(name)) {
                return checkModelPath(context, engineInfo.resourcePath);
            }
        }

        RunLog.w(TAG, "no engine");
        return FeatureAbility.UN_SUPPORT;
    }

    /**
     * An empty path, or a null context, counts as SUPPORT without asking the plugin.
     */
    private static FeatureAbility checkModelPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return FeatureAbility.SUPPORT;
        }

        FeatureAbility status = FeatureAbility.SUPPORT;
        if (context == null) {
            return status;
        }
        // The cache key combines the check name and the path, so each path is cached separately.
        String cacheKey = CHECK_TEXT_RESOURCE_KEY + path;
        FeatureAbility cachedStatus = (FeatureAbility) GenerationProviderUtil.PATH_STATUS.get(cacheKey);
        if (cachedStatus != null) {
            return cachedStatus;
        }

        // ask the plugin's provider whether the model files exist, with a time limit
        Uri uri = Uri.parse("content://com.hihonor.aipluginengine.GenerationServiceProvider");
        Bundle bundle;
        try {
            Callable<Bundle> task = () -> context.getContentResolver().call(uri, CHECK_TEXT_RESOURCE_KEY, path, null);
            // Waits at most 2000 ms for the provider. Exceptions thrown inside the provider call
            // arrive as ExecutionException.
            bundle = ThreadPool.Singleton.POOL.mLowFrequencyPool.submit(task).get(2000L, TimeUnit.MILLISECONDS);
        } catch (ExecutionException exception) {
            RunLog.e("GenerationProviderUtil", "execution exception");
            bundle = null;
        } catch (InterruptedException exception) {
            RunLog.e("GenerationProviderUtil", "interrupted exception");
            bundle = null;
        } catch (TimeoutException exception) {
            RunLog.e("GenerationProviderUtil", "time out exception");
            bundle = null;
        }
        if (bundle == null) {
            RunLog.e("GenerationProviderUtil", "plugin check model exist failed");
            // Failed queries are not cached, so the next call asks the provider again.
            return FeatureAbility.QUERY_ABILITY_FAILED;
        }
        // Any non-empty value under this key means the model exists. Only SUPPORT and
        // MODEL_UN_DOWNLOADED results are cached.
        if (TextUtils.isEmpty(bundle.getString("bundle_result_is_model_exist"))) {
            RunLog.e("GenerationProviderUtil", "plugin model is not exist");
            status = FeatureAbility.MODEL_UN_DOWNLOADED;
        } else {
            RunLog.i("GenerationProviderUtil", "plugin model files is exist");
        }
        GenerationProviderUtil.PATH_STATUS.put(cacheKey, status);
        return status;
    }

    /**
     * Every value not listed here maps to SUPPORT.
     */
    private static FeatureAbility convertFeatureAbility(com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility featureAbility) {
        switch (featureAbility) {
            case MODEL_UN_DOWNLOADED:
                return FeatureAbility.MODEL_UN_DOWNLOADED;
            case UN_SUPPORT:
                return FeatureAbility.UN_SUPPORT;
            case QUERY_ABILITY_FAILED:
                return FeatureAbility.QUERY_ABILITY_FAILED;
            default:
                return FeatureAbility.SUPPORT;
        }
    }

    /**
     * Returns QUERY_ABILITY_FAILED only for a null context. A missing plugin package, no split
     * names, no metadata or no configured binders all give UN_SUPPORT.
     */
    public static FeatureAbility getAvailability(Context context, String[] version) {
        if (context == null) {
            RunLog.e(TAG, "context is null");
            return FeatureAbility.QUERY_ABILITY_FAILED;
        }

        // split names of the plugin engine package are the installed plugin modules
        String[] pluginNameList = null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            RunLog.e("PluginMetaDataUtil", "getMetaData: packageManager is null.");
        } else {
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo("com.hihonor.aipluginengine", 0);
            } catch (PackageManager.NameNotFoundException exception) {
                RunLog.e("PluginMetaDataUtil", "getPluginNames: NameNotFoundException.");
                packageInfo = null;
            }
            if (packageInfo != null) {
                pluginNameList = packageInfo.splitNames;
            }
        }
        FeatureAbility pluginCondition = FeatureAbility.UN_SUPPORT;
        if (pluginNameList == null || pluginNameList.length == 0) {
            RunLog.w(TAG, "plugin name list is empty");
            return pluginCondition;
        }

        Bundle pluginMetaData = PluginMetaDataUtil.getMetaData(context);
        if (pluginMetaData == null) {
            RunLog.w(TAG, "meta data is null");
            return pluginCondition;
        }

        String configTypes = pluginMetaData.getString(CONFIG_BINDERS, "");
        String[] configTypesArray = configTypes.split(ENGINES_SEPARATOR);
        // An empty string split still gives one element, so the empty check is needed. A value
        // made only of separators, such as "||", splits to an empty array.
        if (TextUtils.isEmpty(configTypes) || configTypesArray.length == 0) {
            RunLog.w(TAG, "meta data is null");
            return pluginCondition;
        }

        // Only the first split named "cv_generationservice" is examined, and its result is final.
        for (String modularName : pluginNameList) {
            if ("cv_generationservice".equals(modularName)) {
                EngineInfo info = new EngineInfo(pluginMetaData, "TextMatchEngine");
                if (version != null && version.length != 0) {
                    // The engine version is written to version[0] before any support check, so the
                    // caller gets it even when the result is not SUPPORT. It may be null.
                    version[0] = info.versionName;
                }
                pluginCondition = checkEngineSupport(context, info, configTypesArray);
                if (pluginCondition != FeatureAbility.SUPPORT) {
                    return pluginCondition;
                }

                return checkEngineDependenceSupport(context, info.dependency, configTypesArray);
            }
        }
        RunLog.w(TAG, "no plugin ");
        return pluginCondition;
    }

    /**
     * detector initialization
     */
    public final void initTextMatchDetect() {
        // Double-checked locking on the volatile field. At most one detector is created, even when
        // init and the service callback race.
        if (mMatchDetect != null) {
            return;
        }
        synchronized (lock) {
            if (mMatchDetect != null) {
                return;
            }
            TextMatchConfiguration configuration = mConfiguration;
            DeprecatedTextMatchDetect detect = new DeprecatedTextMatchDetect();
            // This default configuration, with top N 5, is used only when the detector is created
            // before init has stored a configuration.
            if (configuration == null) {
                configuration = new TextMatchConfiguration();
                configuration.mAppType = 1;
                configuration.mClientState = 1;
                configuration.mProcessMode = 1;
                configuration.mMatchTopN = 5; // 默认值5
                detect.mConfiguration = configuration;
            } else {
                detect.mConfiguration = configuration;
            }
            mMatchDetect = detect;
        }
    }

    /**
     * Connect to the visual kit service.
     *
     * @return Whether the connection is successful.
     */
    private boolean initVisionClient() {
        if (mVisionClient == null) {
            mVisionClient = new VisionClient();
        }
        // A fresh latch is made on every connect attempt. A countdown from an earlier connection
        // therefore cannot end a later wait, and onServiceConnect always releases the latch of
        // the latest attempt.
        mCountDownLatch = new CountDownLatch(1);
        VisionClient visionClient = mVisionClient;
        Context context = mContext;
        boolean result = false;
        // Before init stores a context, no connection is attempted and false is returned.
        if (context == null) {
            RunLog.e("VisionManagerClient", "context and serviceConnectCallback should not be null.");
        } else {
            visionClient.serviceConnectCallback = mVisionServiceCallback;
            try {
                // Exceptions from connecting count as a failed connection instead of propagating
                // to the caller.
                visionClient.isInit = VisionManagerPlugin.InstanceGetter.INSTANCE.connectService(context, visionClient);
            } catch (ExecutionException | InterruptedException | RejectedExecutionException exception) {
                RunLog.e("VisionManagerClient", "thread exception: " + exception.getMessage());
                visionClient.isInit = false;
            }
            result = visionClient.isInit;
        }
        return result;
    }

    /**
     * set feature extract ability as it's expected list
     *
     * @param textMatchAbility  ability of the semantic match
     * @param supportedAbility set capability
     * @param textMatchVersion  vision version
     */
    public static void setSemanticAbility(FeatureAbility textMatchAbility, TextMatchAbility supportedAbility, String textMatchVersion) {
        RunLog.d(TAG, "setSemanticAbility(),version : " + textMatchVersion);
        if (TextUtils.isEmpty(textMatchVersion)) {
            RunLog.e(TAG, "vision is empty");
            return;
        }
        // Versions are compared part by part as integers up to the first part that differs, a
        // missing part counting as 0, so "1.10" is below "2.0.0" and "2.1" above it. A version
        // without a dot counts as 0 and is always rejected. A part that is not a number makes
        // parseInt throw NumberFormatException.
        String[] visionParts =
                textMatchVersion.contains(".") ? textMatchVersion.split("\\.") : new String[] {"0"};
        String[] expectParts =
                TextUtils.isEmpty(VERSION_SEMANTIC) ? new String[] {"0"} : VERSION_SEMANTIC.split("\\.");
        int vision = 0;
        int expect = 0;
        for (int i = 0; i < Math.max(visionParts.length, expectParts.length) && vision == expect; i++) {
            vision = i < visionParts.length ? Integer.parseInt(visionParts[i]) : 0;
            expect = i < expectParts.length ? Integer.parseInt(expectParts[i]) : 0;
        }
        // Below the expected version nothing is added, so the ability keeps whatever statuses it
        // already had.
        if (vision < expect) {
            RunLog.e(TAG, "vision is less than " + VERSION_SEMANTIC);
            return;
        }
        supportedAbility.addFeatureStatue(2, FeatureAbility.SUPPORT);
        supportedAbility.addFeatureStatue(0, textMatchAbility);
    }

    /**
     * Close the Detector class, clearing changes to the detector
     *
     * @return result code of releasing the detector, 0 if there was no detector
     */
    public int close() {
        RunLog.i(TAG, "method close is called");
        int result = 0;
        // After close, match calls return 101 until a detector is created again by init or by a
        // new connected callback.
        DeprecatedTextMatchDetect matchDetect = mMatchDetect;
        if (matchDetect != null) {
            // release TextMatchDetect
            result = matchDetect.release();
            mMatchDetect = null;
        }
        VisionClient visionClient = mVisionClient;
        if (visionClient != null) {
            // Unbinding the Connection visual kit service
            if (!visionClient.isInit) {
                RunLog.w("VisionManagerClient", "vision service is already destroyed.");
            } else {
                try {
                    VisionManagerPlugin.InstanceGetter.INSTANCE.disconnectService(visionClient);
                    visionClient.isInit = false;
                } catch (RejectedExecutionException exception) {
                    // If unbinding is rejected, the client stays marked as initialized. The client
                    // is still dropped below, so the next connect creates a new one.
                    visionClient.isInit = true;
                    RunLog.e("VisionManagerClient", "thread RejectedExecutionException: " + exception.getMessage());
                }
            }
            mVisionClient = null;

        }
        return result;
    }

    /**
     * Returns the same object the detector holds, so changes to its fields reach the detector as
     * well.
     */
    public TextMatchConfiguration getTextMatchConfiguration() {
        return mConfiguration;
    }
}
