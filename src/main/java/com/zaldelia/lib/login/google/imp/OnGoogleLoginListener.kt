package com.zaldelia.lib.login.google.imp

import com.zaldelia.lib.login.google.model.GoogleUserBean

/**
 * desc   : Google登录信息回调
 */
interface OnGoogleLoginListener {
    /**
     * 登录认证
     *
     * @param success 成功or失败
     */
    fun onGoogleLoginResultNoInfo(success: Boolean, msg: String?)

    /**
     * 信息获取开始
     */
    fun onRequestInfoStart()

    /**
     * 信息获取结束
     */
    fun onRequestInfoEnd(result: Boolean, bean: GoogleUserBean?, msg: String?)
}
