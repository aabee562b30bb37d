package com.zaldelia.ixtafen.custom.canvas.common.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over a list owned by the caller (usually a presenter): the caller changes the list and
 * then calls a notify method. Subclasses create their holders in onCreateViewHolder.
 */
abstract class BaseAdapter2<T>(private val list: List<T>) : RecyclerView.Adapter<BaseAdapter2.VHolder<T>>() {

    override fun onBindViewHolder(holder: VHolder<T>, position: Int) {
        holder.dispatchData(list[position])
    }

    override fun getItemCount() = list.size

    abstract class VHolder<T>(group: ViewGroup, @LayoutRes layoutId: Int) :
        RecyclerView.ViewHolder(LayoutInflater.from(group.context).inflate(layoutId, group, false)) {

        abstract fun dispatchData(t: T)
    }
}
