/*
 * Gives a tag view fixed padding: the ScreenUtils.dip2px values for 13 on left and right and 5 on
 * top and bottom, truncated to whole pixels.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.tag

import android.view.View
import com.zaldelia.utils.ScreenUtils

internal object ItemPaddingSetter: (View) -> Unit {

    override fun invoke(view: View) {
        view.setPadding(
            ScreenUtils.dip2px(13f).toInt(),
            ScreenUtils.dip2px(5f).toInt(),
            ScreenUtils.dip2px(13f).toInt(),
            ScreenUtils.dip2px(5f).toInt(),
        )
    }

}
