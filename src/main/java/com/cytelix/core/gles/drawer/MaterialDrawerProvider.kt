/*
 * Base type for providers that supply a main drawer and an optional extra drawer. It keeps a
 * prepared flag and a single listener slot that subclasses read and write directly.
 */
package com.cytelix.core.gles.drawer

abstract class MaterialDrawerProvider(
    open var drawerPartIndex: Int
) {
    /**
     * Public and mutable, so subclasses set it themselves.
     */
    var mPrepared: Boolean = false
    var mOnDrawerProviderListener: OnDrawerProviderListener? = null
    abstract fun readyGo()

    abstract fun startPrepare()

    abstract fun getDrawer(): IDrawer
    abstract fun getExtDrawer(): IDrawer?

    abstract fun isPrepared(): Boolean

    open fun resume() {
    }

    open fun pause() {
    }

    /**
     * Only clears the listener; subclasses override this to free their drawers and call super.
     */
    open fun release() {
        mOnDrawerProviderListener = null
    }

    open fun setOnDrawerProviderListener(onDrawerProviderListener: OnDrawerProviderListener?) {
        mOnDrawerProviderListener = onDrawerProviderListener
    }

    interface OnDrawerProviderListener {
        fun onPrepared()
    }
}
