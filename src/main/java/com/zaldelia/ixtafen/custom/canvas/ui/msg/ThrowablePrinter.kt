/*
 * Error callback for bus subscriptions; it only prints the throwable's stack trace.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

internal object ThrowablePrinter : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
