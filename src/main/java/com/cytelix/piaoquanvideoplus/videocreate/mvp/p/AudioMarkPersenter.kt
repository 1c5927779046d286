/*
 * Drives the tag list of the audio-mark screen. In initView it sets up the recycler view with a
 * vertical CenterLayoutManager and then loads the root-level rhythm-music tags through the model.
 * When they arrive, the first tag is given to the view as the tree root and marked selected. The
 * list then goes to the adapter and is also sent to the view wrapped in a
 * MusicPointListEntityItem. A click moves the selection, tells the view the chosen tag id, scrolls
 * that row to the middle and logs a report.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.p

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.MusicPointListEntityItem
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.util.layoutmanager.CenterLayoutManager
import com.cytelix.piaoquanvideoplus.videocreate.adapter.AudioMarkListAdapter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.BasePersenter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.mvp.v.IAudioMarkContract

class AudioMarkPersenter(model: IAudioMarkContract.Model, view: IAudioMarkContract.View) : BasePersenter<IAudioMarkContract.Model, IAudioMarkContract.View,IBaseModelEntity>(model, view){
    override fun getAdapter(): BaseMultiItemExpandAdapter<IBaseModelEntity, BaseViewHolder> {
        // Starts empty; rows arrive later through setNewInstance once the root tags load.
        return AudioMarkListAdapter(arrayListOf())
    }

    /**
     * Parent id that marks a request for the top-level tags; only responses for this id are shown.
     */
    private var TREE_ROOT = 0L

    override fun onCreate() {
        super.onCreate()
    }

    override fun initView() {
        super.initView()
        mRootView?.let {
            initRecyclerView(it.getViewContext(),it.getRecyclerView(),CenterLayoutManager(it.getViewContext(),RecyclerView.VERTICAL,false))
        }
        // Runs after the recycler view is set up, so the adapter exists when the response calls
        // setNewInstance.
        listRhythmMusicTag(TREE_ROOT)
    }

    fun listRhythmMusicTag(parentTagId: Long){
        mModel?.listRhythmMusicTag(parentTagId,object:BaseResponseSubscriber<List<Tag>>(){
            override fun responseOnNext(t: List<Tag>?) {
                LogUtils.d(TAG,t.toString())
                // Responses for other parent ids, and empty or null lists, are only logged;
                // neither the view nor the adapter changes.
                if (parentTagId == TREE_ROOT && t?.isNotEmpty() == true) {
                    mRootView?.onTreeRoot(t[0])
                    // The view receives the first tag before its select flag is set, but the
                    // adapter receives the list with that flag already true.
                    t[0].itemStatus.select = true
                    mAdapter?.setNewInstance(t as MutableList<IBaseModelEntity>?)
                    val item = MusicPointListEntityItem()
                    item.tags = t
                    mRootView?.onResponseData(item)
                }
            }

            override fun responseOnError(msg: String?) {
                super.responseOnError(msg)
                LogUtils.d(TAG,"responseOnError=$msg")
            }

            override fun requestComplete() {
                super.requestComplete()
                LogUtils.d(TAG,"requestComplete")
            }
        })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val multiAdapter = mAdapter
        if (multiAdapter is AudioMarkListAdapter) {
            // Selection moves before the row is checked, so a click on a non-Tag row still changes
            // selection but does nothing else.
            multiAdapter.setSelectStatus(position)
            val entity = multiAdapter.data[position]
            if (entity is Tag) {
                mRootView?.onChangeTag(entity.tagId.toLong())
                val tag: Tag = entity
                scrollToScreenMiddle(position)
                // Event 22 carries the tag's name and id in a hand-built extParams string.
                logReport(22, extParams = "{\"categoryName: \": ${tag.tagName},\"categoryId: \": ${tag.tagId}}")
            }
        }
    }

}
