/*
 * Message codes held as strings, numbered "1002" through "1021" in order with no gaps or repeats.
 */
package com.zaldelia.ixtafen.custom.canvas.config

object EventConstant {
    /**
     * A new event needs a value that is not already used, or two names sharing one string could
     * not be told apart.
     */
    const val MSG_SHOW_MAIN_MENU = "1002"
    const val MSG_REFRESH_USER_UP = "1003"
    const val MSG_EDIT_REQUEST_PERMISSIONS_RESULT = "1004"
    const val MSG_SYSTEM_SELECT_IMG = "1005"
    const val MSG_SIGN_PATH = "1006"
    const val MSG_DRAFT_UP = "1007"
    const val MSG_DRAFT_DELETE = "1008"
    const val MSG_POST_UP = "1009"
    const val MSG_COLLECT_CHANGE = "1010"
    const val MSG_NOTIFICATION = "1011"
    const val MSG_SD_REQUEST_PERMISSIONS_RESULT = "1012"
    const val MSG_GO_DISCOVER = "1013"
    const val MSG_DRAFT_CHANGE = "1014"
    const val MSG_VIDEO_PAGE = "1015"
    const val MSG_SUB_UP = "1016"
    const val MSG_DRAFT_SCROLL_CHANGE = "1017"
    const val MSG_LOGIN_RESULT_NO_INFO = "1018"
    const val MSG_LOGIN_END = "1019"
    const val MSG_LOGIN_LOGOUT = "1020"
    const val MSG_MAIN_MENU_STATE = "1021"
}
