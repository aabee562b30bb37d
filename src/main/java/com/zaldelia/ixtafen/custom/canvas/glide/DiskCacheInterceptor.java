/*
 * Wraps another Glide DiskCache and adds an age check on reads. get deletes an entry and returns
 * null when its file's last-modified time is more than seven days from now. clear, delete and put
 * pass straight to the wrapped cache. The nested Factory creates the cache directory and wraps a
 * DiskLruCacheWrapper; if the directory cannot be made, it logs and returns null.
 */
package com.zaldelia.ixtafen.custom.canvas.glide;

import android.util.Log;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil;

import java.io.File;
import java.util.Objects;

public class DiskCacheInterceptor implements DiskCache {
    /**
     * 缓存超时时间
     */
    private static final long TIMEOUT = 7L * 24 * 60 * 60 * 1000;
    private final DiskCache mDiskLruCacheHolder;

    @Override
    public void clear() {
        mDiskLruCacheHolder.clear();
    }

    @Override
    public void delete(Key key) {
        mDiskLruCacheHolder.delete(key);
    }

    @Nullable
    @Override
    public File get(Key key) {
        File file = mDiskLruCacheHolder.get(key);
        if (file == null) {
            return null;
        }

        // 过期，删除并返回null
        if (Math.abs(System.currentTimeMillis() - file.lastModified()) > TIMEOUT) {
            // Math.abs means a modification time more than seven days in the future also counts as
            // expired.
            delete(key);
            return null;
        }

        return file;
    }

    @Override
    public void put(Key key, Writer writer) {
        mDiskLruCacheHolder.put(key, writer);
    }

    private DiskCacheInterceptor(DiskCache diskCache) {
        Objects.requireNonNull(diskCache);
        mDiskLruCacheHolder = diskCache;
    }

    public static final class Factory implements DiskCache.Factory {

        @Nullable
        @Override
        public DiskCache build() {
            File file = new File(EWPathUtil.getGlideCachePath());
            boolean success = true;
            if (!file.exists()) {
                success = file.mkdirs();
            }
            if (success) {
                // 50331648 bytes is 48 * 1024 * 1024, so the LRU cache evicts once it holds more
                // than 48 MiB.
                return new DiskCacheInterceptor(DiskLruCacheWrapper.create(file, 50331648L));
            } else {
                Log.e("OkHttpInterceptor", "Interceptor glide failure. Make dir error.");
            }


            // Null is returned only when mkdirs failed on a directory that did not exist.
            return null;
        }
    }
}
