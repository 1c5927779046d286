package com.cytelix.core.utils

/**
 * 画面旋转角度
 */
enum class Rotation(val degrees: Int) {
    NORMAL(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    fun asInt(): Int = degrees

    companion object {
        /**
         * 角度先归到 0..359，只认 0/90/180/270，其他值按 NORMAL
         */
        @JvmStatic
        fun fromInt(rotation: Int): Rotation {
            val r = ((rotation % 360) + 360) % 360
            return values().firstOrNull { it.degrees == r } ?: NORMAL
        }
    }
}
