/*
 * Builds the profile settings screen, where the signed-in user edits nickname, introduction
 * (community builds only), avatar and sex, and opens the version and protocol links. onCreate
 * fills the fields from the current user and starts two requests. A picked image goes through
 * onActivityResult, startUpload and realUpload: an STS token is fetched first, then the upload
 * runs on a background thread. Edits are not sent while typing; onStop compares the field values
 * with the stored user and sends only what changed. Ten quick taps on the version label open a
 * debug list, but only after the server has reported debug mode as available.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.cytelix.module.common.PackageUtil
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.CommonWebViewActivity
import com.cytelix.piaoquanvideoplus.album.matisse.REQUEST_CODE_FOR_IMAGE
import com.cytelix.piaoquanvideoplus.album.matisse.launchAlbumForImage
import com.cytelix.piaoquanvideoplus.album.matisse.Matisse
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.CommonDataConfig
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR_USER
import com.cytelix.piaoquanvideoplus.common.mRxManager as favoriteRxManager
import com.cytelix.piaoquanvideoplus.community.activity.CommunityMainActivity
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.logout
import com.cytelix.piaoquanvideoplus.util.MidUtils
import com.cytelix.piaoquanvideoplus.album.matisse.internal.utils.PathUtils
import com.cytelix.piaoquanvideoplus.util.TextWatcherAdapter
import com.cytelix.piaoquanvideoplus.util.ToastUtil

import kotlinx.android.synthetic.main.activity_mine_info_setting.*

import java.util.Locale

import kotlin.concurrent.thread

/**
 * 昵称最大长度
 */
const val MAX_NICK_LENGTH = 20

class MineInfoSettingActivity : BaseActivity() {


    /**
     * Selected sex, where 1 and 2 are the two options. The initial -1 matches neither branch of
     * setSex, so no option is highlighted until one is tapped.
     */
    var mSex: Int = -1

    var mAgeRegionCode = -1

    private var mNickname: String = ""

    /**
     * Avatar URL that onStop compares with the stored user's avatar. An empty value falls back to
     * the stored one, so an empty value never triggers an update.
     */
    var mAvatarUrl: String = ""

    /**
     * Stays false until the debugModeAvailable request returns true, and until then the tap
     * counter never opens the debug window.
     */
    private var mDebugAvailable = false
    private val clickCount = 10 // click count to show.
    private val duration = 2000 // total time(ms).
    /**
     * Times of the last clickCount taps in uptime milliseconds, with the oldest at index 0.
     */
    private var hits = LongArray(clickCount)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pan mode shifts the window so the focused input stays above the keyboard, instead of
        // resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        super.onCreate(savedInstanceState)

