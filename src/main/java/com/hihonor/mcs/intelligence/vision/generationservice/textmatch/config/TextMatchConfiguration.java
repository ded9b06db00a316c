/*
 * Holds the text-match options a caller sets and turns them into a parameter Bundle under fixed
 * string keys.
 */
package com.hihonor.mcs.intelligence.vision.generationservice.textmatch.config;

import android.os.Bundle;

public final class TextMatchConfiguration
{
    public int mAppType;

    public int mClientState;

    public int mMatchTopN;

    public int mProcessMode;

    public final Bundle getParam()
    {
        Bundle bundle = new Bundle();

        bundle.putInt("app_type", mAppType);

        // The client package name and version are always sent as null, the scene type as "all" and
        // the maximum text length as 0, whatever the fields hold.
        bundle.putString("client_pkg_name", null);

        bundle.putString("client_version", null);

        bundle.putInt("client_state", mClientState);

        bundle.putInt("process_mode", mProcessMode);

        bundle.putInt("text_match_top_num_key", mMatchTopN);

        bundle.putString("text_match_scene_type_key", "all");

        bundle.putInt("text_match_max_text_length", 0);

        return bundle;
    }
}
