/*
 * Turns off the activity's color-list shown flag; it touches no views.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

internal class HideColorListAction(private val activity: CanvasActivity) : () -> Unit {
    override fun invoke() {
        activity.mCanvasConfigState.isShowColorList = false
    }
}
