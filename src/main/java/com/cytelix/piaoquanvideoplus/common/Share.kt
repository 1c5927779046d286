/*
 * Builds and sends WeChat share requests for videos, community topics and activity pages, either
 * to a chat session or to the timeline, through sWxApi. Every public share function first returns
 * early with a toast when the WeChat client is missing. The video and topic functions then show a
 * WaitDialog and ask RequestService or CommunityService for the share link. The video functions
 * also register a share-success event and fire report requests. Once a link is known,
 * loadBitmapByUrl fetches the cover, compressImage turns it into thumbnail bytes, and a
 * WXMediaMessage wrapped in a SendMessageToWX.Req is sent. Titles pass through _shareTitle and
 * checkTitle, and network subscriptions are added to rxManager.
 */
package com.cytelix.piaoquanvideoplus.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.EmptyResponseSubscriber
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.ActivityShareInfo
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.imageloader.libin.com.images.utils.ImageUtil
import com.cytelix.piaoquanvideoplus.player.setShareSuccessEvent
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.piaoquanvideoplus.view.WaitDialog
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.vdurmont.emoji.EmojiParser
import java.io.ByteArrayOutputStream

const val SHARE_TAG = "SHARE_TAG"
const val SHARE_TYPE_WECHAT = 1
const val SHARE_TYPE_MOMENT = 2
const val MINI_PROGRAM_PATH = "pages/category?jumpPage="

/**
 * Returns the title unchanged unless it is null or empty, in which case a fixed default text is
 * returned. The !! cannot throw, because TextUtils.isEmpty returns true for null.
 */
fun _shareTitle(title: String?): String {
    return if (TextUtils.isEmpty(title)) {
        "分享一个视频给你"
    } else {
        title!!
    }
}

/**
 * Null or empty input gives "", and any other input has its emojis removed. For example, a title
 * made only of emojis becomes "". The returns inside the inline apply exit checkTitle itself.
 */
fun checkTitle(title: String?): String {
    title?.apply {
        if (isEmpty()) return ""
        return EmojiParser.removeAllEmojis(this)
    }
    return ""
}

/**
 * 分享到微信好友
 * @param pageSource 页面来源
 */
fun shareVideo2Wechat(videoBean: VideoBean,
                      context: Context,
                      payload: String = "",
                      pageSource: String = "shanyinApp-category") {
    // The install check comes before the dialog, the event and the reports, so nothing is recorded
    // when WeChat is absent.
    if (!sWxApi.isWXAppInstalled) {
        ToastUtil.showToast("您还未安装微信客户端！")
        return
    }
    // One generated id is passed to both videoShareReport and the subscriber, so both refer to the
    // same share.
    val shareId = Utils.generateShareId()
    setShareSuccessEvent(VideoShareWechatEvent(videoBean.id, payload))
    rxManager.add(RequestService.getInstance().reportVideoShareWechatAction(videoBean.id, videoBean.belongPageSource)
            .subscribe(EmptyResponseSubscriber()))
    videoShareReport(shareId, videoBean.belongPageSource, 0, videoBean.id, 1, videoBean.pageCategoryId)
    // The dialog is handed to ShareVideo2WechatSubscriber. This function never dismisses it
    // itself.
    val dialog = WaitDialog(context)
    dialog.show()
    rxManager.add(RequestService
            .getInstance()
            .getWechatShareInfo(videoBean.id, pageSource)
            .subscribe(ShareVideo2WechatSubscriber(context, videoBean, pageSource, shareId, dialog)))
}

/**
 * 分享到朋友圈
 */
