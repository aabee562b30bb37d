/*
 * Reports a save outcome to the OnCompleteControl. On success it first clears the activity's
 * isDrawChange flag. On failure the flag is left unchanged.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import com.zaldelia.ixtafen.custom.canvas.ui.util.OnCompleteControl

/**
 * 保存结果回调
 */
internal class SaveResultCallback(
    private val activity: CanvasActivity,
    private val dialog: OnCompleteControl
) :
    (Boolean) -> Unit {
    override fun invoke(isSuc: Boolean) {
        if (isSuc) {
            activity.isDrawChange = false
            dialog.finishComplete()
        } else
            dialog.finishFail()
    }
}
