/*
 * Declares the operations an image-loading strategy offers: placing images into ImageViews with
 * placeholders, rounded or circular crops, blur, GIF playback, thumbnails, progress reporting and
 * memory-cache bypass. It also covers fetching images as a Drawable or Bitmap through callbacks,
 * and managing the image caches.
 */
package com.cytelix.piaoquanvideoplus.imageloader.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.cytelix.piaoquanvideoplus.imageloader.glideprogress.ProgressLoadListener;
import com.cytelix.piaoquanvideoplus.imageloader.listener.ImageLoadListener;
import com.cytelix.piaoquanvideoplus.imageloader.listener.ImageLoadStatusListener;

public interface IImageLoaderStrategy {

    void displayImage(String url, int defaultImg, ImageView imageView);

    void displayImage(String url, Drawable defaultImg, ImageView imageView);

    void displayRoundImage(String url, int defaultImg, ImageView imageView, float roundPixels);

    void displayRoundImage(String url, ImageView imageView, float roundPixels);

    /**
     * The circle variants return a View so that a caller can keep working with the target.
     */
    View displayCircleImage(String avatar, ImageView imageView, int placeholder);

    View displayCircleImage(String avatar, ImageView imageView);

    View displayCircleImage(Drawable drawable, ImageView imageView);

    void displayImage(String url, ImageView imageView);

    void displayImage(String url, final ImageView imageView, final ImageLoadStatusListener imageLoadStatusListener);

    void displayImage(String url, int placeholder, int errorHolder, ImageView imageView);

    /**
     * The progress variants report raw byte counts, then a single success or failure, through
     * ProgressLoadListener.
     */
    void displayImageWithProgress(String url, ImageView targetView, final ProgressLoadListener listener);

    void displayImageWithThumb(String url, String thumbUrl, int defaultResId,
                               ImageView imageView);

    void displayGifImage(String url, int placeholder, ImageView imageView);

    void displayGifWithProgress(String url, ImageView targetView, final ProgressLoadListener listener);

    void displayGifImage(String url, ImageView imageView, final ImageLoadStatusListener loadStatusListener);

    void displayImageWithoutCache(String url, ImageView imageView);

    void displayImageWithoutCache(String url, int defaultImg, ImageView imageView);

    void displayImageWithoutCache(String url, Drawable defaultImg, ImageView imageView);

    void displayImageBlur(String url, ImageView targetView, int radius, int sampling);

    /**
     * These two take a Context instead of a view and hand the result to ImageLoadListener instead
     * of displaying it.
     */
    void loadImageDrawable(String url, Context context, final ImageLoadListener<Drawable> loadListener);

    void loadImageBitmap(String url, Context context, final ImageLoadListener<Bitmap> loadListener);

    /**
     * Takes a raw Glide RequestListener, so callers of this method depend on Glide's types.
     */
    void loadRound(String url, RequestListener requestListener, ImageView imageView, float roundPixels);

    /**
     * The cache operations take only a Context; getCacheSize reports the size as a String.
     */
    String getCacheSize(Context context);

    void clearImageMemoryCache(Context context);

    void clearImageDiskCache(Context context);

    void trimMemory(Context context, int level);

}
