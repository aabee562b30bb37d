/*
 * Holds one signed-in user's profile in provider-neutral fields. Each copy method overwrites every
 * field from a Facebook or Google bean, so the last copy wins, nulls included.
 */
package com.zaldelia.lib.login.model

import com.zaldelia.lib.login.facebook.model.FbPicture
import com.zaldelia.lib.login.facebook.model.FbUserBean
import com.zaldelia.lib.login.google.model.GoogleUserBean

/**
 * desc   : 登录用户信息Bean
 */
class UserInfoBean {
    /**
     * 用户名称
     */
    var name: String? = null

    /**
     * 用户邮箱
     */
    var email: String? = null

    /**
     * 用户头像
     */
    var picture: String? = null

    /**
     * 性别
     */
    var gender: String? = null

    /**
     * 出生时间
     */
    var bornTime: BirthdayBean? = null

    /**
     * 复制Facebook用户信息内容
     */
    fun copyFacebookInfo(bean: FbUserBean) {
        name = bean.name
        email = bean.email
        // The avatar URL is nested under picture and then data, so a null at either step leaves
        // picture null.
        picture = bean.picture?.data?.url
        gender = bean.gender
        bornTime = bean.bornTime
    }

    /**
     * 复制Google用户信息内容
     */
    fun copyGoogleInfo(bean: GoogleUserBean) {
        name = bean.name
        email = bean.email
        picture = bean.picture
        gender = bean.gender
        bornTime = bean.bornTime
    }
}