fun shareVideo2Moment(videoBean: VideoBean,
                      context: Context,
                      payload: String = "",
                      pageSource: String = "shanyinApp-category") {
    if (!sWxApi.isWXAppInstalled) {
        ToastUtil.showToast("您还未安装微信客户端！")
        return
    }
    val waitDialog = WaitDialog(context)
    waitDialog.show()
    rxManager.add(RequestService
            .getInstance()
            .reportVideoShareH5Action(videoBean.id, videoBean.belongPageSource)
            .subscribe(EmptyResponseSubscriber()))
    setShareSuccessEvent(VideoShareMomentsEvent(videoBean.id, payload))
    rxManager.add(RequestService
            .getInstance()
            .getMomentShareInfo(videoBean.id, pageSource)
            .subscribe(object : BaseResponseSubscriber<String>() {
                // The response string is used directly as the video URL. The dialog is dismissed
                // as soon as it arrives, before the cover image has loaded.
                override fun responseOnNext(t: String) {
                    waitDialog.dismiss()
                    val videoObject = WXVideoObject()
                    videoObject.videoUrl = t
                    loadBitmapByUrl(context, videoBean.coverImg?.coverImgPath, { bitmap ->
                        val message = WXMediaMessage(videoObject)
                        var shareTitle = _shareTitle(videoBean.title)
                        // The default title is replaced only when the video has no title and
                        // produceProjectDataV2 has rhythmMusicFlag 1. For example, with title "",
                        // flag 1 and a logged-in user whose nickName is "A", the result is "A made
                        // a music video for you". With no user, a fixed English text is used
                        // instead.
                        if (videoBean.title.isNullOrEmpty()) {
                            if (videoBean.produceProjectDataV2 != null) {
                                if (videoBean.produceProjectDataV2?.rhythmMusicFlag == 1) {
                                    shareTitle = if (currentUser != null) {
                                        currentUser?.nickName + " made a music video for you"
                                    } else "Music Video for U"
                                }
                            }
                        }
                        LogUtils.d("shareVideo2Moment", "videoBean.title=${videoBean.title} shareTitle=$shareTitle")
                        // Emoji stripping runs after the title is chosen, so it also applies to
                        // the nickname-based text.
                        message.title = checkTitle(shareTitle)
                        message.description = ""
                        // Thumbnails use a 20 KB limit rather than compressImage's default of 100.
                        message.thumbData = compressImage(bitmap, 20.0)
                        val req = SendMessageToWX.Req()
                        req.transaction = ""
                        req.message = message
                        // This path always targets the timeline, whatever scene the caller might
                        // expect.
                        req.scene = SendMessageToWX.Req.WXSceneTimeline
                        sWxApi.sendReq(req)
                    },{
                        waitDialog.dismiss()
                    })
                }

                // On a failed link request, the server message is shown and the dialog is
                // dismissed, so it does not stay on screen.
                override fun responseOnError(message: String?) {
                    super.responseOnError(message)
                    ToastUtil.showToast(message.toString())
                    waitDialog.dismiss()
                }
            }))
}

/**
 * 作品分享
 * @param shareType 分享类型
 */
fun communityVideoShare(context: Context, videoBean: VideoBean, @ShareType shareType: Int) {
    if (!sWxApi.isWXAppInstalled) {
        ToastUtil.showToast("您还未安装微信客户端！")
        return
    }
    val waitDialog = WaitDialog(context)
    waitDialog.show()
    // shareType selects both the success event and the report endpoint. Any value other than
    // SHARE_TYPE_MOMENT is treated as a chat share.
    if (shareType == SHARE_TYPE_MOMENT) {
        setShareSuccessEvent(VideoShareMomentsEvent(videoBean.id, ""))
        rxManager.add(RequestService
                .getInstance()
                .reportVideoShareH5Action(videoBean.id, videoBean.belongPageSource)
                .subscribe(EmptyResponseSubscriber()))
    } else {
        setShareSuccessEvent(VideoShareWechatEvent(videoBean.id, ""))
        rxManager.add(RequestService
                .getInstance()
                .reportVideoShareWechatAction(videoBean.id, videoBean.belongPageSource)
                .subscribe(EmptyResponseSubscriber()))
    }
    // The topic id is passed as-is and may be null when the video has no topicInfo.
    rxManager.add(CommunityService
            .getInstance()
            .getVideoH5Link(videoBean.id, videoBean.topicInfo?.id)
            .subscribe(object : BaseResponseSubscriber<String>() {
                override fun responseOnNext(t: String?) {
                    waitDialog.dismiss()
                    val videoObject = WXVideoObject()
                    videoObject.videoUrl = t
                    loadBitmapByUrl(context, videoBean.coverImg?.coverImgPath, { bitmap ->
                        val message = WXMediaMessage(videoObject)
                        message.title = checkTitle(_shareTitle(videoBean.title))
                        // The description is a fixed community label rather than data from the
                        // video.
                        message.description = "来自：乐活圈"
                        message.thumbData = compressImage(bitmap, 20.0)
                        val req = SendMessageToWX.Req()
                        req.transaction = ""
                        req.message = message
                        req.scene = if (shareType == SHARE_TYPE_MOMENT) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
                        sWxApi.sendReq(req)
                    },{
                        waitDialog.dismiss()
                    })
                }

                override fun responseOnError(message: String?) {
                    super.responseOnError(message)
                    ToastUtil.showToast(message.toString())
                    waitDialog.dismiss()
                }
            }))
}

