package com.cytelix.piaoquanvideoplus.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.common.LoginEvent
import com.cytelix.piaoquanvideoplus.common.sWxApi
import com.cytelix.piaoquanvideoplus.database.dao.UserDao
import com.cytelix.piaoquanvideoplus.database.model.UserModel
import com.cytelix.piaoquanvideoplus.player.setShareSuccessEvent
import com.cytelix.piaoquanvideoplus.player.shareSuccessEvent
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.piaoquanvideoplus.util.loginPageSource
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * WeChat's callback page: WeChat starts it with the answer to the sign-in request that login()
 * sent. The auth code is swapped for WeChat's token and profile, the app's login turns them into the
 * user, who is stored as LoginUtil reads it (currentUser and UserDao), and LoginEvent tells the
 * pages waiting for it (LoginActivity runs the pending doAfterLogin callback). A share's answer
 * posts the success event kept when the share was sent (the pages add to their share counts) and
 * clears it. Any other answer, or a refused or cancelled sign-in, just closes the page.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private val mRxManager = RxManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sWxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        sWxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendMessageToWX.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) shareSuccessEvent?.let { EventBus.getDefault().post(it) }
            setShareSuccessEvent(null)
        }
        if (resp !is SendAuth.Resp || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish()
            return
        }
        val service = UserService.getInstance()
        mRxManager.add(
            service.getWXAccessTokenInfo(resp.code)
                .flatMap { token -> service.getWXUserInfo(token.access_token, token.openid) }
                .flatMap { wxUser ->
                    service.login(loginPageSource, wxUser.unionid, wxUser.openid, wxUser.nickname, wxUser.headimgurl)
                }
                .subscribe(object : BaseResponseSubscriber<UserModel>(true) {
                    override fun responseOnNext(user: UserModel) {
                        // One user row at a time: UserDao keeps whichever row comes first.
                        UserDao.clearCurrentUser()
                        UserDao.updateCurrentUser(user)
                        currentUser = user
                        EventBus.getDefault().post(LoginEvent())
                    }

                    override fun requestComplete() {
                        super.requestComplete()
                        finish()
                    }
                })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        mRxManager.clear()
    }
}
