package com.zaldelia.ixtafen.custom.canvas.config

import android.content.Context
import android.content.SharedPreferences
import com.zaldelia.ixtafen.custom.canvas.MainApplication

/**
 * The app's persisted settings, kept in the SharedPreferences file "sp_config".
 */
object SPConfig {
    private val preferences: SharedPreferences by lazy {
        MainApplication.appContext.getSharedPreferences("sp_config", Context.MODE_PRIVATE)
    }

    private fun <T> sp(key: String, default: T) = SPValue({ preferences }, key, default)

    /**
     * Ink left in the tank, between 0 and GET_MAX_INK_COUNT.
     */
    val GET_INK_LENGTH = sp("GET_INK_LENGTH", 0L)
    /**
     * Tank size; 0 until LauncherActivity's conversion stores 800000.
     */
    val GET_MAX_INK_COUNT = sp("GET_MAX_INK_COUNT", 0L)
    /**
     * When the tank last ran dry, in ms since the epoch; 0 when no refill is pending.
     */
    val GET_INK_REFRESH_TIME = sp("GET_INK_REFRESH_TIME", 0L)
    /**
     * 0 until the ink data is converted, then ResConstant.INK_VERSION.
     */
    val GET_INK_VERSION = sp("GET_INK_VERSION", 0)

    /**
     * Brush sizes per tool, as a 0..1 fraction in steps of 1/40.
     */
    val GET_PAINT_PEN_SIZE = sp("GET_PAINT_PEN_SIZE", 0.25f)
    val GET_PAINT_MASKER_SIZE = sp("GET_PAINT_MASKER_SIZE", 0.25f)
    val GET_PAINT_RUBBER_SIZE = sp("GET_PAINT_RUBBER_SIZE", 0.25f)

    /**
     * Signed-in provider ("google_login", "facebook_login"); "" when signed out.
     */
    val GET_LOGIN_CLIENT = sp<String?>("GET_LOGIN_CLIENT", "")
    val GET_USER_NAME = sp<String?>("GET_USER_NAME", null)
    /**
     * The last FCM token the server accepted.
     */
    val GET_FCM_TOKEN = sp<String?>("GET_FCM_TOKEN", null)
    /**
     * Cache versions of the own avatar and signature images, raised after each new upload.
     */
    val GET_HEAD_URL_VERSION = sp("GET_HEAD_URL_VERSION", 0)
    val GET_SIGNATURE_URL_VERSION = sp("GET_SIGNATURE_URL_VERSION", 0)
    /**
     * Key of the canvas backup whose save did not finish; "" when there is none.
     */
    val GET_LAST_ERR_SKETCH_KEY = sp<String?>("GET_LAST_ERR_SKETCH_KEY", "")

    val HAS_NEW_MSG = sp("HAS_NEW_MSG", false)
    val HAS_NEW_MSG_IN_MSG = sp("HAS_NEW_MSG_IN_MSG", false)
    val HAS_COMMENT_NEW_MSG = sp("HAS_COMMENT_NEW_MSG", false)
    val HAS_LIKE_NEW_MSG = sp("HAS_LIKE_NEW_MSG", false)
    val HAS_FOLLOW_NEW_MSG = sp("HAS_FOLLOW_NEW_MSG", false)
    val HAS_SYSTEM_NEW_MSG = sp("HAS_SYSTEM_NEW_MSG", false)

    val IS_OPEN_NOTICE_COMMENT = sp("IS_OPEN_NOTICE_COMMENT", true)
    val IS_OPEN_NOTICE_LIKE = sp("IS_OPEN_NOTICE_LIKE", true)
    val IS_OPEN_NOTICE_SYSTEM = sp("IS_OPEN_NOTICE_SYSTEM", true)

