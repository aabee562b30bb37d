/*
 * Base consumer for streams of BaseBean responses that works as both an Observable observer and a
 * Flowable subscriber and passes its lifecycle on to an optional viewer. When it starts, it tells
 * the viewer. Each item goes through onMessage to either onSuccess with onRxSuccess or to onFail.
 * Errors become onFail followed by onComplete.
 */
package com.zaldelia.rxlife.subscriber

import com.zaldelia.rxlife.exception.RxException
import com.zaldelia.rxlife.model.BaseBean
import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer
import io.reactivex.FlowableSubscriber
import io.reactivex.internal.util.EndConsumerHelper
import io.reactivex.observers.DisposableObserver
import org.reactivestreams.Subscription
import java.util.concurrent.atomic.AtomicReference

abstract class BaseRxSubscriber<T>(private val mBaseViewer: BaseRxViewer?) : DisposableObserver<BaseBean<T>>(),
    FlowableSubscriber<BaseBean<T>> {

    private val subscription = AtomicReference<Subscription>()

    override fun onComplete() {
        mBaseViewer?.onRxComplete()
    }

    override fun onError(e: Throwable) {
        // Errors use code -1 and a null payload, and completion is still reported after them.
        onFail(-1, null, e.message ?: "")
        onComplete()
    }

    open fun onFail(code: Int, t: T?, message: String) {
        mBaseViewer?.onRxFail(RxException(message, code))
    }

    abstract fun onSuccess(t: T?)

    override fun onStart() {
        super.onStart()
        mBaseViewer?.onRxStart()
    }

    override fun onSubscribe(s: Subscription) {
        // A second subscription is rejected, so onStart and the unbounded request run only once.
        if (EndConsumerHelper.setOnce(subscription, s, javaClass)) {
            onStart()
            s.request(Long.MAX_VALUE)
        }
    }

    override fun onNext(t: BaseBean<T>) {
        if (onMessage(t)) {
            onSuccess(t.responseData)
            mBaseViewer?.onRxSuccess(t.responseMsg)
        } else {
            onFail(t.responseCode, t.responseData, t.responseMsg)
        }
    }

    open fun onMessage(t: BaseBean<T>): Boolean {
        return true
    }
}
