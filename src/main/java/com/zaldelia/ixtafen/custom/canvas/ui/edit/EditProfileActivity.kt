/*
 * Hosts profile editing full-screen. It sets the window style and orientation, then builds an
 * EditProfileViewControl over the window's views using the profile passed in the "bean" extra, and
 * acts as that control's listener. Activity results and permission results are passed on to the
 * control. A successful save or a close click finishes the activity, and a signature click opens
 * the signature screen with the old path. The control is released in onDestroy.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.edit

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.ViewGroup
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.model.UserProfile
import com.zaldelia.ixtafen.custom.canvas.ui.signature.Signature
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.ui.TemplateActivity
import com.zaldelia.utils.ScreenUtils

class EditProfileActivity : TemplateActivity(), EditProfileViewControl.EditProfileViewListener {

    private var mViewContext: EditProfileViewControl? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun getLayoutId(): Int {
        WindowUtil.setSystemMenuTransparent(window, isBackText = false)
        // Phones are locked to portrait; tablets may rotate
        if (!ScreenUtils.isPad()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return R.layout.activity_edit_profile
    }

    override fun onInitView() {
        super.onInitView()
        findViewById<ViewGroup>(R.id.ll_root).fitsSystemWindows = true
        // A missing extra gives null, which is handed to the view control as is.
        val userProfile: UserProfile? = intent.getSerializableExtra("bean") as UserProfile?
        mViewContext = EditProfileViewControl(this, window.decorView, userProfile, this)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mViewContext?.activityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code is passed on; the permissions and grant results are not.
        mViewContext?.requestPermissionsResult(requestCode)
    }

    override fun onClickSignature(oldSignaturePath: String?) {
        Signature.openSignature(mContext, oldSignaturePath)
    }

    override fun onSelectBackground(resId: Int) {
    }

    /**
     * A failed save leaves the activity open.
     */
    override fun onSaveResult(isSuccess: Boolean) {
        if (isSuccess) {
            finish()
        }
    }

    override fun onClickClose() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // mViewContext is only set in onInitView, so the null check covers the activity being
        // destroyed before that point.
        mViewContext?.destroy()
    }

}
