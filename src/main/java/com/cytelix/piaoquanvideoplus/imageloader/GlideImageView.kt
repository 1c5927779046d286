/*
 * An image view that passes its URL and itself to ImageLoader, plainly or circle-cropped, so how a
 * null URL is shown is up to the ImageLoader strategy.
 */
package com.cytelix.piaoquanvideoplus.imageloader

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView that loads its picture from a URL through [ImageLoader].
 */
class GlideImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun displayImage(url: String?) {
        ImageLoader.displayImage(url, this)
    }

    fun displayCircleImage(url: String?) {
        ImageLoader.displayCircleImage(url, this)
    }
}
