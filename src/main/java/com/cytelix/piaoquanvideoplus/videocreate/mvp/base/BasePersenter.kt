/*
 * Base presenter that holds one model and one view and owns a lazily built list adapter of
 * entities E. The registry calls initView, which creates the adapter through getAdapter. It then
 * calls onCreate, which opts into EventBus and starts the model. onDestory reverses both. The
 * RecyclerView helpers attach the adapter and route item clicks and load-more requests back to
 * this presenter. handleAdapterData feeds pages into the adapter and reports the end of the list.
 * The selection helpers leave the clicked item selected.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.base

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.common.base.Preconditions
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.util.layoutmanager.CenterLayoutManager
import com.cytelix.piaoquanvideoplus.util.loadMoreEndAuto
import com.cytelix.piaoquanvideoplus.view.CustomLoadMoreView

import org.greenrobot.eventbus.EventBus

abstract class BasePersenter<M : IModel, V : IView, E : IBaseModelEntity>(
        model: M,
        rootView: V
) : IPersenter {

    /**
     * Holds the runtime subclass's simple name, so log lines name the concrete presenter.
     */
    val TAG: String = this.javaClass.simpleName
    protected var mModel: M
    var mRootView: V
        protected set
    var mAdapter: BaseMultiItemExpandAdapter<E, BaseViewHolder>? = null

    init {
        // Guava throws NullPointerException with the interface name filled into the message if
        // either argument is null.
        Preconditions.checkNotNull(model, "%s cannot be null", IModel::class.java.name)
        Preconditions.checkNotNull(rootView, "%s cannot be null", IView::class.java.name)
        mModel = model
        mRootView = rootView
    }

    /**
     * Called by initAdapter only while mAdapter is null, so a subclass builds its adapter here
     * once.
     */
    abstract fun getAdapter(): BaseMultiItemExpandAdapter<E, BaseViewHolder>

    /**
     * Keeps the first adapter it gets, so a repeated initView does not replace a list that is
     * already attached.
     */
    private fun initAdapter(): BaseMultiItemExpandAdapter<E, BaseViewHolder>? {
        if (mAdapter == null) {
            mAdapter = getAdapter()
        }

        return mAdapter;
    }

    override fun onCreate() {
        // Subclasses that return true need @Subscribe methods, because EventBus rejects a
        // subscriber without them.
        if (openEventBus()) EventBus.getDefault().register(this)
        mModel?.onStart()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }

    override fun onLoadMore() {

    }

    override fun initView() {
        initAdapter()
    }

    override fun onDestory() {
        if (openEventBus()) EventBus.getDefault().unregister(this)
        mModel?.onDestory()
    }

    /**
     * Override to opt in. The value must stay the same between onCreate and onDestory, or the
     * register and unregister calls become unbalanced.
     */
    open fun openEventBus(): Boolean {
        return false
    }

    /**
     * Run this after initView, otherwise mAdapter is still null and the list gets no adapter and
     * no click listener.
     */
    fun initRecyclerView(context: Context?, lists: RecyclerView?, layoutManager: RecyclerView.LayoutManager?) {
        lists?.layoutManager = layoutManager
        lists?.adapter = mAdapter
        lists?.hasFixedSize()
        mAdapter?.setOnItemClickListener(this)

        LogUtils.d(TAG, "initRecyclerView lists=" + lists + " mAdapter=" + mAdapter)
    }

    /**
     * Does nothing to the list while mAdapter is null. Otherwise it delegates to the four-argument
     * overload and makes this presenter the item click listener.
     */
    fun initRecyclerViewPager(lists: RecyclerView?, layoutManager: RecyclerView.LayoutManager?, snapHelper: SnapHelper) {
        mAdapter?.let { initRecyclerViewPager(lists, layoutManager, it, snapHelper) }
        mAdapter?.setOnItemClickListener(this)

        LogUtils.d(TAG, "initRecyclerView lists=" + lists + " mAdapter=" + mAdapter)
    }

    /**
     * Attaches any adapter together with a SnapHelper. Unlike the three-argument overload, it
     * registers no click listener.
     */
    fun initRecyclerViewPager(lists: RecyclerView?, layoutManager: RecyclerView.LayoutManager?, adapter: BaseQuickAdapter<*, *>, snapHelper: SnapHelper) {
        lists?.layoutManager = layoutManager
        lists?.adapter = adapter
        lists?.hasFixedSize()
        snapHelper.attachToRecyclerView(lists)
        LogUtils.d(TAG, "initRecyclerView lists=" + lists + " mAdapter=" + mAdapter)
    }

    /**
     * Load-more callbacks arrive at onLoadMore, which is empty here, so a subclass must override
     * it to fetch the next page.
     */
    fun addLoadMoreListener() {
        mAdapter?.loadMoreModule?.loadMoreView = CustomLoadMoreView()
        mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
    }

    fun clearAdapterData() {
        mAdapter?.setList(null)
    }

    /**
     * If loadmore is true and a page of 10 items arrives, the items are appended, loading
     * completes and the callback gets false. If an empty page arrives, load-more ends and the
     * callback gets true. If loadmore is false, a non-empty list replaces the data and must be an
     * ArrayList because of the cast. An empty first page leaves the old rows in place.
     */
    fun handleAdapterData(
            loadmore: Boolean,
            datas: List<E>, callback: ((isEnd: Boolean) -> Unit)) {

        LogUtils.d(TAG, "initRecyclerView 1 mAdapter=" + mAdapter)
        if (loadmore) {
            if (Utils.listNotEmpty(datas)) {
                mAdapter?.addData(datas)
                mAdapter?.loadMoreModule?.loadMoreComplete()
                callback.invoke(false)
            } else {
                mAdapter?.loadMoreEndAuto()
                callback.invoke(true)
            }
        } else {
            if (Utils.listNotEmpty(datas)) {
                mAdapter?.setNewInstance(datas as ArrayList<E>?)
                LogUtils.d(TAG, "initRecyclerView  mAdapter=" + mAdapter + " dataSize=" + datas.size + " adapterSize=" + mAdapter?.data?.size)
                callback.invoke(false)
            } else {
                mAdapter?.loadMoreEndAuto()
                callback.invoke(true)
            }
        }
    }

    /**
     * Every item that is selected or not IDLE is reset first. The toggle then always leaves the
     * clicked item selected and PREPARE. Example: item 0 is selected and item 2 is clicked, so
     * item 0 becomes unselected and IDLE and item 2 becomes selected and PREPARE. The position
     * must be within the data, or indexing throws.
     */
    fun updateAdapterSelectStatus(adapter: BaseQuickAdapter<E, BaseViewHolder>?, position: Int) {
        if (adapter == null) return
        adapter?.data?.filter { it.itemStatus.select || it.itemStatus.status != Status.IDLE }?.forEach {
            it.itemStatus.select = false
            it.itemStatus.status = Status.IDLE
        }
        adapter.data[position].itemStatus.select = !adapter.data[position].itemStatus.select
        adapter.data[position].itemStatus.status = Status.PREPARE
        adapter.notifyDataSetChanged()
    }

    /**
     * Scrolls only when the view's RecyclerView uses CenterLayoutManager, and does nothing
     * otherwise. It passes a fresh RecyclerView.State.
     */
    fun scrollToScreenMiddle(position: Int) {
        if (mRootView?.getRecyclerView()?.layoutManager is CenterLayoutManager)
        (mRootView?.getRecyclerView()?.layoutManager as CenterLayoutManager).smoothScrollToPosition(mRootView?.getRecyclerView(), RecyclerView.State(), position)
    }

    fun scrollToScreenMiddle(view: RecyclerView, position: Int) {
        if (view?.layoutManager is CenterLayoutManager)
        (view?.layoutManager as CenterLayoutManager).smoothScrollToPosition(view, RecyclerView.State(), position)
    }

    /**
     * Clears only the first selected item found and does not touch the status field. Example: item
     * 1 is selected and position 4 is passed, so item 1 becomes unselected and item 4 becomes
     * selected.
     */
    fun setSelectStatus(adapter: BaseMultiItemExpandAdapter<IBaseModelEntity, BaseViewHolder>, position: Int) {
        val last = adapter.data?.find { it.itemStatus.select }
        last?.itemStatus?.select = false
        val current = adapter.data?.get(position)
        current?.run {
            current.itemStatus.select = true
            adapter.notifyDataSetChanged()
        }
    }
}
