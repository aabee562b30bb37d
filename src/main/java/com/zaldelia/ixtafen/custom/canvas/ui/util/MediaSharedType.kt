/*
 * A Serializable enum, so a value can be put in an Intent extra.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import java.io.Serializable

/**
 * 媒体类型
 */
enum class MediaSharedType: Serializable {
    TIKTOK,
    LOCATION,
    MORE,
}
