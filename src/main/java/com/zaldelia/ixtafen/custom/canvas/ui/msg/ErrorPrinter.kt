/*
 * Shared RxJava error consumer that prints each received throwable's stack trace.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import io.reactivex.functions.Consumer

internal val ErrorPrinter = Consumer<Throwable> {
    it.printStackTrace()
}
