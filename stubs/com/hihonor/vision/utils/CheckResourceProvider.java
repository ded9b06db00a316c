// Stand-in for the vision engine app's resource check provider (com.hihonor.visionengine): not the engine's code.
package com.hihonor.vision.utils;

import android.os.Bundle;

import com.hihonor.aipluginengine.GenerationServiceProvider;

import java.io.File;

/**
 * Authority com.hihonor.vision.utils.CheckResourceProvider. The call "checkPathExist" with the
 * extras "bundle_extra_model_path" and "bundle_extra_ENGINE_NAME" answers in the boolean
 * "bundle_result_is_model_exist" whether that engine's model path exists; it shares the
 * generation provider's empty query, insert, update and delete.
 */
public class CheckResourceProvider extends GenerationServiceProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"checkPathExist".equals(method) || extras == null) {
            return null;
        }
        String path = extras.getString("bundle_extra_model_path");
        Bundle result = new Bundle();
        result.putBoolean("bundle_result_is_model_exist", path != null
                && extras.getString("bundle_extra_ENGINE_NAME") != null && new File(path).exists());
        return result;
    }
}
