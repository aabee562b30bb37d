package com.zaldelia.ixtafen.custom.canvas.ui.follow

import android.view.ViewGroup
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.model.FollowerBean
import com.zaldelia.ixtafen.custom.canvas.ui.personal.HomePageActivity

/**
 * Followers list: a row opens the user's page; the follow button follows the user, or asks before
 * unfollowing one already followed.
 */
class FollowerAdapter(private val activity: FollowerActivity, list: List<FollowerBean>) : BaseAdapter2<FollowerBean>(list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder<FollowerBean> {
        return activity.FollowerHolder(OnItemClickListener { t, _ ->
            HomePageActivity.open(activity, t.uid)
        }, OnItemClickListener { t, position ->
            if (activity.mPresenter!!.containsKey(t.uid)) {
                activity.showCancelWarnDialog(position, t.uid)
            } else {
                // As for an unfollow, the row switches first; a failed request switches it back.
                activity.fixViewHolderFollowerState(position, true)
                activity.mPresenter!!.postFollowState(true, t.uid, position)
            }
        }, parent, R.layout.item_follow)
    }
}
