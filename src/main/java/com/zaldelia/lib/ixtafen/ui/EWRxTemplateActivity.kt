/*
 * The template-based form of EWRxActivity: Umeng session calls follow super in onResume and
 * onPause.
 */
package com.zaldelia.lib.ixtafen.ui

import com.zaldelia.rxlife.ui.TemplateActivity
import com.umeng.analytics.MobclickAgent

abstract class EWRxTemplateActivity : TemplateActivity() {

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
