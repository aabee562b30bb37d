/*
 * A callback with one method, onInkAddResult, which takes no arguments.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

interface OnInkDialogListener {
    /**
     * ink添加的事件
     */
    fun onInkAddResult()
}
