package com.zaldelia.ixtafen.custom.canvas.interpolator

import android.view.animation.Interpolator

/**
 * The function form of springIntIterator, for the callers that write getSpringIntIterator().
 */
fun getSpringIntIterator(): Interpolator = springIntIterator
