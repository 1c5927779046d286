/*
 * Restarts waiting uploads when the network state changes. If the new state differs from the one
 * the manager stored, each upload with status 4 is restarted on the current activity, but only
 * while the device is connected. The new state is then saved.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import com.cytelix.piaoquanvideoplus.App
import com.shuyu.gsyvideoplayer.utils.NetInfoModule
import com.shuyu.gsyvideoplayer.utils.NetworkUtils

internal object NetWorkStateChangeListener : NetInfoModule.NetChangeListener {

    override fun changed(newState: String?) {
        if (newState != VideoUploadManager.mNetSate) {
            for (videoUploadInfo in VideoUploadManager.uploadInfoMap) {
                videoUploadInfo.value.let { info ->
                    // Resume uploads that were waiting for a network connection
                    if (info.videoUploadStatus == 4) {
                        if (NetworkUtils.isConnected(App.get())) {
                            App.get().currentActivity?.let { VideoUploadManager.startUploadVideo(it, info) }
                        }
                    }
                }
            }
        }
        // The state is saved after the loop so the comparison above uses the previous state. A
        // null state throws here.
        VideoUploadManager.mNetSate = newState!!
    }
}
