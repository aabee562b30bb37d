/*
 * Click callbacks for followed-user items, carrying the selection state, the user and its
 * position.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.dynamic

import com.zaldelia.ixtafen.custom.canvas.model.FollowingBean

interface OnDynamicItemListener {
    fun onItemClick(isSelectState: Boolean, bean: FollowingBean, position: Int)

    fun onItemClickMore()
}
