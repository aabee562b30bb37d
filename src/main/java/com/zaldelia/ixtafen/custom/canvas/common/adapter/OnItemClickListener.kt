package com.zaldelia.ixtafen.custom.canvas.common.adapter

/**
 * Row click callback handed to the holders: the bound item and its adapter position.
 */
fun interface OnItemClickListener<T> {
    fun onClick(t: T, position: Int)
}
