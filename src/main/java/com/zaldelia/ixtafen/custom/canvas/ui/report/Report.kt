/*
 * Entry point for reporting a work or a comment. On a pad where ViewUtil supplies a centred dialog
 * size, the report opens as a ReportDialog; otherwise it opens ReportActivity. TYPE_WORK or
 * TYPE_COMMENT tells the receiver which fields to expect.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.report

import android.content.Context
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.utils.ScreenUtils

object Report {
    const val TYPE_WORK = 1
    const val TYPE_COMMENT = 2

    fun comment(context: Context,
                pid: String, cid: String, cUid: String, cName: String, content: String, replyName: String?, createAt: Long) {
        // Both checks must pass. A phone, or a pad with no dialog size, falls back to the
        // activity.
        if (ScreenUtils.isPad() && null != ViewUtil.getPadCenterDialogWidthAndHeight()) {
            ReportDialog(context, TYPE_COMMENT, pid, cid, cUid, cName, content, replyName, createAt).show()
        } else {
            ReportActivity.comment(context, TYPE_COMMENT, pid, cid, cUid, cName, content, replyName, createAt)
        }
    }

    fun work(context: Context,
             pid: String, imageId: String) {
        if (ScreenUtils.isPad() && null != ViewUtil.getPadCenterDialogWidthAndHeight()) {
            ReportDialog(context, TYPE_WORK, pid, imageId).show()
        } else {
            ReportActivity.work(context, TYPE_WORK, pid, imageId)
        }
    }
}
