/*
 * Holds app-wide settings: a project name that NetConfig builds its URLs from, a debug flag from
 * the build, and an ink switch.
 */
package com.zaldelia.ixtafen.custom.canvas.config

import com.zaldelia.ixtafen.custom.canvas.BuildConfig

object AppConfig {
    val FIREBASE_FLAG = "your-firebase-project"
    val APP_DEBUG = BuildConfig.APP_DEBUG
    val INK_INFINITE = false
    val FILE_PROVIDER = "com.draw.paint.sketch.one.provider"
}
