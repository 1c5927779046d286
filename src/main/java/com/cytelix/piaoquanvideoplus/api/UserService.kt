/*
 * Wraps the user-facing HTTP calls (profile pages, collections, follows and subscriptions, login,
 * push registration, verification codes and reports) as RxJava 1 Observables built from UserApi
 * proxies made by HttpService.createApi. Most methods target the long-video base through
 * createLongVideoApi and finish with the shared schedulersAndHandleResult extension. The two
 * WeChat calls use their own base and composition, and deviceInfo uses a separate push host with a
 * built request body. A lazily created companion instance lets callers share one UserService,
 * which holds no state of its own.
 */
package com.cytelix.piaoquanvideoplus.api

import com.google.gson.Gson
import com.cytelix.module.http.http.HttpService
import com.cytelix.module.http.http.RequestBody
import com.cytelix.module.http.http.ResponseDataWrapper
import com.cytelix.module.http.http.RxHelper
import com.cytelix.piaoquanvideoplus.bean.FakeUserAccount
import com.cytelix.piaoquanvideoplus.bean.FansOrFollowUser
import com.cytelix.piaoquanvideoplus.bean.GroupBean
import com.cytelix.piaoquanvideoplus.bean.RecommendUser
import com.cytelix.piaoquanvideoplus.bean.UserInfoExt
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.bean.WXAccessTokenInfo
import com.cytelix.piaoquanvideoplus.bean.WXUserInfo
import com.cytelix.piaoquanvideoplus.database.model.UserModel
import com.cytelix.piaoquanvideoplus.util.schedulersAndHandleResult
import com.cytelix.piaoquanvideoplus.videocreate.bean.BaseConfig
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Stateless facade: each method builds the API proxy at call time and returns a cold Observable,
 * so nothing is sent until a caller subscribes.
 */
class UserService {
    /**
     * Calls HttpService.createApi on every invocation with the long-video base and the flag true;
     * no proxy is cached in a field, so any caching depends on HttpService.
     */
    private fun <T> createLongVideoApi(clazz: Class<T>): T {
        return HttpService.createApi(clazz, "https://speed.video-service.example/longvideoapi/", true)
    }

    /**
     * 加载用户个人主页视频收藏夹列表
     */
    fun loadUserVideoCollections(targetUid: Int): Observable<ResponseDataWrapper<List<GroupBean>>> {
        // Returns the collection groups for targetUid; the videos inside one group are fetched
        // separately by collection id with the two methods below.
        return createLongVideoApi(UserApi::class.java).loadUserVideoCollections(targetUid)
            .schedulersAndHandleResult()
    }

    /**
     * 加载个人主页收藏夹下视频流-最新
     */
    fun loadLatelyVideosByCollectionId(
        videoCollectionId: Int,
        targetUid: Int,
        lastTimestamp: Long,
        pageSize: Int
    ): Observable<ResponseDataWrapper<List<VideoBean>>> {
        // The "latest" feed pages by a lastTimestamp cursor, while the "hot" variant below pages
        // by pageNum; callers must keep the matching paging value for each.
        return createLongVideoApi(UserApi::class.java).loadLatelyVideosByCollectionId(
            videoCollectionId,
            targetUid,
            lastTimestamp,
            pageSize
        )
            .schedulersAndHandleResult()
    }

    /**
     * 加载个人主页收藏夹下视频流-最热
     */
    fun loadHotVideosByCollectionId(
        videoCollectionId: Int,
        targetUid: Int,
        pageNum: Int,
        pageSize: Int
    ): Observable<ResponseDataWrapper<List<VideoBean>>> {
        // Same collection and user arguments as the latest feed, but paging is by page number and
        // page size instead of a timestamp cursor.
        return createLongVideoApi(UserApi::class.java).loadHotVideosByCollectionId(
            videoCollectionId,
            targetUid,
            pageNum,
            pageSize
        )
            .schedulersAndHandleResult()
    }

    /**
     * 加载个人主页页头部分
     */
    fun getHomepagehead(targetUid: Int): Observable<ResponseDataWrapper<UserMainHeaderBean>> {
        return createLongVideoApi(UserApi::class.java).getHomepagehead(targetUid)
            .schedulersAndHandleResult()
    }

