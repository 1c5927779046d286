/*
 * Bottom popup whose entries launch VideoCreateActivity, ChooseVisualMaterialActivity, the album
 * picker or MyDraftListActivity. The companion's show builds a fresh window, stores it statically
 * and displays it through XPopup. onCreate then sends analytics reports, reveals one of two
 * containers by AppConstants.isCommunity and wires clicks into onClick. initDraftView fetches the
 * draft count and saves it under DraftCount in SPUtils; together with the isClickDraftBtn flag, it
 * decides whether a red dot shows, and the draft click clears that dot.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.launchAlbumForVideoUpload
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.util.SPUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseVisualMaterialActivity
import com.cytelix.piaoquanvideoplus.videocreate.activity.MyDraftListActivity
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoCreateActivity
import com.cytelix.piaoquanvideoplus.videocreate.adapter.CreateCourseListAdapter
import com.cytelix.piaoquanvideoplus.videocreate.bean.VideoPublishParams
import com.cytelix.piaoquanvideoplus.videocreate.callback.OnPopupCloseListener
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.PushItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.getDraftCount
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.pushDraftLog
import com.cytelix.piaoquanvideoplus.view.popwindow.BaseBottomPopupView
import com.cytelix.piaoquanvideoplus.view.widget.rclayout.RCRelativeLayout
import com.shuyu.gsyvideoplayer.utils.CommonUtil

class UploadOptionsWindow(context: Context) : BaseBottomPopupView(context), View.OnClickListener {

    private val mRxManager = RxManager()
    private var mCreateCourseListAdapter: CreateCourseListAdapter? = null
    /**
     * The close button calls onClose after dismiss, which calls it too, and doAfterDismiss calls
     * it again, so a listener may get several onClose calls for one close.
     */
    protected var mlistener: OnPopupCloseListener? = null

    override fun getMaxHeight(): Int {
        return App.get().getScreenHeight()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_upload_options_window
    }

    override fun onCreate() {
        super.onCreate()
        // Community mode reports one window view plus one view per button; otherwise a single
        // window-view report is sent.
        if (AppConstants.isCommunity()) {
            bizTypeAndObjectTypeReport(BizTypeAndObjectType(objectType = "windowView"), null, "creationToolWindow")
            listOf("syncedUpMusicButton", "videoIdeaButton", "uploadVideoButton", "draftBoxButton").forEach {
                bizTypeAndObjectTypeReport(BizTypeAndObjectType(it, "buttonView"), null, "creationToolWindow")
            }
        } else {
            bizTypeAndObjectTypeReport("shanyinApp-uploadVideo", BizTypeAndObjectType("shanyinApp_viewWindow_selectVideoProductionMode", "windowView"))
        }
        findViewById<ImageView>(R.id.close_window_button).setOnClickListener {
            dismiss()
            mlistener?.onClose()
        }
        // Only one of the two containers is set visible here; the other keeps its visibility from
        // the layout.
        if (AppConstants.isCommunity()) {
            findViewById<RCRelativeLayout>(R.id.community_upload_container).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.bottom_container).visibility = View.VISIBLE
        }
        // Ids from both containers are wired, and onClick pairs each community id with its
        // counterpart, so either layout reaches the same branch.
        findViewById<LinearLayout>(R.id.video_create_container).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.community_card_create).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.video_upload_container).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.community_card_upload).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.video_point).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.community_card_point).setOnClickListener(this)
        // show disables dismissOnTouchOutside, so this listener is what closes the popup on a tap
        // on the root area.
        findViewById<RelativeLayout>(R.id.root_view).setOnClickListener {
            dismiss()
        }

        // Handled inline instead of in onClick; passes 1 and the ImageTextGenerate entrance.
        findViewById<LinearLayout>(R.id.image_txt_2video).setOnClickListener {
            bizTypeAndObjectTypeReport("shanyinApp-uploadVideo", BizTypeAndObjectType("shanyinApp_clickButton_imageAndTextGenerateVideo", "buttonClick"))
            VideoCreateActivity.launchActivity(context, 1, VideoPublishParams(VideoPublishParams.Entrance.ImageTextGenerate))

        }

        initDraftView()
    }



    override fun onClick(v: View) {
        when (v.id) {
            R.id.community_card_create, R.id.video_create_container -> {
                // The toast does not stop this branch: reporting and the launch still run, unlike
                // the draft branch, which returns.
                if (!NetworkUtil.isConnected(App.get())) {
                    ToastUtil.showToast("\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5")
                }
                if (AppConstants.isCommunity()) {
                    bizTypeAndObjectTypeReport(BizTypeAndObjectType("videoIdeaButton", "buttonClick"), null, "creationToolWindow")
                } else {
                    bizTypeAndObjectTypeReport("shanyinApp-uploadVideo", BizTypeAndObjectType("shanyinApp_enterComposeToolButton", "buttonClick"))
                }

                VideoCreateActivity.launchActivity(context, 3, VideoPublishParams(VideoPublishParams.Entrance.ComposeVideo))

            }
            R.id.community_card_point, R.id.video_point -> {
                if (AppConstants.isCommunity()) {
                    bizTypeAndObjectTypeReport(BizTypeAndObjectType("syncedUpMusicButton", "buttonClick"), null, "creationToolWindow")
                } else {
                    bizTypeAndObjectTypeReport("speed-uploadVideo", BizTypeAndObjectType("shanyinApp_clickButton_syncedUpMusic", "buttonClick"))
                }

                ChooseVisualMaterialActivity.launchActivity(getContext())
            }
            R.id.community_card_upload, R.id.video_upload_container -> {
                // Resolves the Activity behind the popup's context for the album launcher.
                val activity = CommonUtil.scanForActivity(getContext())
                if (AppConstants.isCommunity()) {
                    bizTypeAndObjectTypeReport(BizTypeAndObjectType("uploadVideoButton", "buttonClick"), null, "creationToolWindow")
                } else {
                    bizTypeAndObjectTypeReport("shanyinApp-uploadVideo", BizTypeAndObjectType("shanyinApp_enterVideoUploadButton", "buttonClick"))
                }
                launchAlbumForVideoUpload(activity)
            }
            R.id.community_draft_container,
            R.id.my_create_right -> {
                if (!NetworkUtil.isConnected(App.get())) {
                    ToastUtil.showToast("\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5")
                    return
                }
                // Sets the flag only when initDraftView stored a positive DraftCount. For example,
                // DraftCount 2 with the flag false sets it true, and the dot then stays hidden for
                // later counts. DraftCount 0 leaves the flag false, so future drafts still show
                // the dot.
                if (!SPUtils.getInstance(Constants.SPTAG).getBoolean("isClickDraftBtn", false) && SPUtils.getInstance(Constants.SPTAG).getInt("DraftCount", 0) > 0) {
                    SPUtils.getInstance(Constants.SPTAG).put("isClickDraftBtn", true)
                }
                pushDraftLog(PushItem.CLICK_IN_MY_DRAFT_CRREATE_POPUP)
                // Passing 0 hides the dot and description at once, whatever the flag holds.
                updatePointStatus(0)
                // Takes the context from the companion's stored window, which is the newest one
                // built by show; if none was stored, ?. passes null.
                MyDraftListActivity.launchActivity(uploadOptionsWindow?.context, 3)
                if (AppConstants.isCommunity()) {
                    bizTypeAndObjectTypeReport(BizTypeAndObjectType("draftBoxButton", "buttonClick"), null, "creationToolWindow")
                }
            }
        }
    }

    /**
     * Shows a zero count and clears the entry background first, so the label has a value before
     * getDraftCount's callback supplies the real count.
     */
    private fun initDraftView() {
        findViewById<TextView>(R.id.tv_my_create).text = "\u6211\u7684\u5236\u4f5c (0)"
        findViewById<ConstraintLayout>(R.id.my_create_right).setBackgroundResource(0)

        findViewById<ConstraintLayout>(R.id.my_create_right).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.community_draft_container).setOnClickListener(this)
        getDraftCount {
            SPUtils.getInstance(Constants.SPTAG).put("DraftCount", it)
            updatePointStatus(it)
            findViewById<TextView>(R.id.tv_my_create).text = "\u6211\u7684\u5236\u4f5c ($it)"
            // Appends the count only when it is positive: for count 3 the label ends with 3, for
            // count 0 it ends with nothing.
            findViewById<TextView>(R.id.community_draft_count_text).text = "\u6211\u7684\u89c6\u9891\u60f3\u6cd5 ${if (it > 0) it else ""}"
        }

    }

    /**
     * Both views change together; for example, count 5 with the flag true hides both, and count 0
     * hides both whatever the flag.
     */
    private fun updatePointStatus(count: Int) {
        // 存在草稿且未点击过草稿入口时显示红点提示
        if (count > 0 && !SPUtils.getInstance(Constants.SPTAG).getBoolean("isClickDraftBtn", false)) {
            findViewById<TextView>(R.id.tv_my_create_des).visibility = View.VISIBLE
            findViewById<View>(R.id.read_point).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_my_create_des).visibility = View.GONE
            findViewById<View>(R.id.read_point).visibility = View.GONE
        }
    }

    /**
     * Each dismiss notifies the listener and clears mRxManager after the popup's own dismissal.
     */
    override fun dismiss() {
        super.dismiss()
        mlistener?.onClose()
        mRxManager.clear()
    }

    override fun doAfterDismiss() {
        super.doAfterDismiss()
        mlistener?.onClose()
    }

    fun setOnPopupCloseCallback(listener: OnPopupCloseListener?) {
        this.mlistener = listener
    }

    companion object {

        /**
         * Set by each show call to the newest window; the draft branch of onClick reads its
         * context from here.
         */
        var uploadOptionsWindow: UploadOptionsWindow? = null

        var lastY: Int = 0
        var offsetY: Int = 0
        var dialog: BasePopupView? = null

        /**
         * Builds a new window on every call and displays it with drag enabled, no shadow, no
         * keyboard shift and no dismissal on outside touch.
         */
        fun show(context: Context, listener: OnPopupCloseListener? = null) {
            uploadOptionsWindow = UploadOptionsWindow(context)
            // Must come after the assignment above, since the companion setter targets the stored
            // window.
            setOnPopupCloseCallback(listener)
            dialog = XPopup.Builder(context)
                    .moveUpToKeyboard(false)
                    .hasShadowBg(false)
                    .enableDrag(true)
                    .dismissOnTouchOutside(false)
                    .asCustom(uploadOptionsWindow)

                    .show()
        }

        /**
         * Does nothing until show has stored a window.
         */
        fun setOnPopupCloseCallback(listener: OnPopupCloseListener?) {
            uploadOptionsWindow?.setOnPopupCloseCallback(listener)
        }
    }

}
