/*
 * Base for objects that give a rendering pipeline the IDrawer for one material, tagged with
 * drawerPartIndex. Subclasses report readiness through isPrepared and may notify one
 * OnDrawerProviderListener. release clears that listener, so no callback reaches it afterwards.
 */
package com.cytelix.piaoquanvideoplus.videocreate.codec.decode.extra

import com.cytelix.piaoquanvideoplus.videocreate.opengl.drawer.IDrawer

/**
 *
 *  素材的DrawerProvider
 */
abstract class MaterialDrawerProvider(
    open var drawerPartIndex: Int
) {

    /**
     * Never changed in this class; subclasses set it and may return it from isPrepared.
     */
    var mPrepared: Boolean = false
    var mOnDrawerProviderListener: OnDrawerProviderListener? = null

    abstract fun isPrepared(): Boolean
    abstract fun getDrawer(): IDrawer
    abstract fun getExtDrawer(): IDrawer?

    /**
     * 异步准备请调该方法
     */
    abstract fun startPrepare()

    open fun setOnDrawerProviderListener(listener: OnDrawerProviderListener?) {
        this.mOnDrawerProviderListener = listener
    }

    open fun resume() {

    }

    open fun pause() {

    }

    open fun release() {
        mOnDrawerProviderListener = null
    }

    abstract fun readyGo()

    interface OnDrawerProviderListener {
        fun onPrepared()
    }
}
