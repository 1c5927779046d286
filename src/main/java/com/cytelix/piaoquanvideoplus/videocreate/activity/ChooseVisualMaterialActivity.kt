/*
 * Lets the user pick photos and videos from the device albums, shows the picks in a horizontal
 * strip, and sends them on as a ChooseMaterialModel. Rhythm preview data is passed in through a
 * static field in the companion rather than through the intent, and it decides both the report
 * codes and the next screen: CardPointActivity with scene 3 when present,
 * ChooseAudioMaterialActivity otherwise. The choose_visual_material view reports highlight changes
 * through onSelectMaterialHandleTips. MediaSelectionSpec reports each add or remove through
 * onChanged, which keeps the bottom strip in step. The confirm button checks the selection before
 * anything is launched.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Album
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.AlbumTopWindow
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.AlbumWindow
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.imageloader.Util
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.qmui.StatusBarUtil
import com.cytelix.piaoquanvideoplus.videocreate.adapter.CreateMediaSelectedAdapter
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaSelectionSpec
import com.cytelix.piaoquanvideoplus.videocreate.util.RhythmUtil
import com.cytelix.piaoquanvideoplus.videocreate.view.ChooseVisualMaterialView
import com.cytelix.piaoquanvideoplus.view.CommonTipsDialog
import com.cytelix.piaoquanvideoplus.view.MessageTipsDialog
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import java.io.File
import kotlinx.android.synthetic.main.activity_choose_visual_material.*

const val MATERIAL_MODEL = "MATERIAL_MODEL"
const val PREVIEW_DATA = "PREVIEW_MODEL_"

/**
 * 选择视觉素材页
 */
