package com.cytelix.piaoquanvideoplus.activity

import com.cytelix.piaoquanvideoplus.bean.VideoBean

/**
 * Values for the "pageFrom" intent extra, as VideoDetailMessageSubscriber sends
 * DETAIL_PAGE_FROM_MESSAGE.
 */
const val DETAIL_PAGE_FROM_USER_VIDEO = 1
const val DETAIL_PAGE_FROM_FAOVRITE_VIDEO = 2
const val DETAIL_PAGE_FROM_FOLLOW = 3
const val DETAIL_PAGE_FROM_H5 = 5
const val DETAIL_PAGE_FROM_SEARCH_RESULT = 6
const val DETAIL_PAGE_FROM_SEARCH_RECOMMEND = 7
const val DETAIL_PAGE_FROM_USER_UPLOAD = 8

const val DETAIL_PAGE_FROM_CREATE_COURSES = 9
const val DETAIL_PAGE_FROM_MESSAGE = 10
const val DETAIL_PAGE_FROM_CREATE_CASE = 11
const val DETAIL_PAGE_FROM_CREATE_CASE_PARENT = 12

// 打开详情页前传入的初始视频列表
var sInitVideoList: MutableList<VideoBean> = ArrayList()
