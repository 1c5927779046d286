package com.cytelix.piaoquanvideoplus.view.recycler

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager that snaps one item a page (vertical feed, horizontal similar videos) and
 * reports the settled page to an [OnPagerListener].
 */
class PagerLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    private val mPagerSnapHelper = PagerSnapHelper()
    private var mOnViewPagerListener: OnPagerListener? = null
    private var mRecyclerView: RecyclerView? = null
    private var mDrift = 0

    private val mChildAttachStateChangeListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            if (mOnViewPagerListener != null && childCount == 1) {
                mOnViewPagerListener?.onInitComplete()
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            val position = getPosition(view)
            mOnViewPagerListener?.onPageRelease(mDrift >= 0, position)
        }
    }

    fun setOnViewPagerListener(listener: OnPagerListener?) {
        mOnViewPagerListener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        mRecyclerView = view
        mPagerSnapHelper.attachToRecyclerView(view)
        view.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        view.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener)
        mPagerSnapHelper.attachToRecyclerView(null)
        mRecyclerView = null
    }

    override fun onScrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            val snapView = mPagerSnapHelper.findSnapView(this) ?: return
            val position = getPosition(snapView)
            mOnViewPagerListener?.onPageSelected(position, position == itemCount - 1)
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        mDrift = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        mDrift = dx
        return super.scrollHorizontallyBy(dx, recycler, state)
    }
}
