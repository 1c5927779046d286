/*
 * Filters are chained by passing each returned texture id into the next filter's onDrawFrame.
 */
package com.cytelix.core.gles.filter

/**
 * 渲染链上的一个过滤器，在 GL 线程上调用
 */
interface IFilter {
    /**
     * surface 尺寸确定（或改变）时调用
     */
    fun onReady(width: Int, height: Int)

    /**
     * 处理输入纹理，返回输出纹理（交给下一个过滤器）
     */
    fun onDrawFrame(textureId: Int): Int

    fun release()
}
