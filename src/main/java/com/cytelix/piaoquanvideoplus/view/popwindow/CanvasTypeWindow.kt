/*
 * Attached popup for choosing one of four canvas types, each identified by an integer code from 1
 * to 4. On creation it wires each row to its code and highlights the row for the current type. A
 * tap always closes the popup, and the listener is told only when the tapped code differs from the
 * current one. The caller keeps the chosen value and passes it in again the next time it opens the
 * popup.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lxj.xpopup.core.HorizontalAttachPopupView
import com.cytelix.piaoquanvideoplus.R

/**
 * Canvas types: 1 default, 2 9:16, 3 1:1, 4 16:9.
 */
class CanvasTypeWindow(
    context: Context,
    private val curCanvasType: Int,
    private val canvasTypeSelectListener: CanvasTypeSelectListener?
) : HorizontalAttachPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        // Each row maps to a fixed code: default 1, 9:16 2, 1:1 3, 16:9 4. These must match the
        // codes handled in the highlight block below.
        findViewById<LinearLayout>(R.id.canvas_type_default).setOnClickListener {
            select(1)
        }
        findViewById<LinearLayout>(R.id.canvas_type_9_16).setOnClickListener {
            select(2)
        }


        findViewById<LinearLayout>(R.id.canvas_type_1_1).setOnClickListener {
            select(3)
        }
        findViewById<LinearLayout>(R.id.canvas_type_16_9).setOnClickListener {
            select(4)
        }


        // Only the current row gets its selected icon and highlight colour. Any other value, such
        // as 0, leaves every row in its layout default state.
        when (curCanvasType) {
            1 -> {
                findViewById<ImageView>(R.id.canvas_type_default_image)
                    .setImageResource(R.mipmap.canvas_type_default_selected)
                findViewById<TextView>(R.id.canvas_type_default_text)
                    .setTextColor(ContextCompat.getColor(context, R.color.c_EE0051))
            }
            2 -> {
                findViewById<ImageView>(R.id.canvas_type_9_16_image)
                    .setImageResource(R.mipmap.canvas_type_9_16_selected)
                findViewById<TextView>(R.id.canvas_type_9_16_text)
                    .setTextColor(ContextCompat.getColor(context, R.color.c_EE0051))


            }
            3 -> {
                findViewById<ImageView>(R.id.canvas_type_1_1_image)
                    .setImageResource(R.mipmap.canvas_type_1_1_selected)
                findViewById<TextView>(R.id.canvas_type_1_1_text)
                    .setTextColor(ContextCompat.getColor(context, R.color.c_EE0051))
            }
            4 -> {
                findViewById<ImageView>(R.id.canvas_type_16_9_image)
                    .setImageResource(R.mipmap.canvas_type_16_9_selected)
                findViewById<TextView>(R.id.canvas_type_16_9_text)
                    .setTextColor(ContextCompat.getColor(context, R.color.c_EE0051))
            }
        }
    }

    private fun select(type: Int) {
        // Dismiss comes first, so the popup closes even when the listener is null or nothing
        // changed.
        dismiss()
        // Re-tapping the current type, for example 3 when curCanvasType is 3, closes the popup
        // without a callback.
        if (type != curCanvasType) {
            canvasTypeSelectListener?.onCanvasTypeSelect(type)
        }
    }

    override fun getPopupBackground(): Drawable {
        return resources.getDrawable(android.R.color.transparent)
    }


    override fun getImplLayoutId(): Int {
        return R.layout.window_canvas_type
    }

    /**
     * Receives the newly chosen code, from 1 to 4, which always differs from curCanvasType.
     */
    interface CanvasTypeSelectListener {
        fun onCanvasTypeSelect(canvasType: Int)
    }
}
