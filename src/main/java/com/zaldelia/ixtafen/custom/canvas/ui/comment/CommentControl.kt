/*
 * Shows comment actions as a popup anchored to the clicked view on pads, and as a dialog elsewhere
 * that does not take the view. Both report the user's choice through OnCommentControlListener.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.comment

import android.content.Context
import android.view.View
import com.zaldelia.utils.ScreenUtils

object CommentControl {

    fun open(
        context: Context,
        mClickView: View,
        commentUid: String,
        myUid: String?,
        listener: OnCommentControlListener
    ) {
        if (ScreenUtils.isPad()) {
            CommentControlPopup(
                context,
                mClickView,
                commentUid,
                myUid,
                listener
            ).show()
        } else {
            CommentControlDialog(
                context,
                commentUid,
                myUid,
                listener
            ).show()
        }
    }

    /**
     * Every callback has an empty default, so implementers override only the actions they handle.
     */
    interface OnCommentControlListener {

        fun onReplyComment() {

        }

        fun onDeleteComment() {

        }

        fun onReportComment() {

        }
    }

}
