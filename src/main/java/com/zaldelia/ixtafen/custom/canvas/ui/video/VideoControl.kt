/*
 * Opens a report, delete or unblock action menu for a work. Tablets get a VideoControlMenu
 * anchored to the tapped view, and phones get a bottom VideoControlDialog, which ignores the view.
 * Both receive one of the TYPE_ constants and call the given listener.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.content.Context
import android.view.View
import com.zaldelia.utils.ScreenUtils

object VideoControl {
    const val TYPE_REPORT = 1
    const val TYPE_DELETE = 2
    const val TYPE_UNBLOCK = 3

    /**
     * Every method has an empty default, so callers override only the actions their menu type can
     * trigger.
     */
    interface OnVideoControlListener {
        fun onReportWork() {}

        fun onDeleteWork() {}

        fun onUnblock() {}
    }

    fun showReport(context: Context, clickView: View, listener: OnVideoControlListener) {
        if (ScreenUtils.isPad()) {
            VideoControlMenu(context, clickView, TYPE_REPORT, listener).show()
        } else {
            VideoControlDialog(context, TYPE_REPORT, listener).show()
        }
    }

    fun showDelete(context: Context, clickView: View, listener: OnVideoControlListener) {
        if (ScreenUtils.isPad()) {
            VideoControlMenu(context, clickView, TYPE_DELETE, listener).show()
        } else {
            VideoControlDialog(context, TYPE_DELETE, listener).show()
        }
    }

    fun showUnBlock(context: Context, clickView: View, listener: OnVideoControlListener) {
        if (ScreenUtils.isPad()) {
            VideoControlMenu(context, clickView, TYPE_UNBLOCK, listener).show()
        } else {
            VideoControlDialog(context, TYPE_UNBLOCK, listener).show()
        }
    }
}
