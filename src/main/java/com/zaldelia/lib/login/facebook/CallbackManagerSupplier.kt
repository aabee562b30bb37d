/*
 * Supplies a new Facebook CallbackManager each time it is invoked, so it can be passed straight to
 * lazy.
 */
package com.zaldelia.lib.login.facebook

import com.facebook.CallbackManager

/**
 *
 * @desc Fb回调管理器创建提供
 *
 */
internal object CallbackManagerSupplier : () -> CallbackManager {
    override fun invoke(): CallbackManager = CallbackManager.Factory.create()
}
