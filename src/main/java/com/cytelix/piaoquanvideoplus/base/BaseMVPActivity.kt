/*
 * Activity base that registers itself with MVPModelManagement whenever any of the three
 * setContentView overloads runs, and unregisters in onDestroy.
 */
package com.cytelix.piaoquanvideoplus.base

import android.view.View
import android.view.ViewGroup
import com.cytelix.piaoquanvideoplus.videocreate.mvp.MVPModelManagement
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IView

/**
 * MVP的实现
 */
abstract class BaseMVPActivity : BaseActivity(), IView {

    /**
     * BaseActivity.onCreate calls this overload when getLayoutId() is non-zero, so registration
     * normally happens there. Each further setContentView call registers again.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        MVPModelManagement.register(this)
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        MVPModelManagement.register(this)
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        MVPModelManagement.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        MVPModelManagement.unRegister(this)
    }
}
