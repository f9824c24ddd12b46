/*
 * Static helper that tells the system, through the job service's jobFinished, that the given job
 * is done and whether to reschedule it.
 */
package com.google.android.gms.internal.ads;

import android.app.job.JobParameters;

import com.google.android.gms.measurement.AppMeasurementJobService;

public final class zzii$$ExternalSyntheticApiModelOutline0 {
    public static void m(AppMeasurementJobService jobService, JobParameters jobParameters, boolean wantsReschedule) {
        jobService.jobFinished(jobParameters, wantsReschedule);
    }
}
