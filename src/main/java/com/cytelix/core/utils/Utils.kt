/*
 * Helpers for the video pipeline: fitting an aspect ratio into bounds, decoding, blurring and
 * saving bitmaps, and choosing an encoder bitrate. configVideoBitrateVBR reads the source's
 * VideoInfo and picks either the source bitrate or the size-based value from getBitrate. It then
 * pushes that value to a running encoder through setVideoBitrateVbr. The object holds no state
 * besides the blur scale constant.
 */
package com.cytelix.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaCodec
import android.os.Build
import android.os.Bundle
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.cytelix.core.entity.VideoInfo
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream
import java.security.SecureRandom

object Utils {

    /**
     * Blurring runs on a bitmap scaled to this fraction, so blurBitmap returns 200x160 for a
     * 1000x800 input.
     */
    private const val BITMAP_SCALE = 0.2f  // 模糊背景默认缩小比例

    fun calculateWidthAndHeight(
        maxWidth: Int,
        maxHeight: Int,
        widthHeightRatio: Float
    ): Array<Int> {
        // With bounds 1080x1920 and ratio 1.78 the height is 606, giving [1080, 606]. Ratio 0.5
        // gives 2160, which is too tall, so the result is [960, 1920]. A zero ratio makes an
        // infinite height that converts to Int.MAX_VALUE, giving [0, maxHeight].
        val tempHeight = (maxWidth / widthHeightRatio).toInt()
        return if (tempHeight < maxHeight) {
            arrayOf(maxWidth, tempHeight)
        } else {
            arrayOf((maxHeight * widthHeightRatio).toInt(), maxHeight)
        }
    }

    fun loadBitmap(
        imagePath: String,
        imageWidth: Int,
        imageHeight: Int,
        surfaceWidth: Int,
        surfaceHeight: Int
    ): Bitmap? {
        val opts = BitmapFactory.Options()
        var sampleSize = 1
        var reqWidth = Math.max(imageWidth, imageHeight)
        val reqHeight = Math.max(surfaceWidth, surfaceHeight) + 500
        // Doubles the sample size until the longer image side is at most the longer surface side
        // plus 500. A 4000x3000 image on a 1080x1920 surface stops at 2, because 4000/2 = 2000 is
        // within 2420.
        while (reqWidth > reqHeight) {
            sampleSize *= 2
            reqWidth = Math.max(imageWidth, imageHeight) / sampleSize
        }
        opts.inSampleSize = sampleSize
        val bitmap = BitmapFactory.decodeFile(imagePath, opts)
        Log.e("loadBitmap", "imageWidth = $imageWidth , imageHeight = $imageHeight , surfaceWidth = $surfaceWidth , surfaceHeight = $surfaceHeight , sampleSize = $sampleSize , finalWidth = ${bitmap?.width} , finalHeight = ${bitmap?.height} ,bytes = ${bitmap?.let { getBitmapSize(it) }}")
        return bitmap
    }

