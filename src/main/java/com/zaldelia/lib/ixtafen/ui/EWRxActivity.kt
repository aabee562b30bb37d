/*
 * Reports Umeng session resume and pause for presenter-based activities, each call made after the
 * base lifecycle step.
 */
package com.zaldelia.lib.ixtafen.ui

import com.zaldelia.rxlife.mvp.presenter.BaseRxPresenter
import com.zaldelia.rxlife.ui.RxBaseActivity
import com.umeng.analytics.MobclickAgent

abstract class EWRxActivity<P : BaseRxPresenter<*>> : RxBaseActivity<P>() {

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
