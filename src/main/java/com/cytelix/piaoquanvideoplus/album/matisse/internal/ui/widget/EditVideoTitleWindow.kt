/*
 * A bottom popup for editing a video title. The companion show stores the default title, hint flag
 * and listener in companion fields, then builds the window and hands it to XPopup. onCreate reads
 * those shared fields to fill the edit box and lists preset titles from the app config; tapping a
 * preset replaces the text, and confirm passes the trimmed text to the listener. Since state is
 * shared, show must run before the popup is created, and a later show overwrites it.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.adapter.TitleEntity
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.adapter.VideoTitleListAdapter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.view.CustomEditView
import com.cytelix.piaoquanvideoplus.view.popwindow.BaseBottomPopupView

class EditVideoTitleWindow constructor(context: Context)
    : BaseBottomPopupView(context) {

    private var mAdapter: VideoTitleListAdapter? = null

    override fun getImplLayoutId(): Int {
        return R.layout.layout_edit_video_title
    }

    override fun onCreate() {
        super.onCreate()
        val listTitle = ArrayList<IBaseModelEntity>()
        // Each configured rhythm title is wrapped in a TitleEntity so the adapter can list it.
        for (title in App.get().baseConfigInfo.rhythmVideoTitles) {
            listTitle.add(TitleEntity(title))
        }
        mAdapter = VideoTitleListAdapter(listTitle)
        findViewById<RecyclerView>(R.id.title_recycler_view)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.title_recycler_view)?.adapter = mAdapter
        // sHint is nullable, so null takes the else branch like false. With true the default title
        // is only a placeholder and the field starts empty; otherwise the field starts containing
        // it.
        if(sHint == true){
            findViewById<CustomEditView>(R.id.et_edit_title).setHint(sDefTitle)
        } else{
            findViewById<CustomEditView>(R.id.et_edit_title).setText(sDefTitle)
        }
        findViewById<CustomEditView>(R.id.et_edit_title).moveMarkToLast()
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = mAdapter?.data?.get(position)
            if (item is TitleEntity) {
                findViewById<CustomEditView>(R.id.et_edit_title).setText(item.title)
                findViewById<CustomEditView>(R.id.et_edit_title).moveMarkToLast()
            }
        }
        // The loading bar is found on sWindow, the window from the latest show, not necessarily
        // this one. Text like "  Hi  " reaches the listener as "Hi". The popup is not dismissed
        // here.
        findViewById<Button>(R.id.affirm_vtitle).setOnClickListener { v: View? ->
            sWindow?.findViewById<ProgressBar>(com.bytesflow.musicvideoplus.duoshan.R.id.loading)?.visibility = View.VISIBLE
            if (sListener != null) {
                val text = findViewById<CustomEditView>(R.id.et_edit_title).text.toString()
                sListener?.onItemSelected(TitleEntity(text.trim()))
            }
        }
        findViewById<CustomEditView>(R.id.et_edit_title).showSoftInputFormWindow()
        findViewById<CustomEditView>(R.id.et_edit_title).setMaxTxtLenListener(30, {
        })
        // Hides the loading bar when the content is built, so it starts hidden.
        sWindow?.findViewById<ProgressBar>(com.bytesflow.musicvideoplus.duoshan.R.id.loading)?.visibility = View.GONE
        // Every scroll state change calls close on the edit box.
        findViewById<RecyclerView>(R.id.title_recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                findViewById<CustomEditView>(R.id.et_edit_title).close()
            }
        })
    }

    fun notifyDataSetChanged() {
        mAdapter?.notifyDataSetChanged()
    }

    override fun dismiss() {
        super.dismiss()
    }

    /**
     * Runs after any dismissal, including tap outside, drag and dis, so onDismiss fires each time.
     */
    override fun doAfterDismiss() {
        super.doAfterDismiss()
        mAdapter?.data?.clear()
        sListener?.onDismiss()
        findViewById<CustomEditView>(R.id.et_edit_title).close()
    }

    interface OnTitleSelectedListener {
        fun onItemSelected(item: IBaseModelEntity)
        /**
         * Has an empty default, so implementers need only onItemSelected.
         */
        fun onDismiss() {}
    }

    companion object {
        private var sDefTitle: String? = null
        private var sListener: OnTitleSelectedListener? = null
        private var sHint: Boolean? = null
        private var sWindow: EditVideoTitleWindow? = null

        /**
         * Returns the shown popup, which can be dragged and closes on an outside tap. The keyboard
         * does not push it up.
         */
        fun show(context: Context, isHint: Boolean, defTitle: String, listener_: OnTitleSelectedListener? = null): BasePopupView {
            sDefTitle = defTitle
            sListener = listener_
            sHint = isHint
            sWindow = EditVideoTitleWindow(context)
            return XPopup.Builder(context)
                    .moveUpToKeyboard(false)
                    .hasShadowBg(true)
                    .enableDrag(true)
                    .dismissOnTouchOutside(true)
                    .asCustom(sWindow)
                    .show()
        }

        /**
         * Does nothing if no window is held. Clearing sWindow makes later loading-bar lookups
         * through it no-ops.
         */
        fun dis() {
            sWindow?.findViewById<ProgressBar>(com.bytesflow.musicvideoplus.duoshan.R.id.loading)?.visibility = View.VISIBLE
            sWindow?.dismiss()
            sWindow = null
        }
    }

}
