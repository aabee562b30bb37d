package com.zaldelia.ixtafen.custom.canvas.net.retrofit

import okhttp3.Call
import retrofit2.CallAdapter
import retrofit2.Converter

/**
 * Supplies the parts RetrofitHelper builds a Retrofit from.
 */
interface RetrofitFactoryImpl {

    fun callFactory(): Call.Factory?

    fun converterFactory(): Converter.Factory

    fun callAdapterFactory(): CallAdapter.Factory
}
