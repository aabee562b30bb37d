package com.zaldelia.lib.login.facebook.imp

import com.facebook.Profile

/**
 * Callback for profile changes. Either profile may be null, so implementations must check both.
 */
interface ProfileChangeImp {

    /**
     * Will be called when the current Profile changes
     * @param oldProfile The previous profile
     * @param currentProfile The new current profile
     */
    fun onProfileChanged(oldProfile: Profile?, currentProfile: Profile?)
}
