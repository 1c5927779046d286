/*
 * Home screen activity opened through the HOME_MAIN route; it wires the bottom tabs, a retry view
 * and an offline notice to a MainPersenter that owns the list adapter and loads the data. On a
 * fresh start onCreate reports the launch and checks connectivity. If the device is offline with
 * no cached list for the current user, isRequestData stays true. When onChange later sees a usable
 * network and an empty adapter, it calls initData. onPause and onResume are forwarded to the
 * presenter, and onResponseData hides the loading indicator after each load.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.NetworkUtil
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.doCardPointVideo
import com.cytelix.piaoquanvideoplus.base.BaseMVPActivity
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.NetDispatchModule.NetStatus
import com.cytelix.piaoquanvideoplus.common.NetDispatchModule.OnNetListener
import com.cytelix.piaoquanvideoplus.common.NotNetToast
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.common.getAppLaunchReportParams
import com.cytelix.piaoquanvideoplus.common.reportLaunchAction
import com.cytelix.piaoquanvideoplus.common.safeGetClipboardContent
import com.cytelix.piaoquanvideoplus.musicvideoplus.db.VideoListsDataDao
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.m.MainModel
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.p.MainPersenter
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.v.IMainContentContract
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.cytelix.piaoquanvideoplus.util.getCurrentUserStatus
import com.cytelix.piaoquanvideoplus.util.router.HOME_MAIN
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IPersenter
import com.cytelix.piaoquanvideoplus.view.ext.clickWithTrigger
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.activity_musicvideoplus_main.*

@Route(path = HOME_MAIN)
class MainActivity : BaseMVPActivity(), IMainContentContract.View, View.OnClickListener, OnNetListener {
    // Built during field initialization with this activity as its view; getPersenter returns this
    // instance.
    var mPersenter =
        MainPersenter(
            MainModel() as IMainContentContract.Model,
            this as IMainContentContract.View
        )
    // Set to true only while offline with an empty cache, marking that a load is still pending for
    // onChange.
    var isRequestData = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(resources.getColor(R.color.theme_bg_color))
        ll_home_tab_add.setOnClickListener(this)
        ll_home_tab_setting.setOnClickListener(this)
        main_request_view.setOnClickListener(this)
        // The bundle is null only on a fresh launch, so a recreated activity does not report the
        // launch again.
        if (savedInstanceState == null) {
            safeGetClipboardContent(this) { reportLaunchAction(getAppLaunchReportParams(this, true)) }
        }
        // The me tab logs event 37 and opens the user homepage, both inside doAfterLogin.
        ll_home_tab_me.clickWithTrigger {
            doAfterLogin {
                logReport(37)
                ARouter.getInstance().build("/home/userHomepage").navigation()
            }
        }
        showNotNetView()
    }

    // Returns true when offline and false when connected. Offline with an empty cache shows the
    // offline view and leaves isRequestData true. Offline with cached videos hides the view,
    // clears the flag and shows a different toast. Callers start a load only when this returns
    // false.
    private fun showNotNetView(): Boolean {

        if (!NetworkUtil.isConnected(this)) {
            isRequestData = true
            LogUtils.d(TAG, "size=" + mPersenter.mAdapter?.data?.size)
            if (VideoListsDataDao.queryVideoListByCurUserId().lists.isEmpty()) {
                ll_not_net_view.visibility = View.VISIBLE
                NotNetToast("\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5")
            } else {
                ll_not_net_view.visibility = View.GONE
                isRequestData = false
                NotNetToast("\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5\uff0c\u5c06\u4f7f\u7528\u7f13\u5b58!")
            }
            return true

        } else {
            ll_not_net_view.visibility = View.GONE
            isRequestData = false
        }
        return false
    }

    override fun onNotFirstResume() {
        super.onNotFirstResume()
    }


    override fun getRecyclerView(): RecyclerView? {
        return main_recyclerview_header
    }

    override fun getViewContext(): Context? {
        return this
    }

    override fun getPersenter(): IPersenter? {
        return mPersenter
    }

    // backFromWindowFull returns true when it handled leaving the full-screen player, so that back
    // press does not reach the default handling.
    override fun onBackPressed() {
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed();
    }

    // Hides the loading indicator that the retry click or onChange made visible.
    override fun onResponseData(t: IBaseModelEntity?) {
        loading.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_musicvideoplus_main
    }

    override fun onPause() {
        super.onPause()
        mPersenter?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mPersenter?.onResume()
        getCurrentUserStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // The retry view reloads only when showNotNetView reports a connection. The create tab does
    // nothing but show a toast while offline.
    override fun onClick(v: View?) {
        when (v) {
            main_request_view -> {
                if (!showNotNetView()) {
                    loading.visibility = View.VISIBLE
                    mPersenter.initData()
                }

            }
            ll_home_tab_add -> {
                if (!NetworkUtil.isConnected(this)) {
                    NotNetToast()
                } else {
                    logReport(1)
                    goCreate()
                }
            }
            ll_home_tab_setting -> {
                ARouter.getInstance().build("/home/setting").navigation()
            }
        }
    }

    // Sends the button-click report first, then starts the flow through doCardPointVideo.
    private fun goCreate() {
        bizTypeAndObjectTypeReport(
            "speed-uploadVideo",
            BizTypeAndObjectType(
                "shanyinApp_clickButton_syncedUpMusic",
                "buttonClick"
            )
        )
        doCardPointVideo(this)
    }

    override fun keepScreenOn(): Boolean {
        return true
    }

    // Shows a toast only for 4G. A load starts only when all of these hold: the adapter's data is
    // non-null with size 0, the status is not NETWORK_NO or NETWORK_UNKNOWN, and isRequestData is
    // true. A null adapter makes the size check false, so no load starts.
    override fun onChange(status: NetStatus) {
        if (status == NetStatus.NETWORK_4G) {
            ToastUtil.showToast("\u5f53\u524d\u4e3a\u975eWi-Fi\u73af\u5883\uff0c\u8bf7\u6ce8\u610f\u6d41\u91cf\u6d88\u8017")
        }
        // The flag is not cleared here, so a later status change while the adapter is still empty
        // starts another load.
        if (mPersenter.mAdapter?.data?.size == 0 && status != NetStatus.NETWORK_NO && status != NetStatus.NETWORK_UNKNOWN && isRequestData) {
            loading.visibility = View.VISIBLE
            mPersenter.initData()
            ll_not_net_view.visibility = View.GONE
        }
    }
}
