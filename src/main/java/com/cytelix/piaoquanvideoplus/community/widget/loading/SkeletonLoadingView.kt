/*
 * Shows one of four states for a list screen: skeleton placeholder rows, an empty message, a
 * failure with a retry button, or a login prompt. The constructor inflates the layout, fills every
 * area from the SkeletonBuilder and wires its click listeners. setStatus then shows the area
 * matching the status and hides the other three.
 */
package com.cytelix.piaoquanvideoplus.community.widget.loading

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.module.common.NetworkUtil
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.user.LoginActivity
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.view.comment.NoScrollRecyclerView
import kotlinx.android.synthetic.main.layout_smart_loading_view.view.*

class SkeletonLoadingView : FrameLayout {

    val skeletonBuilder: SkeletonBuilder
    var status = Status.Loading
        // The custom JVM setter name avoids a clash with the setStatus function. Assigning the
        // property also updates which area is visible.
        @JvmName("assignStatus") set(value) { field = value; setStatus(value) }

    enum class Status {
        Loading, Fail, Empty, UnLogin
    }

    constructor(context: Context, skeletonBuilder: SkeletonBuilder) : super(context) {
        this.skeletonBuilder = skeletonBuilder
        LayoutInflater.from(context).inflate(R.layout.layout_smart_loading_view, this)
        // A zero layout id leaves the placeholder list without an adapter, so it shows no rows.
        if (skeletonBuilder.skeletonLayoutId != 0) {
            val adapter =
                Adapter(
                    skeletonBuilder.skeletonLayoutId,
                    ArrayList<Int>(skeletonBuilder.skeletonCount).apply {
                        for (i in 0 until skeletonBuilder.skeletonCount) {
                            add(1)
                        }
                    })
            smart_loading_recycler_view.adapter = adapter
            smart_loading_recycler_view.layoutManager = skeletonBuilder.layoutManager
            if (null != skeletonBuilder.itemDecoration) {
                smart_loading_recycler_view.addItemDecoration(skeletonBuilder.itemDecoration!!)
            }
        }
        smart_empty_image.setImageResource(skeletonBuilder.emptyIcon)
        smart_empty_text.text = skeletonBuilder.emptyText
        // The sub text is hidden when empty; otherwise its visibility is left as the layout sets
        // it.
        if (skeletonBuilder.emptySubText.isEmpty()) {
            smart_empty_sub_text.visibility = View.GONE
        } else {
            smart_empty_sub_text.text = skeletonBuilder.emptySubText
        }
        // The navigation button appears only with non-empty text, and its click listener is
        // optional.
        if (skeletonBuilder.emptyNavigationText.isNullOrEmpty()) {
            smart_empty_navigation.visibility = View.GONE
        } else {
            smart_empty_navigation.visibility = View.VISIBLE
            smart_empty_navigation.text = skeletonBuilder.emptyNavigationText
            if (null != skeletonBuilder.emptyNavigationClickListener) {
                smart_empty_navigation.setOnClickListener(skeletonBuilder.emptyNavigationClickListener)
            }
        }
        smart_error_retry.setOnClickListener {
            // When offline, a tap only shows a toast and the error area stays. Otherwise the
            // placeholder rows are shown before errorClickListener starts the reload.
            if (!NetworkUtil.isConnected(context)) {
                ToastUtil.showToast(context.getString(R.string.error_network))
                return@setOnClickListener
            }
            setStatus(Status.Loading)
            if (null != skeletonBuilder.errorClickListener) {
                skeletonBuilder.errorClickListener?.onClick(it)
            }
        }

        // The cast requires the container's parent to be a ConstraintLayout. Reassigning the
        // params applies the bias, where 0 places the container at the top and 1 at the bottom.
        var params = smart_layout_container.layoutParams as ConstraintLayout.LayoutParams
        params.verticalBias = skeletonBuilder.verticalBias
        smart_layout_container.layoutParams = params

        smart_login_text.setOnClickListener {
            LoginActivity.launchActivity(context, true)
        }
    }


    fun setStatus(status: Status) {
        // Each status makes exactly one of the four areas visible and sets the rest to GONE.
        smart_loading_recycler_view.visibility =
            if (status == Status.Loading) View.VISIBLE else View.GONE
        smart_empty_layout.visibility =
            if (status == Status.Empty) View.VISIBLE else View.GONE
        smart_error_layout.visibility =
            if (status == Status.Fail) View.VISIBLE else View.GONE
        un_login_layout.visibility = if (status == Status.UnLogin) View.VISIBLE else View.GONE
    }

    private class Adapter(layoutResId: Int, data: MutableList<Int>) :
        BaseQuickAdapter<Int, BaseViewHolder>(layoutResId, data) {

        /**
         * Nothing is bound here, so each row is just the inflated skeleton layout.
         */
        override fun convert(holder: BaseViewHolder, item: Int) {

        }
    }
}
