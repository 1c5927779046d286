/*
 * Shows the detail screen for a list of videos. It reads the video list, start position and total
 * count from intent extras, hands them to the presenter once a connection exists, and forwards
 * pause and resume to it. With no connection it shows a no-network view and sets isRequestData, so
 * a later network change with an empty adapter replays the same data. Requests for more items go
 * out as an event on the default EventBus, tagged with this activity's hash code.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.cytelix.module.common.NetworkUtil
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.base.BaseMVPActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.NetDispatchModule
import com.cytelix.piaoquanvideoplus.common.NotNetToast
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.m.MineVideoDetailModel
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.p.MineVideoDetailPresenter
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.v.IMineVideoDetailContract
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.router.HOME_MINE_VIDEO_DETAIL
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IPersenter
import com.cytelix.piaoquanvideoplus.view.gallery.SpeedRecyclerView

import org.greenrobot.eventbus.EventBus

@Route(path = HOME_MINE_VIDEO_DETAIL)
class MineVideoDetailActivity : BaseMVPActivity(), IMineVideoDetailContract.IMineVideoDetailView, NetDispatchModule.OnNetListener {
    /**
     * Created lazily by getPersenter. onCreate, the lifecycle calls and onChange reach the
     * presenter only through this field, so they do nothing while it is null.
     */
    var mPersenter: MineVideoDetailPresenter? = null
    /**
     * Set to true when the last connectivity check found no network; onChange reloads only while
     * it is set.
     */
    var isRequestData: Boolean = false
    
    private var mPlayerPos: Int = 0

    private var mTotalCount: Int = 0

    override fun getRecyclerView(): RecyclerView? =
        findViewById<SpeedRecyclerView>(R.id.video_detail_recyclerview_body)

    override fun getLayoutId(): Int = R.layout.activity_mine_video_detail

    override fun getPersenter(): IPersenter =
        mPersenter ?: MineVideoDetailPresenter(MineVideoDetailModel(), this).also {
            mPersenter = it
        }

    override fun openScreentTranslucent(): Boolean {
        return true
    }

    private var mVideoBean : List<VideoBean>? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mVideoBean = getPlayData()
        mPlayerPos = getPlayPos()
        mTotalCount = getTotalCount()

        val mLoading = findViewById<ProgressBar>(R.id.loading)
        mLoading.visibility = View.GONE

        // Data reaches the presenter only when a connection exists; otherwise the no-network view
        // stays until onChange reloads.
        if(!showNotNetView()){
            mVideoBean?.let {
                mPersenter?.setPlayData(it, mPlayerPos, mTotalCount)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mPersenter?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mPersenter?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun getPlayData(): List<VideoBean> {
        return intent.extras.getParcelableArrayList<VideoBean>("data")
    }

    private fun getPlayPos(): Int {
        return intent.extras.getInt("pos")
    }

    /**
     * Comes from the "total" extra; getInt returns 0 when the extra is absent.
     */
    override fun getTotalCount(): Int {
        return intent.extras.getInt("total")
    }

    override fun loadMore() {
        // Posts the request with this activity's hash code as the event id instead of calling the
        // presenter directly.
        EventBus.getDefault().post(MineVideoUpdateSendEvent(hashCode()))
    }

    private fun showNotNetView(): Boolean {
        if (!NetworkUtil.isConnected(this)) {
            isRequestData = true
            NotNetToast()
            findViewById<LinearLayout>(R.id.ll_not_net_view).visibility = View.VISIBLE
            return true
        }
        findViewById<LinearLayout>(R.id.ll_not_net_view).visibility = View.GONE
        isRequestData = false

        return false
    }

    override fun onChange(status: NetDispatchModule.NetStatus) {
        if (status == NetDispatchModule.NetStatus.NETWORK_4G) {
            ToastUtil.showToast("当前为非Wi-Fi环境，请注意流量消耗")
        }
        // Reloads only if the adapter is empty, the new status is neither no-network nor unknown,
        // and the last check found no network. For example, NETWORK_4G after an offline start
        // shows the warning toast and then reloads.
        if (mPersenter != null && mPersenter?.mAdapter != null && mPersenter?.mAdapter?.data != null &&
                mPersenter?.mAdapter?.data?.size == 0 && status != NetDispatchModule.NetStatus.NETWORK_NO && status != NetDispatchModule.NetStatus.NETWORK_UNKNOWN
                && isRequestData) {
            //网络从无 切换到 有网的时候执行刷新
            mVideoBean?.let {
                mPersenter?.setPlayData(it, mPlayerPos, mTotalCount)
            }
            findViewById<LinearLayout>(R.id.ll_not_net_view).visibility = View.GONE
        }
    }
}
