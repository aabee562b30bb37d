/*
 * Supplies the call factory, JSON converter and RxJava2 call adapter that a Retrofit build takes
 * through the RetrofitFactoryImpl methods. The Gson sends four model types to their own adapters.
 * The OkHttp client is built once in init. addInterceptor replaces it with a rebuilt copy, so only
 * callFactory calls made afterwards return a client with the new interceptor. The companion holds
 * one eagerly built instance, returned by get().
 */
package com.zaldelia.ixtafen.custom.canvas.net.factory

import com.zaldelia.ixtafen.custom.canvas.config.AppConfig
import com.zaldelia.ixtafen.custom.canvas.model.SingleTopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.model.TagBean
import com.zaldelia.ixtafen.custom.canvas.model.TopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.model.WorkDetailsBean
import com.zaldelia.ixtafen.custom.canvas.net.gson.SingleTopicInfoBeanAdapter
import com.zaldelia.ixtafen.custom.canvas.net.gson.TagBeanAdapter
import com.zaldelia.ixtafen.custom.canvas.net.gson.TopicInfoBeanAdapter
import com.zaldelia.ixtafen.custom.canvas.net.gson.WorkDetailsBeanAdapter
import com.zaldelia.ixtafen.custom.canvas.net.inter.HeadInterceptor
import com.zaldelia.ixtafen.custom.canvas.net.retrofit.RetrofitFactoryImpl
import com.google.gson.GsonBuilder
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Modifier
import java.util.concurrent.TimeUnit

class RetrofitFactory : RetrofitFactoryImpl {

    /**
     * Every converter this factory returns shares this Gson: protected fields are left out of
     * reflective mapping and characters such as < and & are not escaped.
     */
    private val gson =  GsonBuilder().setPrettyPrinting()
            .registerTypeAdapter(TagBean::class.java, TagBeanAdapter())
            .registerTypeAdapter(TopicInfoBean::class.java, TopicInfoBeanAdapter())
            .registerTypeAdapter(WorkDetailsBean::class.java, WorkDetailsBeanAdapter())
            .registerTypeAdapter(SingleTopicInfoBean::class.java, SingleTopicInfoBeanAdapter())
            .excludeFieldsWithModifiers(Modifier.PROTECTED)
            .disableHtmlEscaping()
            .create()

    private var mOkHttpClient: OkHttpClient? = null

    companion object {

        /**
         * Created when the companion is first used, so get() hands every caller the same instance
         * and the same client.
         */
        private val factory = RetrofitFactory()

        fun get() = factory

        private const val TIME_OUT = 15L

    }

    init {
        val logging = HttpLoggingInterceptor()
        // Bodies are logged only when AppConfig.APP_DEBUG is true.
        logging.level = if (AppConfig.APP_DEBUG)
            HttpLoggingInterceptor.Level.BODY
        else
            HttpLoggingInterceptor.Level.NONE

        // Application interceptors run in the order added, so logging sees each request before
        // HeadInterceptor does; TIME_OUT is read in seconds for connect and read.
        mOkHttpClient = OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(HeadInterceptor.get())
                .retryOnConnectionFailure(true)
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build()

    }

    override fun callFactory(): Call.Factory? {
        return mOkHttpClient
    }

    fun addInterceptor(interceptor: Interceptor): RetrofitFactory {
        // init always assigns the client, so !! does not throw here; the copy keeps the earlier
        // interceptors and settings and runs the new one after them.
        mOkHttpClient = mOkHttpClient!!
                .newBuilder()
                .addInterceptor(interceptor)
                .build()
        return this
    }

    override fun converterFactory(): Converter.Factory {
        return GsonConverterFactory.create(gson)
    }

    override fun callAdapterFactory(): CallAdapter.Factory {
        return RxJava2CallAdapterFactory.create()
    }

}
