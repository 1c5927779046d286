/*
 * Reacts to a music load failure with a fixed one-button dialog whose trailing callback finishes
 * the activity; the error message passed in is never displayed.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.view.dialog.DialogHelper

internal class MusicLoadErrorListener(private val activity: CardPointActivity) :
    Function1<String?, Unit> {
    override fun invoke(errorMessage: String?) {
        DialogHelper.showDialog(DialogHelper.SHOW_TYPE.TYPE_0,
            "加载音乐失败，请重\n新选择音乐",
            null,
            null,
            "知道了",
            {
            }) {
            activity.finish()
        }
    }
}
