package com.cytelix.piaoquanvideoplus.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent

/**
 * A job run by the JobScheduler every period; subclasses do the work in [doJob].
 */
abstract class BaseJobService : JobService() {

    companion object {
        private var scheduledJobId = -1

        /**
         * Schedules [clazz] (the subclass itself, not this class) to run every [periodMs], and
         * answers RequestUnReadInfo until [stopJob].
         */
        @JvmStatic
        fun startJob(jobId: Int, context: Context, periodMs: Long, clazz: Class<out BaseJobService>) {
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val job = JobInfo.Builder(jobId, ComponentName(context, clazz))
                .setPeriodic(periodMs)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build()
            scheduler.schedule(job)
            scheduledJobId = jobId
            UnReadInfoRequester.register()
        }

        @JvmStatic
        fun stopJob() {
            UnReadInfoRequester.unregister()
            if (scheduledJobId < 0) return
            val scheduler = com.cytelix.piaoquanvideoplus.App.get()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            scheduler.cancel(scheduledJobId)
            scheduledJobId = -1
        }

        @JvmStatic
        fun stopService(context: Context, clazz: Class<out BaseJobService>) {
            context.stopService(Intent(context, clazz))
        }
    }

    abstract fun doJob()

    override fun onStartJob(params: JobParameters?): Boolean {
        doJob()
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}
