/*
 * Lists the canvas aspect choices with their numeric type, output pixel size and caption text
 * sizes; get maps a stored type number back to an entry.
 */
package com.cytelix.core.gles.drawer

/**
 * widthHeightRatio is width divided by height: 9:16 gives 0.5625, and 16:9 is stored rounded as
 * 1.78.
 */
enum class CanvasTypeEnum(
    val type: Int, val desc: String, val widthHeightRatio: Float, //宽高比
    val outputWidth: Int, val outputHeight: Int,
    val targetBottomTextSize: Float, //目标下字幕字体大小、
    val targetCenterTextSize: Float //目标上字幕字体大小、
) {
    /**
     * Default keeps zero ratio, sizes and text sizes, so dividing by them gives Infinity or an Int
     * division error.
     */
    // type 取值与 videocreate/Bean.kt 的 CANVAS_TYPE_* 相同
    Default(1, "original", 0f, 0, 0, 0f, 0f),
    //9:16
    Type9_16(2, "9:16", 9f / 16, 1080, 1920, 60f, 114f),
    //1:1
    Type1_1(3, "1:1", 1f, 1080, 1080, 60f, 114f),
    //16:9
    Type16_9(4, "16:9", 1.78f, 1920, 1080, 68f, 114f);

    companion object {
        /**
         * Unknown types, including 0, return Default rather than throwing.
         */
        fun get(type: Int): CanvasTypeEnum {
            // Linear scan over the four entries; the types are distinct, so at most one matches.
            for (itemType in values()) {
                if (itemType.type == type) {
                    return itemType
                }
            }
            return Default
        }
    }
}
