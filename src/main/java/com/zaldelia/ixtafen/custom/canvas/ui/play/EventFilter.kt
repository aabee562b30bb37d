/*
 * Predicate for bus events that accepts only MSG_POST_UP or MSG_SUB_UP events; any other event
 * value yields false.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.rxlife.rxbus.RxBusEvent

internal object EventFilter : (RxBusEvent<*>) -> Boolean {
    override fun invoke(rxBusEvent: RxBusEvent<*>): Boolean {
        return rxBusEvent.event == EventConstant.MSG_POST_UP || rxBusEvent.event == EventConstant.MSG_SUB_UP
    }
}
