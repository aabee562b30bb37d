/*
 * Holds a boolean result together with an optional, possibly null DrawData.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData

class SharedDataBean(val result:Boolean,val data: DrawData?)
