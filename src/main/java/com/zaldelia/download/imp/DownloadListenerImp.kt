package com.zaldelia.download.imp

/**
 * Download callbacks, all on the main thread; override the ones needed. tag is the task's
 * DownloadBean.
 */
open class DownloadListenerImp {

    /**
     * progress bytes of total written so far; total is -1 when the server does not tell it.
     */
    open fun onDownloadProgress(url: String?, localPath: String?, progress: Long, total: Long, tag: Any?) {
    }

    open fun onDownloadComplete(url: String?, localPath: String?, tag: Any?) {
    }

    open fun onDownloadErr(url: String?, localPath: String?, err: Throwable?, tag: Any?) {
    }
}
