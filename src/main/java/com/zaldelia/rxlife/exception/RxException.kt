/*
 * Exception carrying an integer type code. Every constructor chain ends in the message-and-cause
 * one, and type stays 0 unless it is passed.
 */
package com.zaldelia.rxlife.exception

class RxException : Exception {
    /**
     * 异常类型
     */
    var type = 0

    constructor() : this("", Throwable(""))
    constructor(cause: Throwable, type: Int) : this(cause.message?:"",cause,type)
    constructor(message: String, cause: Throwable) : super(message, cause)
    constructor(message: String, type: Int) : this(message, Throwable(message), type) {
        this.type = type
    }
    constructor(message: String,cause: Throwable,type: Int) : this(message,cause) {
        this.type = type
    }

}
