package com.cytelix.piaoquanvideoplus.view.gif

import android.content.Context
import android.util.AttributeSet
import pl.droidsonroids.gif.GifDrawable

/**
 * GIF view that plays a GIF from the app's assets by name.
 */
class GifImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : pl.droidsonroids.gif.GifImageView(context, attrs, defStyleAttr) {

    fun startPlay(assetName: String) {
        stopPlay()
        setImageDrawable(GifDrawable(context.assets, assetName))
    }

    fun stopPlay() {
        (drawable as? GifDrawable)?.let {
            it.stop()
            it.recycle()
        }
        setImageDrawable(null)
    }
}