    fun getBitmapSize(bitmap: Bitmap): Int {
        // allocationByteCount counts the whole backing allocation, which can exceed byteCount for
        // a reused bitmap.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bitmap.allocationByteCount
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            bitmap.byteCount
        } else bitmap.rowBytes * bitmap.height
    }


    @SuppressLint("NewApi")
    fun setVideoBitrateVbr(bitrate: Int, mEncodeCodec: MediaCodec) {
        val bitrateParams = Bundle()
        // The "video-bitrate" key changes the target of an already configured encoder without
        // reconfiguring it.
        bitrateParams.putInt("video-bitrate", bitrate)
        mEncodeCodec.setParameters(bitrateParams)
        LogUtils.d("configVideoBitrateVBR setVideoBitrateVbr", "bitrate =$bitrate")

    }

    /**
     * 给背景图模糊
     * @param image
     * @return
     */
    fun blurBitmap(context: Context?, image: Bitmap, blurRadius: Float): Bitmap? {
        try {
            // Scaling uses no filtering. A radius outside the (0, 25] range that
            // ScriptIntrinsicBlur accepts throws, so the catch returns null.
            val inputBmp = Bitmap.createScaledBitmap(
                image, Math.round(image.width * BITMAP_SCALE),
                Math.round(image.height * BITMAP_SCALE), false
            )
            val outputBmp = Bitmap.createBitmap(inputBmp)
            val rs = RenderScript.create(context)
            val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            val tmpIn = Allocation.createFromBitmap(rs, inputBmp)
            val tmpOut = Allocation.createFromBitmap(rs, outputBmp)
            theIntrinsic.setRadius(blurRadius)
            theIntrinsic.setInput(tmpIn)
            theIntrinsic.forEach(tmpOut)
            tmpOut.copyTo(outputBmp)

            return outputBmp

        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e("blurBitmap fail! code=" + e.message)
            return null
        }
    }

    /**
     * 根据视频的大小动态设置MediaCodec编码码率
     */
    fun configVideoBitrateVBR(tempPath: String, mOutputWidth: Int, mOutputHeight: Int, rationFactor: Float, mEncodeCodec: MediaCodec) {
        val info: VideoInfo?
        info = VideoUitls.getVideoInfo(tempPath)

        // When the source bitrate is empty nothing is set, and the encoder keeps the bitrate it
        // was configured with.
        if (!TextUtils.isEmpty(info.bitrate)) {
            try {
                val originalBitrate = info.bitrate!!.toInt()
                //当原视频的分辨率降低到rationFactor的倍数以下时，说明该视频不是通常的视频，压缩后的码率不能低于原始码率
                if (!TextUtils.isEmpty(info.videoWidth) && !TextUtils.isEmpty(info.videoHeight) && (mOutputWidth / info.videoWidth!!.toFloat() <= rationFactor || mOutputHeight / info.videoHeight!!.toFloat() <= rationFactor)) {
                    // An output-to-source ratio at or below rationFactor on either side keeps the
                    // source bitrate. For example, 540 out of 1080 is 0.5, so with rationFactor
                    // 0.5 the original is used.
                    setVideoBitrateVbr(originalBitrate, mEncodeCodec)
                } else {
                    val targetBitrate = getBitrate(mOutputWidth, mOutputHeight).toInt()
                    if (originalBitrate > targetBitrate) {
                        // This sets the target, e.g. 8,000,000 source with 4,000,000 target gives 4,000,000.
                        setVideoBitrateVbr(targetBitrate, mEncodeCodec)
                    } else {
                        setVideoBitrateVbr(getBitrate(mOutputWidth, mOutputHeight).toInt(), mEncodeCodec)
                    }
                }

                LogUtils.d("configVideoBitrateVBR", "动态设置码率：originalBitrate=$originalBitrate $tempPath in_w=${info.videoWidth} in_h=${info.videoHeight} out_w=$mOutputWidth in_h=$mOutputHeight \n")
            } catch (e: Exception) {
                e.printStackTrace()
                // A non-numeric bitrate or size string lands here. The fallback uses the source's
                // own width and height rather than the output's, and returns without setting
                // anything if either is blank.
                if (info == null || info.videoHeight.isNullOrBlank() || info.videoWidth.isNullOrBlank()) {
                    return
                }
                // 默认码率
                setVideoBitrateVbr(getBitrate(info.videoWidth!!.toInt(), info.videoHeight!!.toInt()).toInt(), mEncodeCodec)
            }
        }
    }

    /**
     * 获取推荐码率，
     * + 目标码率 = 宽 * 高 * 1.5 * 8 * 0.25 * 100 / 100
     * + 比例当前设计是 0.25
     */
    fun getBitrate(width: Int, height: Int): Double {
        // The factors reduce to width * height * 3, with *100/100 cancelling out, so 1280x720
        // gives 2,764,800.
        return width * height * 1.5 * 8 * 0.25 * 100 / 100.0f
    }

    fun getGUID(): String {
        val uid = StringBuilder()
        //产生16位的强随机数
        val rd = SecureRandom()
        // Builds 16 characters, where each position is equally likely to be a digit, an uppercase
        // letter or a lowercase letter. Because nextInt(25) tops out at 24, letters stay within
        // A-Y and a-y.
        for (i in 0..15) {
            // 产生0-2的3位随机数
            val type = rd.nextInt(3)
            when (type) {
                0 -> // 0-9的随机数
                    uid.append(rd.nextInt(10))
                1 -> // ASCII在65-89之间为大写,获取大写随机
                    uid.append((65 + rd.nextInt(25)).toChar())
                2 -> // ASCII在97-121之间为小写，获取小写随机
                    uid.append((97 + rd.nextInt(25)).toChar())
                else -> {
                }
            }
        }
        return uid.toString()
    }

    fun saveBitmap(bitmap: Bitmap?, file: File): String? {
        if (bitmap != null) {
            try {
                var out: OutputStream? = null
                out = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                // The bitmap is recycled after writing, so the caller must not use it afterwards.
                // The function returns null for a null bitmap or for a file that cannot be opened.
                bitmap.recycle()
                return file.absolutePath
            } catch (e1: FileNotFoundException) {
                e1.printStackTrace()
            }
        }
        return null
    }


}
