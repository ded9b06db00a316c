package androidx.core.app;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each enqueued Intent through onHandleWork, one at a time on a background thread. Work
 * arrives as JobScheduler work items (see JobWorkEnqueuer).
 */
public abstract class JobIntentService extends JobService {
    public static final Object sLock = new Object();

    /**
     * ComponentName to its WorkEnqueuer; guarded by sLock.
     */
    public static final HashMap<ComponentName, WorkEnqueuer> sClassWorkEnqueuer = new HashMap<>();

    public final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    protected abstract void onHandleWork(Intent intent);

    @Override // android.app.job.JobService
    public boolean onStartJob(JobParameters params) {
        mExecutor.execute(() -> {
            // Drains the job's queue; the job ends once no work is left.
            JobWorkItem work;
            while ((work = params.dequeueWork()) != null) {
                onHandleWork(work.getIntent());
                params.completeWork(work);
            }
            jobFinished(params, false);
        });
        return true;
    }

    /**
     * Work not yet dequeued stays with JobScheduler, which runs the job again.
     */
    @Override // android.app.job.JobService
    public boolean onStopJob(JobParameters params) {
        return true;
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        mExecutor.shutdown();
    }

    /**
     * Hands work for one JobIntentService component to the system.
     */
    public abstract static class WorkEnqueuer {
        public final ComponentName mComponentName;
        public boolean mHasJobId;
        public int mJobId;

        public WorkEnqueuer(ComponentName componentName) {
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

    /**
     * Callers enqueue JobWorkItems with mJobInfo on mJobScheduler; the job may start at once.
     */
    public static final class JobWorkEnqueuer extends WorkEnqueuer {
        public JobScheduler mJobScheduler;
        public JobInfo mJobInfo;

        public JobWorkEnqueuer(Context context, ComponentName componentName) {
            super(componentName);
            ensureJobId();
            this.mJobInfo = new JobInfo.Builder(this.mJobId, componentName).setOverrideDeadline(0L).build();
            this.mJobScheduler = context.getApplicationContext().getSystemService(JobScheduler.class);
        }
    }
}
