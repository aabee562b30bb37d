/*
 * Selects post or share mode; Serializable so it can travel as an intent extra.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.shared

import java.io.Serializable

enum class SharedType: Serializable {

    SHARE, POST
}
