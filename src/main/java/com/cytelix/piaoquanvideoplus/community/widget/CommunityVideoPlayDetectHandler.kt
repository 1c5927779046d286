/*
 * Polls by re-posting message 1 every 100 ms while the list listener reports shown and
 * findVideoAutoPlay returns false; polling stops once either fails.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.os.Handler
import android.os.Message
import android.util.Log

class CommunityVideoPlayDetectHandler(private val listView:CommunityVideoListView) : Handler() {

    override fun handleMessage(msg:Message) {
        super.handleMessage(msg)
        val mContinue = listView.mCommunityVideoListListener?.isShow() == true && !listView.findVideoAutoPlay()
        Log.e("autoPlay", "mPlayDetectHandler")
        if (mContinue) {
            sendEmptyMessageDelayed(1, 100)
        }
    }
}
