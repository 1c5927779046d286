/*
 * Loads images through Glide 3 into ImageViews or into callback targets. Each loading path first
 * passes the view's Context, or the given Context, to Util.allowLoad and builds a single Glide
 * request only when that returns true. Many public methods delegate to the private helpers
 * loadNormal, loadRound and loadGif, or to loadCircle, and these follow the same
 * guard-then-request pattern. Caller callbacks (ImageLoadStatusListener, ProgressLoadListener,
 * ImageLoadListener) are bridged from Glide's RequestListener or SimpleTarget callbacks, and each
 * bridge checks for a null listener. The class has no fields, so calls share no state beyond
 * Glide's own caches; most requests cache source data on disk and turn off the crossfade with
 * dontAnimate.
 */
package com.cytelix.piaoquanvideoplus.imageloader.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.cytelix.piaoquanvideoplus.imageloader.GlideRoundTransform;
import com.cytelix.piaoquanvideoplus.imageloader.Util;
import com.cytelix.piaoquanvideoplus.imageloader.glideprogress.ProgressLoadListener;
import com.cytelix.piaoquanvideoplus.imageloader.glideprogress.ProgressModelLoader;
import com.cytelix.piaoquanvideoplus.imageloader.glideprogress.ProgressUIListener;
import com.cytelix.piaoquanvideoplus.imageloader.listener.ImageLoadListener;
import com.cytelix.piaoquanvideoplus.imageloader.listener.ImageLoadStatusListener;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class GlideImageLoaderStrategy extends BaseGlideImageLoaderStrategy {

    @Override
    public void displayImage(String url, int defaultImg, ImageView imageView) {
        // Delegates to loadNormal, which sets the resource-id placeholder and the SOURCE disk
        // cache.
        loadNormal(url, defaultImg, imageView);
    }

    @Override
    public void displayImage(String url, Drawable defaultImg, ImageView imageView) {
        // A null imageView gives a null context. The load goes ahead only when Util.allowLoad
        // returns true for that context, and each loading path below starts with the same guard.
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
            return;
        }

        // DiskCacheStrategy.SOURCE keeps only the original downloaded data on disk, so each later
        // load decodes and sizes it again instead of reusing a resized result. The Drawable is
        // shown while the request runs.
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .placeholder(defaultImg)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);

    }

    @Override
    public void displayRoundImage(String url, int defaultImg, ImageView imageView, float roundPixels) {
        loadRound(url, defaultImg, imageView, roundPixels);
    }

    @Override
    public void displayRoundImage(String url, ImageView imageView, float roundPixels) {
        // Binds to the private three-argument loadRound, which sets no placeholder.
        loadRound(url, imageView, roundPixels);
    }

    @Override
    public View displayCircleImage(String avatar, ImageView imageView, int placeholder) {
        // Returns the ImageView it was given whether or not the load started.
        return loadCircle(avatar, imageView, placeholder);
    }

    @Override
    public View displayCircleImage(String avatar, ImageView imageView) {
        // avatar is a String, so this call binds to loadCircle(Object, ImageView), which sets no
        // placeholder.
        return loadCircle(avatar, imageView);
    }

    @Override
    public View displayCircleImage(Drawable drawable, ImageView imageView) {
        // The Drawable itself becomes the Glide model, passed through loadCircle(Object,
        // ImageView).
        return loadCircle(drawable, imageView);
    }

    @Override
    public void displayImage(String url, ImageView imageView) {
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
            return;
        }

        // Same as the placeholder variants, except nothing is shown while loading.
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    @Override
    public void displayImage(String url, final ImageView imageView, final ImageLoadStatusListener imageLoadStatusListener) {

        Context context = null == imageView ? null : imageView.getContext();
        // When the guard refuses, this returns without calling the status listener, unlike the GIF
        // variant that takes a status listener.
        if (!Util.allowLoad(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Both callbacks return false, so Glide still applies its default handling and
                    // sets the image or error on imageView after the listener is told.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (null != imageLoadStatusListener) {
                            imageLoadStatusListener.onLoadFinished(false);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (null != imageLoadStatusListener) {
                            imageLoadStatusListener.onLoadFinished(true);
                        }
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    @Override
    public void displayImage(String url, int placeholder, int errorHolder, ImageView imageView) {
        // placeholder shows while the request runs, and errorHolder replaces it if the load fails.
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
           return;
        }

        Glide.with(context)
                .load(url)
                .dontAnimate()
                .placeholder(placeholder)
                .error(errorHolder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    @Override
    public void displayGifImage(String url, int defaultImg, ImageView imageView) {
        loadGif(url, defaultImg, imageView);
    }

    /**
     * Decodes to a Bitmap and crops it to a circle with CropCircleTransformation. Both exits
     * return imageView, so callers get the view back even when the guard stops the load.
     */
    public View loadCircle(String avatar, ImageView imageView, int placeholder) {
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
            return imageView;
        }

        Glide.with(context)
                .load(avatar)
                .asBitmap()
                .centerCrop()
                .placeholder(placeholder)
                .transform(new CropCircleTransformation(context))
                .into(imageView);
        return imageView;
    }

    /**
     * Accepts any Glide model, such as a URL String or a Drawable from displayCircleImage, and
     * applies the same circular crop without a placeholder.
     */
    public View loadCircle(Object drawable, ImageView imageView){
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
            return imageView;
        }

        Glide.with(context)
                .load(drawable)
                .asBitmap()
                .centerCrop()
                .transform(new CropCircleTransformation(context))
                .into(imageView);
        return imageView;
    }

    @Override
    public void displayImageWithProgress(String url, ImageView targetView, final ProgressLoadListener listener) {

        Context context = null == targetView ? null : targetView.getContext();
        if (!Util.allowLoad(context)) {
            // A refused guard still ends with onException, so a non-null listener always gets a
            // terminal callback.
            if (null != listener) {
                listener.onException();
            }
            return;
        }

        // ProgressModelLoader is handed this object to report byte counts. Posting to targetView
        // runs listener.update on the UI thread whichever thread reported the counts. The counts
        // pass through raw: (512, 2048) means a quarter of the body has arrived, and turning that
        // into a percentage is left to the listener.
        ProgressUIListener uiListener = new ProgressUIListener() {
            @Override
            public void update(final int bytesRead, final int contentLength) {
                targetView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.update(bytesRead, contentLength);
                        }
                    }
                });
            }
        };
        // using() sets ProgressModelLoader as the model loader for this request only. No disk
        // cache strategy is set here, so Glide's default applies, unlike the GIF progress variant.
        Glide.with(context).using(new ProgressModelLoader(uiListener))
                .load(url)
                .asBitmap()
                .dontAnimate()
                .listener(new RequestListener<Object, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (null != listener) {
                            listener.onException();
                        }
                        // Returning false lets Glide still set the error drawable or the bitmap on
                        // targetView.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (null != listener) {
                            listener.onResourceReady();
                        }
                        return false;
                    }
                })
                .into(targetView);
    }

    @Override
    public void displayGifWithProgress(String url, ImageView targetView, final ProgressLoadListener listener) {

        Context context = null == targetView ? null : targetView.getContext();

        if (!Util.allowLoad(context)) {
            if (null != listener) {
                // As with the bitmap variant, a refused guard reports onException at once.
                listener.onException();
            }
            return;
        }

        ProgressUIListener uiListener = new ProgressUIListener() {
            @Override
            public void update(final int bytesRead, final int contentLength) {
                targetView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.update(bytesRead, contentLength);
                        }
                    }
                });
            }
        };
        // skipMemoryCache(true) means repeat calls are served from the SOURCE disk copy or the
        // network, never from memory. asGif makes the load fail when the data is not a GIF.
        Glide.with(context).using(new ProgressModelLoader(uiListener))
                .load(url)
                .asGif()
                .skipMemoryCache(true)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                        if (null != listener) {
                            listener.onException();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (null != listener) {
                            listener.onResourceReady();
                        }
                        return false;
                    }
                })
                .into(targetView);
    }

    @Override
    public void displayImageWithoutCache(String url, ImageView imageView) {
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
            return;
        }
        // Only the memory cache is bypassed. The source is still written to and read from disk, so
        // a new image at the same URL can still come from the old disk copy.
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    @Override
    public void displayImageWithoutCache(String url, int defaultImg, ImageView imageView) {
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
            return;
        }
        // Same memory-cache bypass as above, with a resource-id placeholder.
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .placeholder(defaultImg)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    @Override
    public void displayImageWithoutCache(String url, Drawable defaultImg, ImageView imageView) {
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
            return;
        }
        // Same memory-cache bypass, with a Drawable placeholder.
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .placeholder(defaultImg)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Used by displayImage(String, int, ImageView). It matches the Drawable-placeholder overload
     * except that the placeholder is a resource id.
     */
    private void loadNormal(String url, int defaultPicRsId, ImageView imageView) {
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .placeholder(defaultPicRsId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    @Override
    public void displayImageWithThumb(String url, String thumbUrl, int defaultResId,
                                      ImageView imageView) {
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
            return;
        }
        // Starts a second request for thumbUrl next to the main one, and its result is shown until
        // the full image at url is ready. The placeholder is set on the thumbnail request, not on
        // the main one.
        Glide.with(context)
                .load(url)
                .thumbnail(Glide.with(context).load(thumbUrl).placeholder(defaultResId))
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(imageView);
    }

    private void loadRound(String url, int defaultPicRsId, ImageView imageView, float roundPixels) {
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
            return;
        }
        // Glide does not transform placeholders, so defaultPicRsId appears with square corners
        // until the rounded image arrives.
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .transform(new GlideRoundTransform(context, roundPixels))
                .placeholder(defaultPicRsId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Passes a caller-supplied raw RequestListener straight to Glide. Its return values decide
     * whether Glide still sets the result or error on imageView.
     */
    @Override
    public void loadRound(String url, RequestListener listener, ImageView imageView, float roundPixels) {
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .transform(new GlideRoundTransform(context, roundPixels))
                .listener(listener)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    private void loadRound(String url, ImageView imageView, float roundPixels) {
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
            return;
        }
        // No placeholder; otherwise this matches the int-placeholder loadRound.
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .transform(new GlideRoundTransform(context, roundPixels))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    private void loadGif(String url, int defaultPicRsId, ImageView imageView) {
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
            return;
        }
        // asGif routes the data through Glide's GIF decoding, so a non-GIF URL ends in a failed
        // load with the placeholder left showing.
        Glide.with(context)
                .load(url)
                .asGif()
                .dontAnimate()
                .placeholder(defaultPicRsId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    @Override
    public void displayImageBlur(String url, ImageView imageView, int radius, int sampling) {
        Context context = null == imageView ? null : imageView.getContext();
        if (!Util.allowLoad(context)) {
            return;
        }
        // bitmapTransform sets BlurTransformation as the request's only transformation. That
        // transformation shrinks the bitmap by sampling and then blurs it with radius, so sampling
        // 4 turns a 400x400 image into a blurred 100x100 copy that is cheaper to process.
        Glide.with(context)
                .load(url)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .bitmapTransform(new BlurTransformation(context, radius, sampling))
                .into(imageView);
    }

    @Override
    public void displayGifImage(String url, ImageView imageView,
                                final ImageLoadStatusListener loadStatusListener) {
        Context context = null == imageView ? null : imageView.getContext();
        // Unlike displayImage with a status listener, a refused guard here reports
        // onLoadFinished(false).
        if (!Util.allowLoad(context)) {
            if(null != loadStatusListener){
                loadStatusListener.onLoadFinished(false);
            }
            return;
        }
        Glide.with(context)
                .load(url)
                .asGif()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GifDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                        if(null != loadStatusListener){
                            loadStatusListener.onLoadFinished(false);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if(null != loadStatusListener){
                            loadStatusListener.onLoadFinished(true);
                        }
                        return false;
                    }
                })
                .into(imageView);

    }

    @Override
    public void loadImageDrawable(String url, Context context, final ImageLoadListener<Drawable> loadListener) {
        // A refused Context is reported as an IllegalArgumentException through onLoadFailure
        // rather than thrown.
        if (!Util.allowLoad(context)) {
            if(null != loadListener){
                loadListener.onLoadFailure(new IllegalArgumentException("Context not available"));
            }
            return;
        }
        // With no asBitmap the result is a GlideDrawable, which can be animated for GIF sources.
        // The no-argument SimpleTarget asks for the original size, and with no view the request is
        // bound only to the Context.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<GlideDrawable>() {

                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                      if(null != loadListener){
                          loadListener.onLoadSuccess(drawable);
                      }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {

                        if(null != loadListener){
                            loadListener.onLoadFailure(e);
                        }
                    }
                });

    }

    @Override
    public void loadImageBitmap(String url, Context context, final ImageLoadListener<Bitmap> loadListener) {
        if (!Util.allowLoad(context)) {
            if (null != loadListener) {
                loadListener.onLoadFailure(new IllegalArgumentException("Context not available"));
            }
            return;
        }
        // asBitmap forces a static Bitmap, so a GIF source yields a single frame. As with the
        // Drawable variant, the SimpleTarget requests the original dimensions.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (null != loadListener) {
                            loadListener.onLoadSuccess(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // With a null loadListener both outcomes are dropped, and the load still
                        // runs to completion.
                        if (null != loadListener) {
                            loadListener.onLoadFailure(e);
                        }
                    }
                });
    }
}
