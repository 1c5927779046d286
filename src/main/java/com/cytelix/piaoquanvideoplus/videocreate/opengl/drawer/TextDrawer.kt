/*
 * Renders a subtitle string into a bitmap with Android text layout, uploads it as an OpenGL ES 2.0
 * texture, and draws it over the whole viewport with a pass-through shader. draw() runs the steps
 * in a fixed order: build the program once, bind the texture set through setTextureID, render and
 * upload the bitmap, draw the quad, then recycle the bitmap. Font size comes from the canvas type
 * in the CreateGlobalInfo given to setCreateGlobalInfo. It is scaled either by world width over
 * output width or by a size computed from the max dimensions. Bottom text gets a black stroke
 * under a white fill near the lower edge; center text is white fake-bold and centered vertically.
 */
package com.cytelix.piaoquanvideoplus.videocreate.opengl.drawer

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
import com.cytelix.piaoquanvideoplus.util.LogUtils
import com.cytelix.piaoquanvideoplus.videocreate.CanvasTypeEnum
import com.cytelix.piaoquanvideoplus.videocreate.CreateGlobalInfo
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil
import com.cytelix.piaoquanvideoplus.videocreate.util.DrawUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max

/**
 * isFromMux picks which scaling branch getRealTextSize uses; text is trimmed before layout.
 */
class TextDrawer(private val text: String, private val gravity: DrawUtils.TextGravity, private val isFromMux: Boolean = true) : IDrawer() {

    companion object {

        // 目标视频分辨率
        private const val targetVideoResolution = 720f

        // 底部字幕大小mux时的比例
        private const val bottomGravityTextSizeRatio = 46f / 720

        // 中心字幕大小mux时的比例
        private const val centerGravityTextSizeRatio = 76f / 720

        // 中心字幕左右边距mux时的比例
        private const val centerGravityEdgeMargin = 1f / 12

        // 底部字幕左右边距的比例
        private const val bottomGravityEdgeMargin = 0.05f

        // 底部字幕距底部框距离
        private const val bottomGravityBottomMargin = 0.0611111111f

        // 获取字幕大小
        fun getTextSize(gravity: DrawUtils.TextGravity, canvasSize: Int): Float {
            // Worked example: with canvasSize 720, CENTER gives 76 and any other gravity gives 46.
            return if (gravity == DrawUtils.TextGravity.CENTER) {
                centerGravityTextSizeRatio * canvasSize
            } else {
                bottomGravityTextSizeRatio * canvasSize
            }
        }
    }

    // 顶点坐标
    private val mVertexCoors = floatArrayOf(
        -1f, -1f,
        1f, -1f,
        -1f, 1f,
        1f, 1f)

    // 纹理坐标
    private val mTextureCoors = floatArrayOf(
        0f, 1f,
        1f, 1f,
        0f, 0f,
        1f, 0f)

    /**
     * -1 means no texture has been assigned yet, and draw() returns early until setTextureID
     * supplies one.
     */
    private var mTextureId = -1

    /**
     * -1 marks the program as not yet built; createGLPrg builds it on the first draw only.
     */
    private var mProgram = -1

    private var mVertexPosHandler = -1

    private var mTexturePosHandler = -1

    private var mTextureHandler = -1

    /**
     * Holds the rendered text only between bindBitmapToTexture and setBitmapRecycle within one
     * draw, so every draw re-renders and re-uploads the text.
     */
    var mBitmap: Bitmap? = null

    init {
        initPos()
    }

    /**
     * Vertex data is copied into direct, native-order buffers because glVertexAttribPointer reads
     * client memory through NIO buffers; position(0) rewinds them after put so GL reads from the
     * first element.
     */
    private fun initPos() {
        (ByteBuffer.allocateDirect(mVertexCoors.size * 4).apply {
            order(ByteOrder.nativeOrder())
        }.asFloatBuffer().apply {
            mVertexBuffer = this
            mVertexBuffer.put(mVertexCoors)
            mVertexBuffer.position(0)
        })

        (ByteBuffer.allocateDirect(mTextureCoors.size * 4).apply {
            order(ByteOrder.nativeOrder())
        }.asFloatBuffer().apply {
            mTextureBuffer = this
            mTextureBuffer.put(mTextureCoors)
            mTextureBuffer.position(0)
        })

    }

