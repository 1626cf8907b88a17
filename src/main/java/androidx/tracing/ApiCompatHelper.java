/*
 * Static one-line pass-throughs that call framework methods on instances of library service and
 * view classes; they keep no state and need no call order.
 */
package androidx.tracing;

import android.app.job.JobParameters;
import android.content.Context;
import android.view.ViewOutlineProvider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.measurement.AppMeasurementJobService;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Static forwarders for framework API calls made on library classes.
 */
public final class ApiCompatHelper {

  /**
   * Gives the scheduler service's application context, not the service itself as a context.
   */
  public static Context getServiceContext(JobInfoSchedulerService schedulerService) {
    return schedulerService.getApplicationContext();
  }

  /**
   * Returns the app bar layout's current outline provider.
   */
  public static ViewOutlineProvider getOutlineProvider(AppBarLayout appBarLayout) {
    return appBarLayout.getOutlineProvider();
  }

  public static void finishSchedulerJob(
      JobInfoSchedulerService schedulerService,
      JobParameters jobParameters,
      boolean needsReschedule) {
    // Passing true for needsReschedule asks the system to reschedule this job.
    schedulerService.jobFinished(jobParameters, needsReschedule);
  }

  public static void finishMeasurementJob(
      AppMeasurementJobService jobService, JobParameters jobParameters, boolean needsReschedule) {
    // Ends the measurement job the same way as finishSchedulerJob.
    jobService.jobFinished(jobParameters, needsReschedule);
  }
}
