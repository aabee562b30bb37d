/*
 * Flowable version of the event bus: one serialized publish processor relays each posted event,
 * and toFlowable filters the stream by class for each subscriber.
 */
package com.zaldelia.rxlife.rxbus

import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

class RxBus2 {

    private val bus: FlowableProcessor<RxBusEvent<Any>> = PublishProcessor.create<RxBusEvent<Any>>().toSerialized()

    fun post(o: RxBusEvent<Any>) {
        bus.onNext(o)
    }

    fun <T> toFlowable(tClass: Class<RxBusEvent<T>>): Flowable<RxBusEvent<T>> {
        return bus.ofType(tClass)
    }

    companion object RxBusHelper2 {
        private val RX_BUS_2 = RxBus2()
        private fun create(): RxBus2 {
            return RX_BUS_2
        }
    }
}
