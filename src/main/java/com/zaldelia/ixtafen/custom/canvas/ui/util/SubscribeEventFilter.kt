package com.zaldelia.ixtafen.custom.canvas.ui.util

import com.zaldelia.rxlife.rxbus.RxBusEvent

/**
 * Passes only events named "1016". InkDialog checks the name again before dismissing.
 */
internal object SubscribeEventFilter : (RxBusEvent<*>) -> Boolean {
    override fun invoke(rxBusEvent: RxBusEvent<*>): Boolean = rxBusEvent.event == "1016"
}
