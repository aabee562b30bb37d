/*
 * Opens a message's report details as a centred dialog only on a pad where
 * getPadCenterDialogWidthAndHeight returns non-null. Phones, and pads without those params, open
 * the activity.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg.report

import android.content.Context
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.utils.ScreenUtils

object MsgSystemReport {

    fun open( context: Context,infoType:String , msgKey: String){
        if (ScreenUtils.isPad()) {
            val params = ViewUtil.getPadCenterDialogWidthAndHeight()
            if (params == null) {
                MsgSysReportDetailsActivity.open(context, infoType, msgKey)
            } else {
                MsgSysReportDetailsDialog(context, infoType, msgKey).show()
            }
        } else {
            MsgSysReportDetailsActivity.open(context, infoType, msgKey)
        }
    }
}
