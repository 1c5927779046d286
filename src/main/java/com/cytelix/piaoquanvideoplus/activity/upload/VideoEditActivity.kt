/*
 * Edits the title, description and cover of a video in one of two modes: a pending upload looked
 * up in VideoUploadManager by the "uploadId" extra, or an already published VideoBean passed as
 * "editVideoBean". onCreate reads the extras, picks the mode, fills the cover and text fields, and
 * wires the length counters, the apply, save-draft and save-to-album buttons, and a keyboard slide
 * animation. A new cover arrives as a VideoEditCoverChooseEvent over EventBus. If it is a local
 * file, it is uploaded to OSS with an STS token fetched first, and mCoverUploadOSSAsyncTask and
 * mCoverUploadCompleteToFinish link that upload to the apply button. EventBus registration lasts
 * from onCreate to onDestroy, and onStop copies the typed text back into the upload info.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.module.http.http.ResponseDataWrapper
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import com.cytelix.piaoquanvideoplus.common.upload.getAccHost
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.common.VideoEditCoverChooseEvent
import com.cytelix.piaoquanvideoplus.common.VideoUploadCancelEvent
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.util.SPUtils
import com.cytelix.piaoquanvideoplus.util.SoftKeyBoardListener
import com.cytelix.piaoquanvideoplus.util.TextWatcherAdapter
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.activity.MyDraftListActivity
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoCreateActivity
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoMuxerActivity
import com.cytelix.piaoquanvideoplus.videocreate.bean.ReportExtParams
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaSelectionSpec
import com.cytelix.piaoquanvideoplus.view.ext.clickWithTrigger
import com.cytelix.piaoquanvideoplus.view.widget.upload.VideoUploadBarView

import java.io.File
import java.util.ArrayList

import kotlin.math.min

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import rx.Subscriber

/**
 * @Description: 合成页面迁移到视频发布页
 */
@Deprecated(message = "合成页面迁移到视频发布页")
class VideoEditActivity : BaseActivity() {

    companion object {
        const val INFO_MAX_LENGTH = 100
        const val TITLE_MAX_LENGTH = 30
        var sCreateParts: List<CreatePart> = ArrayList()

        /**
         * Upload mode entry. onCreate gives a non-null uploadId precedence over any bean.
         * reEdit=true makes isUploadEdit false and turns off cover tapping.
         */
        fun launchActivityFromUpload(context: Context, uploadId: String, reEdit: Boolean = false, fromCreate: Boolean = false) {
            context.startActivity(Intent(context, VideoEditActivity::class.java).apply {
                putExtra("uploadId", uploadId)
                putExtra("uploadReEdit", reEdit)
                putExtra("fromCreate", fromCreate)
            })
        }

        /**
         * Edit mode entry. No uploadId is passed, so onCreate takes the bean branch and hides the
         * upload bar.
         */
        fun launchActivityForEdit(context: Context, editVideoBean: VideoBean, fromCreate: Boolean = false) {
            context.startActivity(Intent(context, VideoEditActivity::class.java).apply {
                putExtra("editVideoBean", editVideoBean)
                putExtra("fromCreate", fromCreate)
            })
        }

        fun launchActivityForUpload() {

        }

    }

    private var mEditVideoBean: VideoBean? = null
    private var mFromCreate: Boolean = false

    override fun getLayoutId() = R.layout.activity_video_edit

    /**
     * Focus is granted only when the field is tapped. The keyboard is shown only when
     * KeyBoardUtils reports it is not already up, so a second tap does not try to open it again.
     */
    private fun handleEditViewFocusable(edit: EditText) {
        edit.setOnClickListener {
            edit.isFocusable = true
            edit.isFocusableInTouchMode = true
            edit.requestFocus()
            if (!KeyBoardUtils.isShowKeyboard(this, edit)) {
                KeyBoardUtils.showKeyboard(this)
            }
        }
    }

