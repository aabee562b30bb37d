/*
 * Request codes for image picking, storage permission prompts and cropping, each a distinct value.
 */
package com.zaldelia.ixtafen.custom.canvas.config

object CodeConstant {
    const val LOCAL_IMAGE_CODE = 1001
    const val EDIT_PERMISSION_SD_CODE = 1002
    const val SHARE_PERMISSION_SD_CODE = 1003
    const val CROP_IMAGE_CODE = 1004
}
