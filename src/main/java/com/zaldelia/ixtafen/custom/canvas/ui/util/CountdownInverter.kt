/*
 * Maps an elapsed tick count to what remains: countTimer minus tick.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

internal class CountdownInverter(private val countTimer: Long) : (Long) -> Long {
    override fun invoke(it: Long): Long {
        return countTimer - it
    }
}
