/*
 * Music search page that hands its work to a presenter obtained from MVPModelManagement and serves
 * as that presenter's view contract. serach sends the query, then shows or hides the empty layout
 * based on the result and logs a report. When the presenter reports a VideoClipBgMusicBean with no
 * entries, the view clears the adapter and requests hot data for the root tag. The host sets the
 * root tag and selected material, which the presenter reads back through getRootTag and
 * getSelectVideoMateria. Registration happens in the constructor and is undone in
 * onDetachedFromWindow.
 */
package com.cytelix.piaoquanvideoplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.VideoClipBgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.mvp.MVPModelManagement
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.mvp.p.MusicSerachPersenter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.v.IAudioMarkContentContract
import kotlinx.android.synthetic.main.layout_music_serach.view.*

/**
 * @Description: 音乐搜索页面
 */
class MusicSerachView : CustomAlphaFrameLayout, IAudioMarkContentContract.View {

    private var mSelectVideo: ChooseMaterialModel? = null

    /**
     * 根节点
     */
    private var mRootTag: Tag? = null

    private var mPersenter: MusicSerachPersenter? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_music_serach, this)
        // The cast throws ClassCastException if register returns anything other than
        // MusicSerachPersenter for this view.
        mPersenter = MVPModelManagement.register(this) as MusicSerachPersenter
    }

    // Clears the adapter data before requesting hot data for the current root tag, and passes an
    // empty completion block.
    private fun requestHotDatas() {
        mPersenter?.clearAdapterData()
        mPersenter?.requestHotDatas(getRootTag(), false) {
        }
    }

    /**
     * 判断是否为热门页面
     */
    override fun isHotView():Boolean{
        // The empty layout also serves as the hot-page marker: it is visible exactly when the last
        // result had no data.
        return cl_empty_layout.visibility == View.VISIBLE
    }
    /**
     * 设置根节点
     */
    fun setRootTag(rootTag: Tag?) {
        mRootTag = rootTag
    }

    /**
     * 开始搜索
     */
    fun serach(content: String) {
        mPersenter?.let {
            it.serachMusic(content, false) {
                // A null result is treated as an empty list, so the empty layout is shown.
                updateLayout(if (it == null) arrayListOf() else it as ArrayList<IBaseModelEntity>)
                // Reports event 25 with the query, the result count and a success flag. Since a
                // size is never negative, the flag is true whenever the result is non-null.
                logReport(25,0,"{\"searchText: \": ${content},\"searchResultNumber: \": ${it?.size},\"isSuccess: \": ${it != null && it!!.size >= 0}}")
            }
        }
    }

    /**
     * 设置数据
     */
    fun setSelectData(selectData: ChooseMaterialModel?) {
        mSelectVideo = selectData
    }

    // If Utils.listNotEmpty accepts the data, the empty layout is hidden. Otherwise, including for
    // null, it is shown.
    fun updateLayout(data: ArrayList<IBaseModelEntity>?) {
        //有数据
        if (Utils.listNotEmpty(data)) {
            cl_empty_layout.visibility = View.GONE
        }
        //无数据
        else {
            cl_empty_layout.visibility = View.VISIBLE
        }
    }

    // Unlike release, this hides the empty layout after releasing the presenter.
    fun setDefaultLayout() {
        mPersenter?.release()
        cl_empty_layout.visibility = View.GONE
    }

    override fun getRootTag(): Tag? {
        return mRootTag
    }

    override fun getSelectVideoMateria(): ChooseMaterialModel? {
        return mSelectVideo
    }

    override fun getRecyclerView(): RecyclerView? {
        return findViewById(R.id.music_serach_content)
    }

    override fun onResponseData(t: IBaseModelEntity?) {
        // Only an empty music bean triggers the hot-data fallback. Other entity types are ignored.
        if (t is VideoClipBgMusicBean && !Utils.listNotEmpty(t.entityList)) {
            requestHotDatas()
        }
    }

    override fun getViewContext(): Context {
        return getContext()
    }

    override fun onDetachedFromWindow() {
        // Unregisters before super runs, so the presenter mapping does not outlive the view's
        // attachment.
        MVPModelManagement.unRegister(this)
        super.onDetachedFromWindow()
    }

    fun onPause() {
        mPersenter?.stopCurPlay()
    }

    fun release() {
        mPersenter?.release()
        // Passing null always makes the empty layout visible, so isHotView returns true
        // afterwards.
        updateLayout(null)
    }

}
