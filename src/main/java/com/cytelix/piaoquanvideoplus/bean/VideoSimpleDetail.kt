/*
 * Holds a video's cover, id, status, title, owner uid and collection link.
 */
package com.cytelix.piaoquanvideoplus.bean

data class VideoSimpleDetail(
    val coverImg: CoverImageBean,
    val id: Int,

    val status: Int,
    val title: String,
    val uid: Int,
    val videoCollectionId: Int,
    val videoCollectionName: String,
)
