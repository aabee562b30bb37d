/*
 * A WorkManager worker that only logs a line and reports success, enqueued by
 * SketchFcmService.scheduleJob.
 */
package com.zaldelia.ixtafen.custom.canvas.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zaldelia.utils.LogUtils

class MyWorker(appContext: Context, workerParams: WorkerParameters): Worker(appContext, workerParams) {

    override fun doWork(): Result {
        LogUtils.err("doWork", "Performing long running task in scheduled job")
        return Result.success()
    }

}
