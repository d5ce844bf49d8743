/*
 * Runs DataStorage.cleanup on DataStorage's coroutine scope as a scheduled job and reports
 * completion without a reschedule, even if cleanup throws.
 */
package com.ralronia.app.data

import android.app.job.JobParameters
import android.app.job.JobService
import kotlinx.coroutines.launch

class CacheCleanupService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        DataStorage.scope.launch {
            try { DataStorage.cleanup() } finally { jobFinished(params, false) }
        }
        // Returning true tells the scheduler that work continues off the main thread until
        // jobFinished is called.
        return true
    }
    /**
     * Returning true asks the scheduler to reschedule the job if it is stopped early.
     */
    override fun onStopJob(params: JobParameters): Boolean = true
}
