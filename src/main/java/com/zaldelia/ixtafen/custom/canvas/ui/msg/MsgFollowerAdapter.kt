package com.zaldelia.ixtafen.custom.canvas.ui.msg

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.listener.OnClickViewListener
import com.zaldelia.ixtafen.custom.canvas.model.MsgBean
import com.zaldelia.ixtafen.custom.canvas.ui.personal.HomePageActivity

/**
 * New-follower messages: the avatar opens the follower's page, a tap on the row marks it read, and
 * "more" opens MsgControl (hide).
 */
class MsgFollowerAdapter(private val fragment: MsgFollowerFragment, list: List<MsgBean>) : BaseAdapter2<MsgBean>(list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder<MsgBean> {
        return fragment.FollowerHolder(OnItemClickListener { t, _ ->
            HomePageActivity.open(fragment.requireContext(), t.targetUid ?: "")
        }, OnItemClickListener { _, position ->
            // NO_POSITION is -1, which upMsgReadState would take for "every message".
            if (position != RecyclerView.NO_POSITION) {
                fragment.mPresenter.upMsgReadState(position)
            }
        }, OnClickViewListener { t, position, view ->
            MsgControl.open(fragment.requireContext(), t.type ?: "", view,
                MsgFollowerFragment.FollowerMsgControlListener(fragment, position))
        }, parent, R.layout.item_msg_user)
    }
}
