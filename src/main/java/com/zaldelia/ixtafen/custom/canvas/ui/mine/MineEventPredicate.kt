/*
 * Bus-event filter for MineFragment's main subscription: it passes only user refresh, draft
 * change, subscription update, login end and logout events, which bindRxBusEvent then dispatches.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.rxlife.rxbus.RxBusEvent

internal object MineEventPredicate : (RxBusEvent<*>) -> Boolean {
    override fun invoke(it: RxBusEvent<*>): Boolean {
        return it.event == EventConstant.MSG_REFRESH_USER_UP ||
            it.event == EventConstant.MSG_DRAFT_CHANGE ||
            it.event == EventConstant.MSG_SUB_UP ||
            it.event == EventConstant.MSG_LOGIN_END ||
            it.event == EventConstant.MSG_LOGIN_LOGOUT
    }
}
