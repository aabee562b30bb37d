/*
 * Queues HTTP downloads as prioritized tasks on one shared thread pool and reports progress,
 * completion and errors to listeners on the main thread. Each builder instance fills one
 * DownloadBean and its own subscriber list. push turns them into a DownloadTask, then either
 * merges it into an equal pending task or registers it in mTasks and hands it to the executor.
 * mTasks, mSequence and the executor are shared by all builders, and mTasks and mSequence change
 * only under the mTasks lock. A task leaves mTasks when it finishes or is paused, so a later push
 * for the same url starts a fresh task.
 */
package com.zaldelia.download.handler

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zaldelia.download.imp.DownloadListenerImp
import com.zaldelia.download.model.DownloadBean
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Downloads files over HTTP on a pool of setMaxPoolCount threads:
 * Downloader.with(context).url(url).outPath(path).addSubscriber(listener).push().
 * The file is written next to outPath first and moved there once complete.
 */
class Downloader private constructor() {

    companion object {
        /**
         * Milliseconds, applied separately to connecting and to each read.
         */
        private const val TIME_OUT = 15000

        private var mMaxPoolCount = 3
        private var mRWByteSize = 8 * 1024
        private var mSequence = 0L

        /**
         * Queued and running tasks.
         */
        private val mTasks = ArrayList<DownloadTask>()
        /**
         * Every subscriber callback is posted through this main-looper handler, so listeners run
         * on the main thread in post order.
         */
        private val mHandler by lazy { Handler(Looper.getMainLooper()) }

        /**
         * Created at the first push, with the pool size set by then.
         */
        private val mExecutor by lazy {
            // Core and max sizes are equal and the priority queue is unbounded, so the pool never
            // grows past mMaxPoolCount. Waiting tasks are taken in DownloadTask.compareTo order,
            // and idle threads end after 30 s.
            ThreadPoolExecutor(mMaxPoolCount, mMaxPoolCount, 30L, TimeUnit.SECONDS, PriorityBlockingQueue<Runnable>())
                .apply { allowCoreThreadTimeOut(true) }
        }

        /**
         * The context is not needed to download; it is taken for the callers' form.
         */
        @JvmStatic
        fun with(@Suppress("UNUSED_PARAMETER") context: Context) = Downloader()

        @JvmStatic
        fun setMaxPoolCount(count: Int) {
            // Takes effect only if called before push first creates the executor.
            mMaxPoolCount = count
        }

        /**
         * Size of the buffer each task reads and writes with.
         */
        @JvmStatic
        fun setRWByteSize(size: Int) {
            // Read when a task starts writing, so it affects only tasks that start after the
            // change.
            mRWByteSize = size
        }
    }

    /**
     * The task created in push keeps this same bean object.
     */
    private val mBean = DownloadBean()
    private val mSubscribers = ArrayList<DownloadListenerImp>()

    fun url(url: String): Downloader {
        mBean.url = url
        return this
    }

    fun outPath(outPath: String): Downloader {
        mBean.outPath = outPath
        return this
    }

    fun isAlone(): Downloader {
        mBean.isAlone = true
        return this
    }

    fun reload(): Downloader {
        mBean.isReload = true
        return this
    }

    fun level(level: DownloadBean.LEVEL): Downloader {
        mBean.level = level
        return this
    }

    fun first(first: Boolean): Downloader {
        mBean.isFirst = first
        return this
    }

    fun addSubscriber(listener: DownloadListenerImp): Downloader {
        mSubscribers.add(listener)
        return this
    }

    /**
     * Queues the download. Without reload an existing outPath completes at once; a task that is
     * not alone joins a queued or running one for the same url and path.
     */
    fun push() {
        val task = DownloadTask(mBean)
        task.subscribers.addAll(mSubscribers)
        if (!mBean.isReload && File(mBean.outPath).exists()) {
            mHandler.post { task.subscribers.forEach { it.onDownloadComplete(mBean.url, mBean.outPath, mBean) } }
            return
        }
        // The duplicate check and the registration share one lock, so two pushes for the same url
        // and path cannot both start tasks.
        synchronized(mTasks) {
            if (!mBean.isAlone) {
                val same = mTasks.firstOrNull {
                    !it.bean.isAlone && it.bean.url == mBean.url && it.bean.outPath == mBean.outPath
                }
                if (same != null) {
                    // The new subscribers join the pending task. A task that has already finished
                    // is no longer in mTasks, so it cannot be joined.
                    same.subscribers.addAll(mSubscribers)
                    return
                }
            }
            // A first task takes a negative order, so it sorts ahead of the queued ones.
            mSequence++
            task.order = if (mBean.isFirst) -mSequence else mSequence
            mTasks.add(task)
        }
        // Runs outside the lock; the executor starts the task at once or queues it by priority.
        mExecutor.execute(task)
    }

