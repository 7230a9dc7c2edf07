/*
 * A WorkManager worker whose only work is to write one debug log line under TAG and report
 * success; it never returns failure or retry.
 */
package com.evlaLin.mediation.firebase

import strings.StringDecoder

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

class MyWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    companion object {
        @JvmField
        val TAG: String = StringDecoder.decode("", "")
    }
    override fun doWork(): Result {
        // 在此方法中执行后台任务
        Log.d(TAG, StringDecoder.decode("", ""))
        // 返回任务的结果
        return Result.success() // 或者根据需要返回失败或重试
    }
}
