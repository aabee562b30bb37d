/*
 * Supplies a new empty Disposable list as the dialog's lazy initializer.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import io.reactivex.disposables.Disposable

internal object DisposableListFactory : () -> MutableList<Disposable> {
    override fun invoke() = mutableListOf<Disposable>()
}
