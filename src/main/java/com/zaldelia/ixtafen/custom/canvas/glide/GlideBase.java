/*
 * Configures Glide for the app. applyOptions installs the expiring disk cache, and
 * registerComponents routes URL loads through an OkHttp client that rewrites response cache
 * headers.
 */
package com.zaldelia.ixtafen.custom.canvas.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * The app's Glide module (found through com.bumptech.glide.GeneratedAppGlideModuleImpl): a disk
 * cache whose entries expire after seven days, and network loads through OkHttp.
 */
public class GlideBase extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        builder.setDiskCache(new DiskCacheInterceptor.Factory());
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // replace, unlike append, drops Glide's default GlideUrl-to-InputStream loaders, so URL
        // loads use this client; newBuilder keeps the 30-second connect timeout from createClient.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(
                OkHttpInterceptor.createClient().newBuilder()
                        .addNetworkInterceptor(new OkHttpInterceptor.CacheInterceptor())
                        .build()));
    }
}
