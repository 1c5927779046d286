/*
 * Handles a successful fetch of report reason groups by showing them in a bottom menu, then
 * reporting the chosen reason for the given video. showCallback runs as soon as the list arrives.
 * dismissCallback runs once the whole flow ends: on cancel, on a direct pick, or when the
 * free-text dialog closes.
 */
package com.cytelix.piaoquanvideoplus.common

import android.content.Context
import android.view.View
import android.widget.PopupWindow

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.ReportReasonGroup
import com.cytelix.piaoquanvideoplus.view.BaseBottomView
import com.cytelix.piaoquanvideoplus.view.popwindow.ReportBottomMenu
import com.cytelix.piaoquanvideoplus.view.popwindow.ReportInputDialog

class ReportSubscriber(
    private val showCallback: () -> Unit,
    private val context: Context,
    private val videoId: Int,
    private val dismissCallback: () -> Unit
) : BaseResponseSubscriber<List<ReportReasonGroup>>() {

    override fun responseOnNext(t: List<ReportReasonGroup>) {
        showCallback()
        ReportBottomMenu(context, t, object : BaseBottomView.MenuClickListener {
            override fun onClick(view: View, popupWindow: PopupWindow) {
                popupWindow.dismiss() //点击后，关闭

                // Each menu item view holds its reason string as its tag, and a tag that is not a
                // String would throw here.
                val reason: String = view.tag as String
                // Picking "其他原因" opens a text dialog, so the typed text is reported instead of the
                // tag, and dismissCallback waits until that dialog closes.
                if (reason == "其他原因") {
                    val reportInputDialog = ReportInputDialog(
                        context,
                        object : ReportInputDialog.OnSubmitListener {
                            override fun onSubmit(text: String) {
                                report(text, videoId, context)
                            }
                        })
                    reportInputDialog.setOnDismissListener { dismissCallback() }
                    reportInputDialog.show()
                } else {
                    dismissCallback() //非 “其他原因” 不弹出 ReportInputDialog，因此需要这里主动回调关闭
                    report(reason, videoId, context)
                }
            }

            override fun onCancel() {
                dismissCallback()
            }
        }).show()
    }

    override fun responseOnError(message: String?) {
        super.responseOnError(message)
    }
}
