/*
 * Routes comment opening to a CommentDialog or to CommentActivity by the dialog flag; the two
 * functions differ only in passing 0 or 1 as the dialog's third argument.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.comment

import android.content.Context

object Comment {

    fun open(context: Context, dialog: Boolean, pid: String) {
        if (dialog) {
            CommentDialog(context, pid, 0).show()
        } else {
            CommentActivity.open(context, pid)
        }
    }

    fun openFromBottom(context: Context, dialog: Boolean, pid: String) {
        if (dialog) {
            CommentDialog(context, pid, 1).show()
        } else {
            CommentActivity.open(context, pid)
        }
    }

}
