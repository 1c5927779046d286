/*
 * Adds automatic retries to a Glide-based image loader. Each public load or display call builds an
 * AutoRetryListenerWrapper and passes it, with the caller's arguments, to an abstract variant that
 * a subclass implements with Glide. When Glide reports a failure, the wrapper either runs that
 * same variant again with the same arguments and the same wrapper instance, or, once its retry
 * budget is spent, hands the failure to an onFailure hook. Because one wrapper instance is reused
 * for every attempt, its retry counter is shared state for the whole chain of attempts. Successes
 * and final failures go to the caller's listener where one is given.
 */
package com.cytelix.piaoquanvideoplus.imageloader.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cytelix.piaoquanvideoplus.imageloader.glideprogress.ProgressLoadListener;
import com.cytelix.piaoquanvideoplus.imageloader.listener.ImageLoadListener;
import com.cytelix.piaoquanvideoplus.imageloader.listener.ImageLoadStatusListener;

/**
 * Subclasses supply the real Glide requests by implementing the package-private abstract methods
 * below, so they must sit in this package. The public entry points here only pick which abstract
 * variant to call and which callbacks to attach.
 */
public abstract class RetryGlideImageLoaderStrategy extends BaseGlideImageLoaderStrategy {

    @Override
    public void displayImage(String uri, int emptyResource, ImageView imageView) {
        // Goes through the private three-argument displayNormal, which builds the retrying wrapper
        // and calls the abstract int-placeholder variant.
        displayNormal(uri, emptyResource, imageView);
    }

