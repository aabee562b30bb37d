/*
 * Gives an empty body to all four Observer callbacks, so subclasses override only what they use.
 */
package com.zaldelia.ixtafen.custom.canvas.imp

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class ObserverImp<T : Any> :Observer<T> {
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: T) {

    }

    override fun onError(e: Throwable) {

    }
}
