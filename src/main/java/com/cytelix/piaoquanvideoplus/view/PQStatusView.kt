/*
 * Switches a frame container between loading, empty, no-network, error and data panels. Each show
 * method except showDataView changes the panels, hides the others and makes the container visible,
 * while hide makes it gone. Construction inflates a shared layout holding the panels, reads styled
 * attributes and fills the empty, no-network and error panels with replacement content. The show
 * methods pass optional texts, icons and a click handler to changeLayoutRes, which rewrites them
 * inside the shown panel. A network watcher is created and resumed on attach, then paused and
 * dropped on detach, and it forwards each change to the callback from setNetWordChangedCallback.
 */
package com.cytelix.piaoquanvideoplus.view

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.Nullable
import androidx.recyclerview.widget.RecyclerView

import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.NetworkUtil
import com.cytelix.piaoquanvideoplus.R
import com.shuyu.gsyvideoplayer.utils.NetInfoModule

class PQStatusView : FrameLayout {

    /**
     * Panels looked up by id in init; the empty, not-net and error panels stay null when their id
     * is absent, so every access goes through safe calls.
     */
    private var mEmptyView: RelativeLayout? = null
    private var mNotNetView: RelativeLayout? = null
    private var mLoadingView: RelativeLayout? = null
    private var mErrorView: RelativeLayout? = null
    private var mDataView: RecyclerView? = null

    /**
     * Built on attach and set back to null on detach, so each attach gets a fresh watcher.
     */
    private var mNetInfoModule: NetInfoModule? = null
    private var mNetWordChangedCallback: (() -> Unit)? = null

    /**
     * With attachToRoot true the inflater returns the parent, so this holds the container itself,
     * not the inflated layout.
     */
    private var mCurView: View? = null
    /**
     * Integer attribute values; only mErrorViewID is used later, as the error panel's layout
     * resource, where 0 means none.
     */
    private var mEmptyViewID = 0
    private var mErrorViewID = 0
    private var mNotNetViewID = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // init must run before the attribute and addStatusView steps, since it finds the panels
        // those steps fill.
        init()
        // Attributes of PQEmptyView read by index
        val array = context.obtainStyledAttributes(attrs, R.styleable.PQEmptyView)
        // Index 3 is the initial loading flag, and indices 0 to 2 are the integer ids, each
        // defaulting to 0.
        val show = array.getBoolean(3, false)
        mEmptyViewID = array.getInt(0, 0)
        mErrorViewID = array.getInt(1, 0)
        mNotNetViewID = array.getInt(2, 0)
        // Values are copied into fields before the TypedArray goes back to the pool.
        array.recycle()

        // Hides every panel and shows the loading panel only if the flag was true.
        show(show)
        // The empty and not-net panels get their default layouts, and the error panel gets the
        // attribute layout or keeps its content when the id is 0. These views are inflated
        // unattached, so addStatusView can add them.
        addStatusView(
            resLayoutId2View(R.layout.base_empty_layout),
            resLayoutId2View(R.layout.base_notnet_layout),
            resLayoutId2View(mErrorViewID)
        )

        // Connectivity is checked once, at construction; later changes only reach the network
        // callback and do not switch panels by themselves.
        if (!NetworkUtil.isConnected(context)) {
            showNotNetView(true, "网络连接失败，请检查网络后重试", R.drawable.like_button_background, "重新连接网络") {
                // The button opens the system Wi-Fi settings screen.
                context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
        }
    }


    /**
     * Inflates the shared layout straight into this container, then finds the panels by id. The
     * loading panel is cast without a null check, so the layout must contain it.
     */
    private fun init() {
        mCurView = resLayoutId2View(resId = R.layout.pqui_empty_view)
        mLoadingView = findViewById<View>(R.id.empty_view_loading) as RelativeLayout
        mEmptyView = findViewById(R.id.empty_view)
        mErrorView = findViewById(R.id.error_view)
        mNotNetView = findViewById(com.bytesflow.musicvideoplus.duoshan.R.id.not_net_view)
    }

    /**
     * Attaching variant: returns this container, or null for id 0. Callers must name resId,
     * because a positional Int resolves to the other overload.
     */
    private fun resLayoutId2View(context: Context = getContext(), resId: Int): View? {
        if (resId == 0) return null

        val view = LayoutInflater.from(context).inflate(resId, this, true)
        return view
    }


    /**
     * Detached variant: no parent, so the result can be added to a panel later; null or 0 gives
     * null. Without a parent, the root element's layout params are not applied.
     */
    private fun resLayoutId2View(resId: Int?): View? {
        if (resId == 0 || resId == null) return null

        val view = LayoutInflater.from(getContext()).inflate(resId, null)
        return view
    }

