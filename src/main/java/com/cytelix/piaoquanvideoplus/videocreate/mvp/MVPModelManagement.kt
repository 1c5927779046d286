/*
 * Keeps one presenter per registered view in a cache keyed by the view's hashCode, and builds that
 * presenter on first use. register goes through getFactorPersenter, which returns a cached
 * presenter or creates and caches one, then runs initView, onCreate and initData in that order.
 * unRegister runs onDestory and removes the entry, so a later register builds a new presenter.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseAudioMaterialActivity
import com.cytelix.piaoquanvideoplus.videocreate.fragment.AudioMarkContentListFragment
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IPersenter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IView
import com.cytelix.piaoquanvideoplus.videocreate.mvp.m.AudioMarkContentModel
import com.cytelix.piaoquanvideoplus.videocreate.mvp.m.AudioMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.mvp.p.AudioMarkContentPersenter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.p.AudioMarkPersenter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.p.MusicSerachPersenter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.v.IAudioMarkContentContract
import com.cytelix.piaoquanvideoplus.videocreate.mvp.v.IAudioMarkContract
import com.cytelix.piaoquanvideoplus.view.MusicSerachView

object MVPModelManagement {
    private var mCache = HashMap<Int, IPersenter>()

    fun register(view: IView): IPersenter? {
        val hashCode = view.hashCode()
        LogUtils.d(MVP_TAG, "register= " + view.toString() + " hashCodec=" + hashCode + " mCache size=" + mCache.size)
        // A view that is already cached gets its existing presenter back, and the lifecycle calls
        // do not run again.
        if (mCache.containsKey(view.hashCode())) {
            return mCache.get(view.hashCode())
        }

        var persenter = getFactorPersenter(view)
        persenter?.run {
            initView()
            onCreate()
            initData()
            return persenter
        }

        // Reached when no presenter could be found or built, for example a view of an unmatched
        // type whose getPersenter returns null.
        return null;
    }



    fun unRegister(view: IView) {
        LogUtils.d(MVP_TAG, "unRegister= " + view.toString())
        var persenter = getFactorPersenter(view)
        persenter?.run {
            onDestory()
        }
        mCache.remove(view.hashCode())
    }

    fun getFactorPersenter(view: IView): IPersenter? {
        LogUtils.d(MVP_TAG, "cache size=" + mCache.size)
        if (mCache.containsKey(view.hashCode())) {
            return mCache.get(view.hashCode())
        }

        var persenter : IPersenter? = null
        // Start from the view's own presenter. The when below replaces it for the three matched
        // view types.
        persenter = view.getPersenter()
        when(view) {
            is AudioMarkContentListFragment -> persenter = AudioMarkContentPersenter(AudioMarkContentModel() as IAudioMarkContentContract.Model, view as IAudioMarkContentContract.View)
            is ChooseAudioMaterialActivity -> persenter = AudioMarkPersenter(AudioMaterialModel() as IAudioMarkContract.Model, view as IAudioMarkContract.View)
            is MusicSerachView -> persenter = MusicSerachPersenter(AudioMarkContentModel() as IAudioMarkContentContract.Model, view as IAudioMarkContentContract.View)
        }

        // Only a non-null presenter is cached, so an unmatched view is checked again on every
        // call.
        persenter?.let { mCache.put(view.hashCode(), it) }
        return persenter
    }

}
