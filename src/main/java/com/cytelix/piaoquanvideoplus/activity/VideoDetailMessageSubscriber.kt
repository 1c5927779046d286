/*
 * Completes the message-by-id launch path. When the video detail arrives, it opens
 * VideoDetailActivity seeded with just that video through sInitVideoList and with the MESSAGE page
 * origin. It adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because starting an
 * activity from outside an activity needs it.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.VideoBean

class VideoDetailMessageSubscriber(showLoading : Boolean, val videoId : Int, val context : Context) : BaseResponseSubscriber<VideoBean>(showLoading){

    override fun responseOnNext(t: VideoBean) {
        val intent = Intent(context, VideoDetailActivity::class.java)
        intent.putExtra("selectedVideoBean", t as Parcelable)
        sInitVideoList = mutableListOf(t)
        intent.putExtra("pageFrom", DETAIL_PAGE_FROM_MESSAGE)
        if (context is Activity){
        }else{
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
