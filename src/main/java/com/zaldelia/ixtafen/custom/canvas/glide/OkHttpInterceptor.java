/*
 * Sets up OkHttp for Glide's network loads. createClient returns a client with a 30-second connect
 * timeout, and CacheInterceptor rewrites the caching headers of each response before Glide reads
 * it.
 */
package com.zaldelia.ixtafen.custom.canvas.glide;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

abstract class OkHttpInterceptor {

    static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 添加缓存拦截器
     */
    public static final class CacheInterceptor implements Interceptor {

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            return chain.proceed(chain.request()).newBuilder()
                    .removeHeader("pragma")
                    .header("Cache-Control", "public, max-age=2400")
                    .build();
        }
    }
}
