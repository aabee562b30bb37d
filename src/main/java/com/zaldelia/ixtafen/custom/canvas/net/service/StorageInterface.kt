/*
 * Service type storageApi is built from; it declares no endpoints.
 */
package com.zaldelia.ixtafen.custom.canvas.net.service

import androidx.annotation.Keep

@Keep
interface StorageInterface {
}
