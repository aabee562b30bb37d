package com.zaldelia.lib.ixtafen.startup

/**
 * Runs the library's start-up tasks at the end of IxtafenApplication.onCreate. The library
 * defines no such task, so there is nothing to run yet.
 */
object AppInitializer {

    fun init() {
    }
}
