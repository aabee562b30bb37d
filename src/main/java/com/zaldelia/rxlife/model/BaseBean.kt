/*
 * Serializable base for response wrappers exposing a code, a message and optional data.
 */
package com.zaldelia.rxlife.model

import java.io.Serializable

abstract class BaseBean<T> : Serializable {

    abstract val responseCode: Int
    abstract val responseMsg: String
    abstract val responseData: T?

}
