package com.hihonor.mcs.intelligence.vision.generationservice.common;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * 文字图片匹配资源是否存在
 *
 */
public final class GenerationProviderUtil$$ExternalSyntheticLambda0 implements Callable {

    public final String modelPath;
    public final Context context;
    public final Uri uri;
    public final String method;

    public GenerationProviderUtil$$ExternalSyntheticLambda0(String path, Context context, Uri uri) {
        this.method = "checkTextMatchTextResourceExist";
        this.modelPath = path;
        this.context = context;
        this.uri = uri;
    }

    /**
     * Returns the provider's result Bundle, or null when no provider can be acquired for the uri.
     */
    @Override
    public final Object call() {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_extra_model_path", this.modelPath);
        Context context = this.context;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = this.uri;
        // Acquired only to check that a provider exists. It is closed at once, and the call goes
        // through the resolver.
        ContentProviderClient providerClient = resolver.acquireContentProviderClient(uri);
        Bundle bundle2 = null;
        if (providerClient != null) {
            providerClient.close();
            resolver = context.getContentResolver();
            uri = this.uri;
            // The arg string is empty. The model path travels in the extras under
            // bundle_extra_model_path.
            bundle2 = resolver.call(uri, method, "", bundle);
        }
        return bundle2;
    }
}