    override fun setWorldSize(worldW: Int, worldH: Int) {
        super.setWorldSize(worldW, worldH)
    }

    // 设置纹理id
    override fun setTextureID(id: Int) {
        mTextureId = id
    }

    override fun setAlpha(alpha: Float) {
    }

    override fun draw() {
        if (-1 == mTextureId) {
            return
        }
        // Each step relies on the one before it: the uniform is set on the bound texture unit, and
        // the upload targets the texture bound in activateTexture.
        createGLPrg()
        activateTexture()
        bindBitmapToTexture()
        doDraw()
        // The bitmap is freed right after the quad is drawn, since the pixels now live in the GL
        // texture.
        setBitmapRecycle()
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    private fun setBitmapRecycle() {
        try {
            // Recycling twice is avoided by the isRecycled check; the field is cleared even when
            // the bitmap was already recycled.
            if (null != mBitmap && !mBitmap!!.isRecycled) {
                mBitmap?.recycle()
            }
            mBitmap = null
        } catch (t: Exception) {
            t.printStackTrace()
            t.message?.let { LogUtils.d(TAG, it) }
        }
    }

    private fun createGLPrg() {
        // Shader handles are looked up only here, so they keep their -1 defaults until the first
        // successful link.
        if (mProgram == -1) {
            val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER,
                getVertexShader())
            val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,
                getFragmentShader())
            mProgram = GLES20.glCreateProgram()
            GLES20.glAttachShader(mProgram, vertexShader)
            GLES20.glAttachShader(mProgram, fragmentShader)
            GLES20.glLinkProgram(mProgram)

            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linkStatus, 0)
            if (linkStatus[0] != GLES20.GL_TRUE) {
                throw IllegalStateException("link program:" + GLES20.glGetProgramInfoLog(mProgram))
            }

