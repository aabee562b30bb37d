/*
 * Zero-argument action that calls showInkTip on the held activity.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

internal class ShowInkTipAction2(private val activity: CanvasActivity) : () -> Unit {

    override fun invoke() {
        activity.showInkTip()
    }
}
