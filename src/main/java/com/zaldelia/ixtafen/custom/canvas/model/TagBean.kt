/*
 * Serializable tag made of an id and an i18n string.
 */
package com.zaldelia.ixtafen.custom.canvas.model

import java.io.Serializable

data class TagBean(
    val id: String,
    val i18n: String
): Serializable
