package com.zaldelia.ixtafen.custom.canvas.ui.msg

import com.zaldelia.rxlife.rxbus.RxBusEvent
import io.reactivex.functions.Predicate

/**
 * Passes only the three event codes that bindRxBusEvent handles.
 */
internal val RxEventFilter = Predicate<RxBusEvent<*>> {
    it.event == "1011"
            || it.event == "1019"
            || it.event == "1020"
}
