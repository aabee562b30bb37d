/*
 * Pairs nullable user and post lists, so either may be absent.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

data class HotWorkBean2(
    val users: List<HotUserBean>?,
    val posts: List<HotWorkBean>?
) : Serializable
