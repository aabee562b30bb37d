/*
 * Finishes the activity whatever Boolean result it is given.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

internal class FinishCallback(private val activity: CanvasActivity) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        activity.finish()
    }
}
