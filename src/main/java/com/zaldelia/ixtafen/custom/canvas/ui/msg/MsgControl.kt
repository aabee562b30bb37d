/*
 * Opens the message action menu: a MsgControlPopup given the clicked view when ScreenUtils.isPad()
 * is true, otherwise a MsgControlDialog, both sharing the caller's listener.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import android.content.Context
import android.view.View
import com.zaldelia.utils.ScreenUtils

object MsgControl {

    interface OnMsgControlListener{
        /**
         * Empty default bodies let callers override only the actions they handle.
         */
        fun onHideTheMsg() {}
        fun onReply() {}
        fun onReport() {}
    }

    fun open(context: Context, msgType: String, clickView: View, listener: OnMsgControlListener) {
        if(ScreenUtils.isPad()){
            MsgControlPopup(context, clickView, msgType,listener).show()
        }else{
            MsgControlDialog(context, msgType,listener).show()
        }
    }
}
