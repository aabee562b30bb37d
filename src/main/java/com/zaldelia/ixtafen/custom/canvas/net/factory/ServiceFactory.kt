/*
 * Creates Retrofit service proxies: the public overload always passes the shared RetrofitFactory,
 * and the private one asks RetrofitHelper for a Retrofit built from that base URL and factory.
 */
package com.zaldelia.ixtafen.custom.canvas.net.factory

import com.zaldelia.ixtafen.custom.canvas.net.retrofit.RetrofitFactoryImpl
import com.zaldelia.ixtafen.custom.canvas.net.retrofit.RetrofitHelper

object ServiceFactory {

    private fun <T>getServiceApi(baseUrl: String?, cla: Class<T>, factory: RetrofitFactoryImpl?): T{
        return RetrofitHelper.getInstance().createRetrofitBuild(baseUrl, factory).create(cla)
    }

    fun <T> getServiceApi(baseUrl: String, cla: Class<T>): T {
        return getServiceApi(baseUrl, cla, RetrofitFactory.get())
    }

}
