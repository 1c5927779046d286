/*
 * Shows a fixed chain of one-time guide dialogs: vertical scroll, then horizontal scroll, single
 * tap, double tap and rotate. Each step has a boolean preference flag, which is set to true when
 * its dialog is dismissed or when the matching set* function is called. Each show* function first
 * returns if Utils.hasXPopWindowShow() reports another popup or if the context's activity is not
 * running. It then needs the previous step's flag to be true and its own flag to be false. The
 * three tap and rotate steps are also skipped while the player is full screen. resetPreferences
 * clears every flag so the chain can start over.
 */
package com.cytelix.piaoquanvideoplus.common

import android.app.Activity
import android.content.Context

import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.h5.redpacket.resetRedPacketPrefs
import com.cytelix.piaoquanvideoplus.player.GsyVideoStatusManager
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.view.popwindow.guide.GuideDoubleTapDialog
import com.cytelix.piaoquanvideoplus.view.popwindow.guide.GuideRotateDialog
import com.cytelix.piaoquanvideoplus.view.popwindow.guide.GuideScrollHorizonDialog
import com.cytelix.piaoquanvideoplus.view.popwindow.guide.GuideScrollVerticalDialog
import com.cytelix.piaoquanvideoplus.view.popwindow.guide.GuideSingleTapDialog
import com.shuyu.gsyvideoplayer.utils.CommonUtil

/**
 * Sets all five guide flags back to false and also calls resetRedPacketPrefs, so each show*
 * function can display its dialog again, in chain order.
 */
fun resetPreferences(context: Context) {
    PrefUtils.putBoolean(context, "GUIDE_SCROLL_VERTICAL", false)
    PrefUtils.putBoolean(context, "GUIDE_SCROLL_HORIZON_GUIDE", false)
    PrefUtils.putBoolean(context, "GUIDE_SINGLE_TAP", false)
    PrefUtils.putBoolean(context, "GUIDE_DOUBLE_TAP", false)
    PrefUtils.putBoolean(context, "GUIDE_ROTATE_SCREEN", false)
    resetRedPacketPrefs(context)
}

/**
 * First step of the chain, so no earlier flag is needed. It shows whenever GUIDE_SCROLL_VERTICAL
 * is still false and both early checks pass.
 */
fun showVerticalScrollGuide(context: Context) {
    //有其他的弹窗在显示无法弹出新的窗口
    if (Utils.hasXPopWindowShow()) {
        return
    }
    if (!checkActivityIsRunning(context)) {
        return
    }
    if (!PrefUtils.getBoolean(context, "GUIDE_SCROLL_VERTICAL", false)) {
        GuideScrollVerticalDialog(context).apply {
            // The flag is written only on dismiss. If the dialog is shown but never dismissed, a
            // later call shows it again.
            setOnDismissListener {
                PrefUtils.putBoolean(
                    context, "GUIDE_SCROLL_VERTICAL", true
                )
            }
        }.show()
    }

}

/**
 * Marks the horizontal step as done without showing its dialog, which also allows
 * showSingleTapGuide to proceed.
 */
fun setHorizonScrollGuide(context: Context) {
    PrefUtils.putBoolean(context, "GUIDE_SCROLL_HORIZON_GUIDE", true)
}

fun showHorizonScrollGuide(context: Context) {
    //有其他的弹窗在显示无法弹出新的窗口
    if (Utils.hasXPopWindowShow()) {
        return
    }
    if (!checkActivityIsRunning(context)) {
        return
    }
    //需要先出现竖向滑动引导，这样才能显示横向滑动引导
    if (PrefUtils.getBoolean(context, "GUIDE_SCROLL_VERTICAL", false)) {
        // On a fresh install, calling this before the vertical guide has been dismissed does
        // nothing, because GUIDE_SCROLL_VERTICAL is still false.
        if (!PrefUtils.getBoolean(context, "GUIDE_SCROLL_HORIZON_GUIDE", false)) {
            GuideScrollHorizonDialog(context).apply {
                setOnDismissListener {
                    PrefUtils.putBoolean(context, "GUIDE_SCROLL_HORIZON_GUIDE", true)
                }
            }.show()
        }
    }
}