    /**
     * A path that names an existing file counts as a newly chosen cover that still needs
     * uploading. Any other string, including an empty one, is treated as usable as is.
     */
    private fun isLocalCoverPath(coverPath: String) = File(coverPath).exists()
    /**
     * Works in two asynchronous stages: getStsToken supplies temporary credentials plus the target
     * bucket and object name, then an OSS put sends the file. The token subscription goes into
     * rxManager, so rxManager.reset() in the cover-choose handler drops a request that is still
     * pending. Nothing happens in edit-less upload mode, because the method returns when there is
     * no bean.
     */
    private fun uploadEditCover(coverPath: String) {
        // 上传
        val editVideoBean = mEditVideoBean ?: return
        rxManager.add(RequestService.getInstance().getStsToken(1, 1).subscribe(object : Subscriber<ResponseDataWrapper<OssStsToken>>() {
            override fun onNext(t: ResponseDataWrapper<OssStsToken>?) {
                // A null wrapper or payload ends the method without starting a put or touching the
                // task field.
                val response = t?.t ?: return
                val credentialsProvider = OSSStsTokenCredentialProvider(response.accessKeyId, response.accessKeySecret, response.securityToken)
                // Each request may wait 15 s to connect and 15 s on the socket, and may be retried
                // up to 5 times. A failing upload can therefore take several timeouts before
                // onFailure runs.
                val setting = ClientConfiguration().apply {
                    connectionTimeout = 15 * 1000
                    socketTimeout = 15 * 1000
                    maxConcurrentRequest = 5
                    maxErrorRetry = 5
                }
                val ossClient = OSSClient(App.get().applicationContext, getAccHost(response), credentialsProvider, setting)
                // The bucket and object key both come from the token response. Only the local
                // source path comes from this page.
                val putObjectRequest = PutObjectRequest(response.bucket, response.fileName, coverPath)
                Log.e("uploadEditCover", "start oss")
                // The task is kept so a newer cover choice can cancel it, and so apply can tell an
                // upload has already been started.
                mCoverUploadOSSAsyncTask = ossClient.asyncPutObject(putObjectRequest, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    }

                    override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                        clientException?.printStackTrace()
                        serviceException?.printStackTrace()
                        // The reset, toast and dialog change are posted to the main thread with
                        // runOnUiThread, because the SDK callback is not tied to it.
                        runOnUiThread {
                            mCoverUploadOSSAsyncTask = null
                            ToastUtil.showToast("封面上传失败，请重试")
                            // Only apply shows the loading dialog, so it is hidden only when apply
                            // set this flag.
                            if (mCoverUploadCompleteToFinish) {
                                showLoadingDialog(false)
                            }
                        }
                    }

                })
            }

            override fun onCompleted() {
            }

            // This runs when the STS request fails. Clearing the task lets a later apply
            // press start a new upload.
            override fun onError(e: Throwable?) {
                e?.printStackTrace()
                mCoverUploadOSSAsyncTask = null
                ToastUtil.showToast("封面上传失败，请重试")
                if (mCoverUploadCompleteToFinish) {
                    showLoadingDialog(false)
                }
            }

        }))
    }

    /**
     * Set when an OSS put starts and cleared to null on token or OSS failure. Apply starts a new
     * upload only while this is null.
     */
    @JvmField
    var mCoverUploadOSSAsyncTask: OSSAsyncTask<PutObjectResult>? = null

    /**
     * Set to true by apply in edit mode with a local cover. The failure paths read it to decide
     * whether a loading dialog is up.
     */
    @JvmField
    var mCoverUploadCompleteToFinish = false

    /**
     * Ignored in upload mode (no bean) and for events about another video id. The new cover is
     * shown at once, then any pending token request and running OSS put are cancelled before a new
     * upload starts, so only the latest choice is sent.
     */
    @Subscribe
    fun onVideoEditCoverChooseEvent(videoEditCoverChooseEvent: VideoEditCoverChooseEvent) {
        val editVideoBean = mEditVideoBean ?: return
        if (editVideoBean.id != videoEditCoverChooseEvent.videoId) {
            return
        }
        Glide.with(this)
                .load(videoEditCoverChooseEvent.coverImagePath)
                .asBitmap().priority(Priority.HIGH)
                .fitCenter()
                .into(findViewById<ImageView>(R.id.video_edit_cover_image))
        rxManager.reset()
        mCoverUploadOSSAsyncTask?.cancel()
        val coverPath = videoEditCoverChooseEvent.coverImagePath
        // If the bean has no coverImg, the path is not stored. Apply then returns early, because
        // it reads the path from the same place.
        editVideoBean.coverImg?.coverImgPath = coverPath
        if (isLocalCoverPath(coverPath)) {
            uploadEditCover(coverPath)
        }
    }

    /**
     * Non-null only in upload mode. Its presence drives isUploadEdit, the apply branch, save-draft
     * visibility and the onStop write-back.
     */
    @JvmField
    var mVideoUploadInfo: VideoUploadManager.VideoUploadInfo? = null
    private var mUploadReEdit: Boolean = false
    /**
     * Starts true to match the preference that onCreate resets to true.
     */
    private var mSaveVideo = true

    /**
     * True only for a first-time publish: an uploadId resolved to info and the launch was not a
     * re-edit. It gates the publish-page analytics reports.
     */
    fun isUploadEdit() = (null != mVideoUploadInfo) && !mUploadReEdit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        handleEditViewFocusable(findViewById(R.id.video_edit_info_edit_text))
        handleEditViewFocusable(findViewById(R.id.video_edit_title_edit_text))
        // Resetting the stored flag on every open keeps it consistent with mSaveVideo and the
        // default album icon.
        SPUtils.getInstance(Constants.SPTAG).put(Constants.SAVE_VIDEO_TO_PIC, true)

        val uploadId = intent.getStringExtra("uploadId")
        mUploadReEdit = intent.getBooleanExtra("uploadReEdit", false)
        mEditVideoBean = intent.getParcelableExtra("editVideoBean")
        mFromCreate = intent.getBooleanExtra("fromCreate", false)
        // If the id resolves to no info, neither the cover nor the texts are initialised, because
        // the bean branch is only the else of this check.
        if (uploadId != null) {
            mVideoUploadInfo = VideoUploadManager.getVideoUploadInfo(uploadId)
            Log.e("VideoUploadManager", "mVideoUploadInfo = $mVideoUploadInfo")
            mVideoUploadInfo?.let { uploadInfo ->
                window.decorView.post {
                    initCover(uploadInfo.videoWidth, uploadInfo.videoHeight, uploadInfo.videoCoverPath)
                }
                findViewById<VideoUploadBarView>(R.id.edit_upload_bar).attachUploadVideo(uploadInfo)
                initEditTextContent(uploadInfo.videoTitle, uploadInfo.videoInfo)
                // Puts the cursor after the restored title.
                findViewById<EditText>(R.id.video_edit_title_edit_text).setSelection(uploadInfo.videoTitle.length)
                if (isUploadEdit()) {
                    bizTypeAndObjectTypeReport("shanyinApp-upload_videoPublish", BizTypeAndObjectType("shanyinApp-upload_videoPublish", "pageView"))
                }
            }
        } else {
            mEditVideoBean?.let { editVideoBean ->
                findViewById<VideoUploadBarView>(R.id.edit_upload_bar).visibility = View.GONE
                window.decorView.post {
                    initCover(editVideoBean.realWidth, editVideoBean.realHeight, editVideoBean.coverImg?.coverImgPath ?: "")
                }
            }
        }
        // The LengthFilter caps the title at 30 characters. Example: pasting 40 characters into an
        // empty title keeps 30, the watcher sees length 30, shows the limit toast if isResume is
        // set, and the counter reads 30/30 in the highlight color.
        findViewById<EditText>(R.id.video_edit_title_edit_text).filters = arrayOf(InputFilter.LengthFilter(TITLE_MAX_LENGTH))
        findViewById<EditText>(R.id.video_edit_title_edit_text).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (findViewById<EditText>(R.id.video_edit_title_edit_text).length() == TITLE_MAX_LENGTH
                        && isResume) {
                    ToastUtil.showToast("最多可输入${TITLE_MAX_LENGTH}个字符")
                }
                setCurrentInputLengthText(
                        findViewById(R.id.video_edit_title_edit_text),
                        findViewById(R.id.video_edit_title_input_count_text),
                        TITLE_MAX_LENGTH)
            }
        })
        // Same capping and counter scheme as the title, with a limit of 100.
        findViewById<EditText>(R.id.video_edit_info_edit_text).filters = arrayOf(InputFilter.LengthFilter(INFO_MAX_LENGTH))
        findViewById<EditText>(R.id.video_edit_info_edit_text).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (findViewById<EditText>(R.id.video_edit_info_edit_text).length() == INFO_MAX_LENGTH
                        && isResume) {
                    ToastUtil.showToast("最多可输入${INFO_MAX_LENGTH}个字符")
                }
                setCurrentInputLengthText(
                        findViewById(R.id.video_edit_info_edit_text),
                        findViewById(R.id.video_edit_info_input_count_text),
                        INFO_MAX_LENGTH)
            }
        })
        
        // The two blocks below are independent: upload mode submits and jumps to MainActivity, and
        // edit mode updates the published video.
        findViewById<LinearLayout>(R.id.button_apply).clickWithTrigger {

            if (isUploadEdit()) {
                bizTypeAndObjectTypeReport("shanyinApp-upload_videoPublish", BizTypeAndObjectType("shanyinApp-videoPublishButton", "buttonClick"))
            }
            // Title and description are copied into the upload info before submitting, so the
            // manager sends the edited text. The reEdit flag is passed along, and shared media
            // selection and downloader state is released.
            mVideoUploadInfo?.let { uploadInfo ->
                uploadInfo.videoTitle = findViewById<EditText>(R.id.video_edit_title_edit_text).text.toString()
                uploadInfo.videoInfo = findViewById<EditText>(R.id.video_edit_info_edit_text).text.toString()
                VideoUploadManager.submitSendVideo(uploadInfo, mUploadReEdit)
                val intent = Intent(this@VideoEditActivity, MainActivity::class.java)
                intent.putExtra("backMainActivity", true)
                intent.putExtra("backTab", 3)
                // FLAG_ACTIVITY_NEW_TASK is set on the MainActivity intent. This page does not
                // finish itself in this branch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                MediaSelectionSpec.release()
                MediaMaterialDownloader.release()
                bizTypeAndObjectTypeReport(BizTypeAndObjectType("shanyinApp_videoCompose_videoPublish", "buttonClick"), ReportExtParams(projectId = uploadInfo.projectId))
            }
            // A cover that is not a local file can be sent with the text immediately, and the page
            // then closes. A local cover must upload first: apply shows a loading dialog and
            // starts an upload only if a cover choice has not already started one.
            mEditVideoBean?.let { editVideoBean ->
                val coverPath = editVideoBean.coverImg?.coverImgPath ?: return@clickWithTrigger
                if (!isLocalCoverPath(coverPath)) {

                    // 可以直接更新基本信息
                    VideoUploadManager.doUpdateVideo(
                            editVideoBean.id,
                            editVideoBean.realWidth,
                            editVideoBean.realHeight,
                            findViewById<EditText>(R.id.video_edit_title_edit_text).text.toString(),
                            coverPath,
                            findViewById<EditText>(R.id.video_edit_info_edit_text).text.toString(),
                            editVideoBean.viewStatus,
                            null,
                            editVideoBean)
                    finish()


                } else {
                    mCoverUploadCompleteToFinish = true
                    showLoadingDialog(true)
                    if (null == mCoverUploadOSSAsyncTask) {
                        uploadEditCover(coverPath)
                    }
                }
            }
        }

        // The save-to-album toggle appears only when the page was opened with fromCreate.
        findViewById<ImageView>(R.id.video_edit_create_save_image).visibility = if (mFromCreate) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.video_edit_create_save_image).setOnClickListener {
            // Flips the choice, swaps the icon, and persists the value under SAVE_VIDEO_TO_PIC.
            mSaveVideo = !mSaveVideo
            findViewById<ImageView>(R.id.video_edit_create_save_image)
                    .setImageResource(if (mSaveVideo)
                        R.mipmap.send_save_album_selected else R.mipmap.send_save_album_normal)
            SPUtils.getInstance(Constants.SPTAG).put(Constants.SAVE_VIDEO_TO_PIC, mSaveVideo)
        }

        // Save draft is hidden when the upload info has fromCreate == 2, or in edit mode. Example:
        // in edit mode the let yields null, which becomes false, and false || true hides it.
        var hideSaveDraft = mVideoUploadInfo?.let { it.fromCreate == 2 } ?: false
        hideSaveDraft = hideSaveDraft || null == mVideoUploadInfo

        if (hideSaveDraft) {
            findViewById<LinearLayout>(R.id.save_draft).visibility = View.GONE
        }
        // Finishes any creation-flow screens still open (create, muxer, cover choice), calling
        // MediaSelectionSpec.release() once per finished screen. It then reports with the upload's
        // reProduceParams, or an empty map in edit mode, opens the draft list and closes this
        // page.
        findViewById<LinearLayout>(R.id.save_draft).setOnClickListener {
            App.get().activities.forEach {
                if (it is VideoCreateActivity
                        || it is VideoMuxerActivity
                        || it is ChooseCoverActivity) {
                    MediaSelectionSpec.release()
                    it.finish()
                }
            }
            bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType("shanyinApp-saveProjectToDraftBox", "videoUploadProcess"),
                    mVideoUploadInfo?.reProduceParams ?: emptyMap<String, Any>())
            MyDraftListActivity.launchActivity(this@VideoEditActivity, 2)
            finish()
        }
        // A fixed 210-pixel slide is used whatever keyboard height the listener passes in. The
        // container moves up by 210 when the keyboard shows and returns to 0 when it hides.
        var scrollHeight = 210f
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                doAnimator(0f, -scrollHeight)
            }

            override fun keyBoardHide(height: Int) {
                doAnimator(-scrollHeight, 0f)
            }
        })

    }

    /**
     * Builds a fresh 300 ms translationY animator on each call, starting from inV rather than from
     * the container's current offset.
     */
    fun doAnimator(inV: Float, outV: Float) {
        val key = "translationY"
        val mAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.container), key, inV, outV)
        mAnimator.duration = 300
        mAnimator.start()
    }

    /**
     * Closes the page only when the cancelled upload is the one shown here. In edit mode there is
     * no upload info, so the event is ignored.
     */
    @Subscribe
    fun onVideoUploadCancelEvent(videoUploadCancelEvent: VideoUploadCancelEvent) {
        mVideoUploadInfo?.let { uploadInfo ->
            if (videoUploadCancelEvent.uploadId == uploadInfo.uploadId) {
                finish()
            }
        }
    }

    /**
     * Setting each field's text also fires its watcher. The explicit counter refresh keeps the
     * counts right even when the isResume toast gate is off.
     */
    fun initEditTextContent(title: String, videoInfo: String) {
        findViewById<EditText>(R.id.video_edit_title_edit_text).text = SpannableStringBuilder(title)
        setCurrentInputLengthText(
                findViewById(R.id.video_edit_title_edit_text),
                findViewById(R.id.video_edit_title_input_count_text),
                TITLE_MAX_LENGTH)
        findViewById<EditText>(R.id.video_edit_info_edit_text).text = SpannableStringBuilder(videoInfo)
        setCurrentInputLengthText(
                findViewById(R.id.video_edit_info_edit_text),
                findViewById(R.id.video_edit_info_input_count_text),
                INFO_MAX_LENGTH)
    }

    /**
     * The container is the full screen width wide and 0.38 of that width tall, and the cover is
     * scaled to fit inside it with its aspect ratio kept. Example: a 1080-wide screen gives a
     * 1080x410 container. A 720x1280 video gives scale = min(410/1280, 1080/720) = 0.3203125, so
     * the image is 230x410.
     */
    fun initCover(videoWidth: Int, videoHeight: Int, coverPath: String?) {
        val screenWidth = App.get().screenWidth
        val screenHeight = (App.get().screenWidth * 0.38f).toInt()

        val containerLayoutParams = findViewById<RelativeLayout>(R.id.video_edit_cover_container).layoutParams
        containerLayoutParams.width = screenWidth
        containerLayoutParams.height = screenHeight
        findViewById<RelativeLayout>(R.id.video_edit_cover_container).layoutParams = containerLayoutParams

        val autoScale = min(screenHeight / videoHeight.toFloat(), screenWidth / videoWidth.toFloat())
        val layoutParams = findViewById<ImageView>(R.id.video_edit_cover_image).layoutParams
        layoutParams.width = (videoWidth * autoScale).toInt()
        layoutParams.height = (videoHeight * autoScale).toInt()
        findViewById<ImageView>(R.id.video_edit_cover_image).layoutParams = layoutParams
        Glide.with(this)
                .load(coverPath)
                .asBitmap().priority(Priority.HIGH)
                .fitCenter()
                .into(findViewById<ImageView>(R.id.video_edit_cover_image))

        // On re-edit the cover hint is hidden and tapping the cover does nothing.
        if (mUploadReEdit) {
            findViewById<TextView>(R.id.video_edit_cover_text).visibility = View.GONE
        }

        // In edit mode a tap opens cover selection for the bean. In upload mode it reports the tap
        // for a first-time publish and then goes back to the previous screen.
        findViewById<ImageView>(R.id.video_edit_cover_image).setOnClickListener {
            if (mUploadReEdit) {
                return@setOnClickListener
            }
            if (null != mEditVideoBean) {
                // 跳转
                ChooseCoverActivity.launchActivityFromVideoEdit(this, mEditVideoBean!!)
            } else {
                if (isUploadEdit()) {
                    bizTypeAndObjectTypeReport("shanyinApp-upload_videoPublish", BizTypeAndObjectType("shanyinApp-changeCoverButton", "buttonClick"))
                }
                onBackPressed()
            }
        }

        findViewById<ImageView>(R.id.button_close).setOnClickListener {
            onBackPressed()
        }

    }


    /**
     * Both keyboards are closed after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        KeyBoardUtils.closeKeybord(findViewById(R.id.video_edit_title_edit_text), this)
        KeyBoardUtils.closeKeybord(findViewById(R.id.video_edit_info_edit_text), this)
    }

    override fun onFirstResume() {
        super.onFirstResume()
    }


    /**
     * Typed text is written into the held upload info whenever the page stops, so it is kept even
     * if the user leaves without pressing apply.
     */
    override fun onStop() {
        super.onStop()
        mVideoUploadInfo?.let { uploadInfo ->
            uploadInfo.videoTitle = findViewById<EditText>(R.id.video_edit_title_edit_text).text.toString()
            uploadInfo.videoInfo = findViewById<EditText>(R.id.video_edit_info_edit_text).text.toString()
        }
    }

    /**
     * Renders "count/max", with the count in the highlight color only when it equals max. Example:
     * 12 characters against a limit of 30 shows 12/30 in the normal color.
     */
    private fun setCurrentInputLengthText(editText: EditText, currentTextView: TextView, maxLength: Int) {
        val currentTextLength = editText.text.length
        currentTextView.text = Html.fromHtml("<font color=\'"
                + (if (editText.text.length == maxLength) "#EE0051" else "#3A3A3A")
                + "'>" + currentTextLength + "</font>/" + maxLength)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so EventBus stops delivering events to, and
        // holding, this finished activity.
        EventBus.getDefault().unregister(this)
    }

}
