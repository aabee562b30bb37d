/*
 * Callbacks for taps on a post item: body, avatar, like, reply and collect each receive the post
 * with its layout and data positions.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.dynamic

import android.view.View
import com.zaldelia.ixtafen.custom.canvas.model.UserDynamicsBean

/**
 * 作品Item的点击回调
 */
interface OnWorkItemListener {
    fun onClick(t: UserDynamicsBean, layoutPos: Int, dataPos: Int)

    fun onClickHead(t: UserDynamicsBean, layoutPos: Int, dataPos: Int)

    fun onClickLike(t: UserDynamicsBean, layoutPos: Int, dataPos: Int)

    fun onClickReply(t: UserDynamicsBean, layoutPos: Int, dataPos: Int)

    fun onClickCollect(t: UserDynamicsBean, layoutPos: Int, dataPos: Int)

    /**
     * The more-menu callback receives the tapped View instead of positions.
     */
    fun onClickMore(t: UserDynamicsBean, view: View)
}
