/*
 * Opens the subscription screen as a centered dialog on pads that report a dialog size, and as a
 * full activity otherwise.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.sub

import android.app.Activity
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.utils.ScreenUtils

object Sub {
    fun open(context: Activity) {
        if (ScreenUtils.isPad() && ViewUtil.getPadCenterDialogWidthAndHeight() != null) {
            SubDialog(context).show()
        } else {
            SubActivity.open(context)
        }
    }
}
