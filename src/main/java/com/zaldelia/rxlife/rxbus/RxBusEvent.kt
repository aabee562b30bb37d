/*
 * Serializable holder that pairs an event name string with a typed payload.
 */
package com.zaldelia.rxlife.rxbus

import java.io.Serializable

class RxBusEvent<T>(event: String, data: T) : Serializable {

    val event: String
    val data: T

    init {
        this.event = event
        this.data = data
    }
}
