/*
 * Callback that closes the dialog first, then fills ink.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

internal class DismissAndFillInk(private val dialog: InkDialog) : () -> Unit {
    override fun invoke() {
        dialog.superDismiss()
        dialog.fillInk()
    }
}
