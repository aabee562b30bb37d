package com.zaldelia.utils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Receives the result of a parse: onParserSuccess with the value, or onParserFail with the error.
 */
abstract class OnParserSubscriber<T : Any> : Observer<T> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        onParserSuccess(t)
    }

    override fun onError(e: Throwable) {
        onParserFail(e)
    }

    override fun onComplete() {
    }

    abstract fun onParserSuccess(data: T)

    abstract fun onParserFail(e: Throwable)
}
