package com.zaldelia.ixtafen.custom.canvas.net.inter

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the headers every cloud request shares: the calls read JSON replies.
 */
class HeadInterceptor private constructor() : Interceptor {

    companion object {
        private val interceptor = HeadInterceptor()

        fun get() = interceptor
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Accept", "application/json")
            .build()
        return chain.proceed(request)
    }
}
