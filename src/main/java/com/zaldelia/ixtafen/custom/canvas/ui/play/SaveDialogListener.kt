/*
 * When the save dialog is dismissed with a true result, shows the video preview for the key with
 * the activity's draw data, then posts MSG_DRAFT_UP on the bus.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.video.PreVideo
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent

class SaveDialogListener(
    private val activity: CanvasActivity,
    private val key: String
) : CompleteDialog.OnCompleteDialogListener {
    override fun onDismiss(result: Boolean) {
        if (result) {
            PreVideo.show(activity.mContext, key, activity.getDrawData())
            // The payload is a bare object, so receivers can rely only on the event constant.
            RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_DRAFT_UP, Any()))
        }
    }

    override fun isHideNavigation(): Boolean {
        return true
    }
}
