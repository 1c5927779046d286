/*
 * An image view that starts and stops a GifDrawable set as its drawable, showing itself on start
 * and hiding itself on stop. With any other drawable the methods do nothing and isPlay returns
 * false.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import pl.droidsonroids.gif.GifDrawable

class PQGifPlayerView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    fun startPlayer() {
        if (drawable is GifDrawable) {
            (drawable as GifDrawable).start()
            (drawable as GifDrawable).loopCount = 0
            visibility = View.VISIBLE
        }
    }
    fun isPlay():Boolean{
        if (drawable is GifDrawable) {
           return (drawable as GifDrawable).isPlaying
        }else{
            return false
        }
    }
    fun stopPlayer() {
        if (drawable is GifDrawable) {
            (drawable as GifDrawable).stop()
            visibility = View.GONE
        }
    }
}
