/*
 * Error consumer that only prints the throwable's stack trace.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.login

object StackTracePrinter: (Throwable)->Unit {

    override fun invoke(obj: Throwable) {
        obj.printStackTrace()
    }
}
