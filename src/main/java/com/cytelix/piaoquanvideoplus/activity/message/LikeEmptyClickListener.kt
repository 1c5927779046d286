/*
 * Publish button handler for the likes empty view: it finishes the message page, then opens upload
 * options.
 */
package com.cytelix.piaoquanvideoplus.activity.message

import android.view.View

class LikeEmptyClickListener
/**
 * @param owner 所属的空页面动作，点击后去发布
 */
internal constructor(private val owner: LikeEmptyAction) : View.OnClickListener {

    override fun onClick(v: View) {
        owner.activity.finish()
        owner.activity.toUploadOptionsActivity()
    }
}
