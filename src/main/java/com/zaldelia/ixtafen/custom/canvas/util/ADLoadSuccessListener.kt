/*
 * Contract for being handed an Ad once it has loaded.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import com.ixtafen.sdkx.Ad

interface ADLoadSuccessListener {
    fun onAdLoadSuccess(ad: Ad)
}
