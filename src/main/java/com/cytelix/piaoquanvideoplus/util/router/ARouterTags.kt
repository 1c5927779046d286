package com.cytelix.piaoquanvideoplus.util.router

/**
 * 路由跳转标记
 */

/*************************
 * Path
 **************************/

/**
 * 首页模块
 */
const val HOME = "/home"

/**
 * 首页
 */
const val HOME_MAIN = "/home/main"

/**
 * 设置页面
 */
const val HOME_SETTING = "/home/setting"

/**
 * 我的视频详情
 */
const val HOME_MINE_VIDEO_DETAIL = "/home/mine_video_detail"

/**
 * 用户主页
 */
const val HOME_USER_HOMEPAGE = "/home/userHomepage"
