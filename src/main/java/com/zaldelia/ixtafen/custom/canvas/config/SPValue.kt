package com.zaldelia.ixtafen.custom.canvas.config

import android.content.SharedPreferences

/**
 * One persisted setting: [key] in the SharedPreferences that [preferences] supplies, read as
 * [default] while nothing is stored. Boolean, Int, Long and Float entries keep their own type;
 * any other default (a String or null) is kept as a String.
 */
class SPValue<T>(private val preferences: () -> SharedPreferences, private val key: String, private val default: T) {

    @Suppress("UNCHECKED_CAST")
    var value: T
        get() {
            val sp = preferences()
            return when (default) {
                is Boolean -> sp.getBoolean(key, default)
                is Int -> sp.getInt(key, default)
                is Long -> sp.getLong(key, default)
                is Float -> sp.getFloat(key, default)
                else -> sp.getString(key, default as String?)
            } as T
        }
        set(value) {
            val editor = preferences().edit()
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                else -> editor.putString(key, value as String?)
            }
            editor.apply()
        }

    @JvmName("readValue")
    fun getValue(): T = value

    /**
     * The stored value as the type the caller names, for example getValue<Int>().
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("readValueAs")
    fun <R> getValue(): R = value as R

    @JvmName("writeValue")
    fun setValue(value: T) {
        this.value = value
    }

    fun value(value: T) {
        this.value = value
    }
}
