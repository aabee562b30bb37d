package com.zaldelia.ixtafen.custom.canvas.ui.login

import com.zaldelia.rxlife.rxbus.RxBusEvent

/**
 * 过滤对应消息
 */
object LoginResultFilter: (RxBusEvent<*>)->Boolean {

    /**
     * Passes only the two login result events LoginActivity handles.
     */
    override fun invoke(rxBusEvent: RxBusEvent<*>): Boolean {
        return rxBusEvent.event == "1018"
                || rxBusEvent.event == "1019"
    }

}
