package com.zaldelia.ixtafen.custom.canvas.ui.msg

import com.zaldelia.rxlife.rxbus.RxBusEvent

/**
 * Keeps only the three event codes the fragment handles.
 */
internal object MsgEventFilter : (RxBusEvent<*>)->Boolean {
    override fun invoke(event: RxBusEvent<*>): Boolean {
        return event.event == "1011" ||
                event.event == "1019" ||
                event.event == "1020"
    }

}
