/*
 * Completion-dialog listener that overrides only isHideNavigation, always returning true.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog

class LoadingDialogListener : CompleteDialog.OnCompleteDialogListener {
    override fun isHideNavigation(): Boolean {
        return true
    }
}
