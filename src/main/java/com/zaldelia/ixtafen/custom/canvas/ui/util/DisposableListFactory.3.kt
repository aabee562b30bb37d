package com.zaldelia.ixtafen.custom.canvas.ui.util

import io.reactivex.disposables.Disposable

internal object DisposableListFactory:()->MutableList<Disposable>{
    /**
     * Each call returns a new empty list for lazy.
     */
    override fun invoke(): MutableList<Disposable> {
        return mutableListOf<Disposable>()
    }
}
