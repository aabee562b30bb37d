/*
 * Builds the list of Graph API user fields to request, based on the permissions the user granted.
 * getFields always starts with the nine profile and email fields from Publish. It then adds one
 * field for each recognised permission, so the request asks only for data the token may read.
 * Facebook passes the result to Graph.requestUserInfo, which joins it into the comma-separated
 * fields parameter.
 */
package com.zaldelia.lib.login.facebook

/**
 * Facebook Graph API 用户信息字段
 */
object FIELD {

    /**
     * Private names, reachable only through getFields; each is added only when its matching
     * FbPermissions value was granted.
     */
    private const val AGE_RANGE = "age_range"
    private const val BIRTHDAY = "birthday"
    private const val GENDER = "gender"
    private const val LIKES = "likes"
    private const val LOCATION = "location"

    /*其他*/
    private const val FRIENDS = "friends"
    private const val EVENTS = "events"
    private const val TAGGED_PLACES = "tagged_places"
    private const val LINK = "link"
    private const val HOMETOWN = "hometown"
    private const val PHOTOS = "photos"
    private const val VIDEOS = "videos"
    private const val POSTS = "posts"

    /**
     * @param grantPermission granted permissions
     * @return info fields
     */
    fun getFields(grantPermission: List<String>): List<String> {
        // Example: grants [user_birthday, public_profile] give the nine base fields followed by
        // birthday; public_profile matches no branch and adds nothing.
        val list = mutableListOf<String>()
        list.add(Publish.ID)
        list.add(Publish.FIRST_NAME)
        list.add(Publish.LAST_NAME)
        list.add(Publish.EMAIL)
        list.add(Publish.MIDDLE_NAME)
        list.add(Publish.NAME)
        list.add(Publish.NAME_FORMAT)
        list.add(Publish.PICTURE)
        list.add(Publish.SHORT_NAME)

        // Fields follow grant order, and a permission listed twice adds its field twice. Unmatched
        // strings such as email are skipped, and email is already in the base set.
        for (string in grantPermission) {
            when (string) {
                FbPermissions.USER_AGE_RANGE -> list.add(AGE_RANGE)
                FbPermissions.USER_BIRTHDAY -> list.add(BIRTHDAY)
                FbPermissions.USER_GENDER -> list.add(GENDER)
                FbPermissions.USER_LIKES -> list.add(LIKES)
                FbPermissions.USER_LOCATION -> list.add(LOCATION)
                FbPermissions.USER_FRIENDS -> list.add(FRIENDS)
                FbPermissions.USER_EVENTS -> list.add(EVENTS)
                FbPermissions.USER_TAGGED_PLACES -> list.add(TAGGED_PLACES)
                FbPermissions.USER_LINK -> list.add(LINK)
                FbPermissions.USER_HOMETOWN -> list.add(HOMETOWN)
                FbPermissions.USER_POSTS -> list.add(POSTS)
                FbPermissions.USER_PHOTOS -> list.add(PHOTOS)
                FbPermissions.USER_VIDEOS -> list.add(VIDEOS)
            }
        }

        return list
    }

    /**
     * Base fields that getFields adds on every call, whatever was granted.
     */
    object Publish {
        const val ID = "id"
        const val FIRST_NAME = "first_name"
        const val LAST_NAME = "last_name"
        const val MIDDLE_NAME = "middle_name"
        const val NAME = "name"
        const val NAME_FORMAT = "name_format"
        const val SHORT_NAME = "short_name"
        const val PICTURE = "picture"

        /**
         * Email
         */
        const val EMAIL = "email"
    }

}
