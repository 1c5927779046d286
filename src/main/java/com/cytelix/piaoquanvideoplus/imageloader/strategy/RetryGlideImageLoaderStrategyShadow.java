/*
 * Implements a Glide 3 image-loading strategy. Each overridden hook builds one Glide request for
 * an ImageView or a bare Context. Each hook that can be refused first asks Util.allowLoad about
 * the Context. If the answer is no, it returns early. Hooks that return a View hand back the view,
 * and hooks with a progress, status or load listener report failure to it. Most requests attach
 * the supplied AutoRetryListenerWrapper as their RequestListener, so each result passes through
 * it. The class holds no fields, so the hooks share no state and can be called in any order.
 */
package com.cytelix.piaoquanvideoplus.imageloader.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cytelix.piaoquanvideoplus.imageloader.GlideRoundTransform;
import com.cytelix.piaoquanvideoplus.imageloader.Util;
import com.cytelix.piaoquanvideoplus.imageloader.glideprogress.ProgressLoadListener;
import com.cytelix.piaoquanvideoplus.imageloader.glideprogress.ProgressModelLoader;
import com.cytelix.piaoquanvideoplus.imageloader.glideprogress.ProgressUIListener;
import com.cytelix.piaoquanvideoplus.imageloader.listener.ImageLoadListener;
import com.cytelix.piaoquanvideoplus.imageloader.listener.ImageLoadStatusListener;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Glide-backed subclass whose overrides differ only in how each request is configured: model type
 * (URL or Drawable), bitmap, GIF or default drawable decoding, transformations, placeholders and
 * caching.
 */
