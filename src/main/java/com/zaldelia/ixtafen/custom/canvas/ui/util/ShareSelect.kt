/*
 * A holder for share settings; show passes every argument, in order, to a new ShareSelectDialog
 * and shows it at once.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import android.content.Context

import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData

/**
 * 分享
 */
object ShareSelect {
    var isSupport = false
    var check_support_time: Long = 0

    fun show(
        context: Context,
        drawData: DrawData?,
        isRecyclerOnDismiss: Boolean,
        drawWater: Boolean,
        userName: String,
        isNetRes: Boolean,
        workKey: String? = null,
        tid: String?,
        preImagePath: String,
        dataPath: String,
    ) {
        // tid has no default even though workKey does, so callers must pass tid explicitly.
        ShareSelectDialog(
            context,
            drawData,
            isRecyclerOnDismiss,
            drawWater,
            userName,
            isNetRes,
            workKey,
            tid,
            preImagePath,
            dataPath
        ).show()
    }
}
