/*
 * Builds a reusable transformer that debounces a stream and moves it between threads.
 */
package com.zaldelia.rxlife.helper

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * desc   : Rx请求管理帮助类
 */
object RxHelper {

    /**
     * 2次操作间隔
     */
    private const val RX_DURATION = 1000L

    /**
     * rx取消订阅封装 用于apply
     */
    @Suppress("CheckResult")
    fun <T> transformer(): ObservableTransformer<T, T> {
        // debounce passes an item only after 1000 ms with no newer one, so of items 200 ms apart
        // only the last survives. Upstream work and disposal run on io, and results arrive on the
        // main thread.
        return ObservableTransformer { upstream ->
            upstream.debounce(RX_DURATION, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