            // The shaders can be deleted once they are linked; the program keeps its own copy.
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)

            mVertexPosHandler = GLES20.glGetAttribLocation(mProgram, "aPosition")
            mTexturePosHandler = GLES20.glGetAttribLocation(mProgram, "aCoordinate")
            mTextureHandler = GLES20.glGetUniformLocation(mProgram, "uTexture")
        }
    }

    private fun activateTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId)
        // Sampler uTexture reads from texture unit 0, which matches GL_TEXTURE0 activated above.
        GLES20.glUniform1i(mTextureHandler, 0)
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
    }

    // 底部字幕先画黑色描边再画白色文字，中心字幕画白色粗体
    private fun bindBitmapToTexture() {
        when {
            // Rendering needs a positive world size; with a zero size, or when a bitmap is already
            // held, the else branch only recycles and nothing new is uploaded.
            mBitmap == null && getMWorldWidth() > 0 && getMWorldHeight() > 0 -> {
                val bmp = Bitmap.createBitmap(getMWorldWidth(), getMWorldHeight(), Bitmap.Config.ARGB_4444)
                val canvas = Canvas(bmp)
                if (gravity == DrawUtils.TextGravity.BOTTOM) {
                    drawText(canvas, Paint.Style.FILL_AND_STROKE, Color.BLACK)
                    drawText(canvas, Paint.Style.FILL, Color.WHITE)
                } else {
                    drawText(canvas, Paint.Style.FILL, Color.WHITE, true)
                }
                // Uploads to the texture bound in activateTexture; the texture coordinates map the
                // bitmap's first row to the top of the quad, so the text is not flipped.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0)
                mBitmap = bmp
            }
            else -> {
                setBitmapRecycle()
            }
        }
    }

    private fun drawText(canvas: Canvas, paintStyle: Paint.Style, color: Int, isFakeBoldText: Boolean = false) {
        canvas.save()

        // Worked example: a world width of 720 gives margins of 60 per side for CENTER (600 wide)
        // and 36 per side otherwise (648 wide).
        val edgeMargin = if (gravity == DrawUtils.TextGravity.CENTER) {
            centerGravityEdgeMargin * getMWorldWidth()
        } else {
            bottomGravityEdgeMargin * getMWorldWidth()
        }


        val maxTextWidth = getMWorldWidth() - 2 * edgeMargin
        val realTextSize = getRealTextSize(gravity)

        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            style = paintStyle
            textSize = realTextSize
            this.color = color
            // The stroked pass is always fake-bold; the fill pass is fake-bold only when the
            // caller asks for it.
            this.isFakeBoldText = paintStyle == Paint.Style.FILL_AND_STROKE || isFakeBoldText
            if (paintStyle == Paint.Style.FILL_AND_STROKE) {
                // Worked example: a 46-pixel font gives a 4.6-pixel stroke, and round joins keep
                // its corners smooth.
                strokeWidth = 0.1f * realTextSize
                strokeJoin = Paint.Join.ROUND
            }
        }

        // 最大行数 = (整体高度 - 2 * 底部间隔) / 行高，至少一行
        val spannableString = SpannableString(text.trim())
        // The same vertical margin is taken from top and bottom for both gravities.
        val maxTextHeight =
            getMWorldHeight() - 2 * bottomGravityBottomMargin * getMWorldHeight()
        // The line height is measured on an unlimited layout, and the division is clamped to at
        // least 1. Worked example: height 1280 leaves about 1123.6; with 50-pixel lines that gives
        // 22 lines, and text that is longer gets an end ellipsis.
        val maxLines = max((maxTextHeight / getTextLineHeight(spannableString.toString(), textPaint, maxTextWidth.toInt())).toInt(), 1)
        val staticLayout = getStaticLayout(spannableString.toString(), textPaint, maxTextWidth.toInt(), maxLines)
        // 布局的高度
        val staticLayoutHeight = staticLayout.height
        canvas.translate(
            edgeMargin.toFloat(),
            (if (gravity == DrawUtils.TextGravity.BOTTOM) {
                // bottomGravityBottomMargin * 高度：距离底部边框的距离
                getMWorldHeight() - staticLayoutHeight - bottomGravityBottomMargin * getMWorldHeight()
            } else {
                // Worked example: height 1280 with a 100-pixel layout puts the top at 590.
                getMWorldHeight() / 2 - staticLayoutHeight / 2.toFloat()
            }))
        staticLayout.draw(canvas)
        canvas.restore()
    }

    private fun getStaticLayout(
        spannableString: String,
        textPaint: TextPaint,
        width: Int,
        maxLine: Int = Int.MAX_VALUE): StaticLayout {
        val staticLayout: StaticLayout
        // The Builder exists only from API 23 (M); older devices use the deprecated constructor,
        // which also sets a 1.2 line spacing multiplier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val builder =
                StaticLayout.Builder.obtain(spannableString, 0, spannableString.length, textPaint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setIncludePad(false)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setEllipsizedWidth(width)
                    .setMaxLines(maxLine)
            staticLayout = builder.build()
        } else {
            @Suppress("DEPRECATION")
            staticLayout = StaticLayout(spannableString, 0, spannableString.length, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.2f, 0.0f, false, TextUtils.TruncateAt.END, width)
        }
        return staticLayout
    }

    private fun getTextLineHeight(text: String, textPaint: TextPaint, width: Int): Int {
        val staticLayout: StaticLayout = getStaticLayout(text, textPaint, width)
        // The top of line index 1 equals the first line's height. The index stays valid for
        // single-line text because getLineTop accepts indices up to the line count.
        val lineTop = staticLayout.getLineTop(1)
        return lineTop
    }

    private fun doDraw() {
        GLES20.glUseProgram(mProgram)
        GLES20.glEnableVertexAttribArray(mVertexPosHandler)
        GLES20.glEnableVertexAttribArray(mTexturePosHandler)
        // Stride 0 means tightly packed pairs of floats, matching the two components per vertex in
        // both arrays.
        GLES20.glVertexAttribPointer(mVertexPosHandler, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer)
        GLES20.glVertexAttribPointer(mTexturePosHandler, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer)
        // Four vertices in a triangle strip make two triangles that cover the full clip space.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    override fun release() {
        super.release()
        GLES20.glDisableVertexAttribArray(mVertexPosHandler)
        GLES20.glDisableVertexAttribArray(mTexturePosHandler)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        // Deletes the texture set through setTextureID, so the texture is released along with this
        // drawer.
        GLES20.glDeleteTextures(1, intArrayOf(mTextureId), 0)
        setBitmapRecycle()
        GLES20.glDeleteProgram(mProgram)
    }

    private fun loadShader(type: Int, shaderCode: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, shaderCode)
        GLES20.glCompileShader(shader)
        return shader
    }

    private fun getFragmentShader(): String {
        // Passes the sampled texel through unchanged, so any text transparency comes straight from
        // the bitmap.
        return "precision mediump float;" +
                "uniform sampler2D uTexture;" +
                "varying vec2 vCoordinate;" +
                "void main() {" +
                "  vec4 color = texture2D(uTexture, vCoordinate);" +
                "  gl_FragColor = color;" +
                "}"
    }

    private fun getVertexShader(): String {
        // Positions are already in clip space, so no matrix is applied.
        return "attribute vec4 aPosition;" +
                "attribute vec2 aCoordinate;" +
                "varying vec2 vCoordinate;" +
                "void main() {" +
                "  gl_Position = aPosition;" +
                "  vCoordinate = aCoordinate;" +
                "}"
    }

    /**
     * No SurfaceTexture is used by this drawer, so the callback is never called.
     */
    override fun getSurfaceTexture(cb: (st: SurfaceTexture) -> Unit) {}


    private var mMaxWidth = 0

    private var mMaxHeight = 0

    /**
     * Defaults to a fresh instance, so getRealTextSize can run even if setCreateGlobalInfo was
     * never called.
     */
    private var mCreateGlobalInfo: CreateGlobalInfo = CreateGlobalInfo()

    val drawText: String
        get() = text

    /**
     * Max width and height default to 0 and are used only when isFromMux is false.
     */
    fun setCreateGlobalInfo(createGlobalInfo: CreateGlobalInfo, maxWidth: Int = 0, maxHeight: Int = 0) {
        mCreateGlobalInfo = createGlobalInfo
        mMaxWidth = maxWidth
        mMaxHeight = maxHeight
    }

    // 获取字幕大小
    private fun getRealTextSize(gravity: DrawUtils.TextGravity): Float {
        // A Default canvas type is resolved from widthHeightRatio: 0.5625 becomes Type9_16, 1.0
        // becomes Type1_1 (range 0.7 to 1.5 inclusive), and 1.78 becomes Type16_9.
        var canvasType = CanvasTypeEnum.get(mCreateGlobalInfo.canvasType)
        val widthHeightRatio = mCreateGlobalInfo.widthHeightRatio
        if (canvasType == CanvasTypeEnum.Default) {
            canvasType = when {
                widthHeightRatio < 0.7f -> {
                    CanvasTypeEnum.Type9_16
                }
                widthHeightRatio in 0.7f..1.5f -> {
                    CanvasTypeEnum.Type1_1
                }
                else -> {
                    CanvasTypeEnum.Type16_9
                }
            }
        }
        val textSizeRatio: Float = if (gravity == DrawUtils.TextGravity.BOTTOM) canvasType.targetBottomTextSize else canvasType.targetCenterTextSize
        // In mux mode the target size is scaled by world width over output width; for example, a
        // world width of 360 with an output width of 720 halves it. Otherwise it is scaled by the
        // first value from calculateWidthAndHeight over the canvas type's outputWidth.
        return if (isFromMux) textSizeRatio * (getMWorldWidth().toFloat() / mCreateGlobalInfo.outputWidth) else textSizeRatio * CreateUtil.calculateWidthAndHeight(mMaxWidth, mMaxHeight, canvasType.widthHeightRatio)[0] / canvasType.outputWidth;
    }
}
