/*
 * Callback taking a Boolean. It first empties the stored last-error sketch value and then finishes
 * the given CanvasActivity.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import com.zaldelia.ixtafen.custom.canvas.config.SPConfig

/**
 * 清除上次异常草稿记录并关闭页面
 */
internal class FinishActivityCallback(private val activity: CanvasActivity) :
    (Boolean) -> Unit {
    override fun invoke(isLoadAd: Boolean) {
        SPConfig.GET_LAST_ERR_SKETCH_KEY.setValue("")
        activity.finish()
    }
}