        close_icon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                KeyBoardUtils.closeKeybord(
                    edit_nickname_input,
                    this@MineInfoSettingActivity
                )
                finish()
            }
        })

        version_text.text = "V" + PackageUtil.getVersionName(this@MineInfoSettingActivity)
        more_icon.setOnClickListener(
            MoreClickListener(
                this@MineInfoSettingActivity
            )
        )
        // A null user or nickname gives an empty field, and the next line puts the cursor at the
        // end of the prefilled text.
        edit_nickname_input!!.text = SpannableStringBuilder(getCurrentUser()?.nickName ?: "")
        edit_nickname_input!!.setSelection(edit_nickname_input!!.text.length)
        // Called once before the watcher is attached, so the counter is right for the prefilled
        // text.
        setNicknameLengthText()
        edit_nickname_input!!.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(
                20
            )
        )
        edit_nickname_input.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                setNicknameLengthText()
            }
        })

        if (AppConstants.isCommunity()) {
            introduce_layout.visibility = View.VISIBLE
            introduce_edit_input!!.text = SpannableStringBuilder(getCurrentUser()?.introduce ?: "")
            introduce_edit_input!!.setSelection(introduce_edit_input!!.text.length)
            setIntroduceLengthText()
            introduce_edit_input!!.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(
                    20
                )
            )
            introduce_edit_input.addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    setIntroduceLengthText()
                }
            })
        }

        // Unlike the null-safe reads above, these use !!, so a missing current user throws here.
        mNickname = getCurrentUser()!!.nickName

        mAvatarUrl = getCurrentUser()!!.avatarUrl
        loadAvatar(mAvatarUrl)
        avatar_image.setOnClickListener {
            // The picked image comes back through onActivityResult under REQUEST_CODE_FOR_IMAGE.
            launchAlbumForImage(this, REQUEST_CODE_FOR_IMAGE, 1, 1)
        }
        // 设置性别
        setSex(mSex)

        mRxManager.add(
            UserService.getInstance().getHomepagehead(getCurrentUser()!!.uid)
                .subscribe(UserHeaderSubscriber(this)))

        // The app name is formatted into the protocol string, and an UnderlineSpan over the whole
        // length marks the text as a link.
        val htmlString = SpannableString(
            String.format(
                Locale.CHINA,
                getString(R.string.app_user_protocol),
                getString(R.string.app_name)
            )
        );
        htmlString.setSpan(UnderlineSpan(), 0, htmlString.length, 0)
        protocol_text!!.text = htmlString
        logout_button!!.setOnClickListener(ExitClickListener(this@MineInfoSettingActivity))
        protocol_text!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CommonWebViewActivity.launchActivity(
                    this@MineInfoSettingActivity, "", PROTOCOL_ADDR
                )
            }

        })

        val ss = SpannableString(getString(R.string.user_protocol))
        ss.setSpan(UnderlineSpan(), 0, getString(R.string.user_protocol).length, 0)
        protocol_user_text!!.text = ss
        protocol_user_text!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CommonWebViewActivity.launchActivity(
                    this@MineInfoSettingActivity, "", PROTOCOL_ADDR_USER
                )
            }
        })


        // 虚拟账号
        fake_account_text.visibility =
            if (PrefUtils.getBoolean(this@MineInfoSettingActivity, "IS_FAKE_ACCOUNT", false)) View.VISIBLE
            else View.GONE

        // 版本号在限定时间内连续点击10次 弹debug窗口
        version_text.setOnClickListener {
            System.arraycopy(hits, 1, hits, 0, hits.size - 1);
            //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于DURATION，即连续10次点击
            hits[hits.size - 1] = SystemClock.uptimeMillis();
            // hits[0] is the tenth most recent tap, so this checks whether ten taps fell within
            // duration. For example, taps at 5000, 5200 … 6800 ms leave hits[0]=5000 ≥
            // 6800−2000=4800, so the window opens; if the first tap was at 4700, the check fails.
            if (mDebugAvailable && hits[0] >= (SystemClock.uptimeMillis() - duration)) {
                // Resetting the array means an eleventh tap cannot reopen the window; ten new taps
                // are needed.
                hits = LongArray(clickCount)
                showDebugWindow()
            }
        }
        // The result sets mDebugAvailable. If the request never succeeds, version taps do nothing.
        mRxManager.add(
            RequestService.getInstance().debugModeAvailable(MidUtils.getUniqueID(this))
                .subscribe(object : BaseResponseSubscriber<Boolean>() {
                    override fun responseOnNext(t: Boolean) {
                        mDebugAvailable = t
                    }
                })
        )
    }

    /**
     * Labels for the fake-account, recommend and share rows depend on the current preference
     * flags. The same label strings go to MineInfoSettingActivityDebugSelectListener, which
     * matches selections by text, so a label edited here must match the one passed below.
     */
    private fun showDebugWindow() {
        val uid = "uid：" + getCurrentUser()?.uid
        val mid = "mid：" + MidUtils.getUniqueID(this)
        val phone = "phone：" + getCurrentUser()?.phoneNumber
        val fake =
            if (PrefUtils.getBoolean(
                    this@MineInfoSettingActivity,
                    "IS_FAKE_ACCOUNT",
                    false
                )
            ) "还原账号" else "创建虚拟账号"
        val recommendDebugMode =
            PrefUtils.getBoolean(this@MineInfoSettingActivity, "RECOMMEND_DEBUG_MODE", false)
        val recommentStatus = if (recommendDebugMode) "隐藏推荐参数" else "显示推荐参数"
        val shareDevMode =
            PrefUtils.getBoolean(this@MineInfoSettingActivity, "wechatShareDevMode", false)
        val shareStatus =
            if (shareDevMode) "关闭分享开发版小程序" else "打开分享开发版小程序"

        val content =
            arrayOf(
                "生产环境",
                uid,
                mid,
                phone,
                fake,
                "清除绑定的手机号",
                recommentStatus,
                shareStatus,
                "取消"
            )
        XPopup.Builder(this@MineInfoSettingActivity)
            .isDarkTheme(true)
            .hasShadowBg(true)
            .dismissOnTouchOutside(false)
            .asCenterList("", content,
                MineInfoSettingActivityDebugSelectListener(
                    this@MineInfoSettingActivity,
                    uid,
                    mid,
                    phone,
                    "创建虚拟账号",
                    "还原账号",
                    "清除绑定的手机号",
                    recommentStatus,
                    recommendDebugMode,
                    shareStatus,
                    shareDevMode
                )
            )
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored.
        if (requestCode == REQUEST_CODE_FOR_IMAGE && resultCode == Activity.RESULT_OK) {
            val result = Matisse.obtainResult(data)
            // Only the first selected item is uploaded.
            if (result.isNotEmpty()) {
                startUpload(PathUtils.getPath(this@MineInfoSettingActivity, result[0]))
            }
        }
    }

    /**
     * A null or empty path shows a failure toast and returns before the loading dialog is shown.
     */
    private fun startUpload(uploadPath: String?) {
        if (uploadPath.isNullOrEmpty()) {
            ToastUtil.showToast("操作失败，请重试～")
            return
        }
        showLoadingDialog(true)
        mRxManager.add(
            RequestService.getInstance().getStsToken().subscribe(
                object : BaseResponseSubscriber<OssStsToken>() {
                    override fun responseOnNext(t: OssStsToken) {
                        // The upload starts only after the token request succeeds.
                        realUpload(t, uploadPath)
                    }

                })
        )
    }

    /**
     * Clears the session with logout(), then starts a new-task entry screen: CommunityMainActivity
     * with backTab 1 in community builds, otherwise MainActivity with backMainActivity true. The
     * debug listener calls this after the user confirms restoring the account.
     */
    fun doLogout() {
        logout()
        if (AppConstants.isCommunity()) {
            startActivity(Intent(this@MineInfoSettingActivity, CommunityMainActivity::class.java).apply {
                this.putExtra("backTab", 1)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        } else {
            startActivity(Intent(this@MineInfoSettingActivity, MainActivity::class.java).apply {
                this.putExtra("backMainActivity", true)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }

    /**
     * The OSS request names the token's bucket and fileName as the object key and the local file
     * as the source. AvatarUploadTask runs it on a new thread, off the main thread.
     */
    private fun realUpload(ossToken: OssStsToken, uploadFilePath: String) {
        val put = PutObjectRequest(ossToken.bucket, ossToken.fileName, uploadFilePath)

        thread(block = AvatarUploadTask(this@MineInfoSettingActivity, ossToken, put, uploadFilePath))
    }

    /**
     * Highlights the icon and text color of the chosen option and greys out the other; any other
     * value leaves both views unchanged. Each call also re-registers both click listeners, which
     * set mSex and call back into this method.
     */
    fun setSex(sex: Int) {
        if (sex == 1) {
            sex_man_icon.setImageResource(R.mipmap.icon_man_do)
            sex_woman_icon.setImageResource(R.mipmap.icon_woman)
            sex_man_text.setTextColor(ContextCompat.getColor(this@MineInfoSettingActivity, R.color.man_text_color))
            sex_woman_text.setTextColor(ContextCompat.getColor(this@MineInfoSettingActivity, R.color.c_cccccc))

        } else if (sex == 2) {
            sex_man_icon.setImageResource(R.mipmap.icon_man)
            sex_woman_icon.setImageResource(R.mipmap.icon_woman_do)
            sex_man_text.setTextColor(ContextCompat.getColor(this@MineInfoSettingActivity, R.color.c_cccccc))
            sex_woman_text.setTextColor(ContextCompat.getColor(this@MineInfoSettingActivity, R.color.woman_text_color))
        }
        sex_man_layout.setOnClickListener {
            mSex = 1
            setSex(mSex)
        }
        sex_woman_layout.setOnClickListener {
            mSex = 2
            setSex(mSex)
        }
    }

    /**
     * Shows the current length against the 20-character LengthFilter cap, e.g. "7/20".
     */
    private fun setNicknameLengthText() {
        edit_nickname_length_text.text = "${edit_nickname_input.text.length}/20"
    }

    private fun setIntroduceLengthText() {
        introduce_length_text.text = "${introduce_edit_input.text.length}/20"
    }

    /**
     * A null url skips loading. Otherwise the image is loaded as a circle with a placeholder.
     */
    fun loadAvatar(url: String?) {
        url?.let {
            ImageLoader.with(this@MineInfoSettingActivity)
                .asCircle()
                .placeHolder(R.mipmap.pic_personage)
                .url(url)
                .into(avatar_image)
        }
    }

    /**
     * Saving happens here rather than on a save button. Both requests go to favoriteRxManager, the
     * shared manager imported from common, not this activity's mRxManager.
     */
    override fun onStop() {
        if (getCurrentUser() != null) {
            // 简介有变化时保存
            val introduce = introduce_edit_input.text.toString()
            // Only community builds send the introduction, and only when it differs from the
            // stored one.
            if (AppConstants.isCommunity() && getCurrentUser()?.introduce != introduce) {
                favoriteRxManager.add(
                    UserService.getInstance().saveExtInfo(introduce)
                        .subscribe(IntroduceUpdateSubscriber(introduce))
                )
            }
            // An empty nickname field falls back to the stored nickname, so clearing the field
            // never sends an empty name.
            val nickName =
                if (TextUtils.isEmpty(edit_nickname_input.text)) getCurrentUser()?.nickName ?: ""
                else edit_nickname_input.text.toString()
            val avatarUrl =
                if (TextUtils.isEmpty(mAvatarUrl)) getCurrentUser()?.avatarUrl ?: ""
                else mAvatarUrl
            // 昵称或头像有变化时更新
            if (nickName != getCurrentUser()!!.nickName || avatarUrl != getCurrentUser()!!.avatarUrl) {
                favoriteRxManager.add(
                    UserService.getInstance().updateAvatarNick(nickName, avatarUrl)
                        .subscribe(HomepageHeadRequestSubscriber())
                )
            }
        }
        super.onStop()
    }

    override fun isStatusBarLightMode(): Boolean {
        return AppConstants.isCommunity()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_info_setting
    }

    /**
     * Spacing for a three-column grid: column 0 gets margin on its right, column 1 on both sides,
     * and column 2 on its left. Adjacent items are therefore 2×margin apart and the outer edges
     * get none. Any other span index gets no offset, and the cast requires a GridLayoutManager.
     */
    class AgeItemItemDecoration(var margin: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            when ((view.layoutParams as GridLayoutManager.LayoutParams).spanIndex) {
                0 -> {
                    outRect.right = margin
                }
                1 -> {
                    outRect.right = margin
                    outRect.left = margin
                }
                2 -> {
                    outRect.left = margin
                }
            }
        }
    }

    /**
     * Age option list. The row whose itemId equals selectedAge gets white text and the selected
     * background, and every other row gets grey text and the normal background. Setting
     * selectedAge does not redraw anything; rows change only when they are next bound.
     */
    class AgeAdapter(layoutResId: Int, data: MutableList<CommonDataConfig>) :
        BaseQuickAdapter<CommonDataConfig, BaseViewHolder>(
            layoutResId, data
        ), LoadMoreModule {

        var selectedAge = 0

        override fun convert(helper: BaseViewHolder, item: CommonDataConfig) {
            helper.setText(R.id.age_text, item.nameZhCn)
            if (selectedAge == item.itemId) {
                helper.setTextColor(R.id.age_text, ContextCompat.getColor(context, R.color.white))
                helper.getView<TextView>(R.id.age_text).setBackgroundResource(R.drawable.background_age_selected)
            } else {
                helper.setTextColor(R.id.age_text, ContextCompat.getColor(context, R.color.c666666))
                helper.getView<TextView>(R.id.age_text).setBackgroundResource(R.drawable.background_age_normal)
            }
        }
    }


}
