/*
 * Runs music search and the hot list for a view, using paging state from
 * AudioMarkContentPersenter. serachMusic saves the query so onLoadMore can ask for the next page
 * of it. A new search sets mPageNum back to 1, and a load-more keeps it, moving it on only when
 * handleAdapterData's callback gets false. When the view reports isHotView, load-more ends the
 * adapter instead of searching.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.p

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.util.loadMoreEndAuto
import com.cytelix.piaoquanvideoplus.videocreate.VideoClipBgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.mvp.v.IAudioMarkContentContract

class MusicSerachPersenter(model: IAudioMarkContentContract.Model, view: IAudioMarkContentContract.View) : AudioMarkContentPersenter(model, view) {

    override fun onCreate() {
        super.onCreate()
    }

    override fun onLoadMore() {
        if(mRootView?.isHotView() == true){
            mAdapter?.loadMoreEndAuto()
        }else{
            // Repeats the saved query; an empty callback is enough because the callback only runs
            // for non-load-more responses.
            serachMusic(mSerachContent,true){}
        }
    }

    private var mSerachContent:String = ""
    fun serachMusic( content:String, loadmore:Boolean=false, callback:((ArrayList<VideoChooseMusicBean>?) -> Unit)){
        if (!loadmore){
            mPageNum = 1
        }
        mSerachContent = content
        mModel?.musicSearch(content,mPageNum,mPageSize,object : BaseResponseSubscriber<VideoClipBgMusicBean>(){
            override fun responseOnNext(t: VideoClipBgMusicBean?) {
                // Only a first page goes to the view and the caller; later pages reach only the
                // adapter.
                if (!loadmore){
                    mRootView?.onResponseData(t)
                    callback(t?.entityList)
                }
                handleAdapterData(loadmore,t?.entityList?: emptyList()){
                    if (!it){
                        mPageNum++
                    }
                }
            }

        })
    }

    fun requestHotDatas(rootTag: Tag?,loadmore: Boolean = false,callback: ((List<Music>) -> Unit)){
        // A null tag sends no request, so callback is never called.
        if (rootTag != null){
            if (!loadmore){
                mPageNum = 1
            }
            listRhythmMusic(rootTag.tagId,mPageNum,mPageSize,rootTag.parentTagId,true){callback(it)}
        }
    }
}