public class RetryGlideImageLoaderStrategyShadow extends RetryGlideImageLoaderStrategy {
  @Override
  void displayImage(String url, ImageView imageView,
      AutoRetryListenerWrapper<String, GlideDrawable> requestListener) {
    // A null view yields a null Context, and that null goes to Util.allowLoad. The refusal check
    // therefore covers a missing view before getContext is called again below.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return;
    }
    // DiskCacheStrategy.SOURCE keeps only the original downloaded data on disk, not the resized
    // result. dontAnimate shows the image without Glide's default crossfade.
    Glide.with(imageView.getContext())
        .load(url)
        .dontAnimate()
        .listener(requestListener)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .into(imageView);
  }

  @Override
  void displayImage(String url, int placeholder, int errorId, ImageView imageView,
      AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return;
    }
    // Logs every URL that passes the allowLoad check, under the tag "displayNormal".
    Log.i("displayNormal", "displayImage execute url:" + url);
    // Placeholder is shown while loading and errorId replaces it if the request fails. Both are
    // resource ids.
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .placeholder(placeholder)
        .error(errorId)
        .listener(autoRetryListenerWrapper)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .into(imageView);
  }

  @Override
  View displayCircle(String url, ImageView imageView, int placeHolder,
      AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper) {
    // Same guard as the other hooks. When it refuses, the view is still returned unchanged, so
    // callers that chain on the result get a non-failing value.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return imageView;
    }
    // asBitmap decodes a still bitmap even for animated sources, which CropCircleTransformation
    // needs to produce its round output.
    Glide.with(context)
        .load(url)
        .asBitmap()
        .centerCrop()
        .listener(autoRetryListenerWrapper)
        .placeholder(placeHolder)
        .transform(new CropCircleTransformation(context))
        .into(imageView);
    return imageView;
  }

  @Override
  View displayCircle(String url, ImageView imageView,
      AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper) {
    // Variant without a placeholder, so the view keeps whatever it showed until the circular
    // bitmap is ready.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return imageView;
    }
    Glide.with(context)
        .load(url)
        .asBitmap()
        .listener(autoRetryListenerWrapper)
        .centerCrop()
        .transform(new CropCircleTransformation(context))
        .into(imageView);
    return imageView;
  }

  @Override
  View displayCircle(Drawable drawable, ImageView imageView,
      AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper) {
    // Loads an in-memory Drawable as the model instead of a URL, still routed through Glide so the
    // circle transformation and sizing apply.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return imageView;
    }
    Glide.with(context)
        .load(drawable)
        .asBitmap()
        .listener(null)
        .centerCrop()
        .transform(new CropCircleTransformation(context))
        .into(imageView);
    return imageView;
  }

  @Override
  void displayImageWithProgress(String url, final ImageView imageView,
      final ProgressLoadListener listener,
      AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper) {
    // When refused, the progress listener gets onException so a caller waiting on progress is not
    // left without an outcome.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      if (listener != null) {
        listener.onException();
      }
      return;
    }
    // update may be called off the UI thread during the fetch. Posting to the view runs the
    // caller's listener on the UI thread. Values pass through unchanged, e.g. bytesRead 512 of
    // contentLength 2048.
    ProgressUIListener uiListener = new ProgressUIListener() {
      @Override
      public void update(final int bytesRead, final int contentLength) {
        imageView.post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              listener.update(bytesRead, contentLength);
            }
          }
        });
      }
    };
    // using swaps in ProgressModelLoader for this request only, so the fetch reports bytes to
    // uiListener. Other requests keep Glide's default loader.
    Glide.with(context)
        .using(new ProgressModelLoader(uiListener))
        .load(url)
        .asBitmap()
        .dontAnimate()
        .listener(autoRetryListenerWrapper)
        .into(imageView);
  }

  @Override
  void displayGifWithProgress(String url, final ImageView imageView,
      final ProgressLoadListener listener,
      AutoRetryListenerWrapper<String, GifDrawable> autoRetryListenerWrapper) {
    // GIF counterpart of the progress hook, with the same refusal and UI-thread posting rules.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      if (listener != null) {
        listener.onException();
      }
      return;
    }
    ProgressUIListener uiListener = new ProgressUIListener() {
      @Override
      public void update(final int bytesRead, final int contentLength) {
        imageView.post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              listener.update(bytesRead, contentLength);
            }
          }
        });
      }
    };
    // skipMemoryCache(true) keeps the decoded animation out of the memory cache, while SOURCE
    // still stores the raw bytes on disk for later loads.
    Glide.with(context)
        .using(new ProgressModelLoader(uiListener))
        .load(url)
        .asGif()
        .skipMemoryCache(true)
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .listener(autoRetryListenerWrapper)
        .into(imageView);
  }

  @Override
  void displayImageWithoutCache(String url, ImageView imageView,
      AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
    // "Without cache" here means only the memory cache. The disk cache still uses SOURCE, so a
    // repeat load can be served from disk.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return;
    }
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .skipMemoryCache(true)
        .listener(autoRetryListenerWrapper)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .into(imageView);
  }

  @Override
  void displayImageWithoutCache(String url, ImageView imageView, int placeholder,
      AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
    // Same as the previous overload plus a resource-id placeholder.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return;
    }
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .placeholder(placeholder)
        .skipMemoryCache(true)
        .listener(autoRetryListenerWrapper)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .into(imageView);
  }

  @Override
  void displayImageWithoutCache(String url, ImageView imageView, Drawable placeholder,
      AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
    // Same again, but with a Drawable placeholder instead of a resource id.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return;
    }
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .placeholder(placeholder)
        .skipMemoryCache(true)
        .listener(autoRetryListenerWrapper)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .into(imageView);
  }

  @Override
  void displayNormal(String url, int placeHolder, ImageView imageView,
      AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
    // Standard URL load with a resource-id placeholder that uses the memory cache normally.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return;
    }
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .placeholder(placeHolder)
        .listener(autoRetryListenerWrapper)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .into(imageView);
  }

  @Override
  void displayNormal(String url, Drawable placeHolder, ImageView imageView,
      AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
    // Identical to the previous overload except the placeholder is a ready Drawable.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return;
    }
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .placeholder(placeHolder)
        .listener(autoRetryListenerWrapper)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .into(imageView);
  }

  @Override
  void displayImageWithThumb(String url, final String thumbnail, int placeHolder,
      final ImageView imageView,
      final AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return;
    }
    // The placeholder belongs to the thumbnail request. Glide runs both requests, shows the
    // thumbnail result first and replaces it once the full image at url arrives.
    DrawableRequestBuilder<String> thumbnailRequest =
        Glide.with(context).load(thumbnail).placeholder(placeHolder);
    Glide.with(context)
        .load(url)
        .thumbnail(thumbnailRequest)
        .dontAnimate()
        .listener(autoRetryListenerWrapper)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .into(imageView);
  }

  @Override
  void displayRound(String url, int placeholder, ImageView imageView, float radius,
      AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
    // The radius value is passed straight to GlideRoundTransform, e.g. 8f rounds corners by
    // whatever unit that class applies.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return;
    }
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .transform(new GlideRoundTransform(context, radius))
        .placeholder(placeholder)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .listener(autoRetryListenerWrapper)
        .into(imageView);
  }

  @Override
  public void loadRound(String url, RequestListener listener, ImageView imageView, float radius) {
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return;
    }
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .transform(new GlideRoundTransform(context, radius))
        .listener(listener)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .into(imageView);
  }

  @Override
  public View displayCircleImage(Drawable drawable, ImageView iv) {
    // Has no allowLoad guard and calls iv.getContext() directly, so iv must be non-null.
    Glide.with(iv.getContext())
        .load(drawable)
        .asBitmap()
        .centerCrop()
        .transform(new CropCircleTransformation(iv.getContext()))
        .into(iv);
    return iv;
  }

  @Override
  void displayRound(String url, ImageView imageView, float radius,
      AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
    // Rounded-corner load without a placeholder, otherwise matching the overload that takes one.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return;
    }
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .transform(new GlideRoundTransform(context, radius))
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .listener(autoRetryListenerWrapper)
        .into(imageView);
  }

  @Override
  void displayGif(String url, int placeHolder, ImageView imageView,
      AutoRetryListenerWrapper<String, GifDrawable> autoRetryListenerWrapper) {
    // GIF load with a placeholder, skipping the memory cache like the other GIF hooks.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return;
    }
    Glide.with(context)
        .load(url)
        .asGif()
        .dontAnimate()
        .placeholder(placeHolder)
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .listener(autoRetryListenerWrapper)
        .into(imageView);
  }

  @Override
  void displayImageBlur(String url, ImageView imageView, int blurRadius, int blurSampling,
      AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
    // BlurTransformation downsamples by blurSampling before blurring with blurRadius. For example,
    // sampling 4 on a 400x400 image blurs a 100x100 copy, which is cheaper and softer.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      return;
    }
    Glide.with(context)
        .load(url)
        .listener(autoRetryListenerWrapper)
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .bitmapTransform(new BlurTransformation(context, blurRadius, blurSampling))
        .into(imageView);
  }

  @Override
  void displayGifImage(String url, ImageView imageView, ImageLoadStatusListener listener,
      AutoRetryListenerWrapper<String, GifDrawable> autoRetryListenerWrapper) {
    // On refusal the status listener gets onLoadFinished(false). Otherwise the request's outcome
    // goes only through the wrapper.
    Context context = imageView == null ? null : imageView.getContext();
    if (!Util.allowLoad(context)) {
      if (listener != null) {
        listener.onLoadFinished(false);
      }
      return;
    }
    Glide.with(context)
        .load(url)
        .asGif()
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .listener(autoRetryListenerWrapper)
        .into(imageView);
  }

  @Override
  void loadImageDrawable(String url, Context context,
      final ImageLoadListener<Drawable> loadListener,
      AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
    // Takes a Context directly, since there is no view. A refusal is reported as an
    // IllegalArgumentException through onLoadFailure.
    if (!Util.allowLoad(context)) {
      if (loadListener != null) {
        loadListener.onLoadFailure(new IllegalArgumentException("Context not available"));
      }
      return;
    }

    // A SimpleTarget with no size arguments asks Glide for the image at its original dimensions
    // instead of a view's size.
    Glide.with(context)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .listener(autoRetryListenerWrapper)
        .into(new SimpleTarget<GlideDrawable>() {
          // The callback ignores the resource. The load's outcome is seen only through
          // autoRetryListenerWrapper.
          @Override
          public void onResourceReady(GlideDrawable resource,
              GlideAnimation<? super GlideDrawable> glideAnimation) {

          }
        });
  }

  @Override
  void loadImageBitmap(String url, Context context,
      final ImageLoadListener<Bitmap> loadListener,
      AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper) {
    if (!Util.allowLoad(context)) {
      if (loadListener != null) {
        loadListener.onLoadFailure(new IllegalArgumentException("Context not available"));
      }
      return;
    }
    // Bitmap counterpart of loadImageDrawable, decoding with asBitmap into a target whose callback
    // also does nothing with the result.
    Glide.with(context)
        .load(url)
        .asBitmap()
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .listener(autoRetryListenerWrapper)
        .into(new SimpleTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource,
              GlideAnimation<? super Bitmap> glideAnimation) {

          }
        });
  }
}