    /**
     * 获取微信令牌信息
     * appid	是	应用唯一标识
     * secret	是	应用密钥AppSecret，在微信开放平台提交应用审核通过后获得
     * code	是	填写第一步获取的code参数
     * grant_type	是	填authorization_code
     * 参考： 微信授权流程->通过code换取网页授权access_token（2）
     */
    fun getWXAccessTokenInfo(code: String): Observable<WXAccessTokenInfo> {
        // The WeChat responses are plain WXAccessTokenInfo and WXUserInfo rather than
        // ResponseDataWrapper, so the extension used elsewhere is not applied. Instead
        // subscription moves to Schedulers.io and RxHelper.rxSchedulerHelper is composed on. The
        // proxy uses the flag false, unlike the long-video calls.
        return HttpService.createApi(UserApi::class.java, WECHAT_API_BASE_URL, false)
            .getWXAccessTokenInfo(code).subscribeOn(Schedulers.io()).compose(
                        RxHelper.rxSchedulerHelper()
            )
    }

    /**
     * 获取微信用户信息
     */
    fun getWXUserInfo(access_token: String, openid: String): Observable<WXUserInfo> {
        // Takes the access_token and openid produced by getWXAccessTokenInfo, so it can only run
        // after that call has succeeded.
        return HttpService.createApi(UserApi::class.java, WECHAT_API_BASE_URL, false)
            .getWxUserInfo(access_token, openid).subscribeOn(Schedulers.io()).compose(
                        RxHelper.rxSchedulerHelper()
            )
    }

    /**
     * 用户登录
     */
    fun login(
        pageSource: String,
        unionid: String,
        openId: String,
        nickName: String,
        avatarUrl: String
    ): Observable<ResponseDataWrapper<UserModel>> {
        // The identity fields are passed through unchanged, in this order, to UserApi.login; the
        // server result is parsed as a UserModel.
        return createLongVideoApi(UserApi::class.java).login(
            pageSource,
            unionid,
            openId,
            nickName,
            avatarUrl
        ).schedulersAndHandleResult()
    }

    /**
     * 粉丝
     */
    fun getFans(
        lastTimestamp: Long, pageSize: Int
    ): Observable<ResponseDataWrapper<List<FansOrFollowUser>>> {
        // Fans, follows, subscribers and fan subscribers all share the same cursor paging by
        // lastTimestamp and pageSize, and the same FansOrFollowUser element type.
        return createLongVideoApi(UserApi::class.java).getFans(lastTimestamp, pageSize)
            .schedulersAndHandleResult()
    }

    /**
     * 关注列表
     */
    fun getFollows(
        lastTimestamp: Long, pageSize: Int
    ): Observable<ResponseDataWrapper<List<FansOrFollowUser>>> {
        return createLongVideoApi(UserApi::class.java).getFollows(
            lastTimestamp,
            pageSize
        ).schedulersAndHandleResult()
    }

    /**
     * 订阅列表
     */
    fun getSubscribers(
        lastTimestamp: Long, pageSize: Int
    ): Observable<ResponseDataWrapper<List<FansOrFollowUser>>> {
        return createLongVideoApi(UserApi::class.java).getSubscribers(lastTimestamp,pageSize).schedulersAndHandleResult()
    }

    /**
     * 订阅的粉丝列表
     */
    fun getFansSubscribers(
        lastTimestamp: Long, pageSize: Int
    ): Observable<ResponseDataWrapper<List<FansOrFollowUser>>> {
        return    createLongVideoApi(UserApi::class.java).getFansSubscribers(lastTimestamp,pageSize).schedulersAndHandleResult()
    }

    /**
     * 用户关注
     */
    fun followUser(
        targetUid: Int,
        pageSource: String,
        followFrom: String,
        extParams: Any
    ): Observable<ResponseDataWrapper<String>> {
        // extParams is serialized with a fresh Gson into a JSON string, so any object works; for
        // example a map of "a" to 1 is sent as {"a":1}.
        val api = createLongVideoApi(UserApi::class.java)
        val s = Gson().toJson(extParams)
        return api.followUser(targetUid, pageSource, followFrom, s).schedulersAndHandleResult()
    }

    /**
     * 用户取消关注
     */
    fun unFollowUser(
        targetUid: Int,
        pageSource: String,
        extParams: Any
    ): Observable<ResponseDataWrapper<String>> {
        val api = createLongVideoApi(UserApi::class.java)
        // Serializes extParams the same way as followUser; unfollow takes no followFrom argument.
        val s = Gson().toJson(extParams)
        return api.unFollowUser(targetUid, pageSource, s).schedulersAndHandleResult()
    }

    /**
     * 用户编辑个人短描
     */
    fun saveExtInfo(introduction: String): Observable<ResponseDataWrapper<String>> {
        // Only introduction comes from the caller; the leading argument is always the fixed value
        // 2.
        return    createLongVideoApi(UserApi::class.java).saveExtInfo(2,introduction).schedulersAndHandleResult()
    }

