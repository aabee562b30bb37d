/*
 * Accepts only message-notification, login-end and logout bus events, so a subscriber using this
 * filter never sees any other event key.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.rxlife.rxbus.RxBusEvent

internal object MsgEventFilter : (RxBusEvent<*>)->Boolean {
    override fun invoke(event: RxBusEvent<*>): Boolean {
        return event.event == EventConstant.MSG_NOTIFICATION ||
                event.event == EventConstant.MSG_LOGIN_END ||
                event.event == EventConstant.MSG_LOGIN_LOGOUT
    }

}
