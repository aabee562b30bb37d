/*
 * Shows the close button and marks the color list as shown in the config state.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.View

internal class ShowColorListAction(private val closeButton: View, private val activity: CanvasActivity) : () -> Unit {
    override fun invoke() {
        closeButton.visibility = View.VISIBLE
        activity.mCanvasConfigState.isShowColorList = true
    }
}
