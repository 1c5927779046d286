/*
 * Stand-in for the WebRTC audio processing (VAD, noise suppression, gain control) that the app
 * called through its own native library, which is not in the project. This is a plain
 * pass-through: VAD reports every frame as voice, NS and AGC hand back the samples unchanged.
 */
package com.cytelix.core.jni

class WebRtcJni {

    /** 语音活动检测；mode 为灵敏度 */
    class WebRtcVad(mode: Int) {
        fun process(sampleRate: Int, samples: ShortArray, useCache: Boolean): Boolean = true
        fun release() {}
    }

    /** 降噪；返回处理后的采样 */
    class WebRtcNs(sampleRate: Int, mode: Int) {
        fun process(samples: ShortArray?, frameMs: Int): ShortArray? = samples
        fun release() {}
    }

    /** 自动增益 */
    class WebRtcAgc(minLevel: Int, maxLevel: Int, mode: Int, sampleRate: Int) {
        fun setConfig(targetLevelDbfs: Int, compressionGainDb: Int, limiterEnable: Boolean) {}
        fun release() {}
    }
}
