/*
 * Pairs a key with an Android string resource id; serializable.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import androidx.annotation.StringRes
import java.io.Serializable

class ReasonBean(val key: String, @StringRes val reason: Int): Serializable
