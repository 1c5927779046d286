package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import com.lxj.xpopup.core.BottomPopupView

/**
 * Base of the app's XPopup bottom sheets; subclasses give the content in getImplLayoutId.
 */
open class BaseBottomPopupView(context: Context) : BottomPopupView(context)
