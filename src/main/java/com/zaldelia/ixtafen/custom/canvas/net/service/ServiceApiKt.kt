/*
 * Holds the two service proxies as top-level lazy values: ServiceFactory builds each once on first
 * access, under lazy's synchronized default, and later reads reuse it.
 */
@file:JvmName("ServiceApiKt")

package com.zaldelia.ixtafen.custom.canvas.net.service

import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.net.factory.ServiceFactory

val cloudApi: CloudInterface by lazy {
    ServiceFactory.getServiceApi(
        NetConfig.BASE_CLOUD_URL,
        CloudInterface::class.java
    )
}

val storageApi: StorageInterface by lazy {
    ServiceFactory.getServiceApi(
        "https://firebasestorage.googleapis.com/",
        StorageInterface::class.java
    )
}
