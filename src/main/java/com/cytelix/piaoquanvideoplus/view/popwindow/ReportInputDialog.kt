package com.cytelix.piaoquanvideoplus.view.popwindow

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.cytelix.piaoquanvideoplus.R

/**
 * Dialog for a report reason in the user's own words; submit hands the trimmed text to the
 * listener and closes, an empty text is not submitted.
 */
class ReportInputDialog(context: Context, private val listener: OnSubmitListener) : Dialog(context) {

    interface OnSubmitListener {
        fun onSubmit(text: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_report_input_dialog)
        val input = findViewById<EditText>(R.id.report_input_edit)
        findViewById<TextView>(R.id.report_input_submit).setOnClickListener {
            val text = input.text.toString().trim()
            if (text.isNotEmpty()) {
                listener.onSubmit(text)
                dismiss()
            }
        }
        findViewById<TextView>(R.id.report_input_cancel).setOnClickListener { dismiss() }
    }
}
