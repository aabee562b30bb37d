package com.zaldelia.ixtafen.custom.canvas.common.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter that keeps its own list, fed through notifyData. Subclasses create their holders in
 * onCreateViewHolder.
 */
abstract class BaseAdapter<T> : RecyclerView.Adapter<BaseAdapter.VHolder<T>>() {

    private val mList = ArrayList<T>()

    /**
     * Replaces the list, or appends to it when add is true, and redraws.
     */
    fun notifyData(list: List<T>, add: Boolean) {
        if (!add) {
            mList.clear()
        }
        mList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VHolder<T>, position: Int) {
        holder.dispatchData(mList[position])
    }

    override fun getItemCount() = mList.size

    abstract class VHolder<T>(group: ViewGroup, @LayoutRes layoutId: Int) :
        RecyclerView.ViewHolder(LayoutInflater.from(group.context).inflate(layoutId, group, false)) {

        abstract fun dispatchData(t: T)
    }
}
