/*
 * Decodes the video track of a file with MediaCodec onto a Surface, and serves as the base for
 * surfaceless frame grabbing. The Surface is either one passed in or the one a SurfaceView
 * provides once it exists. check requires at least one of the two, and configCodec may defer
 * configuration until the SurfaceView's surface is created. When the output format changes, the
 * class works out the visible crop of the decoded picture relative to the buffer's stride and
 * slice height. It reports that crop through the decode listener's onSizeChange.
 */
package com.cytelix.piaoquanvideoplus.videocreate.codec.decode

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.videocreate.codec.extractor.IExtractor
import com.cytelix.piaoquanvideoplus.videocreate.codec.extractor.VideoExtractor
import java.nio.ByteBuffer
import java.util.Locale

open class VideoDecoder(path: String, sfv: SurfaceView?, surface: Surface?) :
    BaseDecoder(path) {
    private val TAG = "VideoDecoder"
    private val mSurfaceView: SurfaceView? = sfv
    private var mSurface: Surface? = surface

    override fun initExtractor(path: String): IExtractor {
        return VideoExtractor(path)
    }

    override fun initSpecParams(format: MediaFormat) {
        try {
            Log.e("decodeVideo", "format = $format")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onOutputFormatChanged(mCodec: MediaCodec?,outputFormat: MediaFormat?) {
        super.onOutputFormatChanged(mCodec,outputFormat)
        /**
         * true 有裁剪信息
         */
        var cropFlag = false
        var videoWidth: Int
        var videoHeight: Int
        var stride:Float
        var sliceHeight:Float
        var cropLeft:Int
        var cropRight:Int
        var cropBottom:Int
        var cropTop:Int
        if (outputFormat != null) {
            // Crop values are used only when all four keys are present; otherwise every crop value
            // is 0.
            cropFlag = outputFormat.containsKey(MediaFormat.KEY_CROP_RIGHT) && outputFormat.containsKey(
                MediaFormat.KEY_CROP_LEFT
            ) && outputFormat.containsKey(
                MediaFormat.KEY_CROP_BOTTOM
            ) && outputFormat.containsKey(MediaFormat.KEY_CROP_TOP)
            cropRight = if (cropFlag) outputFormat.getInteger(MediaFormat.KEY_CROP_RIGHT) else 0
            cropBottom = if (cropFlag) outputFormat.getInteger(MediaFormat.KEY_CROP_BOTTOM) else 0
            cropLeft = if (cropFlag) outputFormat.getInteger(MediaFormat.KEY_CROP_LEFT) else 0
            cropTop = if (cropFlag) outputFormat.getInteger(MediaFormat.KEY_CROP_TOP) else 0
            // 若存在裁剪宽高则使用；若不存在，则宽高为原视频宽高
            videoWidth = if (cropFlag) (cropRight - cropLeft + 1)
            else outputFormat.getInteger(MediaFormat.KEY_WIDTH)
            // Crop bounds are inclusive, so a right of 1919 and a left of 0 give a width of 1920;
            // height is computed the same way from bottom and top.
            videoHeight = if (cropFlag) (cropBottom - cropTop + 1)
            else outputFormat.getInteger(MediaFormat.KEY_HEIGHT)
            //stride
            val stride1 = runCatching {  outputFormat.getInteger("stride").toFloat() }
            stride = stride1.getOrElse { 0f }
            //sliceHeight
            val sliceHeight1 = runCatching { outputFormat.getInteger("slice-height").toFloat() }
            sliceHeight = sliceHeight1.getOrElse { 0f }
            // A missing or zero stride or slice height falls back to the visible width or height.
            if (stride == 0f) {
                stride = videoWidth.toFloat()
            }
            if (sliceHeight == 0f) {
                sliceHeight = videoHeight.toFloat()
            }
            // Top and right are taken as fractions of the stride, while left and bottom are
            // fractions of the slice height.
            val cropTopX = cropTop / stride
            val cropLeftX = cropLeft / sliceHeight
            val cropRightX = cropRight / stride
            val cropBottomX = cropBottom / sliceHeight
            if (cropFlag) {
                // Right and bottom go out as 1 minus their fraction, rounded to two places and at
                // least 0.02. With a stride of 1920 and a crop right of 1919, 1 − 0.9995 rounds to
                // 0.00 and becomes 0.02.
                mDecodeListener?.onSizeChange(true,stride,sliceHeight,cropTopX,cropLeftX, (1f - cropRightX).to2().coerceAtLeast(0.02f),(1f - cropBottomX).to2().coerceAtLeast(0.02f))
            } else {
                // Without crop keys, all four edges are sent as 0.
                mDecodeListener?.onSizeChange(false,stride,sliceHeight, 0f, 0f, 0f, 0f)
            }
        }
    }
    /**
     * 保留2位小数
     */
    fun Float.to2():Float{
        // Locale.US keeps the decimal separator a dot so toFloat can parse the text; 0.456 becomes
        // 0.46.
        val result = String.format(Locale.US, "%.2f",this)
        return result.toFloat()
    }

    override fun initRender(): Boolean {
        return true
    }

    override fun check(): Boolean {
        if (mSurfaceView == null && mSurface == null) {
            Log.w(TAG, "SurfaceView和Surface都为空，至少需要一个不为空")
            return false
        }
        return true
    }

    override fun doneDecode() {

    }

    override fun configCodec(codec: MediaCodec, format: MediaFormat): Boolean {
        // There are three cases. A ready Surface is used at once. A SurfaceView without a surface
        // yet gets a holder callback, and false is returned so configuration waits. A SurfaceView
        // whose surface exists has it stored and re-enters this method, which then takes the first
        // branch.
        if (mSurface != null) {
            codec.configure(format, mSurface, null, 0)
            notifyDecode()
        } else if (mSurfaceView?.holder?.surface == null) {
            //等待SurfaceView创建完成
            mSurfaceView?.holder?.addCallback(object : SurfaceHolder.Callback2 {
                override fun surfaceRedrawNeeded(holder: SurfaceHolder) {
                }

                override fun surfaceCreated(holder: SurfaceHolder) {
                    mSurface = holder.surface
                    // This re-enters configCodec with the new surface, which now configures the
                    // codec and calls notifyDecode.
                    configCodec(codec,format)
                }

                override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
                ) {
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                }

            })
            return false
        } else {
            mSurface = mSurfaceView!!.holder?.surface
            configCodec(codec, format)
        }
        return true
    }

    override fun render(outputBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
    }

    /**
     * 展示硬件支持的颜色格式
     */
    private fun showSupportedColorFormat(caps: MediaCodecInfo.CodecCapabilities) {
        LogUtils.d(TAG, "supported color format: ")
        for (c in caps.colorFormats) {
            LogUtils.d(TAG, "$c\t")
        }
    }

    /**
     * 指定颜色格式
     */
    private fun isColorFormatSupported(colorFormat: Int, caps: MediaCodecInfo.CodecCapabilities): Boolean {
        // This is a linear scan of the codec's reported formats; an empty list gives false.
        for (c in caps.colorFormats) {
            if (c == colorFormat) {
                return true
            }
        }
        return false
    }
}
