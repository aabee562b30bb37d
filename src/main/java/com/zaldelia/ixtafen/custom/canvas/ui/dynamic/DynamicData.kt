/*
 * Serializable pair of nullable follow and post lists, passed between the presenter, the cache and
 * the network merge.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.dynamic

import com.zaldelia.ixtafen.custom.canvas.model.FollowingBean
import com.zaldelia.ixtafen.custom.canvas.model.UserDynamicsBean
import java.io.Serializable

class DynamicData(
    val follows: List<FollowingBean>?,
    val dynamics: List<UserDynamicsBean>?
) : Serializable
