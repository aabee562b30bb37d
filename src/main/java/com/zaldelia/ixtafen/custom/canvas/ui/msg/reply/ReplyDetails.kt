package com.zaldelia.ixtafen.custom.canvas.ui.msg.reply

import android.app.Activity
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.utils.ScreenUtils

/**
 * Opens the reply details as a centered dialog on pads, otherwise as a full activity.
 */
object ReplyDetails {

    fun open(context : Activity, msgKey : String){
        // The dialog needs both a pad and a non-null dialog size; otherwise the full activity is
        // used.
        if (ScreenUtils.isPad() && null != ViewUtil.getPadCenterDialogWidthAndHeight()){
            ReplyDetailsDialog(context, msgKey).show()
        }else{
            ReplyDetailsActivity.open(context, msgKey)
        }
    }
}
