package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import android.view.ViewGroup
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.model.HotUserBean

/**
 * Hot-user row: each cell is itemWidth wide and a tap goes to the row holder's listener.
 */
class UserHotAdapter(
    users: List<HotUserBean>,
    private val holder: WorkHotFragment.HotAdapter.UserRecyclerHolder,
    private val itemWidth: Int
) : BaseAdapter2<HotUserBean>(users) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder<HotUserBean> {
        val userHolder = holder.UserHolder(itemWidth, holder.mListener, parent, R.layout.item_hot_user)
        userHolder.itemView.layoutParams.width = itemWidth
        return userHolder
    }
}
