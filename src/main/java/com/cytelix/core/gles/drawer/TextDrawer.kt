/*
 * Rasterizes a subtitle string into a bitmap with Android's text layout and draws it as a
 * full-screen textured quad in OpenGL ES 2.0. Each draw() lazily builds the shader program, binds
 * the texture id supplied through setTextureID, redraws the text into a world-sized bitmap,
 * uploads it, draws it and recycles the bitmap. Text size comes from setCreateGlobalInfo's canvas
 * info combined with the world size from setWorldSize. Gravity picks either a bottom subtitle with
 * a black outline or a bold, vertically centred caption. release() frees the texture, bitmap and
 * program and must run on the same GL thread as draw().
 */
package com.cytelix.core.gles.drawer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.Build
import android.text.Layout
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils

import com.blankj.utilcode.util.LogUtils
import com.cytelix.core.gles.OpenGLUtils
import com.cytelix.core.utils.Utils

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Draws nothing until a texture id other than -1 has been set; isFromMux picks which formula in
 * getRealTextSize scales the font.
 */
class TextDrawer constructor(
    private val text: String,
    private val gravity: OpenGLUtils.TextGravity,
    private val isFromMux: Boolean = true,
) : IDrawer() {

    companion object {
        private const val bottomGravityBottomMargin = 0.06111111f
        private const val bottomGravityEdgeMargin = 0.05f
        private const val centerGravityEdgeMargin = 0.083333336f
        private const val bottomGravityTextSizeRatio = 0.06388889f
        private const val centerGravityTextSizeRatio = 76f / 720
        private const val targetVideoResolution = 720f

        /**
         * @param gravity 字幕位置
         * @param canvasSize 画布尺寸
         */
        fun getTextSize(gravity: OpenGLUtils.TextGravity, canvasSize: Int) =
            if (gravity == OpenGLUtils.TextGravity.CENTER) {
                centerGravityTextSizeRatio * canvasSize
            } else {
                bottomGravityTextSizeRatio * canvasSize
            }
    }


    /**
     * Two triangles in strip order covering clip space from -1 to 1.
     */
    private val mVertexCoors = floatArrayOf(
        -1f, -1f,
        1f, -1f,
        -1f, 1f,
        1f, 1f
    )

    /**
     * The t axis is flipped against the vertices, so the bitmap's top row shows at the top of the
     * screen.
     */
    private val mTextureCoors = floatArrayOf(
        0f, 1f,
        1f, 1f,
        0f, 0f,
        1f, 0f
    )

    private var mTextureId = -1
    private var mProgram = -1
    private var mVertexPosHandler = -1
    private var mTexturePosHandler = -1
    private var mTextureHandler = -1
    var mBitmap: Bitmap? = null
    /**
     * Defaults to a fresh CreateGlobalInfo until setCreateGlobalInfo replaces it.
     */
    private var mCreateGlobalInfo = CreateGlobalInfo()
    private var mMaxWidth = 0
    private var mMaxHeight = 0

    init {
        initPos()
    }

    /**
     * Direct buffers in native byte order are needed by glVertexAttribPointer; position is reset
     * to 0 so GL reads from the first float.
     */
    private fun initPos() {
        mVertexBuffer =
            ByteBuffer.allocateDirect(mVertexCoors.size * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer()
        mVertexBuffer.put(mVertexCoors)
        mVertexBuffer.position(0)
        mTextureBuffer =
            ByteBuffer.allocateDirect(mTextureCoors.size * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer()
        mTextureBuffer.put(mTextureCoors)
        mTextureBuffer.position(0)
    }

    override fun setAlpha(alpha: Float) {
    }

    override fun setWorldSize(worldW: Int, worldH: Int) {
        super.setWorldSize(worldW, worldH)
    }

    override fun setTextureID(id: Int) {
        mTextureId = id
    }

    override fun getSurfaceTexture(cb: (st: SurfaceTexture) -> Unit) {
    }

    /**
     * Because setBitmapRecycle runs after every frame, mBitmap is null at the next draw, so the
     * text is laid out and uploaded again each frame.
     */
    override fun draw() {
        if (mTextureId != -1) {
            createGLPrg()
            activateTexture()
            bindBitmapToTexture()
            doDraw()
            setBitmapRecycle()
            // 解除纹理绑定
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        }
    }

    /**
     * Leaves mBitmap null even if recycle throws, so the next bindBitmapToTexture rebuilds it.
     */
    private fun setBitmapRecycle() {
        try {
            if (mBitmap != null && !mBitmap!!.isRecycled) {
                mBitmap!!.recycle()
            }
            mBitmap = null
        } catch (e: Exception) {
            e.printStackTrace()
            e.message?.let { LogUtils.d(TAG, it) }
        }

    }

    private fun createGLPrg() {
        // Built only once; the -1 sentinel also stays in place if the link check throws.
        if (mProgram == -1) {
            val vertex = loadShader(GLES20.GL_VERTEX_SHADER, getVertexShader())
            val fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader())

            mProgram = GLES20.glCreateProgram()
            // 将顶点shader添加到program
            GLES20.glAttachShader(mProgram, vertex)
            // 将片元shader添加到program
            GLES20.glAttachShader(mProgram, fragment)
            // 链接到着色器程序
            GLES20.glLinkProgram(mProgram)

            val linkStatus = IntArray(1)
            // 检查链接状态
            GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linkStatus, 0)
            // Throws IllegalStateException with the GL info log when linking fails.
            check(linkStatus[0] == GLES20.GL_TRUE) {
                "link program:" + GLES20.glGetProgramInfoLog(
                    mProgram
                )
            }
            // 释放shader资源
            GLES20.glDeleteShader(vertex)
            // The shaders are flagged for deletion after linking; the linked program keeps working
            // without them.
            GLES20.glDeleteShader(fragment)

            // These names must match the attribute and uniform names in getVertexShader and
            // getFragmentShader.
            mVertexPosHandler = GLES20.glGetAttribLocation(mProgram, "aPosition")
            mTexturePosHandler = GLES20.glGetAttribLocation(mProgram, "aCoordinate")
            mTextureHandler = GLES20.glGetUniformLocation(mProgram, "uTexture")
        }
    }

    private fun activateTexture() {
        // 激活第一个纹理单元
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId)
        // 默认使用第一个纹理单元
        GLES20.glUniform1i(mTextureHandler, 0)
        // 配置边缘过渡参数
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_LINEAR.toFloat()
        )
        // Linear filtering with edge clamping keeps glyph edges smooth when the bitmap is scaled
        // to the viewport.
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR.toFloat()
        )
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE
        )
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE
        )
    }

    private fun bindBitmapToTexture() {
        // A zero or unset world size skips the upload, so the texture keeps whatever it held
        // before.
        if (mBitmap == null && mWorldWidth > 0 && mWorldHeight > 0) {
            val bitmap = Bitmap.createBitmap(
                mWorldWidth,
                mWorldHeight, Bitmap.Config.ARGB_4444
            )

            val canvas = Canvas(bitmap)
            // 绘制描边
            if (gravity == OpenGLUtils.TextGravity.BOTTOM) {
                // BOTTOM draws twice: a thick black stroke pass first, then white fill on top,
                // which leaves a black outline.
                drawText(canvas, Paint.Style.FILL_AND_STROKE, Color.BLACK)
                // 绘制字体
                drawText(canvas, Paint.Style.FILL, Color.WHITE)
            } else {
                // CENTER draws once in white, using fake bold instead of an outline.
                drawText(canvas, Paint.Style.FILL, Color.WHITE, true)
            }

            // 将 Bitmap 纹理应用在 OpenGL ES 纹理对象上
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)

            mBitmap = bitmap
        } else {
            setBitmapRecycle()
        }
    }

    private fun drawText(canvas: Canvas, paintStyle: Paint.Style, fillColor: Int,
                         isFakeBoldText : Boolean = false) {
        // Save the current state of the Canvas
        canvas.save()
        // Horizontal margin as a fraction of world width, e.g. 720 wide gives 60 px for CENTER
        // (wrapWidth 600) or 36 px for BOTTOM (wrapWidth 648).
        val startX = if (gravity == OpenGLUtils.TextGravity.CENTER) {
            mWorldWidth * centerGravityEdgeMargin
        } else {
            mWorldWidth * bottomGravityEdgeMargin
        }
        val wrapWidth = (mWorldWidth - 2 * startX).toInt()

        val textSize = getRealTextSize(gravity)

        // Specify a TextPaint with anti-aliasing enabled
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            // Set the style, size and color of the text
            style = paintStyle
            this.textSize = textSize
            color = fillColor
            this.isFakeBoldText = (paintStyle == Paint.Style.FILL_AND_STROKE || isFakeBoldText)//设置加粗
            if (paintStyle == Paint.Style.FILL_AND_STROKE) {
                // 设置描边宽度
                strokeWidth = this@apply.textSize * 0.1f
                // 设置描边样式
                strokeJoin = Paint.Join.ROUND
            }
        }
        // Specify the text to be displayed and create the SpannableString
        // 去除首尾空白
        val text = SpannableString(text.trim())
        // 可以换行的高度
        val availableHeight = mWorldHeight - mWorldHeight * 2 * bottomGravityBottomMargin

        // 最多显示几行
        val maxLine = (availableHeight / getTextLineHeight(text.toString(), textPaint, wrapWidth))
            .toInt().coerceAtLeast(1)

        // Create a StaticLayout with the SpannableString and TextPaint
        val staticLayout = getStaticLayout(text.toString(), textPaint, wrapWidth, maxLine)

        // Translate the Canvas to the appropriate starting position
        val startY = if (gravity == OpenGLUtils.TextGravity.BOTTOM) {
            // Puts the layout's bottom edge one bottom-margin fraction above the bitmap's lower
            // edge.
            mWorldHeight - staticLayout.height - mWorldHeight * bottomGravityBottomMargin
        } else {
            // Centres the layout block vertically.
            mWorldHeight / 2 - staticLayout.height / 2.0f
        }
        // StaticLayout draws from the origin, so translating positions the whole block; save and
        // restore undo the shift for the next pass.
        canvas.translate(startX, startY)

        // Draw the StaticLayout on the Canvas
        staticLayout.draw(canvas)

        // Restore the Canvas to its previous state
        canvas.restore()

    }

    private fun getStaticLayout(
        spannableString: String, textPaint: TextPaint, wrapWidth: Int,
        maxLine: Int = Int.MAX_VALUE,
    ): StaticLayout {
        // Create a StaticLayout with the SpannableString and TextPaint
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Lines are centred within wrapWidth and ellipsized at the end once maxLine is
            // reached; no extra font padding is added.
            StaticLayout.Builder
                .obtain(spannableString, 0, spannableString.length,
                    textPaint, wrapWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setIncludePad(false)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setEllipsizedWidth(wrapWidth)
                .setMaxLines(maxLine)
                .build()
        } else {
            // The older constructor takes no line limit and uses a 1.2 line-spacing multiplier.
            StaticLayout(spannableString, 0, spannableString.length,
                textPaint, wrapWidth, Layout.Alignment.ALIGN_CENTER,
                1.2f, 0f, false, TextUtils.TruncateAt.END, wrapWidth)
        }
    }

    // 单行文字的高度
    private fun getTextLineHeight(text: String, textPaint: TextPaint, width: Int): Int {
        return getStaticLayout(text, textPaint, width).getLineTop(1)
    }


    private fun doDraw() {
        GLES20.glUseProgram(mProgram)
        GLES20.glEnableVertexAttribArray(mVertexPosHandler)
        GLES20.glEnableVertexAttribArray(mTexturePosHandler)

        // Each vertex takes two floats, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(
            mVertexPosHandler, 2,
            GLES20.GL_FLOAT, false,
            0, mVertexBuffer
        )

        GLES20.glVertexAttribPointer(
            mTexturePosHandler, 2,
            GLES20.GL_FLOAT, false,
            0, mTextureBuffer
        )
        // Four vertices as a triangle strip cover the whole viewport with the text texture.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    override fun release() {
        super.release()
        GLES20.glDisableVertexAttribArray(mVertexPosHandler)
        GLES20.glDisableVertexAttribArray(mTexturePosHandler)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        // Deletes the texture id given through setTextureID.
        GLES20.glDeleteTextures(1, intArrayOf(mTextureId), 0)

        setBitmapRecycle()

        GLES20.glDeleteProgram(mProgram)
    }

    /**
     * The compile status is not checked; a failed compile shows up as the link failure in
     * createGLPrg.
     */
    private fun loadShader(type: Int, shaderCode: String): Int {
        // 创建一个shader
        val shader = GLES20.glCreateShader(type)
        // 加载代码
        GLES20.glShaderSource(shader, shaderCode)
        // 编译shader
        GLES20.glCompileShader(shader)
        return shader
    }

    private fun getFragmentShader(): String {
        // Outputs the texel unchanged, so the bitmap's transparent areas stay transparent.
        return "precision mediump float;" +
                "uniform sampler2D uTexture;" +
                "varying vec2 vCoordinate;" +
                "void main() {" +
                "  vec4 color = texture2D(uTexture, vCoordinate);" +
                "  gl_FragColor = color;" +
                "}"
    }

    private fun getVertexShader(): String {
        // Positions pass through unchanged; only the texture coordinate is forwarded to the
        // fragment shader.
        return "attribute vec4 aPosition;" +
                "attribute vec2 aCoordinate;" +
                "varying vec2 vCoordinate;" +
                "void main() {" +
                "  gl_Position = aPosition;" +
                "  vCoordinate = aCoordinate;" +
                "}"
    }

    fun getDrawText(): String = text

    /**
     * @param maxWidth 字幕 实际限制最大宽度
     * @param maxHeight 字幕 实际限制最大高度
     */
    fun setCreateGlobalInfo(
        createGlobalInfo: CreateGlobalInfo,
        maxWidth: Int = 0,
        maxHeight: Int = 0,
    ) {
        // Must be called before draw to change the text size; maxWidth and maxHeight are only read
        // when isFromMux is false.
        mCreateGlobalInfo = createGlobalInfo
        mMaxWidth = maxWidth
        mMaxHeight = maxHeight
    }

    /**
     * @param gravity BOTTOM 底部 CENTER 中间
     * 计算实际字号
     */
    private fun getRealTextSize(gravity: OpenGLUtils.TextGravity): Float {
        val ratio = mCreateGlobalInfo.widthHeightRatio
        // An unknown or missing canvas type falls back to the width/height ratio, e.g. 0.5625
        // gives Type9_16, 1.0 gives Type1_1 and 1.78 gives Type16_9.
        val canvasType = CanvasTypeEnum.get(mCreateGlobalInfo.canvasType).let {
            if (it == CanvasTypeEnum.Default) {// 超过预设的三种类型 或者没有 使用ratio计算
                when {
                    ratio < 0.7F -> CanvasTypeEnum.Type9_16
                    ratio in 0.7F..1.5F -> CanvasTypeEnum.Type1_1
                    else -> CanvasTypeEnum.Type16_9
                }
            } else {
                it
            }
        }

        val targetTextSize = canvasType.run {
            if (gravity == OpenGLUtils.TextGravity.BOTTOM) {
                // Each canvas type holds its own target font size for each gravity, measured at
                // that type's output resolution.
                targetBottomTextSize
            } else {
                targetCenterTextSize
            }
        }

        return if (isFromMux) {
            // Scales the target size by rendered width over output width, e.g. a 540 px world
            // against a 1080 px output halves it.
            val scaleSize = mWorldWidth.toFloat() / mCreateGlobalInfo.outputWidth
            targetTextSize * scaleSize
        } else {
            // Otherwise the size is scaled by the first value returned by
            // Utils.calculateWidthAndHeight for the max bounds and the type's ratio, divided by
            // the type's outputWidth.
            targetTextSize * Utils.calculateWidthAndHeight(
                mMaxWidth,
                mMaxHeight,
                canvasType.widthHeightRatio
            )[0] / canvasType.outputWidth
        }
    }


}
