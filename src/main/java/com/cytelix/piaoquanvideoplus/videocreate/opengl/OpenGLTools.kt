/*
 * Allocates texture names through GLES20; it must be called on a thread with a current GL context.
 */
package com.cytelix.piaoquanvideoplus.videocreate.opengl

import android.opengl.GLES20

object OpenGLTools {

    /** Generates [count] texture names on the current GL context. */
    fun createTextureIds(count: Int): IntArray {
        val textures = IntArray(count)
        GLES20.glGenTextures(count, textures, 0)
        return textures
    }
}
