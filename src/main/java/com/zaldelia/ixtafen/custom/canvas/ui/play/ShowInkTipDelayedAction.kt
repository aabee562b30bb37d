/*
 * Zero-argument action that calls showInkTip on the activity and applies no delay itself.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

internal class ShowInkTipDelayedAction(private val activity: CanvasActivity) :
    () -> Unit {

    override fun invoke() {
        activity.showInkTip()
    }
}
