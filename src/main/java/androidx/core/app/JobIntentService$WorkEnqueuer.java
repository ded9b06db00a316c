package androidx.core.app;

import android.content.ComponentName;

/**
 * Hands work for one JobIntentService component to the system.
 */
public abstract class JobIntentService$WorkEnqueuer {
    public final ComponentName mComponentName;
    public boolean mHasJobId;
    public int mJobId;

    public JobIntentService$WorkEnqueuer(ComponentName componentName) {
        this.mComponentName = componentName;
    }

    /**
     * The job id is fixed per component: the hash of its class name, chosen on first use.
     */
    public void ensureJobId() {
        if (!this.mHasJobId) {
            this.mHasJobId = true;
            this.mJobId = this.mComponentName.getClassName().hashCode();
        }
    }
}
