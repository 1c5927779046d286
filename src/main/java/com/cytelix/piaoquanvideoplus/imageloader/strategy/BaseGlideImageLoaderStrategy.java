/*
 * Implements the cache methods of IImageLoaderStrategy with Glide's singleton and leaves loading
 * to subclasses; the reported cache size is the recursive size of Glide's photo cache directory,
 * formatted for display.
 */
package com.cytelix.piaoquanvideoplus.imageloader.strategy;

import android.content.Context;
import android.text.format.Formatter;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Cache handling shared by the Glide strategies.
 */
public abstract class BaseGlideImageLoaderStrategy implements IImageLoaderStrategy {

    @Override
    public String getCacheSize(Context context) {
        File dir = Glide.getPhotoCacheDir(context);
        // A null directory reports 0, which Formatter renders in the device's locale.
        return Formatter.formatFileSize(context, dir == null ? 0 : sizeOf(dir));
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null for a directory it cannot read, which then adds 0.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    @Override
    public void clearImageMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * Glide clears its disk cache only off the main thread.
     */
    @Override
    public void clearImageDiskCache(final Context context) {
        // The caller is not told when the clearing finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    @Override
    public void trimMemory(Context context, int level) {
        Glide.get(context).trimMemory(level);
    }
}
