package androidx.cursoradapter.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import androidx.core.os.TraceCompat;

import com.hihonor.medialibrary.common.broadcast.MediaMountStateChangeReceiver;

/**
 * Watches the OOBE setting for a receiver that held work back. Once work may run, it stops
 * watching and replays the cached scanner intent through the receiver.
 */
public final class CursorAdapter$ChangeObserver extends ContentObserver {
    public final MediaMountStateChangeReceiver this$0;

    public CursorAdapter$ChangeObserver(MediaMountStateChangeReceiver receiver) {
        super(null);
        this.this$0 = receiver;
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfChange) {
        Context context = this.this$0.mContextCache;
        // The cached state is refreshed, since checkCanDoWork reads the setting only while unknown.
        TraceCompat.sOobeStatementAgreedState = Settings.Global.getInt(context.getContentResolver(), "oobe_statement_agreed", -1);
        if (!MediaMountStateChangeReceiver.checkCanDoWork(context)) {
            return;
        }
        context.getContentResolver().unregisterContentObserver(this);
        if (this.this$0.mScanIntentCache != null) {
            this.this$0.onReceive(context, this.this$0.mScanIntentCache);
        }
    }
}