    val IS_CLICK_CREATE_CANVAS = sp("IS_CLICK_CREATE_CANVAS", false)
    val IS_FIX_APP_4_DATA = sp("IS_FIX_APP_4_DATA", true)
    val IS_NEED_UNLOCK_WORK = sp("IS_NEED_UNLOCK_WORK", false)
    /**
     * Replays left before a work must be unlocked; 0 means an unlock is needed.
     */
    val IS_NEED_UNLOCK_WORK_V2 = sp("IS_NEED_UNLOCK_WORK_V2", 3)

    val IS_SHOW_INK_TIP = sp("IS_SHOW_INK_TIP", true)
    val IS_SHOW_SELECT_PAINT_TIP = sp("IS_SHOW_SELECT_PAINT_TIP", true)
    val IS_SHOW_SHARED_TIP = sp("IS_SHOW_SHARED_TIP", true)
    val IS_SHOW_TOPIC_HOME_TUTORIAL = sp("IS_SHOW_TOPIC_HOME_TUTORIAL", true)
    val IS_SHOW_TOPIC_DETAILS_TUTORIAL = sp("IS_SHOW_TOPIC_DETAILS_TUTORIAL", true)

    /**
     * Rate dialog state: 3 after the user rated or sent feedback.
     */
    val IS_SHOW_RATE = sp("IS_SHOW_RATE", 0)
    val IS_SHOW_RATE_02 = sp("IS_SHOW_RATE_02", true)
    val IS_SHOW_RATE_COUNT = sp("IS_SHOW_RATE_COUNT", 0)
    val LAST_SHOW_RATE_TIME = sp("LAST_SHOW_RATE_TIME", 0L)
    val ONLINE_SUM_TIME = sp("ONLINE_SUM_TIME", 0L)

    val GET_CLICK_WATCH_WORK_COUNT = sp("GET_CLICK_WATCH_WORK_COUNT", 0)
    val GET_WORK_SHOW_INTERSTITIAL_LAST_INDEX = sp("GET_WORK_SHOW_INTERSTITIAL_LAST_INDEX", 0)
    val GET_WATCH_WORK_NUMBER = sp("GET_WATCH_WORK_NUMBER", 0)
    val GET_POST_WORK_NUMBER = sp("GET_POST_WORK_NUMBER", 0)

    val inkLength: Long
        get() = GET_INK_LENGTH.value

    @JvmName("inkLength")
    fun getInkLength(): Long = inkLength

    val maxInk: Long
        get() = GET_MAX_INK_COUNT.value

    @JvmName("maxInk")
    fun getMaxInk(): Long = maxInk

    /**
     * Milliseconds left until the empty tank refills by itself, or -1 when no refill is pending
     * or it is already due.
     */
    val inkRefreshTime: Long
        get() {
            val dryTime = GET_INK_REFRESH_TIME.value
            if (dryTime == 0L) {
                return -1L
            }
            val left = dryTime + ResConstant.REFRESH_INK_MAX_TIME - System.currentTimeMillis()
            return if (left > 0) left else -1L
        }

    /**
     * Fills the tank and drops any pending refill time.
     */
    fun fillInk() {
        GET_INK_LENGTH.value = maxInk
        GET_INK_REFRESH_TIME.value = 0L
    }

    /**
     * Takes length from the tank, not below 0, and returns the ink left.
     */
    fun subtractInk(length: Long): Long {
        val ink = (inkLength - length).coerceAtLeast(0L)
        GET_INK_LENGTH.value = ink
        return ink
    }

    /**
     * Marks now as the time the tank ran dry, from which the refill countdown runs.
     */
    fun upInkRefreshTime() {
        GET_INK_REFRESH_TIME.value = System.currentTimeMillis()
    }

    fun addWatchWorkNumber() {
        GET_WATCH_WORK_NUMBER.value = GET_WATCH_WORK_NUMBER.value + 1
    }

    fun addPostWorkNumber() {
        GET_POST_WORK_NUMBER.value = GET_POST_WORK_NUMBER.value + 1
    }
}
