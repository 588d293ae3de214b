/*
 * Schedules and cancels a persisted periodic job that targets SofaClickJobService. One private
 * preferences entry links the two calls: scheduleJob stores its schedule result there, and
 * cancelJob reads it back as the job ID to cancel.
 */
package com.syrafen.apps.sdk.helpers.clickchecker;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class SofaClickJobScheduler {
    public static void scheduleJob(Context ctx) {
        JobScheduler mJobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(ctx, SofaClickJobService.class);

        // Uses job ID 1 with a 15-minute period, the platform minimum. Scheduling again with ID 1
        // replaces the existing job, and persistence keeps it across reboots.
        JobInfo myJobInfo = new JobInfo.Builder(1, componentName)
                .setPeriodic(1000 * 60 * 15)
                .setPersisted(true)
                .build();
        int resultCode = mJobScheduler.schedule(myJobInfo);

        // Stores the result code: 1 on success, which matches job ID 1, or 0 on failure.
        ctx.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE).edit().putInt("jobid135", resultCode).apply();
    }

    public static void cancelJob(Context ctx) {
        int jobid = ctx.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE).getInt("jobid135", 0);

        // 0 means no successful schedule was stored, so there is nothing to cancel.
        if (jobid == 0) return;

        JobScheduler mJobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> listAll = mJobScheduler.getAllPendingJobs();

        for (int i = 0; i < listAll.size(); i++) {
            JobInfo jobInfo = listAll.get(i);
            if (jobInfo.getId() == jobid) {
                mJobScheduler.cancel(jobid);
            }
        }
    }
}
