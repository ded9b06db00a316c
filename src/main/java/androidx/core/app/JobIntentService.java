package androidx.core.app;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.Intent;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each enqueued Intent through onHandleWork, one at a time on a background thread. Work
 * arrives as JobScheduler work items (see JobIntentService$JobWorkEnqueuer).
 */
public abstract class JobIntentService extends JobService {
    public static final Object sLock = new Object();

    /**
     * ComponentName to its JobIntentService$WorkEnqueuer; guarded by sLock.
     */
    public static final HashMap sClassWorkEnqueuer = new HashMap();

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
}
