/*
 * Container with two tabs that switch between a text-to-voice panel and a voice-record panel, both
 * inflated from one layout. Clicks go through onClick to selectTab, which restyles both tabs and
 * shows only the chosen panel. setPageInstance must run before the record tab is clicked, because
 * it sets the activity that onClick uses, and it forwards the same activity to both panels. Hiding
 * the whole view stops any running voice preview.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoCreateActivity
import com.cytelix.piaoquanvideoplus.videocreate.record.AudioComponentManager

/**
 * Tab ids used by selectTab and updateSelectUI; any other value leaves both panels unselected.
 */
const val TAB_VOICE_SYNTHESIZER = 1
const val TAB_VOICE_RECORD = 2

class VideoCreateVoiceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Starts on the record tab, which init applies through selectTab.
     */
    private var mTab = TAB_VOICE_RECORD
    /**
     * Set only by setPageInstance; clicking the record tab before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPageInstance: VideoCreateActivity

    /**
     * Being false, the long-click test recording below is never installed, so isDown stays false.
     */
    private val TEST_LONG_CLICK_RECORD = false
    /**
     * Toggled by each test long click: false starts a test recording and true publishes it.
     */
    var isDown = false

    init {
        // Inflation must come first, because every findViewById below and in selectTab looks up
        // views from this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_video_create_voice_view, this);
        findViewById<LinearLayout>(R.id.voice_tab_synthesizer).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.voice_tab_record).setOnClickListener(this)

        if (TEST_LONG_CLICK_RECORD) {
            findViewById<LinearLayout>(R.id.voice_tab_record).setOnLongClickListener(object : OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    if (!isDown) {
                        findViewById<VideoCreateVoiceRecordView>(R.id.voice_record_view).onGestureListener?.onDown(v)
                    } else {
                        findViewById<VideoCreateVoiceRecordView>(R.id.voice_record_view).onGestureListener?.onPublish(false)
                    }
                    isDown = !isDown
                    return true
                }
            })
        }
        selectTab(mTab)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.voice_tab_synthesizer -> {
                selectTab(TAB_VOICE_SYNTHESIZER)
            }
            R.id.voice_tab_record -> {
                // During a test recording, switching to the record tab is refused with a short
                // toast and nothing is reset.
                if (isDown) {
                    Toast.makeText(App.get(), "正在测试录音中...", Toast.LENGTH_SHORT).show()
                    return
                }
                // Record data is reset before the record panel is shown, so every click on this
                // tab starts from fresh data, even when it is already selected.
                mPageInstance.initRecordData()
                selectTab(TAB_VOICE_RECORD)
            }
            else -> {}
        }
    }

    fun setPageInstance(videoCreateActivity: VideoCreateActivity) {
        mPageInstance = videoCreateActivity
        findViewById<VideoCreateVoiceSynthesizerView>(R.id.voice_synthesizer_view)
            .setPageInstance(videoCreateActivity)
        // The activity is cast to RecordVoiceProcessListener, so it must implement that interface
        // or this throws ClassCastException.
        findViewById<VideoCreateVoiceRecordView>(R.id.voice_record_view).setPageInstance(videoCreateActivity, videoCreateActivity as AudioComponentManager.RecordVoiceProcessListener)
    }

    fun getVoiceSynthesizerView(): VideoCreateVoiceSynthesizerView {
        return findViewById<VideoCreateVoiceSynthesizerView>(R.id.voice_synthesizer_view)
    }

    fun getVoiceRecordView(): VideoCreateVoiceRecordView {
        return findViewById<VideoCreateVoiceRecordView>(R.id.voice_record_view)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Any hide, either INVISIBLE or GONE, stops the synthesizer preview; making the view
        // visible again does not restart it.
        if (visibility != View.VISIBLE) {
            findViewById<VideoCreateVoiceSynthesizerView>(R.id.voice_synthesizer_view).stopVoicePreView()
        }
    }

    /**
     * Both tabs are restyled on every call, so exactly one ends up selected. For example,
     * selectTab(TAB_VOICE_SYNTHESIZER) shows the synthesizer panel and sets the record panel to
     * GONE.
     */
    private fun selectTab(tab : Int) {
        mTab = tab
        updateSelectUI(TAB_VOICE_SYNTHESIZER, mTab == TAB_VOICE_SYNTHESIZER,
            findViewById<LinearLayout>(R.id.voice_tab_synthesizer),
            findViewById<TextView>(R.id.voice_synthesizer_text),
            findViewById<ImageView>(R.id.voice_synthesizer_icon)
        )
        updateSelectUI(TAB_VOICE_RECORD, mTab == TAB_VOICE_RECORD,
            findViewById<LinearLayout>(R.id.voice_tab_record),
            findViewById<TextView>(R.id.voice_record_text),
            findViewById<ImageView>(R.id.voice_record_icon)
        )
    }

    /**
     * Sets the tab background, text color, panel visibility and icon from selected. A tab id other
     * than the two constants changes only the colors.
     */
    private fun updateSelectUI(tab: Int, selected: Boolean, background: View, text: TextView, icon: ImageView) {
        background.setBackgroundColor(ContextCompat.getColor(getContext(), if (selected) R.color.c_242424 else R.color.c_2c2c2c))
        text.setTextColor(ContextCompat.getColor(getContext(), if (selected) R.color.white else R.color.c_969696))
        if (tab == TAB_VOICE_SYNTHESIZER) {
            findViewById<VideoCreateVoiceSynthesizerView>(R.id.voice_synthesizer_view).visibility = if (selected) View.VISIBLE else View.GONE
            icon.setImageResource(if (selected) R.mipmap.icon_text_to_voice else R.mipmap.icon_text_to_voice_normal)
        } else if (tab == TAB_VOICE_RECORD) {
            findViewById<VideoCreateVoiceRecordView>(R.id.voice_record_view).visibility = if (selected) View.VISIBLE else View.GONE
            icon.setImageResource(if (selected) R.mipmap.record_icon_selected else R.mipmap.record_icon_unselected)
        }
    }
}
