package com.zaldelia.ixtafen.custom.canvas.ui.mine

import com.zaldelia.rxlife.rxbus.RxBusEvent

/**
 * Passes only the events bindRxBusEvent handles; a new code needs adding in both places.
 */
internal object MineEventPredicate : (RxBusEvent<*>) -> Boolean {
    override fun invoke(it: RxBusEvent<*>): Boolean {
        return it.event == "1003" ||
            it.event == "1014" ||
            it.event == "1016" ||
            it.event == "1019" ||
            it.event == "1020"
    }
}
