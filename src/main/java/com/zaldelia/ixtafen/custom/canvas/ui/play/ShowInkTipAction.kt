/*
 * Forwards to the activity's showInkTip each time it is invoked.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

internal class ShowInkTipAction(private val activity: CanvasActivity) : () -> Unit {
    override fun invoke() {
        activity.showInkTip()
    }
}
