/*
 * Holds the permission strings that callers pass to Facebook.login as read permissions.
 * FIELD.getFields matches the USER_ values against the token's granted permissions to choose which
 * user fields to request. Publish groups the profile and group-posting scopes, which getFields
 * does not match. USER_EMAIL needs no match, because email is always in the base field set.
 */
package com.zaldelia.lib.login.facebook

/**
 * FacebookSDK中登录必要的参数，用于登录授权时携带
 *
 */
object FbPermissions {

    /**
     * 公开资料及发布相关权限
     */
    object Publish {
        /**
         * 公开资料
         */
        const val PUBLIC_PROFILE = "public_profile"

        /**
         * 发布到小组
         */
        const val PUBLISH_TO_GROUPS = "publish_to_groups"
    }

    /**
     * 电子邮箱
     */
    const val USER_EMAIL = "email"

    /**
     * 年龄范围
     */
    const val USER_AGE_RANGE = "user_age_range"

    /**
     * 生日
     */
    const val USER_BIRTHDAY = "user_birthday"

    /**
     * 登录用户的性别
     */
    const val USER_GENDER = "user_gender"

    /**
     * 个人资料链接
     */
    const val USER_LINK = "user_link"

    /**
     * 家乡
     */
    const val USER_HOMETOWN = "user_hometown"

    /**
     * 所在地
     */
    const val USER_LOCATION = "user_location"

    /**
     * 赞过的内容
     */
    const val USER_LIKES = "user_likes"

    /**
     * 活动
     */
    const val USER_EVENTS = "user_events"

    /**
     * 好友
     */
    const val USER_FRIENDS = "user_friends"

    /**
     * 标记过的地点
     */
    const val USER_TAGGED_PLACES = "user_tagged_places"

    /**
     * 照片
     */
    const val USER_PHOTOS = "user_photos"

    /**
     * 当前Facebook帐号发表过的帖子
     */
    const val USER_POSTS = "user_posts"

    /**
     * 视频
     */
    const val USER_VIDEOS = "user_videos"


    /**
     * FIELD.getFields has no branch for this value, so granting it adds no field to the user-info
     * request.
     */
    const val USER_GROUPS_ACCESS_MEMBER_INFO = "groups_access_member_info"

}
