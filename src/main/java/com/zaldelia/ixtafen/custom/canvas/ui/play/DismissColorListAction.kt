/*
 * Sets the activity's isShowColorList flag to false when invoked, nothing else.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

internal class DismissColorListAction(private val activity: CanvasActivity) : () -> Unit {
    override fun invoke() {
        activity.mCanvasConfigState.isShowColorList = false
    }
}
