/*
 * Defines a spring interpolator as a decaying sine plus 1. Input 0 gives 0, and the output
 * overshoots 1 and then settles toward it.
 */
package com.zaldelia.ixtafen.custom.canvas.interpolator

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

val springInterpolator =
    Interpolator {
        (500.0.pow(it * -1.0) * sin((it - 2.8f / 8) * Math.PI * 4 / 2.8f)
                + 1).toFloat()
    }
