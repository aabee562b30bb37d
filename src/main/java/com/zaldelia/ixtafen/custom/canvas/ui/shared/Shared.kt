/*
 * Sends a post or share request for a key to a centered dialog on tablets that report dialog
 * dimensions, and to a full-screen activity otherwise.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.shared

import android.content.Context
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.utils.ScreenUtils

object Shared {

    private fun open(context: Context, key: String, type: SharedType) {
      // Both checks must pass, so a tablet with no dialog dimensions also gets the activity.
      if (ScreenUtils.isPad() && ViewUtil.getPadCenterDialogWidthAndHeight() != null) {
          SharedDialog(context, key, type).show()
      } else {
          SharedActivity.open(context, key, type)
      }
    }

    fun post(context: Context, key: String) =
        open(context, key, SharedType.POST)

    fun share(context: Context, key: String) =
        open(context, key, SharedType.SHARE)

}
