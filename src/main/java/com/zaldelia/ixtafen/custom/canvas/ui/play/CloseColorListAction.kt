/*
 * Clears the color-list shown flag in the activity's canvas config state.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

internal class CloseColorListAction(private val activity: CanvasActivity) : () -> Unit {
    override fun invoke() {
        activity.mCanvasConfigState.isShowColorList = false
    }
}
