package com.hihonor.medialibrary.common.provider;

import android.content.ContentProvider;

/**
 * Base of the app's providers. Subclasses may override attachInfo and call super.onCreate().
 */
public abstract class BaseContentProvider extends ContentProvider {
    @Override // android.content.ContentProvider
    public boolean onCreate() {
        return true;
    }
}
