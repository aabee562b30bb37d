/*
 * Opens a preview of a drawing's video. The overload that takes DrawData shows it in a dialog. The
 * key-only overload starts an activity chosen by screen type and passes the key as the "key"
 * extra, which the activity requires at start-up.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.content.Context
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.utils.ScreenUtils

object PreVideo {
    fun show(
        context: Context,
        key: String,
        drawData: DrawData?
    ) {
        PreVideoDialog(context, key, drawData).show()
    }

    fun show(context: Context, key: String) {
        // Tablets get PreVideoActivity and other devices get PreVideoPhoneActivity, which inherits
        // everything from it.
        if (ScreenUtils.isPad()) {
            context.startActivity(
                create(
                    context.packageName,
                    PreVideoActivity::class.java.name
                ).apply {
                    putExtra("key", key)
                })
        } else {
            context.startActivity(
                create(
                    context.packageName,
                    PreVideoPhoneActivity::class.java.name
                ).apply {
                    putExtra("key", key)
                })
        }

    }
}
