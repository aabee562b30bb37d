/*
 * Lists Graph API user field names as public constants; the values equal the private names FIELD
 * uses. getSimpleInfoMap also offers a fixed subset of basic fields.
 */
package com.zaldelia.lib.login.facebook

/**
 * Facebook 用户信息字段
 */
object FbUserInfo {

    /**
     * 年龄范围
     */
    const val AGE_RANGE = "age_range"

    /**
     * [按月/日/年] 提供完整的包含生日、月和日
     */
    const val BIRTHDAY = "birthday"

    /**
     * 该用户提供的电子邮件地址
     */
    const val EMAIL = "email"

    /**
     * 活动
     */
    const val EVENTS = "events"

    /**
     * 好友
     */
    const val FRIENDS = "friends"

    /**
     * 用户的性别
     */
    const val GENDER = "gender"

    /**
     * 个人资料链接
     */
    const val LINK = "link"

    /**
     * 家乡
     */
    const val HOMETOWN = "hometown"

    /**
     * 赞过的内容
     */
    const val LIKES = "likes"

    /**
     * 所在地
     */
    const val LOCATION = "location"

    /**
     * 照片
     */
    const val PHOTOS = "photos"

    /**
     * 帖子
     */
    const val POSTS = "posts"

    /**
     * FIELD.getFields adds this same string when FbPermissions.USER_TAGGED_PLACES is granted.
     */
    const val TAGGED_PLACES = "tagged_places"

    /**
     * 视频
     */
    const val VIDEOS = "videos"

    /**
     * 常用的基本信息字段
     *
     * @return 字段列表
     */
    fun getSimpleInfoMap(): List<String> {
        // Returns a fresh, modifiable list of six literals that equal EMAIL, AGE_RANGE, BIRTHDAY,
        // GENDER, LINK and HOMETOWN.
        return arrayListOf("email", "age_range", "birthday", "gender", "link", "hometown")
    }

}
