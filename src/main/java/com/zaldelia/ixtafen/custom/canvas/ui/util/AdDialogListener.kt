/*
 * Lets AdDialog report that an ad earned its reward.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

interface AdDialogListener {

    /**
     * 看完广告回调
     */
    fun onWatchAdResult()
}
