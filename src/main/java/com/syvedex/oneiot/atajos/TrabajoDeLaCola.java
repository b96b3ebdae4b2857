package com.syvedex.oneiot.atajos;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import unnamed.JobCompletion;
import unnamed.ShortcutSync;

public final class TrabajoDeLaCola extends JobService {
  @Override
  public final boolean onStartJob(JobParameters parameters) {
    parameters.getClass();
    Context appCtx=getApplicationContext();
    appCtx.getClass();
    ShortcutSync.sync(appCtx,new JobCompletion(this,parameters));
    // Returning true tells the scheduler the job is still running after this method returns.
    return true;
  }

  @Override
  public final boolean onStopJob(JobParameters parameters) {
    parameters.getClass();
    // Returning true asks the scheduler to retry a job that was stopped early.
    return true;
  }
  public static final int jobId=0;
}
