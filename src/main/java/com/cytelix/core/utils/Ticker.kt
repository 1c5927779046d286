package com.cytelix.core.utils

/**
 * 计时器：resetTime 之后 elapsedTime 返回经过的毫秒数
 */
class Ticker private constructor() {
    @Volatile
    private var mStartTime = System.currentTimeMillis()

    fun resetTime() {
        mStartTime = System.currentTimeMillis()
    }

    fun elapsedTime(): Long = System.currentTimeMillis() - mStartTime

    companion object {
        private val sInstance = Ticker()

        @JvmStatic
        fun Instance(): Ticker = sInstance
    }
}
