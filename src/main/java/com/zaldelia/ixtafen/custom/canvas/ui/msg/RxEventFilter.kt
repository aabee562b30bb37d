package com.zaldelia.ixtafen.custom.canvas.ui.msg

import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.rxlife.rxbus.RxBusEvent

// lets through only the events the message list reacts to
internal object RxEventFilter : (RxBusEvent<*>) -> Boolean {
    /**
     * 1011 is a new message, 1019 the end of a user info request, 1020 a logout.
     */
    override fun invoke(it: RxBusEvent<*>): Boolean {
        return it.event == EventConstant.MSG_NOTIFICATION || it.event == EventConstant.MSG_LOGIN_END || it.event == EventConstant.MSG_LOGIN_LOGOUT
    }
}
