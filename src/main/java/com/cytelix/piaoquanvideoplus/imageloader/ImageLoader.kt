/*
 * The object implements IImageLoaderStrategy by forwarding every call to one
 * RetryGlideImageLoaderStrategyShadow created with it, and getInstance and instance both return
 * the object itself, so Java and Kotlin callers share that delegate. Request only collects values
 * and calls the object's display methods when into runs.
 */
package com.cytelix.piaoquanvideoplus.imageloader

import android.content.Context
import android.widget.ImageView
import com.cytelix.piaoquanvideoplus.imageloader.strategy.IImageLoaderStrategy
import com.cytelix.piaoquanvideoplus.imageloader.strategy.RetryGlideImageLoaderStrategyShadow

/**
 * Entry point of image loading: `getInstance()` answers the Glide strategy (loads retried on
 * failure), `with(context)` starts a chained request (url, placeholder, circle) for one view.
 */
object ImageLoader : IImageLoaderStrategy by RetryGlideImageLoaderStrategyShadow() {

    @JvmStatic
    fun getInstance(): IImageLoaderStrategy = this

    @get:JvmName("instance")
    val instance: IImageLoaderStrategy
        get() = this

    @JvmStatic
    fun with(context: Context?): Request = Request()

    class Request {
        private var url: String? = null
        // 0 means no placeholder was given and is passed on as 0.
        private var placeHolder = 0
        private var circle = false

        fun url(url: String?) = apply { this.url = url }

        fun placeHolder(resId: Int) = apply { placeHolder = resId }

        fun asCircle() = apply { circle = true }

        fun into(imageView: ImageView) {
            // The two display methods take the placeholder in different argument positions.
            if (circle) {
                displayCircleImage(url, imageView, placeHolder)
            } else {
                displayImage(url, placeHolder, imageView)
            }
        }
    }
}
