/*
 * Reacts to media and scanner broadcasts only once checkCanDoWork allows it: the OOBE statement is
 * agreed, the user has entered the gallery, or the device reports a demo vendor or country. While
 * blocked, onReceive remembers the context and any scanner-started intent and registers its
 * OobeContentObserver on the setting; when the setting changes and work is allowed, the observer
 * unregisters and replays the cached intent through onReceive. Allowed broadcasts enqueue a scan
 * for scanner-started intents and, for a secondary storage volume, refresh storage info and notify
 * the GalleryMedia and GalleryAlbum URIs.
 */
package com.hihonor.medialibrary.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.medialibrary.common.datamodel.table.GalleryAlbum;
import com.hihonor.medialibrary.common.datamodel.table.GalleryMedia;
import com.hihonor.medialibrary.common.service.MediaScanService;
import com.hihonor.medialibrary.common.utils.GalleryUtils;
import com.hihonor.medialibrary.common.utils.SharePreferenceUtils;
import com.hihonor.medialibrary.common.utils.SystemPropertiesManager;
import com.hihonor.medialibrary.common.utils.Utils;
import com.hihonor.medialibrary.common.utils.log.GalleryLog;

public class MediaMountStateChangeReceiver extends BroadcastReceiver {
    /**
     * Written only while work is blocked and read by the observer; mContextCache is overwritten by
     * each blocked broadcast.
     */
    public Context mContextCache;
    public Intent mScanIntentCache;
    public final OobeContentObserver mOobeContentObserver;

    public MediaMountStateChangeReceiver() {
        this.mContextCache = null;
        this.mScanIntentCache = null;
        this.mOobeContentObserver = new OobeContentObserver(this);
    }

    /**
     * Each gate caches its answer in a static Utils field, -1 meaning unknown, so later calls skip
     * the lookup; a null context falls back to GalleryUtils.sContext, and with neither only the
     * demo check runs.
     */
    public static boolean checkCanDoWork(Context context) {
        if (context == null) {
            context = GalleryUtils.sContext;
        }
        if (context != null) {
            if (Utils.sOobeStatementAgreedState == -1) {
                try {
                    Utils.sOobeStatementAgreedState = Settings.Global.getInt(context.getContentResolver(), "oobe_statement_agreed");
                } catch (Settings.SettingNotFoundException e) {
                    // setting absent: fall through to the other checks
                }
            }
            if (Utils.sOobeStatementAgreedState == 1) {
                return true;
            }
        }
        if (context == null) {
            context = GalleryUtils.sContext;
        }
        if (context != null) {
            int enterState = Utils.sUserEnterGalleryState;
            if (enterState == -1) {
                // A missing preference returns -1, keeping the state unknown so the next call
                // reads it again.
                Utils.sUserEnterGalleryState = SharePreferenceUtils.getInt(context, "key_user_enter_gallery", -1);
            }
            if (Utils.sUserEnterGalleryState == 1) {
                return true;
            }
        }
        // Last resort: "demo" in either property, compared ignoring case, lets work run without
        // consent.
        SystemPropertiesManager systemPropertiesManager = SystemPropertiesManager.getInstance();
        return "demo".equalsIgnoreCase(systemPropertiesManager.getStringProperties("msc.sys.vendor")) || "demo".equalsIgnoreCase(systemPropertiesManager.getStringProperties("msc.sys.country"));
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        StorageVolume volume;
        String volumeName;
        String action;
        if (context != null && intent != null && intent.getAction() != null) {
            action = intent.getAction();
        } else {
            GalleryLog.e("MediaMountStateChangeReceiver", "onReceive: params is null");
            return;
        }
        GalleryLog.i("MediaMountStateChangeReceiver", "onReceive: action=" + action);
        // Each blocked broadcast registers the observer again; other actions are not cached, so
        // only a scanner-started intent is replayed later.
        if (!checkCanDoWork(context)) {
            GalleryLog.e("MediaMountStateChangeReceiver", "oobe statement not agreed, register a receiver");
            this.mContextCache = context;
            if (action.equals("android.intent.action.MEDIA_SCANNER_STARTED")) {
                this.mScanIntentCache = intent;
            }
            Uri uriFor = Settings.Global.getUriFor("oobe_statement_agreed");
            GalleryLog.i("MediaMountStateChangeReceiver", "register observer for uri=" + uriFor);
            context.getContentResolver().registerContentObserver(uriFor, true, this.mOobeContentObserver);
            return;
        }
        GalleryLog.i("MediaMountStateChangeReceiver", "Receive broadcast action=" + action);
        if (action.equals("android.intent.action.MEDIA_SCANNER_STARTED")) {
            MediaScanService.enqueueWork(context, intent);
        }
        // Reading the extra can throw while unparcelling; any failure logs and ends handling, the
        // same as a missing volume.
        try {
            if (intent.getParcelableExtra("android.os.storage.extra.STORAGE_VOLUME") instanceof StorageVolume) {
                volume = (StorageVolume) intent.getParcelableExtra("android.os.storage.extra.STORAGE_VOLUME");
            } else {
                volume = null;
            }
        } catch (SecurityException | IllegalStateException e) {
            GalleryLog.w("MediaMountStateChangeReceiver", "Failed operation " + intent);
            return;
        } catch (Exception e) {
            GalleryLog.e("MediaMountStateChangeReceiver", "Intent data error ");
            return;
        }
        if (volume == null) {
            return;
        }
        // The primary volume maps to external_primary and exits below, as does the generic
        // external name, so only secondary volumes reach the refresh.
        if (volume.isPrimary()) {
            volumeName = "external_primary";
        } else {
            volumeName = volume.getMediaStoreVolumeName();
        }
        if (TextUtils.equals(volumeName, "external_primary") || TextUtils.equals(volumeName, "external")) {
            return;
        }
        GalleryUtils.initializeStorageVolume(context);
        context.getContentResolver().notifyChange(GalleryMedia.URI, null);
        context.getContentResolver().notifyChange(GalleryAlbum.URI, null);
    }

    /**
     * Watches the OOBE setting for a receiver that held work back. Once work may run, it stops
     * watching and replays the cached scanner intent through the receiver.
     */
    public static final class OobeContentObserver extends ContentObserver {
        public final MediaMountStateChangeReceiver mReceiver;

        /**
         * super(null) gives no Handler, so onChange runs on the thread that delivers the
         * notification.
         */
        public OobeContentObserver(MediaMountStateChangeReceiver receiver) {
            super(null);
            this.mReceiver = receiver;
        }

        @Override // android.database.ContentObserver
        public final void onChange(boolean selfChange) {
            Context context = this.mReceiver.mContextCache;
            // The cached state is refreshed, since checkCanDoWork reads the setting only while unknown.
            Utils.sOobeStatementAgreedState = Settings.Global.getInt(context.getContentResolver(), "oobe_statement_agreed", -1);
            // Still blocked: stay registered and wait for the next change.
            if (!MediaMountStateChangeReceiver.checkCanDoWork(context)) {
                return;
            }
            // Unregistering before the replay stops further callbacks; the replayed onReceive
            // passes its own checkCanDoWork, which just returned true from the same cached state.
            context.getContentResolver().unregisterContentObserver(this);
            if (this.mReceiver.mScanIntentCache != null) {
                this.mReceiver.onReceive(context, this.mReceiver.mScanIntentCache);
            }
        }
    }
}
