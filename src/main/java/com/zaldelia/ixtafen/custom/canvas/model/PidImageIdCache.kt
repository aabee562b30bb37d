/*
 * Remembers the last imageId seen for each pid and reports whether a newer one differs.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import android.text.TextUtils
import com.zaldelia.ixtafen.custom.canvas.database.PaperDbUtil

object PidImageIdCache {

    fun isChange(pid: String, imageId: String): Boolean {
        val localImageId = PaperDbUtil.read("db_pid_image_id_cache", pid, "") ?: ""
        // With no stored id there is no change, so a pid seen for the first time returns false.
        return if (TextUtils.isEmpty(localImageId)) false else localImageId != imageId
    }

    fun upImageId(pid: String, imageId: String) {
        PaperDbUtil.write("db_pid_image_id_cache", pid, imageId)
    }
}