fun setSingleTapGuide(context: Context) {
    PrefUtils.putBoolean(context, "GUIDE_SINGLE_TAP", true)
}

/**
 * dismissCallback runs only after the single-tap dialog has actually been shown and then
 * dismissed. It is never called on an early return or a skipped branch.
 */
fun showSingleTapGuide(context: Context, dismissCallback: () -> Unit) {
    //有其他的弹窗在显示无法弹出新的窗口
    if (Utils.hasXPopWindowShow()) {
        return
    }
    if (!checkActivityIsRunning(context)) {
        return
    }
    //需要先出现横向滑动引导，这样才能显示点击规则
    if (PrefUtils.getBoolean(context, "GUIDE_SCROLL_HORIZON_GUIDE", false)) {
        // In full screen the step is skipped but its flag stays false, so a later call outside
        // full screen can still show it.
        if (!GsyVideoStatusManager.instance().isFullScreen) {
            if (!PrefUtils.getBoolean(context, "GUIDE_SINGLE_TAP", false)) {
                GuideSingleTapDialog(context).apply {
                    setOnDismissListener {
                        PrefUtils.putBoolean(
                            context, "GUIDE_SINGLE_TAP", true
                        )
                        dismissCallback()
                    }
                }.show()
            }
        }
    }
}

/**
 * Marks the double-tap step as done directly, which allows showRotateGuide to run.
 */
fun setDoubleTapGuide(context: Context) {
    PrefUtils.putBoolean(context, "GUIDE_DOUBLE_TAP", true)
}

fun showDoubleTapGuide(context: Context) {
    //有其他的弹窗在显示无法弹出新的窗口
    if (Utils.hasXPopWindowShow()) {
        return
    }
    if (!checkActivityIsRunning(context)) {
        return
    }
    //需要先出现单击引导，才能显示双击引导
    if (PrefUtils.getBoolean(context, "GUIDE_SINGLE_TAP", false)) {
        if (!GsyVideoStatusManager.instance().isFullScreen) {
            if (!PrefUtils.getBoolean(context, "GUIDE_DOUBLE_TAP", false)) {
                GuideDoubleTapDialog(context).apply {
                    setOnDismissListener {
                        PrefUtils.putBoolean(context, "GUIDE_DOUBLE_TAP", true)
                    }
                }.show()
            }
        }
    }
}

/**
 * Marks the last step as done. No other function here reads GUIDE_ROTATE_SCREEN as a prerequisite.
 */
fun setRotateGuide(context: Context) {
    PrefUtils.putBoolean(context, "GUIDE_ROTATE_SCREEN", true)
}

fun showRotateGuide(context: Context) {
    //有其他的弹窗在显示无法弹出新的窗口
    if (Utils.hasXPopWindowShow()) {
        return
    }
    if (!checkActivityIsRunning(context)) {
        return
    }
    //需要先出现双击引导，才能显示横竖屏切换
    if (PrefUtils.getBoolean(context, "GUIDE_DOUBLE_TAP", false)) {
        if (!GsyVideoStatusManager.instance().isFullScreen) {
            if (!PrefUtils.getBoolean(context, "GUIDE_ROTATE_SCREEN", false)) {
                GuideRotateDialog(context).apply {
                    setOnDismissListener {
                        PrefUtils.putBoolean(context, "GUIDE_ROTATE_SCREEN", true)
                    }
                }.show()
            }
        }
    }
}

/**
 * Gets the Activity behind the context with CommonUtil.scanForActivity. Returns false when there
 * is none, or when it is finishing or destroyed, and every show* function then returns without
 * showing a dialog.
 */
fun checkActivityIsRunning(context: Context): Boolean {
    val activity: Activity? = CommonUtil.scanForActivity(context)
    return activity != null && !activity.isFinishing && !activity.isDestroyed
}
