/*
 * Shows the music list and tag chips for one tag, passed in as a Parcelable argument, and hands
 * loading to whatever presenter MVPModelManagement returns for this fragment. That presenter reads
 * the root tag, recycler view and chosen material through the View contract getters. It pushes
 * results back through onResponseData, which rebuilds the tag header, or onChangeMusicFormTagData,
 * which keeps it. Playback is stopped on pause and through onChange.
 */
package com.cytelix.piaoquanvideoplus.videocreate.fragment

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.base.BaseMVPFragment
import com.cytelix.piaoquanvideoplus.bean.MusicPointListEntityItem
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.draft.parseObj
import com.cytelix.piaoquanvideoplus.videocreate.mvp.MVPModelManagement
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.mvp.p.AudioMarkContentPersenter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.v.IAudioMarkContentContract
import com.cytelix.piaoquanvideoplus.view.flowlayout.GoogleFlowLayout

class AudioMarkContentListFragment : BaseMVPFragment(), IAudioMarkContentContract.View {
    private var isFirstInt = false
    override fun isHotView(): Boolean {
        return super.isHotView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    companion object {
        const val AUDIO_MARK = "AUDIO_MARK"
        const val AUDIO_MARK_CONTENT = "AUDIO_MARK_CONTENT"

        /**
         * The tag is stored under AUDIO_MARK, and getRootTag reads it back; that read gives null
         * when no arguments were set.
         */
        fun newInstance(mark: Tag): AudioMarkContentListFragment {
            val fragment = AudioMarkContentListFragment()
            val bundle = Bundle()
            bundle.putParcelable(AUDIO_MARK, mark)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_audio_mark
    }

    override fun getViewContext(): Context {
        return activity!!
    }

    override fun onRequestStart() {

    }

    override fun onRequestEnd() {

    }

    override fun onRequestError(message: String) {

    }

    override fun getRootTag(): Tag? {
        return arguments?.getParcelable(AUDIO_MARK)
    }

    override fun getRecyclerView(): RecyclerView? {
        return getRootView()?.findViewById<RecyclerView>(R.id.mark_content_list)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    /**
     * The adapter is refilled only when item has at least one music, so a null or empty list
     * leaves the previous rows on screen. Tag chips are rebuilt only when isHeaderView is true. If
     * the presenter is not an AudioMarkContentPersenter, only the log line runs.
     */
    private fun onDataChange(item: MusicPointListEntityItem?,isHeaderView:Boolean = true){
        MVPModelManagement.getFactorPersenter(this).let{
            when(it){
                is AudioMarkContentPersenter->{
                    item?.musics?.takeIf { musics-> musics.isNotEmpty() }?.also { musics->
                        it.mAdapter?.setNewInstance(musics as ArrayList<IBaseModelEntity>)
                    }
                    if(isHeaderView){
                        it.addMarkView(item?.tags as ArrayList<Tag>,requireView().findViewById<GoogleFlowLayout>(R.id.tag_view))
                    }
                }
            }
        }
        // Null item, tags or musics are logged as a size of 0.
        LogUtils.d(TAG,"onDataChange: item tag size:${item?.tags?.size ?:0} musics:${item?.musics?.size ?:0}")
    }
    /**
     * Null items are ignored, and false keeps the current tag chips in place while the music list
     * changes.
     */
    override fun onChangeMusicFormTagData(item: MusicPointListEntityItem?) {
        item?.also {
            onDataChange(it,false)
        }
    }

    override fun getSelectVideoMateria(): ChooseMaterialModel? {
        // The hosting activity's "MATERIAL_MODEL" string extra is parsed into a
        // ChooseMaterialModel.
        return parseObj(activity?.intent?.extras?.getString("MATERIAL_MODEL"), ChooseMaterialModel::class.java)
    }

    override fun onResponseData(item: IBaseModelEntity?) {
        // The default isHeaderView of true means every full response also rebuilds the tag header.
        onDataChange(item as MusicPointListEntityItem)
    }
    override fun onPause() {
        super.onPause()
        MVPModelManagement.getFactorPersenter(this).let{
            when(it){
                is AudioMarkContentPersenter->{
                    // Only the current track is stopped when the fragment leaves the foreground.
                    it.stopCurPlay()
                }
            }
        }
    }
    /**
     * Unlike onPause, this asks the presenter to stop all playback.
     */
    fun onChange(){
        MVPModelManagement.getFactorPersenter(this).let{
            when(it){
                is AudioMarkContentPersenter->{
                    it.stopAll()
                }
            }
        }
    }

}
