/*
 * Outcomes an availability query can report, from supported, through unsupported or missing model,
 * to a failed query.
 */
package com.hihonor.mcs.intelligence.visionkit.core;

public enum FeatureAbility {
    SUPPORT,
    UN_SUPPORT,
    MODEL_UN_DOWNLOADED,
    QUERY_ABILITY_FAILED
}
