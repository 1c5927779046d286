package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import com.lxj.xpopup.core.BottomPopupView

/**
 * Common base of the app's bottom popups (create, upload, album windows); subclasses give the content
 * layout and override the XPopup hooks they need.
 */
open class BaseBottomPopupView(context: Context) : BottomPopupView(context)
