package com.cytelix.core.utils

/**
 * 把任意长度的 PCM 输入重新切成固定长度（sliceSize 个采样）的片，每凑满一片回调一次 onOutput；
 * 不足一片的余量留到下次 input。
 */
class BufferSlice(private val sliceSize: Int) {
    private val mCache = ShortArray(sliceSize)
    private var mCached = 0

    /**
     * 缓存中第一个采样对应的时间（毫秒）
     */
    private var mCacheTime = 0

    interface ISliceOutput {
        /**
         * @param orienTime 该片第一个采样的时间（毫秒）
         */
        fun onOutput(datas: ShortArray, orienTime: Int)
    }

    /**
     * @param time 这段输入第一个采样的时间（毫秒）
     * @param duration 这段输入的时长（毫秒）
     */
    fun input(datas: ShortArray, length: Int, time: Int, duration: Int, output: ISliceOutput) {
        var offset = 0
        val len = minOf(length, datas.size)
        while (offset < len) {
            if (mCached == 0) {
                mCacheTime = if (len > 0) time + (duration.toLong() * offset / len).toInt() else time
            }
            val n = minOf(sliceSize - mCached, len - offset)
            System.arraycopy(datas, offset, mCache, mCached, n)
            mCached += n
            offset += n
            if (mCached == sliceSize) {
                mCached = 0
                output.onOutput(mCache.copyOf(), mCacheTime)
            }
        }
    }

    fun clear() {
        mCached = 0
        mCacheTime = 0
    }
}
