// Stand-in for WorkManager's SystemJobService: a JobService that runs no work, present only for the
// compiler-generated Trace$$ExternalSyntheticApiModelOutline0.
package androidx.work.impl.background.systemjob;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class SystemJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
