/*
 * Process-wide event bus: each posted event goes through one serialized subject, and subscribers
 * filter it by class, seeing only events posted after they subscribe.
 */
package com.zaldelia.rxlife.rxbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class RxBus {

    /**
     * Serialized so that onNext can be called from several threads.
     */
    private val bus: Subject<RxBusEvent<in Any>> = PublishSubject.create<RxBusEvent<in Any>>().toSerialized()

    fun post(o: RxBusEvent<Any>) {
        bus.onNext(o)
    }

    fun <T> tObservable(tClass: Class<RxBusEvent<T>>): Observable<RxBusEvent<T>> {
        return bus.ofType(tClass)
    }

    fun <T> tObservable2(tClass: Class<T>): Observable<T> {
        return bus.ofType(tClass)
    }

    companion object RxBusHelper {
        private val RX_BUS = RxBus()
        fun create(): RxBus {
            return RX_BUS
        }
    }
}
