/*
 * Calls the activity's showInkTip when run, with no other effect.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

internal class ShowInkTipOnStartAction(private val activity: CanvasActivity) : () -> Unit {
    override fun invoke() {
        activity.showInkTip()
    }
}
