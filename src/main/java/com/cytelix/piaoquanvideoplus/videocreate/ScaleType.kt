package com.cytelix.piaoquanvideoplus.videocreate

//枚举类
enum class ScaleType{
    /** 将图像边界内的图像尺寸调整至适合视图，使两个尺寸都等于或小于相应的视图尺寸（减掉内边距）。 */
    CENTER_INSIDE,
    /** 缩放图片，使得ImageView填充满整个View，图片不变形，居中显示，多出部分可以进行裁剪 */
    CENTER_CROP,
}
