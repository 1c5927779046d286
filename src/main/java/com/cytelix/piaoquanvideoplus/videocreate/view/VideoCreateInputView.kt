/*
 * Shows the editing area for one video part as a RecyclerView whose single list depends on the
 * part's subtitle source and recording state: a placeholder, a text input, translated items, a
 * progress item or a failure item. setCurrentCreatePart chooses which list to show. Tapping the
 * placeholder or calling the action methods swaps in an input item. Typing goes through one shared
 * TextWatcherAdapter, which writes into the current part and reports to the listener. The adapter
 * calls back here when an item's edit text is touched or its audio text changes.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.util.KeyboardUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.util.TextWatcherAdapter
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.adapter.CreateTextAdapter
import com.shuyu.gsyvideoplayer.utils.CommonUtil

class VideoCreateInputView : RelativeLayout, CreateTextAdapter.CreateTextAdapterListener {
    private val TAG = "VideoCreateInputView"
    private var mVideoCreateInputListener: VideoCreateInputListener? = null;
    /**
     * The part that all list and text changes refer to; it stays null until setCurrentCreatePart
     * runs, and until then the watcher and callbacks do nothing.
     */
    private var mCurrentCreatePart: CreatePart? = null;

    private lateinit var mCreateTextAdapter: CreateTextAdapter;
    private lateinit var mInputTextWatcherAdapter: TextWatcherAdapter

    constructor(context: Context?) : super(context) {
        initView();
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView();
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView();
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_video_create_input_view, this)
        // The list starts with the placeholder item until a part is set.
        mCreateTextAdapter =
            CreateTextAdapter(mutableListOf(CreateTextAdapter.EmptyEntity()), this);
        findViewById<RecyclerView>(R.id.create_input_recycler_view).adapter = mCreateTextAdapter
        findViewById<RecyclerView>(R.id.create_input_recycler_view).layoutManager =
            LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
        // Every InputEntity built here reuses this one watcher. Edits therefore land on whichever
        // part is current when the change happens, not on the part that was shown when the item
        // was built.
        mInputTextWatcherAdapter = object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                val createpart = mCurrentCreatePart;
                createpart?.apply {
                    createpart.originalText = s.toString()
                    // Emptying the text also drops the split sentences, so they don't outlive the
                    // text they came from.
                    if (s.isEmpty()) {
                        createpart.sentenceTexts.clear();
                    }
                    mVideoCreateInputListener?.onInputTextChanged(createpart);
                    val editText = getUserInputText();
                    // The length is checked after the change has been saved and reported. At 1500
                    // characters or more, a toast is shown, after cancleToast, warning that a
                    // paragraph holds at most 1500 characters. If the input row isn't bound,
                    // getUserInputText returns null and the check is skipped.
                    if (editText != null && editText.length() >= 1500) {
                        ToastUtil.cancleToast();
                        ToastUtil.showXMToast("一个段落内最多输入1500字，请在新段落内继续输入。");
                    }
                }
            }
        }
        // Only item types 1 and 4 react to clicks. Type 1 becomes an input item holding the part's
        // text with the flag true. Type 4 asks the listener to translate again.
        mCreateTextAdapter.setOnItemClickListener { adapter, view, position ->
            when (adapter.getItemViewType(position)) {
                // tapping the placeholder item switches to the text input
                1 -> {
                    var createPart = mCurrentCreatePart
                    mCreateTextAdapter.setNewInstance(
                        mutableListOf(
                            CreateTextAdapter.InputEntity(
                                createPart?.originalText,
                                mInputTextWatcherAdapter, true
                            )
                        )
                    );
                    mVideoCreateInputListener?.onInputTaped();
                }
                4 -> {
                    mVideoCreateInputListener?.reTranslate()
                }
            }

        }
    }

    /**
     * Does the same as tapping the placeholder: it replaces the list with an input item for the
     * current part's text and tells the listener.
     */
    fun onText2ImageAction() {
        mCreateTextAdapter.setNewInstance(
            mutableListOf(
                CreateTextAdapter.InputEntity(
                    mCurrentCreatePart?.originalText,
                    mInputTextWatcherAdapter, true
                )
            )
        );
        mVideoCreateInputListener?.onInputTaped();
    }

    fun onAdSubtitleAction() {
        // Typed-subtitle parts get the input item. Recorded parts go straight into editing the
        // first translated row, but only when the recording is usable and its status is 3, the
        // state in which setTranslateSubtitle shows the translated list.
        if (mCurrentCreatePart?.subtitleSource == 0) {
            onText2ImageAction();
        } else if (mCurrentCreatePart?.subtitleSource == 1
            && mCurrentCreatePart?.recordVoiceAvailable() == true
            && mCurrentCreatePart?.recordVoiceStatus == 3
        ) {
            // Uses layout position 0. If that row isn't laid out yet, the holder is null and
            // nothing happens.
            val holder =
                findViewById<RecyclerView>(R.id.create_input_recycler_view).findViewHolderForLayoutPosition(
                    0
                )
            if (holder != null && holder is BaseViewHolder) {
                onEditTextTouched(holder.getView(R.id.video_translate_text_edit), 0)
            }
        }
    }

    private fun showEditKeyboard(et: View) {
        // The view is made focusable and enabled before focus is requested, because requestFocus
        // fails on a view that can't take focus; the result is only logged.
        et.isFocusable = true
        et.isFocusableInTouchMode = true
        et.isEnabled = true
        val focusResult = et.requestFocus()
        Log.e(TAG, "focusResult = $focusResult")
        KeyboardUtils.showSoftInput(et)
    }

    fun setVideoCreateInputListener(videoCreateInputListener: VideoCreateInputListener) {
        mVideoCreateInputListener = videoCreateInputListener;
    }


    /**
     * isNewAdd and isKeepInputStatus only affect the text-input path. A recorded part without a
     * usable recording falls back to text input with isNewAdd forced to false. Any other
     * subtitleSource value still sets the current part but leaves the list unchanged.
     */
    fun setCurrentCreatePart(
        createPart: CreatePart,
        isNewAdd: Boolean = false,
        isKeepInputStatus: Boolean = false
    ) {
        Log.e("createPartIns", createPart.toString())
        this.mCurrentCreatePart = createPart;
        when (createPart.subtitleSource) {
            0 -> {
                setInputSubtitle(createPart, isNewAdd, isKeepInputStatus);
            }
            1 -> {
                if (createPart.recordVoiceAvailable()) {
                    setTranslateSubtitle(createPart);
                } else {
                    setInputSubtitle(createPart, false, isKeepInputStatus);
                }
            }
        }
    }

    private fun setInputSubtitle(
        createPartIns: CreatePart,
        isNewAdd: Boolean,
        isKeepInputStatus: Boolean = false
    ) {
        // The placeholder is shown only for blank text with neither flag set. For example, a new
        // part with empty text gets an empty input item with the flag false instead.
        if (createPartIns.originalText.isBlank() && !isNewAdd && !isKeepInputStatus) {
            mCreateTextAdapter.setNewInstance(mutableListOf(CreateTextAdapter.EmptyEntity()));
        } else {
            mCreateTextAdapter.setNewInstance(
                mutableListOf(
                    CreateTextAdapter.InputEntity(
                        mCurrentCreatePart?.originalText,
                        mInputTextWatcherAdapter, false
                    )
                )
            );
        }
    }

    private fun setTranslateSubtitle(createPartIns: CreatePart) {
        // Status 3 shows the translated texts as the list's items. Status 4 shows a failure item,
        // and any other value shows a progress item; both of these hide the keyboard first, since
        // nothing is editable.
        if (createPartIns.recordVoiceStatus == 3) {
            mCreateTextAdapter.setList(createPartIns.recordVoiceTranslateTexts);
        } else if (createPartIns.recordVoiceStatus == 4) {
            KeyBoardUtils.hideIme(CommonUtil.scanForActivity(context))
            mCreateTextAdapter.setNewInstance(
                mutableListOf(CreateTextAdapter.FailEntity())
            );
        } else {
            KeyBoardUtils.hideIme(CommonUtil.scanForActivity(context))
            mCreateTextAdapter.setNewInstance(
                mutableListOf(CreateTextAdapter.ProgressEntity())
            );
        }
    }


    interface VideoCreateInputListener {
        fun onInputTextChanged(createPart: CreatePart)
        fun onRecordVoiceTranslateComplete(createPart: CreatePart)
        fun onInputTaped()
        fun reTranslate()
    }

    fun getUserInputText(): EditText? {
        // position of the first text input item, -1 if there is none
        val inputEntityPostion = mCreateTextAdapter.data.indexOfFirst { it.itemType == 2 }
        if (inputEntityPostion != -1) {
            val itemViewHolder =
                findViewById<RecyclerView>(R.id.create_input_recycler_view).findViewHolderForAdapterPosition(
                    inputEntityPostion
                )
            // Returns null when the input row is off screen or not yet bound, even though the
            // adapter data holds it.
            if (itemViewHolder is BaseViewHolder) {
                return itemViewHolder.getView(R.id.video_create_text_edit);
            }
        }
        return null;
    }

    /**
     * Unlike getUserInputText, this takes the adapter position from the caller and doesn't check
     * the item type at that position.
     */
    fun findEditText(
        position: Int
    ): EditText? {
        val holder =
            findViewById<RecyclerView>(R.id.create_input_recycler_view).findViewHolderForAdapterPosition(
                position
            )
        if (holder is BaseViewHolder) {
           return holder.getView<EditText>(R.id.video_create_text_edit)
        }
        return null
    }

    /**
     * The adapter calls this when an item's edit text is touched. It focuses that field, opens the
     * keyboard and reports the tap to the listener.
     */
    override fun onEditTextTouched(editText: EditText, position: Int) {
        Log.e(TAG, "onTranslateEditTouched position = $position")
        showEditKeyboard(editText)
        mVideoCreateInputListener?.onInputTaped();
    }

    /**
     * The changed text itself is not used. The listener receives the current part, and nothing is
     * sent when no part is set.
     */
    override fun onAudio2TextChange(txt: Editable?) {
        mCurrentCreatePart?.apply {
            mVideoCreateInputListener?.onRecordVoiceTranslateComplete(this);
        }
    }
}
