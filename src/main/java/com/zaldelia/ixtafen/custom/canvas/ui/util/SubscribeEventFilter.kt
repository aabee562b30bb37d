/*
 * Bus predicate that passes only MSG_SUB_UP events; InkDialog uses it to react to subscription
 * updates.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.rxlife.rxbus.RxBusEvent

internal object SubscribeEventFilter : (RxBusEvent<*>) -> Boolean {
    override fun invoke(rxBusEvent: RxBusEvent<*>): Boolean = rxBusEvent.event == EventConstant.MSG_SUB_UP
}
