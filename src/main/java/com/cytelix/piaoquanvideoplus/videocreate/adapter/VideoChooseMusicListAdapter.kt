/*
 * Lists the musics of one category with a cover, a name, an mm:ss duration, a use button and
 * volume bar while playing, and a favourite mark. A full bind runs every part, while a payload
 * bind reruns only the playing or favourite part; unknown payloads do nothing. Dragging the volume
 * bar writes the new volume into the item and passes it to the listener set through
 * setOnEditorMusicCallback.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean

const val EDITOR_BG_MUSIC = "EDITOR_BG_MUSIC"
const val PAYLOAD_MUSIC_PLAYING = "PAYLOAD_MUSIC_PLAYING"
const val PAYLOAD_MUSIC_FAVORITE = "PAYLOAD_MUSIC_FAVORITE"

/**
 * The musics of one category. A payload of PAYLOAD_MUSIC_PLAYING / PAYLOAD_MUSIC_FAVORITE only
 * rebinds the playing or favourite state.
 */
class VideoChooseMusicListAdapter(layoutResId: Int, data: MutableList<VideoChooseMusicBean>) :
    BaseQuickAdapter<VideoChooseMusicBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Editor callback; changeVolume receives the item's volume, from 0 to 1, after each user drag.
     */
    interface OnEditorMusicListener {
        fun seekTo(progress: Int)
        fun changeVolume(rightVolume: Float)
    }

    private var mEditorMusicListener: OnEditorMusicListener? = null

    fun setOnEditorMusicCallback(listener: OnEditorMusicListener?) {
        mEditorMusicListener = listener
    }

    /** Seconds as mm:ss. */
    fun format(seconds: Long): String? = String.format("%02d:%02d", seconds / 60, seconds % 60)

    override fun convert(holder: BaseViewHolder, item: VideoChooseMusicBean) {
        Glide.with(context).load(item.coverUrl).into(holder.getView<ImageView>(R.id.music_cover))
        holder.setText(R.id.music_name, item.musicName)
        // The duration string is parsed as a number and divided by 1,000,000 before formatting, so
        // "125000000" gives 125 seconds. A null or unparsable duration shows 00:00.
        holder.setText(R.id.music_duration, format((item.duration?.toDoubleOrNull() ?: 0.0).toLong() / 1000000))
        bindPlaying(holder, item)
        bindFavorite(holder, item)
    }

    override fun convert(holder: BaseViewHolder, item: VideoChooseMusicBean, payloads: List<Any>) {
        // Each payload in one update reruns its own part, so playing and favourite state can
        // refresh together.
        payloads.forEach {
            when (it) {
                PAYLOAD_MUSIC_PLAYING -> bindPlaying(holder, item)
                PAYLOAD_MUSIC_FAVORITE -> bindFavorite(holder, item)
            }
        }
    }

    private fun bindPlaying(holder: BaseViewHolder, item: VideoChooseMusicBean) {
        holder.getView<View>(R.id.music_use).visibility = if (item.isPlaying) View.VISIBLE else View.GONE
        val seekBar = holder.getView<SeekBar>(R.id.music_volume)
        // The volume bar appears only when the music is both playing and in edit mode, while the
        // use button needs only playing.
        seekBar.visibility = if (item.isPlaying && item.isEditMusic) View.VISIBLE else View.GONE
        // A volume from 0 to 1 maps onto progress 0..100, so 0.35 gives 35. The old listener still
        // hears this set, but it ignores it because fromUser is false.
        seekBar.progress = (item.bgMusicVolume * 100).toInt()
        // A new listener replaces the old one on every bind, so drags always write to the item
        // currently bound to this row.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress changes made in code are ignored, so rebinding never reports a volume
                // change.
                if (!fromUser) return
                item.bgMusicVolume = progress / 100f
                mEditorMusicListener?.changeVolume(item.bgMusicVolume)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun bindFavorite(holder: BaseViewHolder, item: VideoChooseMusicBean) {
        // Only favoriteStatus 1 marks the music as favourite; any other value clears the mark.
        holder.getView<View>(R.id.music_favorite).isSelected = item.favoriteStatus == 1
    }
}
