/*
 * FollowBean subtype that adds no fields or behaviour, only a separate type.
 */
package com.zaldelia.ixtafen.custom.canvas.model

class FollowerBean(
    uid: String,
    name: String,
    bio: String?,
    level: Int
) : FollowBean(uid, name, bio, level) {


}
