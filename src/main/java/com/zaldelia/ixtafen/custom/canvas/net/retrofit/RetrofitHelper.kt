package com.zaldelia.ixtafen.custom.canvas.net.retrofit

import retrofit2.Retrofit

class RetrofitHelper private constructor() {

    companion object {
        private val helper = RetrofitHelper()

        fun getInstance() = helper
    }

    /**
     * Builds a Retrofit on baseUrl with the client, converter and call adapter of factory; with no
     * factory, Retrofit's own defaults are used.
     */
    fun createRetrofitBuild(baseUrl: String?, factory: RetrofitFactoryImpl?): Retrofit {
        val builder = Retrofit.Builder().baseUrl(baseUrl!!)
        factory?.let {
            it.callFactory()?.let { callFactory -> builder.callFactory(callFactory) }
            builder.addConverterFactory(it.converterFactory())
            builder.addCallAdapterFactory(it.callAdapterFactory())
        }
        return builder.build()
    }
}