    /**
     * Replaces the children of each panel whose new view is non-null; a null argument keeps that
     * panel as it is. A view that already has a parent makes addView throw.
     */
    fun <V : View> addStatusView(
        emptyView: V? = null,
        notNetView: V? = null,
        errorView: V? = null
    ) {
        if (emptyView != null) {
            mEmptyView?.removeAllViews()
            mEmptyView?.addView(emptyView)
        }
        if (notNetView != null) {
            mNotNetView?.removeAllViews()
            mNotNetView?.addView(notNetView)
        }
        if (errorView != null) {
            mErrorView?.removeAllViews()
            mErrorView?.addView(errorView)
        }
    }

    /**
     * Each id is inflated unattached, and 0 or null leaves that panel unchanged; for example,
     * addStatusView(errorView = id) replaces only the error panel.
     */
    fun addStatusView(
        @Nullable @LayoutRes emptyView: Int? = 0,
        @Nullable @LayoutRes notNetView: Int? = 0,
        @Nullable @LayoutRes errorView: Int? = 0
    ) {
        addStatusView(
            resLayoutId2View(emptyView),
            resLayoutId2View(notNetView),
            resLayoutId2View(errorView)
        )
    }

    fun getEmptyView(): ViewGroup? {
        return mEmptyView
    }

    fun getNotNetView(): ViewGroup? {
        return mNotNetView
    }

    fun getErrorView(): ViewGroup? {
        return mErrorView
    }

    fun getDataView(): ViewGroup? {
        return mDataView
    }

    /**
     * Hides every panel, then shows the loading panel only if loading is true; showLoading leaves
     * the container visible.
     */
    fun show(loading: Boolean) {
        showEmptyView(false)
        showNotNetView(false)
        showErrorView(false)
        showDataView(false)
        showLoading(loading)
    }

    fun showErrorView(
        show: Boolean,
        @Nullable baseIcon: Int? = null,
        @Nullable base_title: String? = null,
        @Nullable base_des: String? = null,
        @Nullable @DrawableRes base_btn_bg: Int? = null,
        @Nullable @DrawableRes base_btn_left_icon: Int? = null,
        @Nullable base_btn_right_des: String? = null,
        @Nullable base_btn_clickListener: OnClickListener? = null,
    ) {
        if (show) {
            mErrorView?.visibility = View.VISIBLE

            changeLayoutRes(
                mErrorView,
                baseIcon,
                base_title,
                base_des,
                base_btn_bg,
                base_btn_left_icon,
                base_btn_right_des,
                base_btn_clickListener
            )
        } else {
            mErrorView?.visibility = View.GONE
        }

        // Other panels are hidden whatever show is, so showErrorView(false) leaves no panel
        // visible while the container stays visible.
        mLoadingView?.visibility = View.GONE
        mNotNetView?.visibility = View.GONE
        mEmptyView?.visibility = View.GONE
        mDataView?.visibility = View.GONE

        visibility = View.VISIBLE
    }

    fun showNotNetView(
        show: Boolean,
        @Nullable base_title: String? = null,
        @Nullable @DrawableRes base_btn_bg: Int? = null,
        @Nullable base_btn_des: String? = null,
        @Nullable base_btn_clickListener: OnClickListener? = null,
    ) {
        if (show) {
            mNotNetView?.visibility = View.VISIBLE

            // Only the title, button background, button text and listener apply here. Icon,
            // description and left icon are passed as null, so those views keep their content.
            changeLayoutRes(
                mNotNetView,
                null,
                base_title,
                null,
                base_btn_bg,
                null,
                base_btn_des,
                base_btn_clickListener
            )
        } else {
            mNotNetView?.visibility = View.GONE
        }

        mErrorView?.visibility = View.GONE
        mLoadingView?.visibility = View.GONE
        mEmptyView?.visibility = View.GONE
        mDataView?.visibility = View.GONE

        visibility = View.VISIBLE
    }

    fun showEmptyView(
        show: Boolean,
        @Nullable baseIcon: Int? = null,
        @Nullable base_title: String? = null,
        @Nullable base_des: String? = null,
        @Nullable @DrawableRes base_btn_bg: Int? = null,
        @Nullable @DrawableRes base_btn_left_icon: Int? = null,
        @Nullable base_btn_right_des: String? = null,
        @Nullable base_btn_clickListener: OnClickListener? = null,
    ) {
        if (show) {
            visibility = View.VISIBLE
            mEmptyView?.visibility = View.VISIBLE

            changeLayoutRes(
                mEmptyView,
                baseIcon,
                base_title,
                base_des,
                base_btn_bg,
                base_btn_left_icon,
                base_btn_right_des,
                base_btn_clickListener
            )
        } else {
            mEmptyView?.visibility = View.GONE
        }

        mErrorView?.visibility = View.GONE
        mLoadingView?.visibility = View.GONE
        mNotNetView?.visibility = View.GONE
        mDataView?.visibility = View.GONE
        visibility = View.VISIBLE

    }

