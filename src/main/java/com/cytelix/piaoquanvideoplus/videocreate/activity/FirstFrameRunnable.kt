/*
 * Sets the activity's canvas type to 1, then fakes playback to show the first frame.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

internal class FirstFrameRunnable(val owner: UploadVideoItemRunnable) : Runnable {
    override fun run() {
        owner.activity.setCanvasType(1)
        owner.activity.fakePlay2ShowFirstFrame()
    }

}
