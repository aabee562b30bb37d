package com.zaldelia.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object AssertUtil {

    /**
     * True when there is no context, or when the Activity behind it is finishing or destroyed.
     * A context with no Activity behind it (the application) is never destroyed.
     */
    fun activityDestroy(context: Context?): Boolean {
        var current: Context? = context ?: return true
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current.isFinishing || current.isDestroyed
            }
            current = current.baseContext
        }
        return false
    }
}
