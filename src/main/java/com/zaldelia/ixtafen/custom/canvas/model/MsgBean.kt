package com.zaldelia.ixtafen.custom.canvas.model

/**
 * One received message, a row of tb_msg_info (MsgSQLHelper). type is one of "user_comment",
 * "user_reply", "user_like", "user_star", "user_follow" and "sys_report".
 */
class MsgBean {
    var key: String? = null
    var loginUid: String? = null
    var type: String? = null
    var name: String? = null
    var targetUid: String? = null
    var targetPid: String? = null
    var imageId: String? = null
    var targetCid: String? = null
    var comment: String? = null
    var receiveTime: Long = 0
    var isHide: Boolean = false
    var reason: String? = null
    var info: String? = null
    var isRead: Boolean = false
}