/**
 * 话题分享
 * @param shareType 分享类型
 */
fun communityTopicShare(context: Context, topicInfo: TopicInfo, @ShareType shareType: Int) {
    if (!sWxApi.isWXAppInstalled) {
        ToastUtil.showToast("您还未安装微信客户端！")
        return
    }
    val waitDialog = WaitDialog(context)
    waitDialog.show()
    // Unlike the video paths, topic sharing registers no success event and sends no report.
    rxManager.add(CommunityService
            .getInstance()
            .getTopicH5Link(topicInfo.id)
            .subscribe(object : BaseResponseSubscriber<String>() {
                override fun responseOnNext(t: String?) {
                    waitDialog.dismiss()
                    // Topics are shared as a webpage object, not a video object, so the link opens
                    // as a page.
                    val webpageObject = WXWebpageObject()
                    webpageObject.webpageUrl = t
                    loadBitmapByUrl(context, topicInfo.image11Path, { bitmap ->
                        val message = WXMediaMessage(webpageObject)
                        // The "#" is added after emoji removal, so a null or empty name still
                        // yields "#".
                        message.title = "#" + checkTitle(topicInfo.name)
                        message.description = topicInfo.introduction
                        message.thumbData = compressImage(bitmap, 20.0)
                        val req = SendMessageToWX.Req()
                        req.transaction = ""
                        req.message = message
                        req.scene = if (shareType == SHARE_TYPE_MOMENT) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
                        sWxApi.sendReq(req)
                    }, {
                        waitDialog.dismiss()
                    })
                }

                override fun responseOnError(message: String?) {
                    super.responseOnError(message)
                    ToastUtil.showToast(message.toString())
                    waitDialog.dismiss()
                }
            }))
}

/**
 * Glide decodes coverUrl into a Bitmap delivered to a SimpleTarget. On success the bitmap goes to
 * resourceReady. On failure a toast is shown first and then loadImageFail runs, so callers only
 * need to clean up their own state.
 */
fun loadBitmapByUrl(context: Context, coverUrl: String?,
                    resourceReady: (Bitmap)->Unit,
                    loadImageFail:() -> Unit) {
    Glide.with(context)
            .load(coverUrl)
            .asBitmap()
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                    resourceReady.invoke(resource)
                }

                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                    ToastUtil.showToast("加载分享图失败！请重试")
                    loadImageFail.invoke()
                }
            })
}

/**
 * 压缩图片为 JPEG 字节；压缩失败时回收原图并返回空数组
 */
fun compressImage(image: Bitmap, maxKb: Double = 100.0): ByteArray {
    // getZoomImage receives the bitmap and maxKb. A non-null result is written as JPEG at quality
    // 100, so any size reduction must come from getZoomImage rather than from the JPEG quality.
    // The source image is left alone on this success path.
    val zoom = ImageUtil.getZoomImage(image, maxKb)
    val bos = ByteArrayOutputStream()
    if (zoom != null) {
        zoom.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        return bos.toByteArray()
    } else if (!image.isRecycled) {
        image.recycle()
    }
    return byteArrayOf()
}

/**
 * 通用分享
 *
 * @param context [android.content.Context]
 * @param shareType 分享类型
 * @param activityShareInfo 分享信息
 */
fun share(context: Context, @ShareType shareType: Int, activityShareInfo: ActivityShareInfo) {
    // There is no wait dialog and no server call here. The link, image, title and description all
    // come straight from ActivityShareInfo.
    if (!sWxApi.isWXAppInstalled) {
        ToastUtil.showToast("您还未安装微信客户端！")
        return
    }
    loadBitmapByUrl(context, activityShareInfo.shareImagePath, { bitmap ->
        val webpageObject = WXWebpageObject()
        webpageObject.webpageUrl = activityShareInfo.h5ShareUrl
        val message = WXMediaMessage(webpageObject)
        message.title = checkTitle(activityShareInfo.shareTitle)
        // The description also goes through checkTitle, so a null shareDesc becomes "" and emojis
        // are stripped.
        message.description = checkTitle(activityShareInfo.shareDesc)
        message.thumbData = compressImage(bitmap, 20.0)
        val req = SendMessageToWX.Req()
        req.transaction = ""
        req.message = message
        // The mapping is the reverse of the community functions: only SHARE_TYPE_WECHAT opens a
        // chat session, and every other value goes to the timeline.
        req.scene = if (shareType == SHARE_TYPE_WECHAT) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        sWxApi.sendReq(req)
    }, {

    })

}
