package com.hihonor.mcs.intelligence.vision.generationservice.textmatch;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.Keep;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.vision.generationservice.textmatch.config.TextMatchConfiguration;

/**
 * Management for text match only for deprecated API
 */
@Keep
public class DeprecatedTextMatchManager {
    private static final String TAG = "TextMatchManager";

    private DeprecatedTextMatchManager() {
    }

    /**
     * get availability and version
     *
     * @param context context
     * @return TextMatchAbility
     */
    public static TextMatchAbility getAvailability(Context context) {
        // The one-element array is an out-parameter that getAvailability fills with the version.
        String[] version = new String[1];
        FeatureAbility matchAbility = DeprecatedTextMatch.getAvailability(context, version);
        TextMatchAbility textMatchAbility = new TextMatchAbility(version[0]);
        DeprecatedTextMatch.setSemanticAbility(matchAbility, textMatchAbility, version[0]);
        // addFeatureStatue ignores a null ability. Code 1 then reads back as UN_SUPPORT.
        textMatchAbility.addFeatureStatue(1, matchAbility);
        return textMatchAbility;
    }

    /**
     * get client of text match
     *
     * @param context       context
     * @param configuration parameter config
     * @return text match client, or null when called in main thread
     */
    public static DeprecatedTextMatch getClient(Context context, TextMatchConfiguration configuration) {
        // Compares thread IDs. On the main thread it returns null without creating a client, so
        // callers must null-check the result.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            RunLog.w(TAG, "don't call this method in main thread");
            return null;
        }
        DeprecatedTextMatch textMatch = new DeprecatedTextMatch();
        textMatch.init(context, configuration);
        return textMatch;
    }
}
