package com.zaldelia.ixtafen.custom.canvas.ui.util

import io.reactivex.disposables.Disposable

/**
 * Initializer for the lazy list in InkDialog. Each call returns a new empty list.
 */
internal object DisposableListFactory : () -> MutableList<Disposable> {
    override fun invoke() = mutableListOf<Disposable>()
}
