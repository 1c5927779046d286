/*
 * Binds a phone number to the current user through an SMS code. The phone field sets the status
 * field: at eleven characters it becomes BUTTON_STATUS_GET_CODE, and a click on the main button
 * then calls sendCode. A successful send stores the returned code id, switches status to
 * BUTTON_STATUS_VERIFY_CODE and starts a 60-second resend countdown. The next click submits the
 * typed code with that id. On success, the number captured at send time is saved to the current
 * user, the screen closes and bindPhoneCallBack runs.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.database.dao.UserDao
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.util.TextWatcherAdapter
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.bindPhoneCallBack
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.piaoquanvideoplus.util.qmui.StatusBarUtil

/**
 * 绑定手机号
 */
class BindPhoneActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_bind_phone
    }

    /**
     * Only one countdown exists at a time: sendCode cancels the previous timer before replacing
     * it, and onDestroy cancels it too.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Id returned by sendIndetifyCode and sent back with the typed code in checkIndetifyCode. It
     * stays 0 until a send succeeds.
     */
    private var codeId = 0
    /**
     * Holds the number as it was when the code was requested, not the field's current text. Edits
     * made after sending do not change what is saved on success.
     */
    private var codePhoneNumber = ""
    private var bindSuccess = false
    /**
     * Holds one of the BUTTON_STATUS_* constants and decides what a click on bind_phone_text does.
     */
    private var status = BUTTON_STATUS_DEFAULT

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pan mode shifts the window instead of resizing it, so the focused field stays visible
        // above the soft keyboard.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        super.onCreate(savedInstanceState)
        if(AppConstants.isDuoShan()) {
            StatusBarUtil.setStatusBarLightMode(window)
        }
        findViewById<ImageView>(R.id.close_icon)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        KeyBoardUtils.closeKeybord(findViewById<EditText>(R.id.phone_edit), this@BindPhoneActivity)
                        KeyBoardUtils.closeKeybord(findViewById<EditText>(R.id.code_edit), this@BindPhoneActivity)
                        finish()
                    }

                })
        // The 11-character cap makes "exactly 11" the same as "full", which is the condition the
        // watcher below uses to enable the button.
        findViewById<EditText>(R.id.phone_edit).filters = arrayOf(InputFilter.LengthFilter(11))
        findViewById<EditText>(R.id.phone_edit).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                findViewById<ImageView>(R.id.phone_edit_clear_icon).visibility =
                        if (s.isNotEmpty()) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                // After a code has been sent, edits to the number no longer change status. For
                // example, deleting a digit after sending leaves the button in verify mode.
                if (status != BUTTON_STATUS_VERIFY_CODE) {
                    if (s.count() == 11) {
                        status = BUTTON_STATUS_GET_CODE
                        findViewById<TextView>(R.id.bind_phone_text)
                                .setBackgroundResource(R.drawable.bind_phone_button_enable)
                    } else {
                        status = BUTTON_STATUS_DEFAULT
                        findViewById<TextView>(R.id.bind_phone_text)
                                .setBackgroundResource(R.drawable.bind_phone_button_disable)
                    }
                }
            }

        })
        // The code is capped at 4 characters, but the only check before submitting is that it is
        // not empty.
        findViewById<EditText>(R.id.code_edit).filters = arrayOf(InputFilter.LengthFilter(4))
        findViewById<EditText>(R.id.code_edit).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                findViewById<ImageView>(R.id.code_edit_clear_icon).visibility =
                        if (s.isNotEmpty()) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
            }

        })
        findViewById<ImageView>(R.id.code_edit_clear_icon)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        findViewById<EditText>(R.id.code_edit).text = SpannableStringBuilder("")
                    }

                })
        findViewById<ImageView>(R.id.phone_edit_clear_icon).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        findViewById<EditText>(R.id.phone_edit).text = SpannableStringBuilder("")
                    }
                }
        )
        // This resend link is shown only after the countdown finishes. It requests a new code for
        // whatever number is currently typed.
        findViewById<TextView>(R.id.re_send_code_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                sendCode()
            }
        })
        findViewById<TextView>(R.id.bind_phone_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // In BUTTON_STATUS_DEFAULT (fewer than 11 characters typed), a click does nothing.
                if (status == BUTTON_STATUS_GET_CODE) {
                    sendCode()
                } else if (status == BUTTON_STATUS_VERIFY_CODE) {
                    if (TextUtils.isEmpty(findViewById<EditText>(R.id.code_edit).text.toString())) {
                        ToastUtil.showToast("请输入验证码")
                        return
                    }
                    // The uid falls back to 0 when currentUser is null.
                    mRxManager.add(UserService.getInstance().checkIndetifyCode(
                            currentUser?.uid ?: 0,
                            codeId,
                            findViewById<EditText>(R.id.code_edit).text.toString()
                    ).subscribe(object : BaseResponseSubscriber<String>(true) {
                        override fun responseOnNext(t: String?) {
                            bindSuccess = true
                            // Stores the number captured by sendCode, then persists the updated
                            // user through UserDao.
                            currentUser?.phoneNumber = codePhoneNumber
                            UserDao.updateCurrentUser(currentUser)
                            KeyBoardUtils.closeKeybord(findViewById<EditText>(R.id.phone_edit),
                                    this@BindPhoneActivity)
                            KeyBoardUtils.closeKeybord(findViewById<EditText>(R.id.code_edit),
                                    this@BindPhoneActivity)
                            // finish comes before the callback and the toast; the callback is
                            // replaced with a logging one in onDestroy.
                            finish()
                            bindPhoneCallBack.invoke()
                            ToastUtil.showToast("手机号绑定成功")
                        }
                    }))
                }
            }
        })
    }

    fun sendCode() {
        codePhoneNumber = findViewById<EditText>(R.id.phone_edit).text.toString()
        mRxManager.add(UserService.getInstance().sendIndetifyCode(
                currentUser?.uid ?: 0,
                findViewById<EditText>(R.id.phone_edit).text.toString()
        ).subscribe(object : BaseResponseSubscriber<Int>(true) {
            override fun responseOnNext(codeid: Int) {
                // Kept for the verify request; a resend overwrites it with the newest id.
                this@BindPhoneActivity.codeId = codeid
                ToastUtil.showToast("短信验证码已发送")
                status = BUTTON_STATUS_VERIFY_CODE
                findViewById<TextView>(R.id.bind_phone_text)
                        .setBackgroundResource(R.drawable.bind_phone_button_enable)
                findViewById<TextView>(R.id.bind_phone_text).text = "完成"
                // Cancelling first means a resend restarts the countdown from 60 instead of
                // leaving two timers writing to the same views.
                countDownTimer?.cancel()
                // The timer runs 60 s and ticks every second. The label shows whole seconds left,
                // e.g. 59000 ms / 1000 = 59.
                countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Visibility is set on each tick because the resend link may still be
                        // showing from an earlier finished countdown.
                        findViewById<TextView>(R.id.count_down_text).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.re_send_code_text).visibility = View.GONE
                        findViewById<TextView>(R.id.count_down_text).text = (millisUntilFinished / 1000).toString()
                    }

                    override fun onFinish() {
                        // When time runs out, the count is swapped for the resend link.
                        findViewById<TextView>(R.id.count_down_text).visibility = View.GONE
                        findViewById<TextView>(R.id.re_send_code_text).visibility = View.VISIBLE
                    }
                }
                countDownTimer?.start()
            }
        }))

    }

    override fun onFirstResume() {
        super.onFirstResume()
        // Opens the keyboard on the phone field when the screen first resumes, so typing can start
        // at once.
        KeyBoardUtils.openKeybord(findViewById<EditText>(R.id.phone_edit), this)
    }

    override fun onDestroy() {
        super.onDestroy()
        KeyBoardUtils.closeKeybord(findViewById<EditText>(R.id.phone_edit), this)
        KeyBoardUtils.closeKeybord(findViewById<EditText>(R.id.code_edit), this)
        // Replaces the shared top-level callback with one that only logs. A later invoke then no
        // longer runs the action set up for this screen.
        bindPhoneCallBack = { Log.e("jdoe", "clear bindPhoneCallBack") }
        // Stops the countdown so onTick does not update views of a destroyed activity.
        countDownTimer?.cancel()
    }

}
