/*
 * Drives a multi-type list for editing creation text, where each entity's itemType picks one of
 * five layouts registered in init. convert binds the input, translation-result and progress rows,
 * and leaves the empty and fail rows as inflated. Both editable row types share one emoji filter
 * and report every touch to the listener given to the constructor. Translation-result rows also
 * write each edit back into their RecordVoiceTranslateText item and report it through
 * onAudio2TextChange. The attach and recycle hooks reset the fields' enabled and focus state as
 * rows enter and leave the list.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.util.TextWatcherAdapter
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.RecordVoiceTranslateText
import com.cytelix.piaoquanvideoplus.videocreate.voice.Voice
import com.cytelix.piaoquanvideoplus.view.textview.LoadingTextView
import com.vdurmont.emoji.EmojiParser

/**
 * 创作文字编辑adapter
 */
class CreateTextAdapter(data: MutableList<MultiItemEntity>?, createTextAdapterListener: CreateTextAdapterListener) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * If stripping emoji changes the inserted chunk, the whole chunk is rejected: returning an
     * empty string drops it and shows a toast, while returning null keeps it. Pasting two letters
     * plus one emoji therefore inserts nothing at all.
     */
    private val emojiFilter = InputFilter { source, start, end, dest, dstart, dend ->
        if (EmojiParser.removeAllEmojis(source.toString()) != source.toString()) {
            ToastUtil.showToast("不能输入表情")
            ""
        } else {
            null
        }
    }

    /**
     * Each key must match one addItemType call in init and the itemType of exactly one entity
     * class.
     */
    companion object {
        const val TEXT_ITEM_TYPE_EMPTY = 1

        const val TEXT_ITEM_TYPE_INPUT = 2

        const val TEXT_ITEM_TYPE_TRANSLATE_RESULT = 3

        const val TEXT_ITEM_TYPE_TRANSLATE_FAIL = 4
        const val TEXT_ITEM_TYPE_TRANSLATE_PROGRESS = 5
    }

    private var mCreateTextAdapterListener: CreateTextAdapterListener? = null

    init {
        addItemType(TEXT_ITEM_TYPE_EMPTY, R.layout.layout_item_input_empty)
        addItemType(TEXT_ITEM_TYPE_INPUT, R.layout.layout_item_input_in)
        addItemType(TEXT_ITEM_TYPE_TRANSLATE_RESULT, R.layout.layout_item_input_translate)
        addItemType(TEXT_ITEM_TYPE_TRANSLATE_PROGRESS, R.layout.layout_item_input_translate_progress)
        addItemType(TEXT_ITEM_TYPE_TRANSLATE_FAIL, R.layout.layout_item_input_translate_fail)
        // Set from a non-null constructor argument, so the !! in the touch handlers cannot fail
        // once init has run.
        mCreateTextAdapterListener = createTextAdapterListener
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        LogUtils.d("CreateTextAdapter", "itemType=" + item.itemType)
        when (item.itemType) {
            TEXT_ITEM_TYPE_INPUT -> {
                // This cast throws ClassCastException for any entity that reports
                // TEXT_ITEM_TYPE_INPUT but is not an InputEntity.
                item as InputEntity
                val editText = holder.getView<EditText>(R.id.video_create_text_edit)
                // The activity's root content view is made non-focusable, so it cannot take focus
                // in place of the edit field.
                val view: View? = if (context is Activity) {
                    (context as Activity).findViewById(android.R.id.content)
                } else
                    null
                if (view != null) {
                    //让view不可聚焦
                    view.setFocusable(false)
                    view.setFocusableInTouchMode(false)
                }
                editText.onFocusChangeListener =
                    View.OnFocusChangeListener { v, hasFocus ->
                        LogUtils.d("CreateTextAdapter", "hasFocus=$hasFocus")
                        if (!hasFocus) {
                            LogUtils.d("CreateTextAdapter", "hasFocus---$hasFocus")
                        }
                    }
                // The cursor is placed at the end of the restored text.
                editText.setText(item.text)
                editText.setSelection(editText.text.length)
                // The emoji check runs first, then the text is capped at 1500 characters.
                editText.filters = arrayOf<InputFilter>(emojiFilter, InputFilter.LengthFilter(1500))
                // Removing the item's own watcher before adding it keeps repeated binds of the
                // same item from registering it twice.
                editText.removeTextChangedListener(item.textWatcher)
                editText.addTextChangedListener(item.textWatcher)
                // This is a one-shot request: the flag is cleared so that later rebinds during
                // scrolling do not reopen the keyboard.
                if (item.showKeyboard) {
                    KeyBoardUtils.openKeybord(editText, this.context)
                    item.showKeyboard = false
                }
                editText.setOnTouchListener(View.OnTouchListener { v, event ->
                    LogUtils.d("CreateTextAdapter", "setOnTouchListener---" + editText.isFocusable)
                    mCreateTextAdapterListener!!.onEditTextTouched(editText, holder.adapterPosition)
                    // While a touch is in progress the parent list may not intercept it, so the
                    // field can scroll itself. The lock is released on ACTION_UP, and returning
                    // false leaves normal EditText handling in place.
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    if (event.action == MotionEvent.ACTION_UP) {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                    false
                })
            }
            TEXT_ITEM_TYPE_TRANSLATE_RESULT -> {
                item as RecordVoiceTranslateText
                val editText = holder.getView<EditText>(R.id.video_translate_text_edit)
                editText.hint=item.editHint
                // 表情过滤器
                editText.filters = arrayOf<InputFilter>(emojiFilter)
                // Times are divided by 1000 with truncation before formatting, so a beginTime of
                // 65999 is passed on as 65.
                holder.setText(
                    R.id.video_translate_duration_text,
                    Voice.formatVoiceDuration((item.beginTime / 1000).toInt()) + " - "
                            + Voice.formatVoiceDuration((item.endTime / 1000).toInt())
                )
                editText.setOnTouchListener { v, event ->
                    mCreateTextAdapterListener!!.onEditTextTouched(editText, holder.adapterPosition)
                    false
                }
                // 清空 TextView 内部的 mListeners，避免复用时之前添加的 TextWatcher 重复执行
                val result = runCatching {
                    val field = TextView::class.java.getDeclaredField("mListeners")
                    field.isAccessible = true
                    field[editText] = null
                }
                // On failure the text is restored, but no watcher is added, so edits are neither
                // saved nor reported.
                result.exceptionOrNull()?.let {
                    it.printStackTrace()
                    editText.setText(item.text)
                }
                result.onSuccess {
                    // The text is set before the watcher is added, so filling in the stored text
                    // does not trigger onAudio2TextChange.
                    editText.setText(item.text)
                    editText.addTextChangedListener(object : TextWatcherAdapter() {
                        override fun afterTextChanged(s: Editable) {
                            super.afterTextChanged(s)
                            Log.e("textChange", "position ${holder.adapterPosition} , $s")
                            // Each edit is written back into the item so that a later rebind
                            // restores it.
                            item.text = s.toString()
                            mCreateTextAdapterListener?.onAudio2TextChange(s)
                        }
                    })
                }
            }
            TEXT_ITEM_TYPE_TRANSLATE_PROGRESS -> {
                item as ProgressEntity
                val progress = holder.getView<LoadingTextView>(R.id.video_create_translate_progress_text)
                progress.setPlainText(item.desc)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Toggling isEnabled off and back on leaves the field enabled and re-applies its enabled
        // state each time the row is attached.
        when (holder.itemViewType) {
            TEXT_ITEM_TYPE_INPUT -> {
                val editText = holder.getView<EditText>(R.id.video_create_text_edit)
                editText.isEnabled = false
                editText.isEnabled = true
            }
            TEXT_ITEM_TYPE_TRANSLATE_RESULT -> {
                val editText = holder.getView<EditText>(R.id.video_translate_text_edit)
                editText.isEnabled = false
                editText.isEnabled = true
            }
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        when (holder.itemViewType) {
            // A recycled translation field loses focusability, so a detached row cannot keep focus
            // or hold the keyboard.
            TEXT_ITEM_TYPE_TRANSLATE_RESULT -> {
                val editText = holder.getView<EditText>(R.id.video_translate_text_edit)
                editText.isFocusable=false
                editText.isFocusableInTouchMode=false
            }
        }
    }

    /**
     * convert has no branch for this type, so its desc is never bound to the layout.
     */
    data class EmptyEntity(
        val desc: String = "写故事，可智能配音，自动生成字幕"
    ) : MultiItemEntity {
        override val itemType: Int
            get() = TEXT_ITEM_TYPE_EMPTY

    }

    /**
     * textWatcher is supplied by the caller and reused on every bind. showKeyboard is a mutable
     * one-shot flag that convert clears.
     */
    data class InputEntity(
        val text: String? = "",
        val textWatcher: TextWatcher,
        var showKeyboard: Boolean = false
    ) : MultiItemEntity {
        override val itemType: Int
            get() = TEXT_ITEM_TYPE_INPUT

    }

    data class ProgressEntity(
        val desc: String = "语音识别成文字中"
    ) : MultiItemEntity {
        override val itemType: Int
            get() = TEXT_ITEM_TYPE_TRANSLATE_PROGRESS

    }

    /**
     * Like EmptyEntity, this has a registered layout but no binding in convert.
     */
    data class FailEntity(
        val desc: String = "重新获取录音文字"
    ) : MultiItemEntity {
        override val itemType: Int
            get() = TEXT_ITEM_TYPE_TRANSLATE_FAIL

    }

    /**
     * onEditTextTouched fires on every touch event from both editable row types.
     * onAudio2TextChange fires only after edits in translation-result rows.
     */
    public interface CreateTextAdapterListener {
        fun onEditTextTouched(editText: EditText, position: Int);
        fun onAudio2TextChange(s: Editable?);
    }
}
