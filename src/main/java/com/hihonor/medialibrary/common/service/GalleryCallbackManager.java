/*
 * Holds a shared RemoteCallbackList and a separate lock object, with a volatile static field for
 * keeping one instance.
 */
package com.hihonor.medialibrary.common.service;

import android.os.RemoteCallbackList;

public final class GalleryCallbackManager {
    public static volatile GalleryCallbackManager sInstance;

    public final RemoteCallbackList mCallbacks = new RemoteCallbackList<>();

    public final Object mCallbacksLocker = new Object();

    public GalleryCallbackManager() {
        new RemoteCallbackList<>();
    }
}
