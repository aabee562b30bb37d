/*
 * Runs doInBackground on one worker thread per instance and hands its result to onPostExecute on
 * the main thread. Repeated execute calls on one instance run in submission order, never in
 * parallel.
 */
package com.zaldelia.lib.login.task

import android.os.Handler
import android.os.Looper

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * desc   : 单项任务类,简单封装异步线程管理
 */
abstract class SingleTask<Params, Result> {
    private val LOG_TAG = SingleTask::class.java.simpleName

    private val mExecutor = Executors.newSingleThreadExecutor()
    private val mHandler = Handler(Looper.getMainLooper())

    /** 开始异步任务
     * @param params 异步参数
     */
    fun execute(params: Params? = null) {
        mExecutor.execute {
            // 子线程
            val result = doInBackground(params)
            // Posting through the main-looper Handler is what puts onPostExecute on the UI thread,
            // even when the result is null.
            mHandler.post {
                onPostExecute(result)
            }
        }
    }

    /**
     * 异步执行方法
     * @param params 异步任务参数
     */
    open fun doInBackground(params: Params?): Result? = null

    /**
     * 任务结束回调 - 主线程
     * @param result 异步执行结果
     */
    open fun onPostExecute(result: Result?) {}
}
