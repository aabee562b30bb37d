package com.zaldelia.lib.login.listener

/**
 * desc   : 登录相关回调接口
 */
interface LoginListener {
    /**
     * 登录认证
     *
     * @param success 成功or失败
     */
    fun onLoginResultNoInfo(client: String, success: Boolean, msg: String?)

    /**
     * 信息获取开始
     */
    fun onRequestInfoStart(client: String)

    /**
     * 信息获取结束
     */
    fun onRequestInfoEnd(result: Boolean, client: String, msg: String?)
}
