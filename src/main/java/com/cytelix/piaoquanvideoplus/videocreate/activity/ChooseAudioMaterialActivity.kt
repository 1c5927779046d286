/*
 * Hosts a picker for audio material. The chosen material arrives as JSON in the launching intent.
 * The MVP presenter's tag list becomes one content fragment per tag, held in
 * mMusicContentFragment, with mCurIndex marking the one on screen, and onChangeTag switches
 * between them by tag id. mStatus records whether tag content or the search panel is active.
 * doAnimation sets it, and onBackPressed reads it to decide whether back closes the search panel
 * or the screen.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.ChangeTransform
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.base.BaseMVPActivity
import com.cytelix.piaoquanvideoplus.bean.MusicPointListEntityItem
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.blankj.utilcode.util.FragmentUtils
import com.cytelix.piaoquanvideoplus.util.qmui.StatusBarUtil
import com.cytelix.piaoquanvideoplus.videocreate.draft.parseObj
import com.cytelix.piaoquanvideoplus.videocreate.draft.toJson
import com.cytelix.piaoquanvideoplus.videocreate.fragment.AudioMarkContentListFragment
import com.cytelix.piaoquanvideoplus.videocreate.mvp.MVPModelManagement
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IView
import com.cytelix.piaoquanvideoplus.videocreate.mvp.p.AudioMarkContentPersenter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.v.IAudioMarkContract
import kotlinx.android.synthetic.main.activity_choose_audio_material.*

class ChooseAudioMaterialActivity : BaseMVPActivity(), IAudioMarkContract.View {
    companion object {
        /**
         * The model is stored as JSON under "MATERIAL_MODEL", the same key getSelectMaterial
         * reads, so the two must change together.
         */
        fun launchActivity(context: Context, materialModel: ChooseMaterialModel) {
            val intent = Intent(context, ChooseAudioMaterialActivity::class.java)
            val bundle = Bundle()
            bundle.putString("MATERIAL_MODEL", toJson(materialModel))
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    // State value meaning tag content is shown; it is the initial mStatus and is passed to
    // doAnimation opposite AUDIO_SERACH.
    private var AUDIO_SELECT = 0

    // Index into mMusicContentFragment of the visible fragment; it starts at 0, so the first tag's
    // fragment is shown when data first arrives.
    private var mCurIndex = 0
    private val mMusicContentFragment = ArrayList<Fragment>()
    private val AUDIO_SERACH = 1

    // Only doAnimation writes this.
    private var mStatus = AUDIO_SELECT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getSelectMaterial()

        // On recreation the fragment manager restores earlier fragments, so all are removed and
        // only those built from new data in onResponseData remain.
        if (savedInstanceState != null) {
            FragmentUtils.removeAll(supportFragmentManager)
        }

        if (AppConstants.isDuoShan) {
            StatusBarUtil.setStatusBarLightMode(window)
        }

        iv_back_icon.setImageResource(R.mipmap.icon_back)

        init()
        addListener()
    }

    private fun addListener() {
        // Entering search stops child previews, resets the panel and hands it the material re-read
        // from the intent before animating.
        layout_serach.setSerachViewClickListener {
            stopChildFragmentAudioPlayer()
            serach_content.setDefaultLayout()
            serach_content.setSelectData(getSelectMaterial())
            doAnimation(AUDIO_SERACH)
            logReport(24)
        }
        layout_serach.setBackClickListener {
            serach_content.setDefaultLayout()
            doAnimation(AUDIO_SELECT)
            logReport(36)
        }
        // Every input change runs a search on the panel; the second callback does nothing.
        layout_serach.setInputListener({ inputContent ->
            serach_content.serach(inputContent)
        },
            { changeContent ->
            })
    }

    private fun init() {
        val toolbar_back = toolbar_back
        toolbar_back.setVisibility(View.VISIBLE)
        base_toolbar.setTitle("选择音乐主题")
        base_toolbar.setTitleColor(
            ContextCompat.getColor(
                this,
                R.color.search_title
            )
        )
        val bgColor = ContextCompat.getColor(this, R.color.video_create_bg)
        base_toolbar.setBackgroundColor(bgColor)
        logReport(17)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_audio_material
    }

    override fun getViewContext(): Context {
        return this
    }

    // Each call re-reads the bundle extra and parses it again with parseObj.
    fun getSelectMaterial(): ChooseMaterialModel? {
        val intent = intent
        val bundle = intent?.extras
        val dataType = bundle?.getString("MATERIAL_MODEL")
        return parseObj(dataType, ChooseMaterialModel::class.java)
    }

    override fun onRequestStart() {

    }

    override fun onRequestError(message: String) {

    }

    override fun onRequestEnd() {

    }

    override fun getRecyclerView(): RecyclerView {
        return music_tag_lists
    }

    override fun onResponseData(t: IBaseModelEntity?) {
        // Only a MusicPointListEntityItem with non-empty tags rebuilds the list, one fragment per
        // tag, so five tags give five fragments. Any other response leaves the previous list,
        // which is then added again below.
        if (t != null && t is MusicPointListEntityItem && !t.tags.isNullOrEmpty()) {
            mMusicContentFragment.clear()
            mMusicContentFragment.ensureCapacity(t.tags?.size ?: 20)
            t.tags?.forEach {
                mMusicContentFragment.add(AudioMarkContentListFragment.newInstance(it))
            }
        }
        // The list is added to the mark_content_fragment container, with the fragment at mCurIndex
        // as the one shown.
        if (mMusicContentFragment.size > 0) FragmentUtils.add(
            supportFragmentManager,
            mMusicContentFragment,
            R.id.mark_content_fragment,
            mCurIndex
        )
    }

    // The current fragment is told of the change first. The list is then scanned for the fragment
    // whose root tag id equals changeId converted to Int, which becomes current and is shown while
    // the rest are hidden. For example, changeId 12 matching the third fragment's tagId sets
    // mCurIndex to 2.
    override fun onChangeTag(changeId: Long) {
        (mMusicContentFragment[mCurIndex] as AudioMarkContentListFragment).onChange()
        mMusicContentFragment.forEachIndexed { index, fragment ->
            if (fragment is AudioMarkContentListFragment && fragment.getRootTag()?.tagId == changeId.toInt()) {
                LogUtils.d(
                    TAG,
                    "showHide index:$index tag=${changeId}"
                )
                mCurIndex = index
                FragmentUtils.showHide(index, mMusicContentFragment)
            }
        }
    }

    override fun onTreeRoot(tag: Tag) {
        super.onTreeRoot(tag)
        // Passes the root tag on to the search panel so it knows the tag tree.
        serach_content?.setRootTag(tag)
    }

    override fun onBackPressed() {
        // In search state, back leaves the search panel (reset, stop playback, let the search bar
        // handle it, animate out) instead of closing the screen.
        if (mStatus == AUDIO_SERACH) {
            serach_content.setDefaultLayout()
            stopChildFragmentAudioPlayer()
            layout_serach.backHandle()
            doAnimation(AUDIO_SELECT)
        } else {
            logReport(23)
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Each child fragment that is an IView has its presenter looked up through MVPModelManagement.
    // Playback is stopped only when that presenter is an AudioMarkContentPersenter.
    private fun stopChildFragmentAudioPlayer() {
        mMusicContentFragment?.forEach {
            if (it is IView) {
                val persenter = MVPModelManagement.getFactorPersenter(it)
                if (persenter is AudioMarkContentPersenter) persenter?.stopCurPlay()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pause is passed on to the search panel.
        serach_content?.onPause()
    }

    private fun doAnimation(state: Int) {
        // mStatus is set before the early return below, so the state changes even when no
        // animation runs.
        mStatus = state
        val transt = TransitionSet()
        transt.addTransition(ChangeBounds())
        transt.addTransition(ChangeTransform())
        transt.interpolator = FastOutSlowInInterpolator()
        transt.duration = 500
        transt.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                super.onTransitionEnd(transition)
            }

            override fun onTransitionStart(transition: Transition) {
                super.onTransitionStart(transition)
            }
        })
        // Search panel already shown: nothing to animate
        if (state == AUDIO_SERACH && serach_content?.visibility == View.VISIBLE) {
            return
        }

        // The back control shows only in search, and the toolbar is removed there.
        layout_serach.setBackVisibility(state == AUDIO_SERACH)
        include_toolbar?.visibility = if (state == AUDIO_SERACH) View.GONE else View.VISIBLE

        // The delayed transition must begin before the layout change, so that ChangeBounds and
        // ChangeTransform animate the search bar's new height over 500 ms.
        TransitionManager.beginDelayedTransition(rl_content, transt)
        val params = layout_serach.layoutParams as RelativeLayout.LayoutParams
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        layout_serach.setLayoutParams(params)

        // The two panels cross-fade, the outgoing one to alpha 0 and the incoming one to alpha 1.
        if (state == AUDIO_SERACH) {
            music_content.start1To0AlphaAnimator()
            serach_content.start0To1AlphaAnimator()
        } else {
            music_content.start0To1AlphaAnimator()
            serach_content.start1To0AlphaAnimator()
        }
    }
}
