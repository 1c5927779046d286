/*
 * Shows a bottom popup where the user sets custom values with seek bars in one of three card
 * modes: separate fast and slow speeds, a single jump speed, or a loop count. The companion's show
 * stores the window, listener, mode and both configs in shared static fields, then passes the
 * window to an XPopup builder. onCreate later reads those fields to set the title, show the needed
 * rows and place the seek bars. Dragging rewrites the value labels. Confirming parses those labels
 * back into a TempoConfig for the listener, while cancel, close or an outside tap hands back the
 * earlier config.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.lxj.xpopup.XPopup
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointType
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.IndicatorSeekBar
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.TempoConfig
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.view.popwindow.BaseBottomPopupView

class CustomTempoSlideWindow(context: Context) : BaseBottomPopupView(context), View.OnClickListener {

    /**
     * Any click in onClick sets this to true, and the cancel and close branch sets it back to
     * false; onTouchOutside reads it so that it does not report a cancel a second time.
     */
    private var isSelectCustom = false

    override fun getImplLayoutId(): Int {
        return R.layout.layout_tempo_slide_select
    }

    /**
     * These fields are static and shared by every instance. Each call to show overwrites them, so
     * dis and the callbacks only ever refer to the most recently shown window.
     */
    companion object {
        var sWindow: CustomTempoSlideWindow? = null
        var sListener: OnWindowsHandleListener? = null
        var sType: CardPointType? = null
        var sSelectConfig: TempoConfig? = null
        var sPreSelectConfig: TempoConfig? = null


        /**
         * The fields must be set before the popup is shown, because the window's onCreate reads
         * sType and sSelectConfig when XPopup builds it.
         */
        fun show(context: Context, selectTempoConfig: TempoConfig?, preSelectTempoConfig: TempoConfig?, type: CardPointType?, listener: OnWindowsHandleListener?): BaseBottomPopupView? {
            sWindow = CustomTempoSlideWindow(context)
            sListener = listener
            sSelectConfig = selectTempoConfig
            sPreSelectConfig = preSelectTempoConfig
            sType = type

            XPopup.Builder(context)
                .moveUpToKeyboard(false)
                .hasShadowBg(true)
                .enableDrag(true)
                .dismissOnTouchOutside(true)
                .asCustom(sWindow)
                .show()
            return sWindow
        }

        fun dis(){
            sWindow?.dismiss()
        }
    }

    override fun onCreate() {
        super.onCreate()

        // This resets the flag on every creation, so a new window starts with no click recorded.
        isSelectCustom = false

        initClickListener()

        initConfig()
    }

    private fun initConfig() {
        val customFast = sSelectConfig?.customFast
        val customSlow = sSelectConfig?.customSlow
        val type = sSelectConfig?.type

        // The listener closures below capture these locals. They stay false until the user touches
        // a bar, so the labels keep the text set from the config until a drag begins.
        var isUpdateFastProgress = false
        var isUpdateSlowProgress = false

        when (sType) {
            CardPointType.TEMPO -> {
                setTitle("自定义快慢速")

                setViewStatus(findViewById(R.id.cl_slow), true)
                setViewStatus(findViewById(R.id.cl_fast), true)
                setViewStatus(findViewById(R.id.tv_fast), true)

                // Each value passes through the pattern 0.# and is parsed back, so the label shows
                // at most one decimal followed by x.
                val parseDouble = Utils.getNoMoreThanNDigits(customFast!!, "0.#").toDouble()
                val parseDouble1 = Utils.getNoMoreThanNDigits(customSlow!!, "0.#").toDouble()
                findViewById<TextView>(R.id.tv_speed_fast).text =
                    "${parseDouble}x"
                findViewById<TextView>(R.id.tv_speed_slow).text =
                    "${parseDouble1}x"

                // The fast bar uses bounds 0.2 to 8 and the slow bar uses 0.2 to 4. Each result is
                // cut to an Int on the 0 to 100 bar. The drag handlers pass the same bounds to
                // Utils.range, so the two conversions must change together.
                val fastProgress = Utils.percentage(0.2f, 8f, customFast.toFloat())
                val slowProgress = Utils.percentage(0.2f, 4.0f, customSlow.toFloat())
                setSeekbarProgress(findViewById(R.id.seek_fast),0,100, fastProgress.toInt())
                setSeekbarProgress(findViewById(R.id.seek_slow),0,100, slowProgress.toInt())
                setSeekScrollListener(
                    findViewById(R.id.seek_fast), findViewById(R.id.tv_speed_fast),
                    object : IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, indicatorOffset: Float) {
                            if (isUpdateFastProgress) {
                                // This turns the bar position back into a speed with the fast
                                // bounds, and the label is then formatted with half-up rounding to
                                // one decimal.
                                val range = Utils.range(progress, 0.2f, 8f)
                                LogUtils.d(TAG,"type=$type customFast=$fastProgress customSlow=$slowProgress v=$range progress=$progress")
                                //快速
                                val s = Utils.getNoMoreThanNDigitsHalfUp(range.toDouble(), "0.#") + "x"
                                findViewById<TextView>(R.id.tv_speed_fast).text = s
                            }
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {
                            super.onStartTrackingTouch(seekBar)
                            isUpdateFastProgress = true
                        }
                    }
                )

                setSeekScrollListener(
                    findViewById(R.id.seek_slow), findViewById(R.id.tv_speed_slow),
                    object : IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, indicatorOffset: Float) {
                            if (isUpdateSlowProgress) {
                                // The slow bar reverses the conversion with its own upper bound of
                                // 4, not 8.
                                val range = Utils.range(progress, 0.2f, 4.0f)
                                LogUtils.d(TAG,"type=$type customFast=$fastProgress customSlow=$slowProgress v=$range progress=$progress")
                                val s = Utils.getNoMoreThanNDigitsHalfUp(range.toDouble(), "0.#") + "x"
                                findViewById<TextView>(R.id.tv_speed_slow).text = s
                            }
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {
                            super.onStartTrackingTouch(seekBar)
                            LogUtils.d(TAG,"type=$type onStartTrackingTouch")
                            isUpdateSlowProgress = true
                        }
                    }
                )

            }
            // This mode uses only the fast row. The slow row and the fast caption are hidden, and
            // the speed bounds are 1 to 10.
            CardPointType.SKIP -> {
                setTitle("自定义跳跃倍速")

                setViewStatus(findViewById(R.id.cl_slow), false)
                setViewStatus(findViewById(R.id.tv_fast), false)
                setViewStatus(findViewById(R.id.cl_fast), true)

                val fastProgress = Utils.percentage(1f, 10f, customFast?.toFloat() ?: 0f)
                val parseDouble = Utils.getNoMoreThanNDigits(customFast!!, "0.#").toDouble()

                findViewById<TextView>(R.id.tv_speed_fast).text =
                    "${parseDouble}x"
                setSeekbarProgress(findViewById(R.id.seek_fast),0,100, fastProgress.toInt())
                setSeekScrollListener(
                    findViewById(R.id.seek_fast), findViewById(R.id.tv_speed_fast),
                    object : IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, indicatorOffset: Float) {
                            if (isUpdateFastProgress) {
                                val range = Utils.range(progress, 1f, 10f)
                                //快速
                                var s = Utils.getNoMoreThanNDigitsHalfUp(range.toDouble(), "0.#") + "x"
                                // Whole numbers are shown with one decimal place
                                if (s.length == 2) {
                                    // For example, "3x" has length 2 and becomes "3.0x", while
                                    // "10x" has length 3 and is left as it is.
                                    s = s.replace("x", ".0x")
                                }
                                findViewById<TextView>(R.id.tv_speed_fast).text = s

                            }
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {
                            super.onStartTrackingTouch(seekBar)
                            isUpdateFastProgress = true
                        }
                    }
                )
            }
            // This mode also uses only the fast row. Its value is a loop count between 1 and 20
            // rather than a speed.
            CardPointType.IMAGES -> {
                setTitle("自定义循环次数")

                setViewStatus(findViewById(R.id.cl_slow), false)
                setViewStatus(findViewById(R.id.tv_fast), false)
                setViewStatus(findViewById(R.id.cl_fast), true)

                // The position is computed directly as the value divided by 20, times 100. For
                // example, 5 gives 25, and a null value gives 0.
                val fastProgress = (customFast?.div((20))?:0.0) * 100
                val parseDouble = Utils.getNoMoreThanNDigits(customFast!!, "0.#").toDouble()

                findViewById<TextView>(R.id.tv_speed_fast).text =
                    "${parseDouble}x"

                setSeekbarProgress(findViewById(R.id.seek_fast),0,100, fastProgress.toInt())
                setSeekScrollListener(
                    findViewById(R.id.seek_fast), findViewById(R.id.tv_speed_fast),
                    object : IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, indicatorOffset: Float) {
                            if (isUpdateFastProgress) {
                                val v = Utils.range(progress, 1f, 20f)
                                // The value is cut to an Int, so the label always shows a whole
                                // count. For example, 7.6 is shown as "7x".
                                val s = v.toInt().toString() + "x"
                                findViewById<TextView>(R.id.tv_speed_fast).text = s
                            }
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {
                            super.onStartTrackingTouch(seekBar)
                            isUpdateFastProgress = true
                        }
                    }
                )
            }
            else -> {}
        }
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_custom_title)?.text = title
    }

    /**
     * The progress is set before the max, and the min is set only on Android O and later, because
     * SeekBar.setMin first appears at API level 26.
     */
    fun setSeekbarProgress(seekBar: IndicatorSeekBar,min:Int,max:Int, progress: Int) {

        seekBar.setProgress(progress)
        seekBar.setMax(max)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            seekBar.setMin(min)
        }
    }

    private fun initClickListener() {
        findViewById<CardView>(R.id.cv_cancel).setOnClickListener(this)
        findViewById<CardView>(R.id.cv_affirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_down_close).setOnClickListener(this)
    }

    private fun setSeekScrollListener(
        seekBar: IndicatorSeekBar,
        textView: TextView,
        onSeekBarChangeListener: IndicatorSeekBar.OnIndicatorSeekBarChangeListener?
    ) {
        // This wrapper replaces any listener already on the bar. Before it delegates, it moves the
        // label so that it follows the thumb on each progress change.
        seekBar.onSeekBarChangeListener = object : IndicatorSeekBar.OnIndicatorSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, indicatorOffset: Float) {
                setSeekTopContentlayoutParams(textView, indicatorOffset)
                onSeekBarChangeListener?.onProgressChanged(seekBar, progress, indicatorOffset)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                super.onStartTrackingTouch(seekBar)
                onSeekBarChangeListener?.onStartTrackingTouch(seekBar)
            }
        }
    }

    /**
     * The label's left margin becomes the indicator offset cut to an Int plus 10dp. For example,
     * an offset of 120.7 gives 120 pixels plus 10dp. Only RelativeLayout params are changed, and
     * assigning them back makes the view lay out again.
     */
    fun setSeekTopContentlayoutParams(text: TextView, indicatorOffset: Float) {
        val layoutParams = text.layoutParams
        if (layoutParams is RelativeLayout.LayoutParams) {
            (text.layoutParams as RelativeLayout.LayoutParams).leftMargin =
                indicatorOffset.toInt() + 10.getDp()
            text.layoutParams = layoutParams
        }
    }

    /**
     * true makes the view VISIBLE and false makes it GONE, so a hidden row takes no space in the
     * layout.
     */
    private fun setViewStatus(view: View, b: Boolean) {
        view.visibility = if (b) View.VISIBLE else View.GONE
    }


    /**
     * This runs after every dismissal, including one that follows a confirm, so the listener gets
     * onDismiss after onItemSelected or onWindowsHandleCancel.
     */
    override fun doAfterDismiss() {
        super.doAfterDismiss()
        sListener?.onDismiss()
    }

    override fun onClick(v: View?) {

        // The labels are the only record of the chosen values, so each label must hold a number
        // followed by x. Both labels are read before the clicked view is checked.
        val parseDouble: Double = findViewById<TextView>(R.id.tv_speed_fast).text.toString().replace("x", "").toDouble()
        val parseDouble1: Double = findViewById<TextView>(R.id.tv_speed_slow).text.toString().replace("x", "").toDouble()

        isSelectCustom = true
        when (v?.id) {
            // In the speed mode both labels are rounded to one decimal again before they are sent.
            // The jump and loop modes send only the fast label, and the other TempoConfig
            // arguments are fixed constants. Each branch dismisses the window after it notifies
            // the listener.
            com.bytesflow.musicvideoplus.duoshan.R.id.cv_affirm -> {
                when (sType) {
                    CardPointType.TEMPO -> {
                        val parseDouble = Utils.getNoMoreThanNDigits(parseDouble, "0.#").toDouble()
                        val parseDouble1 = Utils.getNoMoreThanNDigits(parseDouble1, "0.#").toDouble()
                        sListener?.onItemSelected(TempoConfig(parseDouble, parseDouble1, 87381.0))
                        dismiss()
                    }
                    CardPointType.SKIP -> {
                        val parseDouble: Double = Utils.getNoMoreThanNDigits(parseDouble, "0.#").toDouble()
                        sListener?.onItemSelected(TempoConfig(parseDouble, 83012.0, 74274.0))
                        dismiss()
                    }
                    CardPointType.IMAGES -> {
                        val parseDouble: Double = Utils.getNoMoreThanNDigits(parseDouble, "0.#").toDouble()
                        sListener?.onItemSelected(TempoConfig(parseDouble, 78643.0, 91750.0))
                        dismiss()
                    }
                    else -> {}
                }
            }
            // Cancel and close behave the same way: they clear the click flag and return the
            // config that was selected before, so the caller can restore it.
            com.bytesflow.musicvideoplus.duoshan.R.id.cv_cancel, com.bytesflow.musicvideoplus.duoshan.R.id.iv_down_close -> {
                isSelectCustom = false
                sListener?.onWindowsHandleCancel(sPreSelectConfig)
                dismiss()
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

    /**
     * An outside tap counts as a cancel unless a button click has already set isSelectCustom, in
     * which case it returns early without notifying the listener.
     */
    override fun onTouchOutside() {
        super.onTouchOutside()

        if (isSelectCustom) {
            return
        }
        sListener?.onWindowsHandleCancel(sPreSelectConfig)
        dismiss()
    }

    /**
     * Callers must implement onItemSelected and onDismiss. onWindowsHandleCancel has an empty
     * default body, so implementing it is optional.
     */
    interface OnWindowsHandleListener {
        fun onItemSelected(selectConfig: IBaseModelEntity)
        fun onWindowsHandleCancel(pre:IBaseModelEntity?) {}
        fun onDismiss()
    }
}
