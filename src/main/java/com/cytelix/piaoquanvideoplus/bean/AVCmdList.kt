/*
 * append returns the list itself so calls chain, and toString joins with single spaces. For
 * example, append("-i").append(null).append("a.mp4") gives "-i a.mp4".
 */
package com.cytelix.piaoquanvideoplus.bean

/**
 * ffmpeg 参数列表：append 依次追加一个参数（取 toString），空串不追加，以便按条件拼接参数。
 */
class AVCmdList : ArrayList<String?>() {

    fun append(value: Any?): AVCmdList {
        val arg = value?.toString()
        if (!arg.isNullOrEmpty()) add(arg)
        return this
    }

    override fun toString(): String = joinToString(" ")
}