    /**
     * 用户编辑昵称和图片
     */
    fun updateAvatarNick(
        nickName: String, avatarUrl: String
    ): Observable<ResponseDataWrapper<String>> {
        // Sends nickname and avatar URL together, so changing one still needs the current value of
        // the other.
        return    createLongVideoApi(UserApi::class.java).updateAvatarNick(nickName,avatarUrl).schedulersAndHandleResult()
    }

    /**
     * 推送 token add or update
     */
    fun pushTokenAddOrUpdate(
        brand: String, id: String
    ): Observable<ResponseDataWrapper<String>> {
        // Pushes brand and id as separate arguments to the long-video host, unlike deviceInfo
        // below, which uses the push host and a body.
        return    createLongVideoApi(UserApi::class.java).pushTokenAddOrUpdate(brand,id).schedulersAndHandleResult()
    }

    /**
     * 推送token更新
     */
    fun deviceInfo(
        brand: String, registerId: String, deviceToken: String
    ): Observable<ResponseDataWrapper<String>> {
        //push 用的HOST 地址和 普通业务 用的地址不同
        val params = mapOf<String, Any>("brand" to brand, "registerId" to registerId, "deviceToken" to deviceToken)
        // The push host is passed with the flag true, the same flag createLongVideoApi uses.
        val api = HttpService.createApi(UserApi::class.java, "https://pushcenter.video-service.example/", true)
        // The three fields are gathered into a String-to-Any map and turned into one request body
        // by RequestBody.build, rather than sent as separate arguments.
        val body = RequestBody.build(params)
        return api.deviceInfo(body).schedulersAndHandleResult()
    }

    /**
     * 视频推送给上游系统一些数据
     * mockType：0 作品1 用户（必须）
     * originValue 原始值参数名（必须）
     * mockedValue没有参数值（必须）
     * mockBeginTime 毫秒 默认为0
     * mockEndTime 毫秒 默认为0
     */
    fun addMockData(
        mockType: String,
        originValue: String,
        mockedValue: String,
        mockBeginTime: Long,
        mockEndTime: Long,
        token: String,
        loginToken: String
    ): Observable<ResponseDataWrapper<Boolean>> {
        // All seven values are forwarded in the declared order, including both tokens; the result
        // is parsed as a Boolean.
        return createLongVideoApi(UserApi::class.java).addMockData(
            mockType,
            originValue,
            mockedValue,
            mockBeginTime,
            mockEndTime,
            token,
            loginToken
        )
            .schedulersAndHandleResult()
    }

    /**
     * 短信验证码验证
     */
    fun checkIndetifyCode(
        uid: Int, codeId: Int, indetifyCode: String
    ): Observable<ResponseDataWrapper<String>> {
        // Checks the code entered by the user against codeId; sendIndetifyCode below returns an
        // Int result and takes the same uid.
        return    createLongVideoApi(UserApi::class.java).checkIndetifyCode(uid,codeId, indetifyCode).schedulersAndHandleResult()
    }

    /**
     * 发送短信验证码
     */
    fun sendIndetifyCode(
        uid: Int, phoneNumber: String
    ): Observable<ResponseDataWrapper<Int>> {
        return    createLongVideoApi(UserApi::class.java).sendIndetifyCode(uid, phoneNumber)
            .schedulersAndHandleResult()
    }

    /**
     * 获取用户信息
     */
    fun getBaseUserInfo(targetUid: Int): Observable<ResponseDataWrapper<UserModel>> {
        // Loads another user's base info by targetUid, parsed as the same UserModel type that
        // login returns.
        return    createLongVideoApi(UserApi::class.java).getBaseUserInfo(targetUid).schedulersAndHandleResult()
    }

    /**
     * 退出登录
     */
    fun userLogout(token:String): Observable<ResponseDataWrapper<String>> {
        // The token to invalidate is passed in explicitly.
        return    createLongVideoApi(UserApi::class.java).userLogout(token).schedulersAndHandleResult()
    }

    /**
     * up 主删除评论
     */
    fun upDelete(
        videoId: Int, commentId: String
    ): Observable<ResponseDataWrapper<String>> {
        // Takes the video id as Int and the comment id as String.
        return  createLongVideoApi(UserApi::class.java).upDelete(videoId, commentId)
            .schedulersAndHandleResult()
    }

    /**
     * 订阅用户
     */
    fun subscribeUser(
        targetUid: Int, pageSource: String, extParams: Any
    ): Observable<ResponseDataWrapper<String>> {
        // Subscribe and unsubscribe mirror follow and unfollow: extParams is serialized to JSON
        // with a new Gson before the call.
        val api = createLongVideoApi(UserApi::class.java)
        val s = Gson().toJson(extParams)
        return api.subscribeUser(targetUid, pageSource, s)
            .schedulersAndHandleResult()
    }

