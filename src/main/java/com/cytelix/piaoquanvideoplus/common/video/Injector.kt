/*
 * Holds at most one pending VideoBean until a VideoInjector is registered. Whichever setter is
 * called second triggers delivery, and the pending video is then cleared, so each one is injected
 * once.
 */
package com.cytelix.piaoquanvideoplus.common.video

import android.util.Log
import com.cytelix.piaoquanvideoplus.bean.VideoBean

private var videoInjectorInstance:VideoInjector?=null

private var injectorVideo: VideoBean?=null

/**
 * Passing null unregisters the injector, and a later video then waits for the next registration.
 */
fun setVideoInjectorInstance(videoInjector: VideoInjector?){
    Log.e("videoInject","setVideoInjectorInstance $videoInjector")
    videoInjectorInstance = videoInjector
    tryDoInjectAction()
}
fun addInjectorVideo(videoBean: VideoBean){
    Log.e("videoInject","addInjectorVideo ${videoBean.title} ")
    // A newer video replaces one still waiting.
    injectorVideo = videoBean
    tryDoInjectAction()
}


private fun tryDoInjectAction(){
    if(injectorVideo!=null && videoInjectorInstance!=null){
        videoInjectorInstance?.inject(injectorVideo!!)
        injectorVideo = null
    }
}
