/*
 * Opens profile editing as a centered dialog on tablets that report a dialog size, and otherwise
 * as a separate activity screen.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.edit

import android.content.Context
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.model.UserProfile
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.utils.ScreenUtils

object EditProfile {

    fun openEditProfile(context: Context, userProfile: UserProfile?) {
        if (ScreenUtils.isPad() && ViewUtil.getPadCenterDialogWidthAndHeight() != null) {
            EditProfileDialog(context, userProfile).show()
        } else {
            val intent = create(context.packageName, EditProfileActivity::class.java.name)
            // The "bean" key must match the one EditProfileActivity reads, and a null profile
            // leaves the extra out.
            userProfile?.let { intent.putExtra("bean", it) }
            context.startActivity(intent)
        }
    }
}
