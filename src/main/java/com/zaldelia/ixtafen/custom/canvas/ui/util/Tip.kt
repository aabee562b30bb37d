/*
 * Builds the app's fixed tip dialogs. Each function passes an anonymous OnDefaultTipDialogListener
 * to DefaultTipDialog.open and overrides only the text, icon, button labels and dismissal flags it
 * needs, leaving the other members to the interface defaults. Strings are resolved from the
 * caller's Context inside getters, so they are read when the dialog asks for them rather than when
 * the listener is built. The block and unblock dialogs forward a top-button click to a caller
 * lambda, and the size-limit dialog starts feedback on a bottom-button click; no state is kept
 * between calls.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import android.content.Context
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.ui.util.DefaultTipDialog.OnDefaultTipDialogListener
import com.zaldelia.ixtafen.custom.canvas.util.showFeedbackWorkSize

object Tip {

    /**
     * Uses an expression body, so unlike the other functions it returns whatever open returns.
     * Title and content each insert app_name into their templates. With no close button and
     * outside touches ignored, the bottom button is the only control configured.
     */
    fun showWelcomeTip(context: Context) = DefaultTipDialog.open(context,
        object : OnDefaultTipDialogListener{
            override val title: String?
                get() = context.getString(R.string.cc_welcome_title, context.getString(R.string.app_name))

            override val content: String?
                get() = context.getString(R.string.cc_welcome_content, context.getString(R.string.app_name))

            override val icon: Int
                get() = R.drawable.img_delete_shaking_hand

            override fun hasClose(): Boolean {
                return false
            }

            override val isTouchOutClose: Boolean get() {
                return false
            }

            override val bottomButtonContent: String? get() {
                return context.getString(R.string.cc_yes)
            }
        })

    /**
     * Uses the failure animation path instead of a drawable icon. Unlike the dirty-word tip, a
     * touch outside the dialog may close it.
     */
    fun showCommentFrequent(context: Context){
        DefaultTipDialog.open(context,
            object : OnDefaultTipDialogListener{

                override val content: String?
                    get() = context.getString(R.string.cc_comment_frequent_tip)

                override val iconJsonAnimationPath: String?
                    get() = ResConstant.ANIMATION_JSON_FAIL

                override val title: String?
                    get() = ""

                override fun hasClose(): Boolean {
                    return false
                }

                override val isTouchOutClose: Boolean get() {
                    return true
                }

                override val bottomButtonContent: String? get() {
                    return context.getString(R.string.cc_i_know)
                }
            })
    }

    /**
     * Same layout as the frequent-comment tip, but it has a real title and ignores touches outside
     * the dialog.
     */
    fun showDirtyTip(context: Context){
        DefaultTipDialog.open(context,
            object : OnDefaultTipDialogListener{

                override val content: String?
                    get() = context.getString(R.string.cc_dirty_word_tip)

                override val iconJsonAnimationPath: String?
                    get() = ResConstant.ANIMATION_JSON_FAIL

                override val title: String?
                    get() = context.getString(R.string.cc_dirty_word_title)

                override fun hasClose(): Boolean {
                    return false
                }

                override val isTouchOutClose: Boolean get() {
                    return false
                }

                override val bottomButtonContent: String? get() {
                    return context.getString(R.string.cc_i_know)
                }
            })
    }

    /**
     * Confirmation dialog. The top button is the confirming action and the bottom button cancels.
     * Both the close control and outside touches are enabled.
     */
    fun showUnBlock(context: Context, userName: String, unBlock: () -> Unit) {
        DefaultTipDialog.open(context, object : OnDefaultTipDialogListener {
            override val title: String?
                get() = context.getString(R.string.cc_block_user)
            override val content: String?
                get() = String.format(context.getString(R.string.cc_shield_tips), userName)

            override val bottomButtonContent: String? get() =
                context.getString(R.string.cc_cancel)

            override val topButtonContent: String? get() =
                context.getString(R.string.cc_really)

            override fun onClickTopButton() {
                // The default handler runs first, then the caller's action. The action runs on
                // every top-button click, with no guard against repeats.
                super.onClickTopButton()
                unBlock()
            }

            override fun hasClose(): Boolean = true

            override val isTouchOutClose: Boolean get() = true
        })
    }

    fun showCancelBlock(context: Context, userName: String, cancel: () -> Unit) {
        // Mirrors showUnBlock but does not override title, so the interface default applies.
        DefaultTipDialog.open(context, object : OnDefaultTipDialogListener {
            override val topButtonContent: String? get() {
                return context.getString(R.string.cc_really)
            }

            override val bottomButtonContent: String? get() {
                return context.getString(R.string.cc_cancel)
            }

            override val content: String?
                get() = String.format(context.getString(R.string.cc_cancel_block), userName)

            override fun hasClose(): Boolean {
                return true
            }

            override val isTouchOutClose: Boolean get() {
                return true
            }

            override fun onClickTopButton() {
                super.onClickTopButton()
                // The caller's lambda runs only from the top button; the bottom button and close
                // keep their defaults.
                cancel()
            }
        })
    }

    /**
     * fileSize is not shown in the dialog. It is only captured for the feedback call on a
     * bottom-button click.
     */
    fun showWorkMaxTip(context: Context, fileSize:Long){
        DefaultTipDialog.open(context, object : OnDefaultTipDialogListener {

            override val content: String?
                get() =  context.getString(R.string.cc_work_max_tip)

            override val title: String?
                get() =context.getString(R.string.cc_post_fail)

            override val iconJsonAnimationPath: String?
                get() = ResConstant.ANIMATION_JSON_FAIL

            override val bottomButtonContent: String? get() =
                context.getString(R.string.cc_msg_feedback)

            override fun hasClose(): Boolean = true

            // Outside touches are ignored, so only the close control or the feedback button are
            // configured to act.
            override val isTouchOutClose: Boolean get() = false

            override fun onClickBottomButton(){
                // The default handling runs before feedback starts, using the same Context that
                // built the dialog.
                super.onClickBottomButton()
                showFeedbackWorkSize(context, fileSize)
            }
        })
    }
}