    /**
     * Stops every queued or running task for this url, dropping what it wrote; its subscribers
     * hear nothing more.
     */
    fun pause() {
        synchronized(mTasks) {
            val iterator = mTasks.iterator()
            while (iterator.hasNext()) {
                val task = iterator.next()
                if (task.bean.url == mBean.url) {
                    task.isPause = true
                    // remove drops only a task still waiting in the queue. A running task instead
                    // sees isPause at its next read and stops.
                    mExecutor.remove(task)
                    iterator.remove()
                }
            }
        }
    }

    private class DownloadTask(val bean: DownloadBean) : Runnable, Comparable<DownloadTask> {
        val subscribers = CopyOnWriteArrayList<DownloadListenerImp>()
        var order = 0L

        @Volatile
        var isPause = false

        override fun compareTo(other: DownloadTask): Int {
            if (bean.level != other.bean.level) {
                // Higher level first: HIGH (ordinal 2) against NORMAL (1) gives 1 - 2 = -1, so
                // HIGH sorts ahead.
                return other.bean.level.ordinal - bean.level.ordinal
            }
            // Within a level, lower order goes first: a first task with order -5 runs before
            // queued tasks with 3 and 4.
            return order.compareTo(other.order)
        }

        override fun run() {
            // A task paused while queued can still be handed a thread; it ends here.
            if (isPause) {
                return
            }
            var err: Throwable? = null
            try {
                download()
            } catch (e: Throwable) {
                err = e
            }
            // Removed before the callbacks are posted, so a push made from a callback starts a new
            // task instead of merging.
            synchronized(mTasks) {
                mTasks.remove(this)
            }
            // A pause during the download ends quietly, with no complete or error callback.
            if (isPause) {
                return
            }
            mHandler.post {
                subscribers.forEach {
                    if (err == null) {
                        it.onDownloadComplete(bean.url, bean.outPath, bean)
                    } else {
                        it.onDownloadErr(bean.url, bean.outPath, err, bean)
                    }
                }
            }
        }

        private fun download() {
            val outFile = File(bean.outPath)
            // The body goes to this side file, so outPath exists only once the whole body has
            // arrived; push relies on this when it treats an existing outPath as done.
            val tempFile = File(bean.outPath + ".download")
            outFile.parentFile?.mkdirs()
            val connection = URL(bean.url).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = TIME_OUT
                connection.readTimeout = TIME_OUT
                val code = connection.responseCode
                if (code !in 200..299) {
                    throw IOException("HTTP $code: ${bean.url}")
                }
                // -1 when the response has no Content-Length.
                val total = connection.contentLength.toLong()
                connection.inputStream.use { input ->
                    FileOutputStream(tempFile).use { output ->
                        val buffer = ByteArray(mRWByteSize)
                        var progress = 0L
                        while (!isPause) {
                            val length = input.read(buffer)
                            if (length == -1) {
                                break
                            }
                            output.write(buffer, 0, length)
                            progress += length
                            // Copied into a val so each posted runnable reports the count at its
                            // own read, not the latest one.
                            val written = progress
                            mHandler.post {
                                // Checked again on the main thread, so progress posted just before
                                // a pause is dropped.
                                if (!isPause) {
                                    subscribers.forEach { it.onDownloadProgress(bean.url, bean.outPath, written, total, bean) }
                                }
                            }
                        }
                    }
                }
                if (isPause) {
                    tempFile.delete()
                    return
                }
                // Deleted first because how renameTo behaves onto an existing file depends on the
                // platform.
                if (outFile.exists()) {
                    outFile.delete()
                }
                if (!tempFile.renameTo(outFile)) {
                    throw IOException("Cannot move the download to ${bean.outPath}")
                }
            } catch (e: Throwable) {
                // Any failure, including a bad status, drops the partial file and rethrows, so run
                // reports it through onDownloadErr.
                tempFile.delete()
                throw e
            } finally {
                connection.disconnect()
            }
        }
    }
}
