/*
 * Hosts the login dialog and reacts to login results posted on RxBus. onResume shows the dialog
 * once, its Google and Facebook callbacks hand off to LoginControl, and activity results that
 * carry data are forwarded there too. A MSG_LOGIN_RESULT_NO_INFO event with true opens a
 * CompleteDialog, and a later MSG_LOGIN_END event finishes it as a success or a failure.
 * Dismissing that dialog dismisses the login dialog, and the login dialog's dismiss callback
 * finishes the activity.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.OnCompleteControl
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.TemplateActivity

class LoginActivity: TemplateActivity(), LoginDialog.OnLoginDialogListener {

    private val mLoginControl by lazy { LoginControl(this) }

    private val mLoginDialog by lazy { LoginDialog(mContext, this) }

    /**
     * Set once the login dialog is first shown and never cleared here, so later onResume calls do
     * not reopen it, and bus events are ignored until it is shown.
     */
    private var isShowing = false
    /**
     * Null until a no-info success event opens the complete dialog; MSG_LOGIN_END calls on it do
     * nothing while it is null.
     */
    private var mCompleteDialog: OnCompleteControl? = null

    companion object {

        fun open(context: Context) {
            context.startActivity(create(context.packageName, LoginActivity::class.java.name))
        }
    }

    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        // Only the two login events pass the filter, and the subscription ends with the activity
        // lifecycle. Errors are printed rather than thrown.
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
            .filter(LoginResultFilter)
            .compose(bindLifecycle())
            .subscribe({
                val event = it.event
                if(event == EventConstant.MSG_LOGIN_RESULT_NO_INFO) {
                    onLoginResultNoInfo(it.data as Boolean)
                } else if(event == EventConstant.MSG_LOGIN_END) {
                    onEndRequestUserInfo(it.data as Boolean)
                }
            }, StackTracePrinter)
    }

    private fun onEndRequestUserInfo(result: Boolean) {
        if(!isShowing) return

        if(result) {
            mCompleteDialog?.finishComplete()
        } else mCompleteDialog?.finishFail()

    }

    private fun onLoginResultNoInfo(result: Boolean) {
        if(!isShowing) return

        if(result) {
            mCompleteDialog = CompleteDialog.open(mContext, false, intArrayOf(
                R.string.cc_empty_info, R.string.cc_login_success, R.string.cc_login_fail),
                true,
                object : CompleteDialog.OnCompleteDialogListener {

                    override fun isMenuTextBlack(): Boolean = false

                    override fun onDismiss(result: Boolean) {
                        mLoginDialog.dismiss()
                    }
                }
            )
        }

    }

    override fun getLayoutId(): Int {
        // Side effect: makes the system bar transparent each time the layout id is requested.
        WindowUtil.setSystemMenuTransparent(window, isBackText = false)
        return R.layout.activity_login
    }

    /**
     * Open and finish transitions both use the same empty animation pair.
     */
    override fun getOpenAnimId(): IntArray {
        return intArrayOf(R.anim.empty_0_anim, R.anim.empty_0_anim)
    }

    override fun getFinishAnimId(): IntArray {
        return intArrayOf(R.anim.empty_0_anim, R.anim.empty_0_anim)
    }

    override fun onInitListener() {
        super.onInitListener()

        bindRxBusEvent()
    }

    /**
     * 展示登录dialog
     */
    private fun showLogin() {
        if(!isShowing) {
            isShowing = true
            mLoginDialog.show()
        }
    }

    override fun onResume() {
        super.onResume()

        showLogin()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data are not forwarded to LoginControl.
        if(data == null) return

        mLoginControl.activityResult(this, requestCode, resultCode, data)
    }

    override fun onGoogleLogin() {
        mLoginControl.loginGoogle(this)
    }

    override fun onFacebookLogin() {
        mLoginControl.loginFacebook(this)
    }

    override fun onLoginDialogDismiss() {
        this.finish()
    }
}
