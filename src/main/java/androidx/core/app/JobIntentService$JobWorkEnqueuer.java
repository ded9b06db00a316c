package androidx.core.app;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * Callers enqueue JobWorkItems with mJobInfo on mJobScheduler; the job may start at once.
 */
public final class JobIntentService$JobWorkEnqueuer extends JobIntentService$WorkEnqueuer {
    public JobScheduler mJobScheduler;
    public JobInfo mJobInfo;

    public JobIntentService$JobWorkEnqueuer(Context context, ComponentName componentName) {
        super(componentName);
        ensureJobId();
        this.mJobInfo = new JobInfo.Builder(this.mJobId, componentName).setOverrideDeadline(0L).build();
        this.mJobScheduler = context.getApplicationContext().getSystemService(JobScheduler.class);
    }
}
