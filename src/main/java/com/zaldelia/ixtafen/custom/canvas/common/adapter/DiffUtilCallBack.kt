/*
 * Uses equals for both identity and contents, so DiffUtil never reports an item as changed in
 * place: an edited item that is no longer equal shows up as a removal plus an insertion.
 */
package com.zaldelia.ixtafen.custom.canvas.common.adapter

import androidx.recyclerview.widget.DiffUtil

/**
 * Compares two lists item by item with equals().
 */
class DiffUtilCallBack<T>(private val oldList: List<T>, private val newList: List<T>) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]
}
