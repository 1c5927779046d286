package com.cytelix.core.utils

/**
 * 纹理坐标（与 OpenGLUtils.CUBE 的四个顶点一一对应）按旋转、翻转换算
 */
object TextureRotationUtil {
    val TEXTURE_NO_ROTATION = floatArrayOf(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f)
    val TEXTURE_ROTATED_90 = floatArrayOf(1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f)
    val TEXTURE_ROTATED_180 = floatArrayOf(1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f)
    val TEXTURE_ROTATED_270 = floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f)

    @JvmStatic
    fun getRotation(rotation: Rotation?, flipHorizontal: Boolean, flipVertical: Boolean): FloatArray {
        var coords = when (rotation) {
            Rotation.ROTATION_90 -> TEXTURE_ROTATED_90
            Rotation.ROTATION_180 -> TEXTURE_ROTATED_180
            Rotation.ROTATION_270 -> TEXTURE_ROTATED_270
            else -> TEXTURE_NO_ROTATION
        }.copyOf()
        if (flipHorizontal) {
            coords = FloatArray(8) { if (it % 2 == 0) flip(coords[it]) else coords[it] }
        }
        if (flipVertical) {
            coords = FloatArray(8) { if (it % 2 == 1) flip(coords[it]) else coords[it] }
        }
        return coords
    }

    private fun flip(i: Float): Float = if (i == 0f) 1f else 0f
}
