/*
 * Hides the close button, keeping its layout space, only when the result is true.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.View

internal class HideCloseButtonAction(private val closeButton: View) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            closeButton.visibility = View.INVISIBLE
        }
    }
}
