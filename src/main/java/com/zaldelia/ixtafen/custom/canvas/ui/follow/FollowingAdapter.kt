package com.zaldelia.ixtafen.custom.canvas.ui.follow

import android.view.ViewGroup
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.model.FollowingBean
import com.zaldelia.ixtafen.custom.canvas.ui.personal.HomePageActivity

/**
 * Following list: a row opens the user's page; the follow button asks before unfollowing, or
 * follows again a user unfollowed from this list.
 */
class FollowingAdapter(private val activity: FollowingActivity, list: List<FollowingBean>) : BaseAdapter2<FollowingBean>(list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder<FollowingBean> {
        return activity.FollowingHolder(OnItemClickListener { t, _ ->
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
