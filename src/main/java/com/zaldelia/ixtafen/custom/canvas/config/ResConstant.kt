/*
 * Gathers drawing, layout and resource constants. It also has getters that build fresh lists of
 * paint colours, background colours, emoji entries and report reasons. The two pixel widths are
 * computed once, when the object is first used, from the screen density at that time. Every other
 * list is rebuilt on each access, so a caller can change what it gets back without affecting other
 * callers.
 */
package com.zaldelia.ixtafen.custom.canvas.config

import android.graphics.Color
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.model.EmojiBean
import com.zaldelia.ixtafen.custom.canvas.model.ReasonBean
import com.zaldelia.utils.ScreenUtils

object ResConstant {
    /**
     * dip2px turns 450 dp into pixels at first use of the object. The value is not recomputed
     * later if the density changes.
     */
    val ITEM_TOPIC_MIN_WIDTH = ScreenUtils.dip2px(450f)
    /**
     * Tablets get 175 dp and other devices get 156 dp, both converted to pixels.
     */
    val ITEM_CARD_MIN_WIDTH = ScreenUtils.dip2px(if (ScreenUtils.isPad()) 175f else 156f)
    const val CANVAS_WIDTH = 1500
    const val CANVAS_HEIGHT = 1950
    const val CANVAS_MIN_WIDTH = 650
    const val ITEM_SCALE = 1.223f
    const val SIGNATURE_SCALE = 2.15f
    const val IMAGE_SRC_SCALE = 1.3f
    const val PATH_MIN_LENGTH = 0.1f
    /**
     * 10 * 60 * 1000 gives 600000 ms, which is ten minutes.
     */
    const val REFRESH_INK_MAX_TIME = 10 * 60 * 1000L
    const val INK_MAX_01 = 200000L
    const val INK_MAX_02 = 300000L
    const val INK_MAX_03 = 400000L
    const val INK_MAX_04 = 800000L
    const val INK_VERSION = 2
    /**
     * 9 * 1024 * 1024 gives 9437184 bytes, which is 9 MiB.
     */
    const val DRAW_DATA_WORK_BLOCK_MIN_LENGTH = 9 * 1024 * 1024L
    /**
     * 18 MiB, or 18874368 bytes, is exactly twice the block minimum above.
     */
    const val DRAW_DATA_BYTE_MAX_LENGTH = 18 * 1024 * 1024L

    const val ANIMATION_JSON_LOADING = "anim_json/animation_loading.json"
    const val ANIMATION_JSON_FAIL = "anim_json/animation_fail.json"
    const val ANIMATION_JSON_FINISH = "anim_json/animation_finish.json"
    const val ANIMATION_JSON_SUB = "anim_json/animation_subscribe.json"


    /**
     * Parses the hex code point and turns it into chars. For example, "1F496" is 128150, which is
     * above 0xFFFF, so toChars returns a surrogate pair of two chars. A non-hex string throws
     * NumberFormatException.
     */
    private fun getEmojiString(emojiCode: String): String {
        val emoji = Integer.parseInt(emojiCode, 16)// 转换为10进制；
        return String(Character.toChars(emoji))
    }

    val paintColor: List<String> get() {
        return listOf(
            "#000000","#D0021B","#FF9000","#FFDB04","#62B700",
            "#34CFC6","#4A90E2","#9013FE","#FF7790","#8B572A"
        )
    }
    /**
     * The three lists are matched by index and must stay the same length. A shorter content or
     * desc list would throw IndexOutOfBoundsException inside the loop.
     */
    val emojiList: MutableList<EmojiBean> get() {
        return arrayListOf<EmojiBean>().also {
            val emojiIntList = listOf("1F496",  "1F44F", "1F60D", "1F631", "1F604", "1F44B")
            val emojiContentList = listOf("sparkling heart", "clapping hands sign", "smiling face with heart-shaped eyes",
                "face screaming in fear", "smiling face with open mouth and smiling eyes", "waving hand sign")
            val descArray = listOf(
                R.string.cc_emoji_like, R.string.cc_emoji_good, R.string.cc_emoji_greet,
                R.string.cc_emoji_sup, R.string.cc_emoji_int, R.string.cc_emoji_let
            )
            for (i in emojiIntList.indices) {
                val emojiBean = EmojiBean(
                    getEmojiString(emojiIntList[i]),
                    emojiContentList[i], descArray[i]
                )
                it.add(emojiBean)
            }
        }
    }

    /**
     * parseColor throws IllegalArgumentException on a malformed string. Because this getter runs
     * on every access, such an error would show up at the caller, not at startup.
     */
    val backgroundColor: List<Int> get() {
        return listOf(
            Color.BLACK, Color.parseColor("#24212A"), Color.parseColor("#FFFFFF"),
            Color.parseColor("#FAF6EB"),Color.parseColor("#224337"),Color.parseColor("#FF8CB4"),
            Color.parseColor("#FFBB1E"),Color.parseColor("#25A2FF")
        )
    }

    /**
     * Each entry pairs a fixed key string with a string resource for its label.
     */
    fun getReportReasons():List<ReasonBean>{
        return arrayListOf(
            ReasonBean("spam", R.string.cc_report_reason_1),
            ReasonBean("abuse", R.string.cc_report_reason_2),
            ReasonBean("hate_speech", R.string.cc_report_reason_3),
            ReasonBean("sex_violence", R.string.cc_report_reason_4),
            ReasonBean("offensive", R.string.cc_report_reason_5)
        )
    }
}
