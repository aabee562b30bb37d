/*
 * View contract for Rx requests: start, success, fail and complete callbacks, plus a transformer
 * the view supplies for composing streams.
 */
package com.zaldelia.rxlife.mvp.viewer

import com.zaldelia.rxlife.exception.RxException

import io.reactivex.ObservableTransformer

/**
 * desc   : 基础请求回调接口
 */
interface BaseRxViewer : BaseViewer {

    fun onRxStart()
    fun onRxSuccess(message: String)
    fun onRxFail(e: RxException)
    fun onRxComplete()

    fun <T> bindLifecycle(): ObservableTransformer<T, T>

}
