/*
 * A bottom popup that shows cover candidates in a three-column grid and lets the user pick one.
 * The static show() stores the video path, any supplied covers and the listener in companion
 * fields, then builds the window; onCreate reads those fields, so they must be set before the
 * popup is created. onCreate fills the grid on a background thread, either with the supplied
 * covers or with nine frame images taken from the video, and posts every list change to the main
 * thread. The confirm button hands the selected item to the listener, and dis() closes the window
 * that show() opened last.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget

import android.content.Context
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.adapter.ConverEntity
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.adapter.ConverListAdapter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.view.popwindow.BaseBottomPopupView
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.shuyu.gsyvideoplayer.utils.CommonUtil

import java.io.File

class ConverListWindow(context:Context):BaseBottomPopupView(context) {

    companion object {

        /**
         * Holds only the most recently shown window; dis() dismisses through it and then clears
         * it.
         */
        private var sWindow:ConverListWindow? = null

        /**
         * A non-empty list makes onCreate show these covers instead of extracting frames from
         * sInpath.
         */
        private var sConvers: ArrayList<IBaseModelEntity>? = null

        private var sInpath: String? = null

        private var sListener: OnConverSelectedListener? = null


        /**
         * Each call replaces all the companion fields, so an earlier window's listener is no
         * longer reached through sListener.
         */
        fun show(
            context:Context, inpath:String, convers:ArrayList<IBaseModelEntity>, listener:OnConverSelectedListener? = null
        ): BasePopupView {
            LogUtils.d("convers show", "" + convers.size)
            sConvers = convers
            sInpath = inpath;
            sListener = listener
            sWindow = ConverListWindow(context)
            val popup = XPopup.Builder(context).moveUpToKeyboard(false).hasShadowBg(true).enableDrag(true).dismissOnTouchOutside(true).asCustom(sWindow)
            popup?.show()
            return popup
        }

        fun dis(){
            // The spinner is made visible just before the window closes.
            sWindow?.findViewById<ProgressBar>(com.bytesflow.musicvideoplus.duoshan.R.id.loading)?.visibility = View.VISIBLE
            sWindow?.dismiss()
            sWindow = null
        }

    }

     private var mAdapter: ConverListAdapter?  = null

    interface OnConverSelectedListener{

        fun onItemSelected(item: IBaseModelEntity?)

        fun onDismiss(){}

        fun onOpenPhoneSelected()

    }

    override fun onCreate() {
        super.onCreate()
        // Backing list shared with the background thread below; it is only changed inside
        // main-thread posts, and the adapter is refreshed afterwards.
        val datas = ArrayList<IBaseModelEntity>(9)
        mAdapter = ConverListAdapter(datas)
        val recycler = findViewById<RecyclerView>(R.id.conver_recycler_view)
        recycler.layoutManager = GridLayoutManager(context, 3);
        // A 10dp grid spacing in pixels; for example, a density of 3 gives 30px.
        val data = CommonUtil.dip2px(context, 10f).toInt();
        recycler.addItemDecoration(MediaGridInset(3, data, true));
        recycler.adapter = mAdapter
        // Single choice: every selected item is cleared first, then the tapped one is toggled.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            mAdapter?.data?.forEachIndexed { index, item ->
                if (item.itemStatus.select) {
                    mAdapter?.notifyItemChanged(index)
                    item.itemStatus.select = false;
                }
            }
            // The loop above has already cleared this item, so it always ends up selected; tapping
            // an already-selected item keeps it selected.
            mAdapter?.data?.get(position)?.itemStatus?.select = !mAdapter?.data?.get(position)?.itemStatus?.select!!
            mAdapter?.notifyItemChanged(position)
        }

       // Use the given covers, or extract nine frames from the input video as candidates
       kotlin.concurrent.thread{
           if((sConvers?.size?:0) > 0) {
               ThreadUtils.runMainThread {
                   sConvers?.let{
                       datas.addAll(it)
                   }
               }
           }else{
               ThreadUtils.runMainThread {
                   findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE;
               }
               // Clears the frame folder so images from an earlier run are not mixed with the new
               // ones.
               FileUtils.deleteDirectory(File(FileUtils.getUploadTaskDir("CardPointMuxerConvers" + File.separator + "autoFrameImage")));
               val imgs = VideoUitls.getAverageVideoThumbnail(
                   sInpath,
                   "CardPointMuxerConvers" + File.separator + "autoFrameImage",
                   9
               );
               ThreadUtils.runMainThread {
                   imgs?.forEach {
                       datas.add(ConverEntity(it))
                   }
                   // Preselects the first frame, so confirming works without a tap.
                   if(datas.size > 0){
                       datas[0].itemStatus.select = true;
                   }
               }
           }
           // The list is filled in posts to the main thread, so the adapter refresh is posted
           // after them.
           ThreadUtils.runMainThread {
               // This post is queued after the ones above, so the refresh sees the filled list.
               mAdapter?.notifyDataSetChanged()
               findViewById<ProgressBar>(R.id.loading).visibility = View.GONE;
           }
       }

        findViewById<View>(R.id.cv_to_camera_select).setOnClickListener {
            sListener?.onOpenPhoneSelected()
        }

        findViewById<View>(R.id.cv_select_conver).setOnClickListener(object :View.OnClickListener{

            override fun onClick(p0: View?) {
                findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE;
                // Takes the first selected item. Only a ConverEntity is reported, so other
                // supplied entity types do nothing, and the spinner stays visible in either case.
                val entity = mAdapter?.data?.find { it.itemStatus.select }
                when(entity){
                    is ConverEntity -> {
                        sListener?.onItemSelected(entity)
                    }
                }
            }
        })
    }

    fun notifyDataSetChanged(){
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Clears the list and notifies the listener; doAfterDismiss below does the same.
     */
    override fun dismiss() {
        super.dismiss()
        mAdapter?.data?.clear()
        sListener?.onDismiss()
    }

    override fun doAfterDismiss() {
        super.doAfterDismiss()
        mAdapter?.data?.clear()
        sListener?.onDismiss()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_conver
    }
}
