/*
 * Builds an explicit Intent that targets one component, given its package and class names.
 */
package com.zaldelia.ixtafen.custom.canvas.common.tool

import android.content.ComponentName
import android.content.Intent

fun Any.create(packageStr: String, className: String): Intent {
    val intent = Intent()
    intent.component = ComponentName(packageStr, className)
    return intent
}
