/*
 * Returns the Java class of a reified type parameter.
 */
package com.zaldelia.rxlife.util

object Util {
    inline fun <reified T : Any> typeRef(): Class<T> = T::class.java
}
