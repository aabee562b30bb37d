package com.zaldelia.utils

/**
 * forEach that stops after the first item for which action returns true.
 */
inline fun <T> Iterable<T>.toEach(action: (T) -> Boolean) {
    for (item in this) {
        if (action(item)) {
            return
        }
    }
}

/**
 * forEach with the index that stops after the first item for which action returns true.
 */
inline fun <T> List<T>.toEach(action: (index: Int, item: T) -> Boolean) {
    for (index in indices) {
        if (action(index, this[index])) {
            return
        }
    }
}
