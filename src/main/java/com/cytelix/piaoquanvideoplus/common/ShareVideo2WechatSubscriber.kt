/*
 * Turns a share-info response into a WeChat mini-program share: it loads the returned share image,
 * builds the mini-program object and its launch path from the video, page source and share id,
 * shrinks the image into a JPEG thumbnail, then sends the message through sWxApi. The wait dialog
 * is dismissed in the image success branch, in the second callback given to loadBitmapByUrl, and
 * in the error handler.
 */
package com.cytelix.piaoquanvideoplus.common

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.bean.VideoShareWechatInfo
import com.cytelix.piaoquanvideoplus.imageloader.libin.com.images.utils.ImageUtil
import com.cytelix.piaoquanvideoplus.util.MidUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.view.WaitDialog
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import java.io.ByteArrayOutputStream
import java.net.URLEncoder

/**
 * pageSource and shareId are copied verbatim into the launch path; shareId fills three of its
 * parameters.
 */
class ShareVideo2WechatSubscriber(private val context: Context,
                                  private val videoBean: VideoBean,
                                  private val pageSource: String,
                                  private val shareId: String,
                                  private val waitDialog: WaitDialog)
    : BaseResponseSubscriber<VideoShareWechatInfo>() {
    override fun responseOnNext(t: VideoShareWechatInfo?) {
        loadBitmapByUrl(context, t?.shareImgPath, { bitmap ->
            //初始化小程序分享对象
            val miniProgramObj = WXMiniProgramObject()

            miniProgramObj.webpageUrl = "http://www.qq.com"

            val isWechatShareDevMode = PrefUtils.getBoolean(context, "wechatShareDevMode", false)
            val isTrialVersion = PrefUtils.getBoolean(context, "WECHAT_SHARE_TRIAL_VERSION", false)
            // The trial flag is checked last, so it wins: dev mode alone gives 1, trial alone or
            // both flags give 2, neither gives 0.
            var miniProgramType = 0
            if (isWechatShareDevMode) {
                miniProgramType = 1
            }
            if (isTrialVersion) {
                miniProgramType = 2
            }
            miniProgramObj.miniprogramType = miniProgramType// 正式版:0，测试版:1，体验版:2

            LogUtils.d("SHARE_TAG", "分享小程序 id=${t?.shareWeappRawId}")

            // Falls back to a fixed id when the response or its raw id is null.
            miniProgramObj.userName = t?.shareWeappRawId ?: "gh_000000000000"

            StringBuilder().apply {
                var sharePagePath ="user-videos"
                var shareCallback = "pages/category?jumpPage="

                // A rhythmMusicFlag of 1 switches both the inner target page and the outer
                // callback page; a null project data keeps the defaults.
                if(videoBean.produceProjectDataV2?.rhythmMusicFlag==1){
                    sharePagePath="package-point/show/show"
                    shareCallback="pages/post/post?jumpPage="
                }
                append(sharePagePath)
                append("?id=")
                append(videoBean.id)
                append("&tp=share")
                append("&rootPageSource=").append(pageSource)
                // The same shareId fills the root, parent and own ids with depth 1, marking this
                // share as the start of its chain.
                append("&shareDepth=1&rootLaunchShareId=").append(shareId)
                append("&parentShareId=").append(shareId)
                append("&shareId=").append(shareId)

                append("&shareAppType=").append(AppConstants.appType())
                append("&mid=").append(MidUtils.getUniqueID(App.get()))

                // 视频的发布页面分类
                if (videoBean.pageCategoryId > 0) {
                    append("&rootPageCategoryId=").append(videoBean.pageCategoryId)
                }
                // 分享者
                getCurrentUser()?.let {
                    append("&su=").append(it.uid)
                }
                Log.e("_report","miniProgramObj path="+this)
                Log.e("_report","miniProgramObj path=pages/category?jumpPage="+URLEncoder.encode(this.toString(), "UTF-8"))
                // The whole query is URL-encoded into a single jumpPage value, e.g.
                // user-videos?id=5&tp=share becomes
                // pages/category?jumpPage=user-videos%3Fid%3D5%26tp%3Dshare, so its own ? and &
                // are not read as parameters of the outer page.
                val shareWeb=shareCallback+URLEncoder.encode(this.toString(), "UTF-8")

               miniProgramObj. path=shareWeb
            }
            LogUtils.d("SHARE_TAG", "getWechatShareInfo->${miniProgramObj.path}")

            //用小程序对象初始化一个WXMediaMessage对象
            val msg = WXMediaMessage(miniProgramObj)
            //分享标题
            msg.title = _shareTitle(t?.shareTitle)
            //分享描述
            msg.description = checkTitle(msg.title)
            // The starting size in KB comes from ImageUtil; if it is already at most 120 the
            // quality-100 JPEG is kept, otherwise quality drops by one per pass (99, 98, ...) and
            // the JPEG is re-encoded until it is 120 KB or less.
            var oldSize: Double = ImageUtil.bitmapToByteArray(bitmap, false).size / 1024.0
            val time = System.currentTimeMillis()

            var x1 = 100
            var bytes = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, x1, bytes)
            while (oldSize > 120) {
                x1--
                bytes = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, x1, bytes) // 缩小图片的质量
                oldSize = bytes.size() / 1024.0
            }
            val newSize = oldSize
            val useTime = System.currentTimeMillis() - time

            println("耗时：$newSize,$useTime")
            msg.thumbData = bytes.toByteArray()
            // The dialog closes before the request is sent; the transaction is left empty and the
            // target scene is a chat session.
            waitDialog.dismiss()
            val req = SendMessageToWX.Req()
            req.transaction = ""
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession
            sWxApi.sendReq(req)
        }, {
            waitDialog.dismiss()
        })
    }

    override fun responseOnError(message: String?) {
        // The base handler runs first; a null message shows a fixed failure text before the dialog
        // closes.
        super.responseOnError(message)
        ToastUtil.showToast(message ?: "获取分享信息失败")
        waitDialog.dismiss()
    }
}