    @Override
    public void displayImage(final String uri, final Drawable emptyResource, final ImageView imageView) {
        // Unlike the int-placeholder overload, the wrapper is built inline here and given to the
        // abstract Drawable-placeholder displayNormal. Each retry calls that same variant again
        // with the same placeholder.
        displayNormal(uri, emptyResource, imageView, new AutoRetryListenerWrapper<String, GlideDrawable>() {
            @Override
            public void onRetry(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
                // Passes back the wrapper Glide just notified rather than a new one. Its retry
                // count therefore keeps rising across attempts, and the chain ends after
                // RETRY_COUNT retries.
                displayNormal(uri, emptyResource, imageView, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                // Returning false leaves Glide to place the loaded drawable into the target in the
                // usual way.
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Runs only after the retries are spent. Returning false lets Glide do its normal
                // failure handling on the target.
                return false;
            }
        });
    }

    @Override
    public void displayRoundImage(String uri, int emptyResource, ImageView imageView, float radiusDP) {
        // The private helper takes its arguments in a different order: the placeholder comes
        // before the view there, and radiusDP stays last.
        displayRound(uri, emptyResource, imageView, radiusDP);
    }

    @Override
    public void displayRoundImage(String uri, ImageView imageView, float radiusDP) {
        displayRound(uri, imageView, radiusDP);
    }

    @Override
    public View displayCircleImage(String uri, ImageView imageView, int emptyResource) {
        // The returned View is always the imageView passed in, because the three-argument
        // displayCircle returns it rather than what the abstract variant returns.
        return displayCircle(uri, imageView, emptyResource);
    }

    @Override
    public View displayCircleImage(String uri, ImageView imageView) {
        return displayCircle(uri, imageView);
    }

    @Override
    public void displayImage(final String uri, final ImageView imageView) {
        // Calls the abstract displayImage(uri, imageView, wrapper), not displayNormal, so this
        // layer passes no placeholder.
        displayImage(uri, imageView, new AutoRetryListenerWrapper<String, GlideDrawable>() {
            @Override
            public void onRetry(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
                // Retries reuse the same abstract variant and wrapper, so this call makes at most
                // three attempts in all.
                displayImage(uri, imageView, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                     boolean isFirstResource, boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        });
    }

    @Override
    public void displayImage(final String uri, final ImageView imageView, final ImageLoadStatusListener imageLoadStatusListener) {
        displayImage(uri, imageView, new AutoRetryListenerWrapper<String, GlideDrawable>() {
            @Override
            public void onRetry(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
                // Retrying with the same wrapper keeps imageLoadStatusListener attached. The
                // listener hears one result for the whole chain: true on the first success, or
                // false only after the last retry fails.
                displayImage(uri, imageView, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                     boolean isFirstResource, boolean isFromMemoryCache) {
                // The status listener is optional. When it is null the notification is skipped,
                // and Glide still shows the image because false is returned.
                if (imageLoadStatusListener != null) {
                    imageLoadStatusListener.onLoadFinished(true);
                }
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Not reached for failures that lead to a retry, because onException sends those
                // to onRetry instead.
                if (imageLoadStatusListener != null) {
                    imageLoadStatusListener.onLoadFinished(false);
                }
                return false;
            }
        });
    }

    @Override
    public void displayImage(final String uri, final int emptyResource, final int errorResource, final ImageView imageView) {
        // Both the loading and the error placeholder are forwarded unchanged to every attempt,
        // retries included.
        displayImage(uri, emptyResource, errorResource, imageView, new AutoRetryListenerWrapper<String, GlideDrawable>() {
            @Override
            public void onRetry(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
                displayImage(uri, emptyResource, errorResource, imageView, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                     boolean isFirstResource, boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        });

    }

    @Override
    public void displayGifImage(String uri, int emptyResource, ImageView imageView) {
        // Goes through the private displayGif, which attaches a GifDrawable-typed retrying
        // wrapper.
        displayGif(uri, emptyResource, imageView);
    }

    /**
     * Starts no request and never calls the listener, so the caller gets no success or failure
     * callback from this method.
     */
    @Override
    public void loadRound(String uri, RequestListener listener, ImageView imageView, float radius) {
        // no support
    }

    /**
     * Uses a Bitmap-typed wrapper because the circular variants are declared to load bitmaps
     * rather than GlideDrawable. The View returned by the abstract variant is ignored.
     */
    public View displayCircle(final String uri, final ImageView imageView, final int emptyResource) {
        displayCircle(uri, imageView, emptyResource, new AutoRetryListenerWrapper<String, Bitmap>() {
            @Override
            public void onRetry(Exception e, String model, Target<Bitmap> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper) {
                // Reloads with the same placeholder and wrapper, so the placeholder stays the same
                // across all attempts.
                displayCircle(uri, imageView, emptyResource, autoRetryListenerWrapper);

            }

            @Override
            public boolean onSuccess(Bitmap resource, String model, Target<Bitmap> target, boolean isFirstResource,
                                     boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }
        });
        // Gives back the same view the caller passed in, whatever the result of the load.
        return imageView;
    }

    public View displayCircle(final String uri, final ImageView imageView) {

        // The overload without a placeholder, with the same retry and return behaviour as the one
        // above.
        displayCircle(uri, imageView, new AutoRetryListenerWrapper<String, Bitmap>() {
            @Override
            public void onRetry(Exception e, String model, Target<Bitmap> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper) {
                displayCircle(uri, imageView, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(Bitmap resource, String model, Target<Bitmap> target, boolean isFirstResource, boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

        });
        return imageView;
    }

    /**
     * Takes no URI: the drawable is the source handed to the abstract variant, and each retry
     * loads that same drawable again.
     */
    public View displayCircle(final Drawable emptyResource, final ImageView imageView) {

        displayCircle(emptyResource, imageView, new AutoRetryListenerWrapper<String, Bitmap>() {
            // The model parameter is named uri but the body does not read it; the retry uses the
            // captured drawable and view.
            @Override
            public void onRetry(Exception e, String uri, Target<Bitmap> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper) {
                displayCircle(emptyResource, imageView, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(Bitmap resource, String model, Target<Bitmap> target, boolean isFirstResource, boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }
        });
        return imageView;
    }

    @Override
    public void displayImageWithProgress(final String uri, final ImageView imageView, final ProgressLoadListener progressLoadListener) {
        // Uses a Bitmap wrapper so that loads reporting progress are retried like the others.
        displayImageWithProgress(uri, imageView, progressLoadListener, new AutoRetryListenerWrapper<String, Bitmap>() {
            @Override
            public void onRetry(Exception e, String model, Target<Bitmap> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper) {
                displayImageWithProgress(uri, imageView, progressLoadListener, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(Bitmap resource, String model, Target<Bitmap> target, boolean isFirstResource, boolean isFromMemoryCache) {
                // The progress listener is told the resource is ready only on success. This
                // wrapper calls onException only after the retries are used up, so it sends failed
                // attempts that lead to a retry to nobody.
                if (progressLoadListener != null) {
                    progressLoadListener.onResourceReady();
                }
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                if (progressLoadListener != null) {
                    progressLoadListener.onException();
                }
                return false;
            }
        });
    }

    @Override
    public void displayGifWithProgress(final String uri, final ImageView imageView, final ProgressLoadListener progressLoadListener) {
        // The GIF version of the progress load. It uses a GifDrawable-typed wrapper but has the
        // same listener behaviour as displayImageWithProgress.
        displayGifWithProgress(uri, imageView, progressLoadListener, new AutoRetryListenerWrapper<String, GifDrawable>() {
            @Override
            public void onRetry(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GifDrawable> autoRetryListenerWrapper) {
                displayGifWithProgress(uri, imageView, progressLoadListener, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                if (progressLoadListener != null) {
                    progressLoadListener.onResourceReady();
                }
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                if (progressLoadListener != null) {
                    progressLoadListener.onException();
                }
                return false;
            }
        });
    }

    @Override
    public void displayImageWithoutCache(final String uri, final ImageView imageView) {
        // Skips the cache for every attempt, because each retry calls the same abstract no-cache
        // variant.
        displayImageWithoutCache(uri, imageView, new AutoRetryListenerWrapper<String, GlideDrawable>() {
            @Override
            public void onRetry(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
                displayImageWithoutCache(uri, imageView, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        });

    }

    @Override
    public void displayImageWithoutCache(final String uri, final int emptyResource, final ImageView imageView) {
        // The abstract variant takes the view before the placeholder, so the arguments are
        // reordered here and in the retry call below.
        displayImageWithoutCache(uri, imageView, emptyResource, new AutoRetryListenerWrapper<String, GlideDrawable>() {
            @Override
            public void onRetry(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
                displayImageWithoutCache(uri, imageView, emptyResource, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        });
    }

    @Override
    public void displayImageWithoutCache(final String uri, final Drawable emptyResource, final ImageView imageView) {
        // Same as the int-placeholder version above, but with a Drawable placeholder. Overload
        // resolution on the Drawable type selects the matching abstract variant.
        displayImageWithoutCache(uri, imageView, emptyResource, new AutoRetryListenerWrapper<String, GlideDrawable>() {
            @Override
            public void onRetry(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
                displayImageWithoutCache(uri, imageView, emptyResource, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        });
    }

    /**
     * Abstract variants that make the actual Glide request. Retries and callbacks happen only if
     * an implementation attaches the given wrapper as the request listener. Each onRetry calls the
     * same variant again with that same wrapper, so an implementation runs once per attempt.
     */
    abstract View displayCircle(String uri, final ImageView imageView, final int emptyResource, AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper);

    abstract View displayCircle(final String uri, final ImageView imageView, AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper);

    /**
     * Loads from a Drawable source, so there is no URI argument; the wrapper is still typed with a
     * String model.
     */
    abstract View displayCircle(final Drawable emptyResource, final ImageView imageView, AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper);

    /**
     * Receives both the loading and the error placeholder, which the public four-argument
     * displayImage passes through unchanged.
     */
    abstract void displayImage(String uri, int emptyResource, int errorResource, ImageView imageView, AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper);

    abstract void displayImage(final String uri, final ImageView imageView, AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper);

    abstract void displayGif(String uri, int emptyResource, ImageView imageView, AutoRetryListenerWrapper<String, GifDrawable> autoRetryListenerWrapper);

    /**
     * Called for the first attempt and again for each retry. The status listener is also captured
     * by the wrapper, which reports the final outcome.
     */
    abstract void displayGifImage(final String uri, final ImageView imageView, final ImageLoadStatusListener imageLoadStatusListener, AutoRetryListenerWrapper<String, GifDrawable> autoRetryListenerWrapper);

    /**
     * Receives the progress listener so the implementation can report download progress. This
     * class itself only reports completion and final failure to it.
     */
    abstract void displayGifWithProgress(final String uri, final ImageView imageView, final ProgressLoadListener progressLoadListener, AutoRetryListenerWrapper<String, GifDrawable> autoRetryListenerWrapper);

    abstract void displayImageWithoutCache(final String uri, final ImageView imageView, final Drawable emptyResource, AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper);

    abstract void displayImageWithoutCache(final String uri, final ImageView imageView, final int emptyResource, AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper);

    abstract void displayImageWithoutCache(final String uri, final ImageView imageView, AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper);

    /**
     * Bitmap-typed, unlike the other non-circular display variants, which is why the progress
     * wrapper above uses Bitmap.
     */
    abstract void displayImageWithProgress(final String uri, final ImageView imageView, final ProgressLoadListener progressLoadListener, AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper);


    /**
     * Private helper behind displayImage(uri, int, ImageView). The int type of emptyResource makes
     * the call select the int-placeholder abstract displayNormal.
     */
    private void displayNormal(final String uri,
                               final int emptyResource,
                               final ImageView imageView) {
        displayNormal(uri, emptyResource, imageView, new AutoRetryListenerWrapper<String, GlideDrawable>() {
            @Override
            public void onRetry(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
                displayNormal(uri, emptyResource, imageView, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        });
    }


    @Override
    public void displayImageWithThumb(final String fullImageUrl,
                                      final String thumbnailUrl,
                                      final int emptyResource,
                                      final ImageView imageView) {
        // Both the full-size and the thumbnail URL are captured, so a retry repeats the whole call
        // with both URLs.
        displayImageWithThumb(fullImageUrl, thumbnailUrl, emptyResource, imageView, new AutoRetryListenerWrapper<String, GlideDrawable>() {
            @Override
            public void onRetry(Exception e, String uri, Target<GlideDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
                displayImageWithThumb(fullImageUrl, thumbnailUrl, emptyResource, imageView, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        });
    }

    private void displayRound(final String uri,
                              final ImageView imageView,
                              final float radiusDP) {
        // Private helper for rounded images with no placeholder. The radius is passed through in
        // the units the abstract variant declares as radiusDP.
        displayRound(uri, imageView, radiusDP, new AutoRetryListenerWrapper<String, GlideDrawable>() {
            @Override
            public void onRetry(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
                displayRound(uri, imageView, radiusDP, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        });
    }

    private void displayRound(final String uri,
                              final int emptyResource,
                              final ImageView imageView,
                              final float radius) {
        // The parameter is named radius here but is passed as radiusDP to the abstract variant;
        // the value is not converted.
        displayRound(uri, emptyResource, imageView, radius, new AutoRetryListenerWrapper<String, GlideDrawable>() {
            @Override
            public void onRetry(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
                displayRound(uri, emptyResource, imageView, radius, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        });
    }

    private void displayGif(final String uri, final int emptyResource, final ImageView imageView) {
        // Private helper behind displayGifImage(uri, int, ImageView). It retries with the same
        // placeholder through the abstract displayGif.
        displayGif(uri, emptyResource, imageView, new AutoRetryListenerWrapper<String, GifDrawable>() {
            @Override
            public void onRetry(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GifDrawable> autoRetryListenerWrapper) {
                displayGif(uri, emptyResource, imageView, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                return false;
            }
        });
    }

    @Override
    public void displayImageBlur(final String uri, final ImageView imageView, final int radius, final int sampling) {

        // radius and sampling are captured, so every retry applies the same blur settings.
        displayImageBlur(uri, imageView, radius, sampling, new AutoRetryListenerWrapper<String, GlideDrawable>() {
            @Override
            public void onRetry(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
                displayImageBlur(uri, imageView, radius, sampling, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }
        });

    }

    @Override
    public void displayGifImage(final String uri, final ImageView imageView, final ImageLoadStatusListener imageLoadStatusListener) {

        // The GIF version of the status-reporting load. The listener gets true on success, or
        // false only after the final retry fails.
        displayGifImage(uri, imageView, imageLoadStatusListener, (new AutoRetryListenerWrapper<String, GifDrawable>() {
            @Override
            public void onRetry(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GifDrawable> autoRetryListenerWrapper) {
                displayGifImage(uri, imageView, imageLoadStatusListener, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GifDrawable resource, String model, Target<GifDrawable> target,
                                     boolean isFirstResource, boolean isFromMemoryCache) {
                if (imageLoadStatusListener != null) {
                    imageLoadStatusListener.onLoadFinished(true);
                }
                return false;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                if (imageLoadStatusListener != null) {
                    imageLoadStatusListener.onLoadFinished(false);
                }
                return false;
            }
        }));
    }

    @Override
    public void loadImageDrawable(final String url, final Context context, final ImageLoadListener<Drawable> loadListener) {
        // Delivers the drawable to loadListener instead of a view. The context is passed through
        // for the implementation to build the request.
        loadImageDrawable(url, context, loadListener, new AutoRetryListenerWrapper<String, GlideDrawable>() {
            // Because the model parameter is named uri, url in the body below refers to the
            // captured argument. Renaming it to url would make the retry load the callback's model
            // instead.
            @Override
            public void onRetry(Exception e, String uri, Target<GlideDrawable> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper) {
                loadImageDrawable(url, context, loadListener, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(GlideDrawable resource, String url, Target<GlideDrawable> target, boolean isFirstResource, boolean isMemoryCache) {
                if (loadListener != null) {
                    loadListener.onLoadSuccess(resource);
                }
                // Returning true tells Glide the listener has handled the resource, so Glide does
                // not hand it to the target. The result reaches the caller only through
                // loadListener.
                return true;
            }

            @Override
            public boolean onFailure(Exception e, String url, Target<GlideDrawable> target, boolean isFirstResource) {
                if (loadListener != null) {
                    loadListener.onLoadFailure(e);
                }
                // Returning true also stops Glide's own failure handling on the target. With a
                // null loadListener the final failure goes unreported.
                return true;
            }
        });

    }

    @Override
    public void loadImageBitmap(final String url, final Context context, final ImageLoadListener<Bitmap> loadListener) {
        // The Bitmap version of loadImageDrawable, with the same true-returning callbacks that
        // route the result only to loadListener.
        loadImageBitmap(url, context, loadListener, new AutoRetryListenerWrapper<String, Bitmap>() {
            @Override
            public void onRetry(Exception e, String uri, Target<Bitmap> target, boolean isFirstResource,
                                AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper) {
                // The onRetry model parameter is named uri, so url here is the captured argument
                // and every retry requests the original address.
                loadImageBitmap(url, context, loadListener, autoRetryListenerWrapper);
            }

            @Override
            public boolean onSuccess(Bitmap resource, String model, Target<Bitmap> target, boolean isFirstResource, boolean isFromMemoryCache) {
                if (loadListener != null) {
                    loadListener.onLoadSuccess(resource);
                }
                return true;
            }

            @Override
            public boolean onFailure(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                if (loadListener != null) {
                    loadListener.onLoadFailure(e);
                }
                return true;
            }
        });
    }

    /**
     * Implementations receive the same radius and sampling on every attempt; this class does not
     * check their ranges.
     */
    abstract void displayImageBlur(final String uri,
                                   final ImageView imageView,
                                   final int radius,
                                   final int sampling,
                                   AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper);

    /**
     * Takes both URLs in one call, so a retry cannot re-request only the thumbnail or only the
     * full image.
     */
    abstract void displayImageWithThumb(final String fullImageUrl,
                                        final String thumbnailUrl,
                                        final int emptyResource,
                                        final ImageView imageView,
                                        AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper);

    /**
     * The wrapper's onSuccess and onFailure return true, so the implementation should not expect
     * Glide to fill a visible target from this request.
     */
    abstract void loadImageBitmap(String url, Context context,
                                  ImageLoadListener<Bitmap> loadListener,
                                  AutoRetryListenerWrapper<String, Bitmap> autoRetryListenerWrapper);

    abstract void loadImageDrawable(String url, Context context,
                                    ImageLoadListener<Drawable> loadListener,
                                    AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper);

    /**
     * The two displayNormal overloads differ only in the placeholder's type. The compiler chooses
     * between them by the static type of the placeholder argument.
     */
    abstract void displayNormal(final String uri,
                                final Drawable emptyDrawable,
                                final ImageView imageView,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper);

    abstract void displayNormal(final String uri,
                                final int emptyResource,
                                final ImageView imageView,
                                AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper);

    /**
     * Overload with a placeholder; the private four-argument displayRound passes its radius here
     * unchanged.
     */
    abstract void displayRound(final String uri,
                               final int emptyResource,
                               final ImageView imageView,
                               final float radiusDP,
                               AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper);

    /**
     * Overload without a placeholder, called by the private three-argument displayRound and by its
     * retries.
     */
    abstract void displayRound(final String uri,
                               final ImageView imageView,
                               final float radiusDP,
                               AutoRetryListenerWrapper<String, GlideDrawable> autoRetryListenerWrapper);

    // Retries a failed load up to RETRY_COUNT times before reporting the failure.
    abstract class AutoRetryListenerWrapper<T, R> implements RequestListener<T, R> {

        /**
         * Number of retries this wrapper has started so far. It is shared by every attempt that
         * reuses the instance and is not cleared when a load succeeds.
         */
        private int retried;
        /**
         * Retries allowed per wrapper, so one public call makes at most three attempts: the first
         * and two retries. As a compile-time constant it is legal as a static field of this inner
         * class.
         */
        private static final int RETRY_COUNT = 2;

        /**
         * Sets the counter back to zero so the same wrapper could allow a new set of retries.
         */
        public void reset() {
            this.retried = 0;
        }

        /**
         * Final, so subclasses cannot skip the retry count; they respond through onRetry and
         * onFailure instead.
         */
        @Override
        public final boolean onException(Exception e,
                                         T model,
                                         Target<R> target,
                                         boolean isFirstResource) {
            boolean result = false;
            // Trace: the first failure sees retried 0, sets it to 1 and retries. The second sees
            // 1, sets it to 2 and retries. The third sees 2, which is not below 2, so onFailure
            // runs.
            if (retried < RETRY_COUNT) {
                // The counter is raised before onRetry because onRetry starts the next attempt
                // with this same instance. That attempt may fail and come back here, and it must
                // see the updated count.
                ++retried;
                onRetry(e, model, target, isFirstResource, this);
                // Returning true tells Glide the failure is handled, so it skips its own failure
                // handling on the target for an attempt that is being retried.
                result = true;
            } else {
                // Once the retries are spent, the subclass's return value decides whether Glide
                // still runs its own failure handling.
                result = onFailure(e, model, target, isFirstResource);
            }
            return result;
        }

        @Override
        public final boolean onResourceReady(R resource,
                                             T model,
                                             Target<R> target,
                                             boolean isFirstResource,
                                             boolean isFromMemoryCache) {
            // Successes go straight to onSuccess, however many retries came before, and the
            // counter is left unchanged.
            boolean result = onSuccess(resource, model, target, isFirstResource, isFromMemoryCache);
            return result;
        }

        /**
         * Return true to stop Glide from placing the resource on the target itself, or false to
         * let it do so.
         */
        public abstract boolean onSuccess(R resource,
                                          T model,
                                          Target<R> target,
                                          boolean isFirstResource,
                                          boolean isFromMemoryCache);

        /**
         * Called only after RETRY_COUNT retries have failed, never for a failure that led to a
         * retry.
         */
        public abstract boolean onFailure(Exception e,
                                          T model,
                                          Target<R> target,
                                          boolean isFirstResource);

        /**
         * Should start the same load again and pass on the given wrapper, which is the instance
         * Glide notified. A new wrapper would start counting from zero, and the retry limit would
         * no longer hold for the chain.
         */
        public abstract void onRetry(Exception e,
                                     T model,
                                     Target<R> target,
                                     boolean isFirstResource, AutoRetryListenerWrapper<T, R> autoRetryListenerWrapper);

    }


}
