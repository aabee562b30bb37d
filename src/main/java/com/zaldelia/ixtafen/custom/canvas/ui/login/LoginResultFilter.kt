/*
 * Predicate that passes only the login-result-without-info and login-end events, used by
 * LoginActivity's bus subscription; all other events are dropped.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.login

import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.rxlife.rxbus.RxBusEvent

/**
 * 过滤对应消息
 */
object LoginResultFilter: (RxBusEvent<*>)->Boolean {

    override fun invoke(rxBusEvent: RxBusEvent<*>): Boolean {
        return rxBusEvent.event == EventConstant.MSG_LOGIN_RESULT_NO_INFO
                || rxBusEvent.event == EventConstant.MSG_LOGIN_END
    }

}
