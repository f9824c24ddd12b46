// Stand-in for Google Analytics' AppMeasurementJobService: a JobService that runs no work, present only
// for the compiler-generated zzii$$ExternalSyntheticApiModelOutline0.
package com.google.android.gms.measurement;

import android.app.job.JobParameters;
import android.app.job.JobService;

public final class AppMeasurementJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
