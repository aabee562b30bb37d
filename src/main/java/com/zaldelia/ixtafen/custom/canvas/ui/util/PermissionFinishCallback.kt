/*
 * A function object for the end of a storage permission request. Only when the permission is
 * granted does it post the request code on RxBus under MSG_SD_REQUEST_PERMISSIONS_RESULT; it
 * finishes the activity either way.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent

internal class PermissionFinishCallback(
    private val requestCode: Int,
    private val activity: SDPermissionActivity,
) : (Boolean) -> Unit {
    override fun invoke(isGranted: Boolean) {
        if (isGranted) {
            RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_SD_REQUEST_PERMISSIONS_RESULT, requestCode))
        }
        activity.finish()
    }
}
