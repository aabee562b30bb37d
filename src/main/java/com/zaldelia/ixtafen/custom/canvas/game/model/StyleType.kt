package com.zaldelia.ixtafen.custom.canvas.game.model

/**
 * Codes for BaseAttribute.paintStyle. They start at 1, not 0.
 */
object StyleType {

    const val FILL = 1 // 仅内芯，无外边
    const val STROKE = 2 // 仅外边，无内芯
    const val FILL_AND_STROKE = 3 // 外边 + 内芯

}
