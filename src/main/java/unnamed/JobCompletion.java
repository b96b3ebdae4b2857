/*
 * Task that tells the JobService its job is done, passing false so the system does not reschedule
 * it, and then returns Unit.INSTANCE.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** Finishes a job once its sync is over. */
public final class JobCompletion implements Task {
    public final JobService service;
    public final JobParameters parameters;

    public JobCompletion(JobService service, JobParameters parameters) {
        this.service = service;
        this.parameters = parameters;
    }

    @Override
    public Object call() {
        service.jobFinished(parameters, false);
        return Unit.INSTANCE;
    }
}
