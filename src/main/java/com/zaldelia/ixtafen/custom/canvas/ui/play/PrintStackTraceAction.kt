/*
 * Error consumer that prints the throwable's stack trace to standard error.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

internal object PrintStackTraceAction : (Throwable) -> Unit {
    override fun invoke(obj: Throwable) {
        obj.printStackTrace()
    }
}
