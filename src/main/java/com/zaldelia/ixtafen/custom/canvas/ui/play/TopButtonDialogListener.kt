/*
 * Listener for CompleteDialog. It asks for the navigation to be hidden and keeps the default menu
 * text color. When dismissed with isDraw true, it posts MSG_DRAFT_UP on RxBus and then finishes
 * the activity. Otherwise the activity stays open.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent

class TopButtonDialogListener(private val activity: CanvasActivity) :
    CompleteDialog.OnCompleteDialogListener {
    override fun isHideNavigation(): Boolean {
        return true
    }

    override fun onDismiss(isDraw: Boolean) {
        if (isDraw) {
            RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_DRAFT_UP, Any()))
            activity.finish()
        }
    }

    override fun isMenuTextBlack(): Boolean {
        return super.isMenuTextBlack()
    }


}
