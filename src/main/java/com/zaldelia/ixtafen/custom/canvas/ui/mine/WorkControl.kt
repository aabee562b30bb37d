/*
 * Opens the work-actions dialog. On tablets it uses WorkPadDialog, which also receives the clicked
 * view; elsewhere it uses WorkControlDialog. Both dialogs receive the listener.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.content.Context
import android.view.View
import com.zaldelia.utils.ScreenUtils

object WorkControl {
    fun open(context: Context, listener: WorkControlDialog.OnWorkControlListener,mClickView: View) {
        if (ScreenUtils.isPad()){
            WorkPadDialog(context, mClickView,listener).show()
        }else{
            WorkControlDialog(context, listener).show()
        }
    }
}