    /**
     * 用户取消订阅
     */
    fun unsubscribeUser(
        targetUid: Int, pageSource: String, extParams: Any
    ): Observable<ResponseDataWrapper<String>> {
        val api = createLongVideoApi(UserApi::class.java)
        val s = Gson().toJson(extParams)
        return  api.unsubscribeUser(targetUid, pageSource, s)
            .schedulersAndHandleResult()
    }

    /**
     * 获取推荐用户
     */
    fun getRecommendUserCard(
        targetUid: Int,
        recommendSize: Int = 3,
        tagSize: Int = 3,
        picSize: Int = 3,
        cardType: Int = 1
    ): Observable<ResponseDataWrapper<List<RecommendUser>>> {
        // The defaults let callers pass only targetUid; the sizes default to 3 and cardType to 1
        // unless given.
        return createLongVideoApi(UserApi::class.java).getRecommendUserCard(
            targetUid,
            recommendSize,
            tagSize,
            picSize,
            cardType
        )
            .schedulersAndHandleResult()
    }

    /**
     * Holds the WeChat base URL and the shared instance; the class itself stays publicly
     * constructible, so other instances can still exist.
     */
    companion object {


        /**
         * 微信基础地址
         */
        const val WECHAT_API_BASE_URL = "https://api.weixin.qq.com/sns/"

        /** Singleton instance of service repository  */
        val instance: UserService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // Built on first access under LazyThreadSafetyMode.SYNCHRONIZED, so concurrent first
            // callers get one instance.
            UserService()
        }

        /** The form Kotlin callers use. */
        @JvmName("instanceOf")
        fun getInstance(): UserService = instance
    }

    /**
     * Sends only the uid; the result is parsed as a String.
     */
    fun unInterestUser(uid: Int): Observable<ResponseDataWrapper<String>> {
        return  createLongVideoApi(UserApi::class.java).unInterestUser(uid)
            .schedulersAndHandleResult()
    }

    fun getMobile(accessToken: String): Observable<ResponseDataWrapper<String>> {
        // Passes the caller's accessToken through unchanged and returns a String result.
        return createLongVideoApi(UserApi::class.java).getMobile(accessToken)
            .schedulersAndHandleResult()
    }

    fun generateVirtualUser(): Observable<ResponseDataWrapper<FakeUserAccount>> {
        // Takes no arguments from callers; the fixed value 4 is always sent.
        return  createLongVideoApi(UserApi::class.java).generateVirtualUser(4)
            .schedulersAndHandleResult()
    }

    fun getUserStatus(uid: Int): Observable<ResponseDataWrapper<Int>> {
        // The status is returned as a bare Int inside the wrapper.
        return createLongVideoApi(UserApi::class.java).getUserStatus(uid).schedulersAndHandleResult()
    }

    /**
     * Unlike the other profile calls, targetUid is a Long here; the two defaults let callers pass
     * only the id.
     */
    fun getUserInfoExt(
        targetUid: Long,
        returnEmptyCollection: Int = 0,
        extParams: String = ""
    ): Observable<ResponseDataWrapper<UserInfoExt>> {
        return createLongVideoApi(UserApi::class.java)
            .getUserInfoExt(targetUid, returnEmptyCollection, extParams)
            .schedulersAndHandleResult()
    }

    fun getBaseConfig(): Observable<ResponseDataWrapper<BaseConfig>> {
        // Takes no arguments; the result is parsed as the video-creation BaseConfig.
        return createLongVideoApi(UserApi::class.java)
            .getBaseConfig()
            .schedulersAndHandleResult()
    }

    /**
     * 推送action上报
     */
    fun pushActionReport(
        pushId: Int,
        pushTargetType: Int,        //1：视频详情，2：个人主页，3：运营播放用url
        pushBrand: String,
        pushTargetId: String,
        pushReportType: String,         //通知弹出:pushPopUp，通知点击:pushClick
        bizParam: String = ""      //运营播放的url地址
    ): Observable<ResponseDataWrapper<String>> {
        // Arguments are forwarded in UserApi's order, with bizParam before pushReportType, which
        // differs from this method's own parameter order; keep both in step when editing either
        // signature.
        return createLongVideoApi(UserApi::class.java).pushActionReport(
            pushId,
            pushTargetType,
            pushBrand,
            pushTargetId,
            bizParam,
            pushReportType
        ).schedulersAndHandleResult()
    }

}
