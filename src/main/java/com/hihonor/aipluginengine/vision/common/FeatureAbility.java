/*
 * Enumerates four ability states: supported, unsupported, model not downloaded, query failed.
 */
package com.hihonor.aipluginengine.vision.common;

public enum FeatureAbility {
    SUPPORT,
    UN_SUPPORT,
    MODEL_UN_DOWNLOADED,
    QUERY_ABILITY_FAILED
}