class ChooseVisualMaterialActivity : BaseActivity(), AlbumWindow.OnAlbumSelectedListener, View.OnClickListener,
        MediaSelectionSpec.MediaSelectChangeListener, ChooseVisualMaterialView.OnSelectMaterialHandleListener {

    /**
     * Backs the strip of selected media; created in initSelectRecyclerView and updated only from
     * onChanged.
     */
    private var mCreateMediaSelectedAdapter: CreateMediaSelectedAdapter? = null

    companion object {

        /**
         * Static, so it outlives any single activity instance; every launchActivity call
         * overwrites it, and a call without preview data resets it to null.
         */
        private var mRtythmMusicData: RtythmMusicData? = null

        /**
         * @param previewData 「节奏卡点」传入选择的节奏Data&内容Data
         */
        fun launchActivity(context: Context, previewData: RtythmMusicData? = null) {
            val intent = Intent(context, ChooseVisualMaterialActivity::class.java)
            mRtythmMusicData = previewData
            context.startActivity(intent)
        }

    }

    /**
     * Read-through to the static field; every branch on entry mode checks this property.
     */
    private val previewData: RtythmMusicData?
        get() = mRtythmMusicData

    override fun onUpdate(downloadPayload: MediaMaterialDownloader.DownloadPayload) {
        // Forwards to the default implementation in MediaSelectChangeListener, which must be named
        // because more than one interface is implemented.
        super<MediaSelectionSpec.MediaSelectChangeListener>.onUpdate(downloadPayload)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Selection state is released and the tail video prepared before super.onCreate and before
        // any view below is set up.
        MediaSelectionSpec.release()
        RhythmUtil.prepareTailVideo()
        super.onCreate(savedInstanceState)
        if (AppConstants.isDuoShan) {
            StatusBarUtil.setStatusBarLightMode(window)
        }
        choose_visual_material?.setPageInstance()
        initView()
        initListener()
        // Report code 7 marks an entry with rhythm data and 4 a plain entry; onBackPressed uses 16
        // and 6 the same way.
        if (previewData != null) {
            logReport(7)
        } else {
            logReport(4)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_visual_material
    }

    private fun initView() {
        toolbar_back.apply {
            visibility = View.VISIBLE
            iv_back_icon.setImageResource(R.drawable.ic_baseline_close)
            base_toolbar.setBackIconSize(30, 30)
            base_toolbar.setTitle("我的相册")
            base_toolbar.setTitleColor(ContextCompat.getColor(this@ChooseVisualMaterialActivity, R.color.music_point_album_name))
            base_toolbar.setTitleRightIcon(R.mipmap.select_material_down)
            val backgroundColor = ContextCompat.getColor(this@ChooseVisualMaterialActivity, R.color.video_create_bg)
            base_toolbar.setBackgroundColor(backgroundColor)
            window.decorView.setBackgroundColor(backgroundColor)
            choose_visual_material.getAlbumView().setBgColor(backgroundColor)
            addBanner()
            // Tapping the title toggles the album drop-down and flips the arrow to match;
            // onDismiss also resets the arrow when the window closes another way.
            base_toolbar.setTitleClickListener {
                if (AlbumTopWindow.getWindow()?.isShow == true) {
                    AlbumTopWindow.dismiss()
                    base_toolbar.setTitleRightIcon(R.mipmap.select_material_down)
                } else {
                    // The current album index, or 0 when no collection exists yet, tells the
                    // window which row is selected.
                    AlbumTopWindow.showWindow(this@ChooseVisualMaterialActivity, base_toolbar,
                            choose_visual_material.getAlbumView().mAlbumList, this@ChooseVisualMaterialActivity, choose_visual_material.getAlbumView().mAlbumCollection?.currentSelection ?: 0, 540)
                    base_toolbar.setTitleRightIcon(R.mipmap.select_material_up)
                }
            }
        }
        // With duration 0 the tips show the "请选择视觉素材" prompt, and count 0 leaves the button
        // reading "确定" with no number.
        updateMaterialDurationTips(0)
        updateMaterialSelectCount(0)
        initSelectRecyclerView()
    }

    private fun initSelectRecyclerView() {
        this.mCreateMediaSelectedAdapter = CreateMediaSelectedAdapter(arrayListOf()).also { adapter ->
            adapter.setFromScene(5)
        }
        select_recycler_view.adapter = mCreateMediaSelectedAdapter
        select_recycler_view.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        MediaSelectionSpec.setMediaSelectChangeListener(this)
        mCreateMediaSelectedAdapter?.addChildClickViewIds(com.bytesflow.musicvideoplus.duoshan.R.id.voice_delete_icon)
        mCreateMediaSelectedAdapter?.setOnItemChildClickListener(OnItemChildClickListener { _, _, _ -> })
        // Tapping a selected item opens the edit page at that position, but only when its file
        // still exists on disk.
        mCreateMediaSelectedAdapter?.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            /**
             * 跳转编辑素材页
             */
            val mediaEntity = mCreateMediaSelectedAdapter!!.data[position] as MediaItemEntity
            if (!File(mediaEntity.path).exists()) {
                return@OnItemClickListener
            }

            // The edit page receives a new list holding the same entities, not the adapter's own
            // backing list.
            val editVideoList = arrayListOf<MediaItemEntity>()
            editVideoList.addAll(mCreateMediaSelectedAdapter!!.data)

            MediaEditActivity.launchActivity(this, CreateGlobalInfo(), editVideoList, position, false)
        })
    }

    private fun initListener() {
        apply_select.setOnClickListener(this)
        choose_visual_material.setOnSelectMaterialHandleListener(this)
    }

    /**
     * Releases the material view before the activity finishes.
     */
    override fun onBackPressed() {
        if (previewData != null) {
            logReport(16)
        } else {
            logReport(6)
        }
        choose_visual_material.release()
        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        LogUtils.d(TAG, "isDestroyed=${isDestroyed} isFinishing=${isFinishing}")
    }

    /**
     * The default duration is evaluated on each call: the view's total is converted with toInt and
     * then multiplied by 1000, so 12 becomes 12000 before formatting. isBeyondMaxDuration defaults
     * to true, so the suggestion line is appended only when a caller passes false.
     */
    private fun updateMaterialDurationTips(duration: Int = (choose_visual_material.getSelectTotalDuration().toInt()) * 1000,
                                           isBeyondMaxDuration: Boolean = true, highlight: Boolean = false) {
        val primaryColor = Util.changeColor(R.color.music_point_media_count_hint, this@ChooseVisualMaterialActivity)
        val activeColor = Util.changeColor(R.color.music_point_media_duration, this)
        var mediaDurationText = Utils.genTextColor(primaryColor, "素材总时长") + " " +
                Utils.genTextColor(activeColor, CommonUtil.stringForTime(duration))
        // Precedence: zero duration shows the prompt; highlight keeps the total; exactly one photo
        // and no video asks for one more item; otherwise the total is shown.
        if (duration == 0) {
            mediaDurationText = Utils.genTextColor(primaryColor, "请选择视觉素材")
        } else if (highlight) {

        } else if (choose_visual_material.getSelectPhonoCount() == 1 && choose_visual_material.getSelectVideoCount() == 0) {
            mediaDurationText =
                    Utils.genTextColor(primaryColor, "还需添加") + " " + Utils.genTextColor(activeColor, "1") + " " + Utils.genTextColor(primaryColor, "个视频/照片")
        }
        var content = ""
        if (!isBeyondMaxDuration) {
            content = "<font color='#999999'><small>建议选择的视频总时长＞30秒<small></font><br>"
        }
        val sequence: Spanned
        // The two-argument Html.fromHtml exists only from API 24, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sequence = Html.fromHtml(mediaDurationText + content, Html.FROM_HTML_MODE_LEGACY)
        } else {
            sequence = Html.fromHtml(mediaDurationText + content)
        }
        material_tips.text = sequence
    }

    private fun updateMaterialSelectCount(count: Int, highlight: Boolean = false) {
        // For example, 3 selected items give "确定 (3)"; the text is white when highlighted and grey
        // otherwise.
        apply_select.text = if (count > 0) ("确定 " + "(" + count + ")") else "确定"
        apply_select.setTextColor(Color.parseColor(if (highlight) "#FFFFFF" else "#999999"))
    }

    /**
     * Swaps the button background and re-reads the selection count so the label and its colour
     * stay in step with the highlight state.
     */
    private fun updateApplySelectBtnHighlightStatus(highlight: Boolean) {
        if (highlight) {
            apply_select.background = resources.getDrawable(R.drawable.create_next_background)
        } else {
            apply_select.background = resources.getDrawable(R.drawable.create_preview_all_background_default)
        }
        updateMaterialSelectCount(choose_visual_material.getSelectCount(), highlight)
    }

    /**
     * 通过callback更新toolbar标题和相册列表
     */
    override fun onAlbumItemSelected(album: Album, position: Int) {
        val displayName = album.getDisplayName(this)
        base_toolbar.setTitle(displayName)
        choose_visual_material.getAlbumView().onAlbumItemSelected(album, position)
    }

    /**
     * Restores the down arrow however the album window was closed.
     */
    override fun onDismiss() {
        super<AlbumWindow.OnAlbumSelectedListener>.onDismiss()
        base_toolbar.setTitleRightIcon(R.mipmap.select_material_down)
    }

    override fun onClick(v: View?) {
        //确定按钮点击
        if (v == apply_select) {
            /**
             * 未选择素材时提示用户先选择素材
             */
            if (choose_visual_material.getSelectCount() <= 0) {
                ToastUtil.showXMToast("请先选择素材")
                return
            }

            if (choose_visual_material.getSelectPhonoCount() == 1 && choose_visual_material.getSelectVideoCount() == 0) {
                val mediaCountInfo =
                        Utils.genTextColor("#000000", "还需添加") + " " + Utils.genTextColor("#EE0051", "1") + " " + Utils.genTextColor("#000000", "个视频/照片")
                showDialog(mediaCountInfo)
                return
            }

            if (previewData != null) {
                val rhythmData = previewData as RtythmMusicData
                // Copies rhythmMusicSpeed into the nested music data, when that data exists,
                // before the model is built.
                rhythmData.rhythmMusicData?.speed = rhythmData.rhythmMusicSpeed
                logReport(9, choose_visual_material.getSelectMaterial().size)
                // The rhythm path sets fromScene 3 and takes originProjectId from the rhythm data;
                // copyType stays null.
                CardPointActivity.launchActivity(this,
                        ChooseMaterialModel(rhythmData, choose_visual_material.getSelectMaterial(),
                                fromScene = 3, originProjectId = (previewData as RtythmMusicData).projectId))
            } else {
                logReport(5, choose_visual_material.getSelectMaterial().size)
                // Without rhythm data no audio is attached and fromScene keeps its default of 5.
                ChooseAudioMaterialActivity.launchActivity(this,
                        ChooseMaterialModel(null, choose_visual_material.getSelectMaterial()))
            }
        } else {
            LogUtils.d("video_point", "${v}")
        }
    }

    /**
     * A one-button tips dialog whose confirm action does nothing; the cancel text is hidden and
     * the confirm colour set after show().
     */
    private fun showFirstDialog() {
        //首次提示弹框
        val commonTipsDialog = CommonTipsDialog(this)
        commonTipsDialog.setTitle("温馨提示")
        commonTipsDialog.setContent("选择视频总时长 >=2147483647s 或 5 张\n" +
                "图片，卡点视频效果会更佳哦")
        commonTipsDialog.setConfirm("知道了") {
        }
        commonTipsDialog.show()
        commonTipsDialog.hideCancelText()
        commonTipsDialog.setConfirmTextColor("#EE0051")
    }

    /**
     * Only HIGHLIGHT and UNHIGHLIGHT are handled: they switch the button style, the banner and the
     * tips together, and any other type is ignored.
     */
    override fun onSelectMaterialHandleTips(type: ChooseVisualMaterialView.TipsType) {
        when (type) {
            ChooseVisualMaterialView.TipsType.HIGHLIGHT -> {
                updateApplySelectBtnHighlightStatus(true)
                choose_visual_material.removeBannerView()
                updateMaterialDurationTips(highlight = true)
            }
            ChooseVisualMaterialView.TipsType.UNHIGHLIGHT -> {
                updateApplySelectBtnHighlightStatus(false)
                addBanner()
                updateMaterialDurationTips(highlight = false)
            }
            else -> {

            }
        }
    }

    private fun addBanner() {
    }

    /**
     * openTitle2Html lets the genTextColor markup in the title render as coloured text.
     */
    private fun showDialog(text: String) {
        val messageDialog = MessageTipsDialog(this)
        messageDialog.openTitle2Html()
        messageDialog.setTitle(text)
        messageDialog.setConfirmTextColor("#EE0051")
        messageDialog.hideCancelText()
        messageDialog.setConfirm("知道了") {
        }
        messageDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d(this.javaClass.simpleName, "onDetachedFromWindow")
    }

    /**
     * 监听底部已选素材的增加/删除
     */
    override fun onChanged(item: MediaItemEntity, selected: Boolean) {
        // A newly selected item is appended and the strip scrolled to it; a deselected one is
        // removed. The strip is hidden whenever the adapter ends up empty.
        if (selected) {
            mCreateMediaSelectedAdapter?.let { adapter ->
                adapter.addData(item)
                select_recycler_view.scrollToPosition(adapter.data.lastIndex)
            }
        } else {
            mCreateMediaSelectedAdapter?.remove(item)
        }

        select_recycler_view.visibility = if (mCreateMediaSelectedAdapter?.data.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

}
