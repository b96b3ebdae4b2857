/*
 * Job service that runs ShortcutSync when the scheduler starts this job and hands it a
 * JobCompletion for the job's parameters.
 */
package com.syvedex.oneiot.atajos;

import android.app.job.JobParameters;
import android.app.job.JobService;

import unnamed.JobCompletion;
import unnamed.ShortcutSync;

public final class TrabajoDeLaCola extends JobService {
  @Override
  public final boolean onStartJob(JobParameters parameters) {
    ShortcutSync.sync(getApplicationContext(),new JobCompletion(this,parameters));
    // Returning true tells the scheduler the work continues asynchronously.
    return true;
  }

  @Override
  public final boolean onStopJob(JobParameters parameters) {
    // Returning true asks for the job to be rescheduled when it is stopped early.
    return true;
  }
  public static final int jobId=0;
}
