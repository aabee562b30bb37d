/*
 * Bus-event filter for the subscription in initListener: it passes only draft scroll changes and
 * notification events, which drive the create button and the message dot.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.rxlife.rxbus.RxBusEvent

internal object ScrollOrMsgEventPredicate : (RxBusEvent<*>) -> Boolean {
    override fun invoke(it: RxBusEvent<*>): Boolean {
        return it.event == EventConstant.MSG_DRAFT_SCROLL_CHANGE
                || it.event == EventConstant.MSG_NOTIFICATION
    }
}
