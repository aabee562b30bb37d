package com.zaldelia.ixtafen.custom.canvas.ui.util

/**
 * Handle to an open CompleteDialog, used to report the result of the work it waits for.
 */
interface OnCompleteControl {

    /**
     * Shows the success animation, then closes after delayCloseTime ms.
     */
    fun finishComplete(delayCloseTime: Long = 300L)

    /**
     * Shows the failure animation, then closes after delayCloseTime ms.
     */
    fun finishFail(delayCloseTime: Long = 300L)

    /**
     * Closes without the result animation, reporting result to the dialog listener.
     */
    fun directDismiss(result: Boolean)
}
