/*
 * Full-screen signature page. It places a SignatureViewControl over its decor view in non-dialog
 * mode, using the old signature path from the launching intent. Both close and save just finish
 * the activity, because the controller has already saved the file and posted its path before it
 * calls back.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.signature

import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.ui.RxBaseActivity

/**
 * @Description: 全屏签名页
 */
class SignatureActivity : RxBaseActivity<SignaturePresenter>(), SignatureViewImpl,
    SignatureViewControl.SignatureViewListener {

    private var mViewContext: SignatureViewControl? = null

    override fun getLayoutId(): Int {
        WindowUtil.fixWindow(window, isFull = true)
        return R.layout.activity_signature
    }

    override fun createPresenter(): SignaturePresenter {
        return SignaturePresenter()
    }

    override fun onInitView() {
        super.onInitView()
        val oldSignaturePath = intent.getStringExtra("oldSignaturePath")
        mViewContext =
            SignatureViewControl(window.decorView, false, oldSignaturePath, this)
    }

    override fun onClickClose() {
        finish()
    }

    override fun onClickSave() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes any pending save and releases the drawing view; the controller exists only
        // after onInitView.
        mViewContext?.destroy()
    }
}
