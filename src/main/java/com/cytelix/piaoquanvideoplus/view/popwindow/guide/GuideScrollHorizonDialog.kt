package com.cytelix.piaoquanvideoplus.view.popwindow.guide

import android.content.Context

/**
 * Guide that shows the videos scroll left for the next channel; a tap closes it.
 */
class GuideScrollHorizonDialog(context: Context) : GuideScrollVerticalDialog(context, true)
