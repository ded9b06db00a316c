/*
 * Holds a shared static map and a Callable that asks a content provider whether a text matching
 * resource exists. The Callable puts the model path into a Bundle and invokes a fixed provider
 * method at the given Uri, returning the provider's Bundle, or null when no provider answers for
 * that Uri.
 */
package com.hihonor.mcs.intelligence.vision.generationservice.common;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public abstract class GenerationProviderUtil {
    public static final ConcurrentHashMap PATH_STATUS = new ConcurrentHashMap();

    /**
     * 文字图片匹配资源是否存在
     *
     */
    public static final class TextResourceCheck implements Callable {

        public final String modelPath;
        public final Context context;
        public final Uri uri;
        public final String method;

        /**
         * The provider method name is fixed here; only the model path, context and Uri vary
         * between instances.
         */
        public TextResourceCheck(String path, Context context, Uri uri) {
            this.method = "checkTextMatchTextResourceExist";
            this.modelPath = path;
            this.context = context;
            this.uri = uri;
        }

        @Override
        public final Object call() {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_extra_model_path", this.modelPath);
            ContentResolver resolver = this.context.getContentResolver();
            // A non-null client shows a provider is registered for the Uri; the client is closed
            // at once and the actual call goes through the resolver, passing an empty string as
            // the argument and the model path in the extras.
            ContentProviderClient providerClient = resolver.acquireContentProviderClient(this.uri);
            Bundle result = null;
            if (providerClient != null) {
                providerClient.close();
                result = resolver.call(this.uri, method, "", bundle);
            }
            return result;
        }
    }
}