    /**
     * Each non-null value overwrites the matching view found by id inside the panel, and null
     * leaves that view as it is. The listener is set even when null, which clears an earlier one.
     * Any exception is logged by its message and swallowed, so a missing or mistyped view stops
     * the remaining updates without failing the caller.
     */
    private fun changeLayoutRes(
        view: RelativeLayout?,
        baseIcon: Int?,
        base_title: String?,
        base_des: String?,
        base_btn_bg: Int?, base_btn_left_icon: Int?, base_btn_right_des: String?,
        baseBtnClicklistener: OnClickListener?,
    ) {
        try {
            if (baseIcon != null && view != null) {
                (view.findViewById<ImageView>(R.id.base_icon))?.setImageResource(baseIcon)
            }

            if (base_title != null && view != null) {
                view.findViewById<TextView>(com.bytesflow.musicvideoplus.duoshan.R.id.base_title)?.text = base_title
            }

            if (base_des != null && view != null) {
                view.findViewById<TextView>(R.id.base_des)?.text = base_des
            }

            if (base_btn_bg != null && view != null) {
                view.findViewById<RelativeLayout>(com.bytesflow.musicvideoplus.duoshan.R.id.base_btn_bg)
                    ?.setBackgroundResource(base_btn_bg)
            }

            if (base_btn_left_icon != null && view != null) {
                view.findViewById<ImageView>(com.bytesflow.musicvideoplus.duoshan.R.id.base_btn_left_icon)
                    ?.setImageResource(base_btn_left_icon)
            }

            if (base_btn_right_des != null && view != null) {
                (view.findViewById<TextView>(R.id.base_btn_right_des))?.text =
                    base_btn_right_des
            }

            view?.findViewById<RelativeLayout>(com.bytesflow.musicvideoplus.duoshan.R.id.base_btn_bg)
                ?.setOnClickListener(baseBtnClicklistener)
        } catch (e: Exception) {
            e.message?.let { LogUtils.e(LogUtils.TAG, it) }
        }
    }

    /**
     * showLoadingIcon only toggles the icon image, looked up on each call; showLoading(true,
     * false) shows the loading panel without its icon.
     */
    fun showLoading(show: Boolean, showLoadingIcon: Boolean = true) {
        mLoadingView?.visibility = if (show) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.loading_icon)?.visibility =
            if (showLoadingIcon) View.VISIBLE else View.GONE

        mErrorView?.visibility = View.GONE
        mNotNetView?.visibility = View.GONE
        mEmptyView?.visibility = View.GONE
        mDataView?.visibility = View.GONE

        visibility = View.VISIBLE
    }

    /**
     * Unlike the other show methods it leaves the container's own visibility alone, so after
     * hide() this panel stays inside a hidden container.
     */
    fun showDataView(show: Boolean) {
        if (show) {
            mDataView?.visibility = View.VISIBLE
        } else {
            mDataView?.visibility = View.GONE
        }

        mErrorView?.visibility = View.GONE
        mLoadingView?.visibility = View.GONE
        mNotNetView?.visibility = View.GONE
        mEmptyView?.visibility = View.GONE
    }

    /**
     * Each call before the last sets the container visible, so the final step is needed to hide
     * it.
     */
    fun hide() {
        showLoading(false)
        showEmptyView(false)
        showErrorView(false)
        showNotNetView(false)
        visibility = View.GONE
    }

    /**
     * Reports the container's visibility, not any panel's; after show(false) it returns true while
     * no panel is shown.
     */
    fun isShowing(): Boolean {
        return visibility == View.VISIBLE
    }

    fun isLoading(): Boolean {
        return mLoadingView?.visibility == View.VISIBLE
    }

    fun setLoadingPageRes(@DrawableRes res: Int) {
        mLoadingView?.setBackgroundResource(res)
    }

    fun setNetWordChangedCallback(callback: () -> Unit) {
        this.mNetWordChangedCallback = callback
    }

    /**
     * One watcher per attach, on the application context. The listener reads the callback field at
     * each change, so a callback set after attach still takes effect, and the state string is
     * dropped.
     */
    private fun createNetWorkState() {
        if (mNetInfoModule == null) {
            val context = context
            mNetInfoModule =
                NetInfoModule(context.applicationContext, object : NetInfoModule.NetChangeListener {
                    override fun changed(state: String?) {
                        mNetWordChangedCallback?.invoke()
                    }
                })

        }
    }

    private fun listenerNetWorkState() {
        mNetInfoModule?.onHostResume()
    }

    /**
     * Pausing before dropping the reference stops the old watcher before the next attach builds a
     * new one.
     */
    private fun releaseNetWorkState() {
        mNetInfoModule?.onHostPause()
        mNetInfoModule = null
    }

    /**
     * Creation must come before resuming, since the resume step is a safe call that does nothing
     * on a null watcher.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        createNetWorkState()
        listenerNetWorkState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseNetWorkState()
    }
}
