/*
 * Serializable result of the profile-and-posts zip: follow flag, profile and first page of posts.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.personal

import com.zaldelia.ixtafen.custom.canvas.model.UserPostBean
import com.zaldelia.ixtafen.custom.canvas.model.UserProfile
import java.io.Serializable

class HomePageData(
    val isFollow: Boolean,
    val user: UserProfile?,
    val list: List<UserPostBean>?
): Serializable
