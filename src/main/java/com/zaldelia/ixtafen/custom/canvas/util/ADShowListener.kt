/*
 * Contract for receiving the Ad involved when an ad is shown.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import com.ixtafen.sdkx.Ad

interface ADShowListener {
    fun onAdShow(adBase: Ad)
}
