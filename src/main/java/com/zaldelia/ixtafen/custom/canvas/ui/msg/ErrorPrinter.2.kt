package com.zaldelia.ixtafen.custom.canvas.ui.msg

/**
 * Stream errors are only printed, never rethrown.
 */
internal object ErrorPrinter : (throwable: Throwable)->Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
