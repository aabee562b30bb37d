/*
 * Builds notice rows. A tap on the row marks the message read through the fragment's presenter and
 * opens MsgSystemReport with the message's info and key. The "more" button opens MsgControl with a
 * listener that handles only hiding. Unlike the other message adapters, a notice row has no avatar
 * listener.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.listener.OnClickViewListener
import com.zaldelia.ixtafen.custom.canvas.model.MsgBean
import com.zaldelia.ixtafen.custom.canvas.ui.msg.report.MsgSystemReport

/**
 * System notices: a tap on the row marks it read and opens its details, and "more" opens
 * MsgControl (hide).
 */
class MsgNoticeAdapter(private val fragment: MsgNoticeFragment, list: List<MsgBean>) : BaseAdapter2<MsgBean>(list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder<MsgBean> {
        return fragment.NoticeHolder(OnItemClickListener { t, position ->
            // NO_POSITION is -1, which upMsgReadState would take for "every message".
            if (position != RecyclerView.NO_POSITION) {
                fragment.mPresenter.upMsgReadState(position)
            }
            // The details open even when the position is NO_POSITION. A null info or key is passed
            // as an empty string.
            MsgSystemReport.open(fragment.requireContext(), t.info ?: "", t.key ?: "")
        }, OnClickViewListener { t, position, view ->
            MsgControl.open(fragment.requireContext(), t.type ?: "", view, object : MsgControl.OnMsgControlListener {
                override fun onHideTheMsg() {
                    // The position is captured when the menu opens, so hideMsg gets the row's
                    // index as it was then.
                    fragment.mPresenter.hideMsg(position)
                }
            })
        }, parent, R.layout.item_msg_notice)
    }
}
