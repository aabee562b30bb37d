/*
 * Wraps a message, an optional result and a status, exposing them through the three BaseBean
 * properties.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import com.zaldelia.rxlife.model.BaseBean

/**
 * status defaults to 0 when not given.
 */
class ResponseBean<T>(var message: String, var result: T?, var status: Int = 0): BaseBean<T>() {
    override val responseCode: Int get() = status

    override val responseData: T? get() = result

    override val responseMsg: String get() = message

}
