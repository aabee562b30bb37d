/*
 * Serializable list entry that pairs a type tag, ad or data, with its payload.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import java.io.Serializable

class HotBean (val type: Int, var bean: Any) : Serializable {
    companion object {
        const val TYPE_AD = 0
        const val TYPE_DATA = 1
    }
}
